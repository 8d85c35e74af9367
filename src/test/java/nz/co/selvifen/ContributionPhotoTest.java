/*
 * Tests walk the add-photo flow of a place's Photos tab: the choice dialog, the camera or gallery
 * result handed back with receiveResult, and the preview screen that takes a title. For the camera
 * they also check the poll that sends the photo and the gallery that lists it afterwards. They use
 * ContributionTest's helpers, so a screen started for a result is built by hand from its recorded
 * intent, and its result is fed back to the caller. The camera test registers MediaScan as the
 * media store provider and writes a JPEG that EXIF marks as a quarter turn. It then checks that
 * the preview shows the photo upright, and that the server and the gallery both get it.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nz.co.brivator.R;
import nz.co.selvifen.task.APIClient;
import nz.co.selvifen.view.ProfilePhotos;
import nz.co.selvifen.view.ProfilePhotosPreview;
import nz.co.welrolor.GalleryImage;

import static nz.co.selvifen.ContributionTest.click;
import static nz.co.selvifen.ContributionTest.close;
import static nz.co.selvifen.ContributionTest.dialogText;
import static nz.co.selvifen.ContributionTest.map;
import static nz.co.selvifen.ContributionTest.open;
import static nz.co.selvifen.ContributionTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos that users add to a place: saved, queued, sent with the next poll and then listed in its gallery. */
public class ContributionPhotoTest extends AppTest {

	@Test
	public void photoFromTheCameraIsShownUprightNeedsATitleAndReachesTheGallery() throws Exception {
		freshServer();
		// The map is opened first, as the app would, before the profile screens are built.
		map();
		// the phone has a media store
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ProfilePhotos photos = photos(102);
		click(photos, R.id.addPhotoButton);
		// In the add-photo dialog, button1 takes the camera path. The gallery test uses button2.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		IntentForResult shot = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(198, shot.requestCode);
		// the camera app saves a shot stored sideways: its EXIF says to turn it a quarter round
		String path = ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A shot 40 wide and 20 high, so a quarter turn shows up as swapped sides.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		shadowOf(photos).receiveResult(shot.intent, Activity.RESULT_OK, null);

		ProfilePhotosPreview preview = open(photos, ProfilePhotosPreview.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// Turned by the EXIF orientation, the 40×20 shot is shown 20 wide and 40 high.
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		click(preview, R.id.button1);
		// The first submit has no title and only shows the title_requried alert. The second
		// submit, after the title is set, is the one that finishes the preview.
		assertEquals(preview.getString(R.string.title_requried),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) preview.findViewById(R.id.editText1)).setText("Sunset over the bay");
		click(preview, R.id.button1);
		close(photos, preview);
		assertEquals("Thank you for contributing !", dialogText(R.id.textView1));

		// The save is done by background tasks, so they must finish before the poll sends the
		// queued photo.
		finishTasks();
		JSONObject photo = poll().getJSONArray("poi").getJSONObject(0);
		assertEquals("Sunset over the bay", photo.getString("photo_title"));
		assertEquals("102", photo.getString("poi_id"));
		// The photo is kept in the app's files directory under the name file_<file_id>.jpg, using
		// the id that was sent to the server.
		assertTrue(new File(photos.getFilesDir(), "file_" + photo.getLong("file_id") + ".jpg").isFile());
		List<GalleryImage> gallery = APIClient.getImagesForPOI(102);
		// The place's gallery has one earlier image, so the new photo is listed second.
		assertEquals(2, gallery.size());
		assertEquals("Sunset over the bay", gallery.get(1).getTitle());
	}

	@Test
	public void photoFromTheGalleryOpensThePreviewWithThePickedFile() {
		map();
		ProfilePhotos photos = photos(101);
		click(photos, R.id.addPhotoButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

		IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// a photo in the phone's gallery
		ContentValues creek = new ContentValues();
		creek.put(MediaStore.Images.Media.DISPLAY_NAME, "creek.jpg");
		creek.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The uri of a picked image is handed back as the data of the gallery's result.
		Uri picked = photos.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, creek);
		shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ProfilePhotosPreview preview = open(photos, ProfilePhotosPreview.class);
		// The preview receives a file path whose name starts with the picked image's display name.
		assertTrue(new File(preview.getIntent().getStringExtra("PREVIEWER_IMAGE_PATH")).getName().startsWith("creek"));
		assertEquals("101", preview.getIntent().getStringExtra("poi_id"));
	}

	/** Waits until the background tasks that the app has started so far have run. */
	private static void finishTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// A marker queued behind whatever tasks are already waiting on the serial executor.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		// Unlike a plain latch, waitFor keeps running the main looper, so work that the tasks post
		// there goes on while the test waits.
		waitFor(done::get);
	}

	/** The phone's media store as far as the camera's output file needs it: a scan leaves the file where it is. */
	public static class MediaScan extends ContentProvider {
		/**
		 * A scan returns the file's own uri under EXTRA_STREAM, so the photo stays at the path the
		 * camera wrote. The other methods do nothing.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The Photos tab of a place's profile, with the extras that Profile gives it. */
	private static ProfilePhotos photos(long poiId) {
		// The Photos tab reads the place id and title from these extras.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), ProfilePhotos.class).putExtra("POI_ID", poiId)
				.putExtra("POI_TITLE", "A place");
		return Robolectric.buildActivity(ProfilePhotos.class, tab).setup().get();
	}
}
