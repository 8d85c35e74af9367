/*
 * Shows a chosen or captured photo so the user can title it, then saves it against a point of
 * interest. onCreate takes the image path, point id and user id from the intent extras, displays
 * the decoded and rotated bitmap, and colours the submit button from the settings. Submitting a
 * non-empty trimmed title starts UploadImageTask, which scales the image to fit 2048 by 1536 and
 * records a photo row through DataManager. It then writes the bitmap to internal storage under a
 * name built from that row's id. The activity returns RESULT_OK at once, without waiting for the
 * task; an empty title only raises a dialog.
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FileWrite;
import nz.co.selvifen.util.ImageRotationUtil;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Time;
import nz.co.selvifen.util.Utilities;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotosPreview extends Activity {

	private String imagePath = "";
	private Button submitButton;
	/**
	 * These defaults stand only when the intent has no extras; when extras are present, any
	 * missing key becomes null.
	 */
	private String userID = "-1";
	private String poiId = "-1";
	private int buttonColor;
	private String button;
	private JSONObject colors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_photos_preview);

		Intent i = getIntent();
		Bundle b = i.getExtras();

		SettingsManager settings = SettingsManager.GetInstance(this);

		try {
			colors = settings.getColors();

			button = colors.getString("BUTTONBG");
		} catch (JSONException e) {
			ErrorReporter.GetInstance().report(e, this.getClass().getName());
			Log.e(this.getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		// Color.parseColor throws on text it cannot parse, so BUTTONBG must hold a colour string.
		buttonColor = Color.parseColor(button);

		if (b != null) {
			imagePath = b.getString("PREVIEWER_IMAGE_PATH");
			poiId = b.getString("poi_id");
			userID = b.getString("USER_ID");
		}



		ImageView image = (ImageView) findViewById(R.id.imageView1);

		// The file is decoded at full size from the path; the rotation utility gets both path and
		// bitmap, and the bitmap it returns is the one shown.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		bitmap = ImageRotationUtil.rotateBitmap(imagePath, bitmap);
		image.setImageBitmap(bitmap);


		Utilities utilities = new Utilities();
		utilities.setLayoutToScreenWidth(image);

		submitButton = (Button) findViewById(R.id.button1);
		final EditText photoName = (EditText) findViewById(R.id.editText1);

		photoName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted by this edit, so a deletion disables
				// the button even when text remains; the click handler therefore checks the
				// trimmed title again.
				if (count > 0) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// This is the same view as submitButton, styled with the BUTTONBG colour.
		Decorator.GetInstance(ProfilePhotosPreview.this).applyButtonGradient((Button)findViewById(R.id.button1), buttonColor);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String photoTitle = photoName.getText().toString().trim();
				// A title made only of spaces trims to empty and takes the dialog path.
				if (!photoTitle.isEmpty()) {

					photoTitle = photoName.getText().toString().trim();
					// upload
					new UploadImageTask().execute(new String[] { photoTitle,
							userID, poiId, imagePath });

					// setResult and finish run right after execute, so the upload carries on in
					// the background after this activity closes.
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
					overridePendingTransition(R.anim.player_push_left_in,
							R.anim.player_push_right_out);

				} else {

					AlertDialog.Builder alert = new AlertDialog.Builder(
							ProfilePhotosPreview.this);
					alert.setMessage(R.string.title_requried);

					alert.setCancelable(true);
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});

					alert.show();

				}
			}

		});
	}

	private class UploadImageTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... data) {

			String title = data[0];
			String poid = data[2];

			String imagePath = data[3];

			Bitmap image = ((BitmapDrawable) Drawable
					.createFromPath(imagePath)).getBitmap();

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Dimension imageSize = new Dimension(image.getWidth(),
					image.getHeight());

			Dimension boundary = new Dimension(2048, 1536);

			Dimension scale = getScaledDimension(imageSize, boundary);

			Bitmap resized = Bitmap.createScaledBitmap(image, scale.getWidth(),
					scale.getHeight(), true);

			// Compresses to JPEG at quality 70 into the in-memory stream.
			resized.compress(Bitmap.CompressFormat.JPEG, 70, out);

			// The row is inserted first because its id names the saved file; for example, row 12
			// gives file_12.jpg.
			long rowId = DataManager.GetInstance().addPhoto(poid, title,
					Time.getCurrentTime());

			FileWrite.saveToInternalSorage(resized, "file_" + rowId
					+ ".jpg", getApplicationContext());

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {

		}

		/**
		 * Fits imgSize inside boundary while keeping the aspect ratio and never enlarging, with
		 * integer division truncating. For example, 4000x3000 against 2048x1536 clamps the width
		 * to 2048 and gives a height of 2048*3000/4000 = 1536, which already fits. For 3000x4000,
		 * a width of 2048 gives a height of 2730, which is over 1536, so the height becomes 1536
		 * and the width 1536*3000/4000 = 1152.
		 */
		public Dimension getScaledDimension(Dimension imgSize,
				Dimension boundary) {

			int original_width = imgSize.getWidth();
			int original_height = imgSize.getHeight();
			int bound_width = boundary.getWidth();
			int bound_height = boundary.getHeight();
			int new_width = original_width;
			int new_height = original_height;

			// first check if we need to scale width
			if (original_width > bound_width) {
				// scale width to fit
				new_width = bound_width;
				// scale height to maintain aspect ratio
				new_height = (new_width * original_height) / original_width;
			}

			// then check if we need to scale even with the new height
			if (new_height > bound_height) {
				// scale height to fit instead
				new_height = bound_height;
				// scale width to maintain aspect ratio
				new_width = (new_height * original_width) / original_height;
			}

			return new Dimension(new_width, new_height);
		}
	};

	/**
	 * Mutable width-and-height pair used only for the scaling calculation.
	 */
	private class Dimension {

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}

		private int width;
		private int height;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

	};
}
