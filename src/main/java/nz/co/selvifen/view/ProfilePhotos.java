/*
 * Shows the photo gallery for one point of interest and lets the user add a photo to it. onCreate
 * reads the point's id and title from the launching intent and styles the title from the colours
 * in the settings JSON. It then starts a GetGalleryTask, whose result comes back through
 * taskComplete, which inflates one tile per GalleryImage into the horizontal gallery. A new photo
 * arrives in onActivityResult either as a media-store URI or as a camera file path, and both go to
 * ProfilePhotosPreview; its RESULT_OK reply under IMAGE_UPLOADED brings up a thank-you dialog.
 * Back navigation, from the back image or the device key, finishes this screen and starts the map
 * activity.
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.SelviFenMapActivity;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.task.GalleryTaskCallback;
import nz.co.selvifen.task.GetGalleryTask;
import nz.co.selvifen.task.TaskResult;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.BitMapLoader;
import nz.co.selvifen.util.CameraManager;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.GalleryBehaviour;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Utilities;
import nz.co.brivator.R;
import nz.co.welrolor.GalleryImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotos extends Activity implements
		GalleryTaskCallback {

	/**
	 * Point-of-interest id, -1 until onCreate replaces it with the POI_ID extra; it keys both the
	 * gallery load and the extras passed to the preview.
	 */
	Long poiId = -1L;

	/**
	 * Request code that onActivityResult matches for a photo picked through the media store.
	 */
	public static final int RESULT_LOAD_IMAGE = 98542;

	int textColor;

	private Utilities utilities;

	/**
	 * Read only by ImageAdapter, which indexes it by list position.
	 */
	String[] imagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_photos);
		utilities = new Utilities();
		// The launching intent must carry extras; Bundle.getLong yields 0 when POI_ID is absent.
		Bundle extras = getIntent().getExtras();
		poiId = extras.getLong("POI_ID");
		String titletext = extras.getString("POI_TITLE");
		JSONObject jsonObject;
		String textColourStr = "";
		String highlight = "";

		SettingsManager settings = SettingsManager.GetInstance(this);

		JSONObject json = settings.getSettings();
		// If either colour key is missing, the catch only logs and the strings keep their initial
		// values.
		try {
			jsonObject = json.getJSONObject("colours");
			textColourStr = jsonObject.getString("BODYTEXT");
			highlight = jsonObject.getString("HIGHLIGHT");

		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(),
					"MENU JSON object failed");
			e.printStackTrace();
		}

		// Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
		// settings must hold valid colour strings for BODYTEXT and HIGHLIGHT.
		textColor = Color.parseColor(textColourStr);
		int highlightColor = Color.parseColor(highlight);

		ArrayList<String> data = DataManager.GetInstance().getYHADetailsPOI(this,
				poiId);
		ImageView view = (ImageView) findViewById(R.id.imageViewMapType);
		String s=data.get(6); 

		//load the photos in the background
		GetGalleryTask task = new GetGalleryTask(this);
		// The task runs off the UI thread and reports back through taskComplete, so the gallery
		// fills in after onCreate has returned.
		task.execute(new Long[] { poiId });

		TextView title = (TextView) findViewById(R.id.textViewTitle);
		title.setTypeface(FontFactory.GetInstance().boldItalic());
		title.setText(titletext);
		title.setTextColor(highlightColor);

		TextView instrucitons = (TextView) findViewById(R.id.textViewScroll);
		instrucitons.setVisibility(View.GONE);

		// The returned CameraManager is not kept here; onActivityResult fetches the instance again
		// to read the captured file's path.
		CameraManager.GetInstance(this);

		Button addPhoto = (Button) this.findViewById(R.id.addPhotoButton);

		addPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogFactory dialogFactory = new AlertDialogFactory(ProfilePhotos.this);
				dialogFactory.doPhotoDialogue(ProfilePhotos.this);
			}

		});

		ImageView backButton = (ImageView) findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing before starting the map activity keeps this screen off the back stack
				// beneath it.
				finish();
				Intent i = new Intent(ProfilePhotos.this,
						SelviFenMapActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.player_push_left_in,
						R.anim.player_push_right_out);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For a gallery pick, the returned URI is resolved to a file path by querying its
		// MediaStore DATA column and reading the first row.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = ProfilePhotos.this.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// The preview reads these three extras by the same keys; poi_id is sent as text
			// because the preview stores it as a String.
			Intent i = new Intent(this, ProfilePhotosPreview.class);
			i.putExtra("PREVIEWER_IMAGE_PATH", picturePath);
			i.putExtra("USER_ID", SelviFenPreferences.getUserID(this));
			i.putExtra("poi_id", String.valueOf(poiId));
			this.startActivityForResult(i, APP_CONSTANTS.IMAGE_UPLOADED);
		}

		// For a camera capture, the path comes from CameraManager rather than the intent, so data
		// may be null here.
		if (requestCode == CameraManager.REQUEST_CODE && resultCode == RESULT_OK) {
			Intent i = new Intent(this, ProfilePhotosPreview.class);
			i.putExtra("PREVIEWER_IMAGE_PATH", CameraManager.GetInstance(getApplicationContext()).getFilePath());
			i.putExtra("USER_ID", SelviFenPreferences.getUserID(this));
			i.putExtra("poi_id", String.valueOf(poiId));
			startActivityForResult(i, APP_CONSTANTS.IMAGE_UPLOADED);
		}

		// The preview answers RESULT_OK as soon as its upload task has started, so this dialog
		// shows without waiting for the save to finish.
		if (requestCode == APP_CONSTANTS.IMAGE_UPLOADED && resultCode == RESULT_OK) {
			AlertDialogFactory dialogFactory = new AlertDialogFactory(this);
			dialogFactory.showThankYou();
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same navigation as the back image: the map activity is started afresh with the
		// same slide animation.
		super.onBackPressed();
		this.finish();
		Intent i = new Intent(this, SelviFenMapActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.player_push_left_in,
				R.anim.player_push_right_out);

	}

	@Override
	public <E> void taskComplete(TaskResult<E> result) {
		// Failed results, null lists and empty lists all leave the gallery untouched.
		if (result.isSuccess()) {
			// This is an unchecked cast: GetGalleryTask is the only task started with this
			// callback here, so its result is taken to be a list of GalleryImage.
			List<GalleryImage> galleryImages = (List<GalleryImage>) result.getResult();

			if (galleryImages != null && galleryImages.size() > 0 ){

				LinearLayout gallery =  (LinearLayout) this.findViewById(R.id.gallery);

				//add each image to the gallery linear layout

				//get a resources object for getting the right sized pictures
				Resources resources = getResources();
				BitMapLoader bitMapLoader = new BitMapLoader();

				//get the scroll view
				HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

				//attach the scroll behaviour to the scroll view
				hs.setOnTouchListener(new GalleryBehaviour(hs, galleryImages.size()).onTouchListener());

				RelativeLayout  imageLayout;
				for (GalleryImage image : galleryImages) {
					// Each tile is inflated fresh without a parent and is only attached by addView
					// below, so tiles appear in list order.
					imageLayout = (RelativeLayout) this.getLayoutInflater().inflate(
							R.layout.image_load_view, null);
					TextView titleView = (TextView) imageLayout.findViewById((R.id.imageTitle));
					// The caption view is shown only for a non-null, non-empty title, but
					// BitMapLoader receives it either way.
					if (image.getTitle() != null && !image.getTitle().isEmpty()) {
						titleView.setVisibility(View.VISIBLE);
					} else {
						titleView.setVisibility(View.GONE);
					}

					bitMapLoader.getBitmapFromAssets(image,
							(ImageView) imageLayout
							.findViewById(R.id.galleryImageView),
							titleView,
							resources,
							imageLayout);

					utilities.setLayoutToScreenWidth(imageLayout);

					gallery.addView(imageLayout);
				}
			}


		}
	}

	/**
	 * Adapter over imagePaths, with one position per path; getItem and getItemId both return the
	 * position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private int itemBackground;
		private Resources res;
		private LayoutInflater inflator;

		public ImageAdapter(Context c) {
			context = c;

			itemBackground = R.layout.profile_custom_photo_item;

			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			res = c.getResources();
		}

		// ---returns the number of images---
		public int getCount() {
			return imagePaths.length;
		}

		// ---returns the ID of an item---
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// ---returns an ImageView view---
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call inflates and loads a new row.
			LinearLayout rootView = (LinearLayout) inflator.inflate(
					R.layout.profile_custom_photo_item, null);
			RelativeLayout pictureFrame = (RelativeLayout) rootView
					.findViewById(R.id.relative_layout_picture_frame);
			ImageView pic = (ImageView) rootView
					.findViewById(R.id.yha_list_view_image);

			BitMapLoader loader = new BitMapLoader();
			loader.getBitmapFromAssets(imagePaths[position], pic, res,
					pictureFrame);
			return rootView;
		}
	}

}
