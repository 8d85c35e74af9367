package nz.co.selvifen.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded photo upright according to the EXIF orientation of its file.
 */
public class ImageRotationUtil {

	/**
	 * Returns a copy rotated by 90, 180 or 270 degrees as the file's EXIF says; otherwise, and for a
	 * null bitmap or an unreadable file, returns bmp itself.
	 */
	public static Bitmap rotateBitmap(String path, Bitmap bmp) {
		if (bmp == null || path == null) {
			return bmp;
		}
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bmp;
		}
		int degrees;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
