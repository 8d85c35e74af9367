package nz.co.selvifen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera app with a file to write the photo into and remembers that file's path. One
 * instance is shared by every context.
 */
public class CameraManager {

	/** Request code the calling activities check in onActivityResult. */
	public static final int REQUEST_CODE = 198;
	private static CameraManager cameraManager;
	private final Context context;
	private String filePath;

	private CameraManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CameraManager GetInstance(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
		return cameraManager;
	}

	/**
	 * The photo goes to a new JPEG in the app's external pictures directory, or the internal files
	 * directory when there is no external storage. The result comes back to activity under 198.
	 */
	public void launchCamera(Activity activity) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		filePath = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Path of the file given to the last capture, or null before any.
	 */
	public String getFilePath() {
		return filePath;
	}

	public String getLastImagePath() {
		return filePath;
	}
}
