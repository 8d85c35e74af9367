package nz.co.selvifen.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's internal files directory (Context.getFilesDir()).
 */
public class FileWrite {

	/**
	 * Writes text to the file name in the internal files directory, replacing any earlier one.
	 */
	public FileWrite(String name, String text, Context context) {
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(String.valueOf(text).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorReporter.GetInstance().report(e, "FileWrite");
		}
	}

	/**
	 * Saves the bitmap as JPEG, quality 70, under fileName in the internal files directory.
	 */
	public static void saveToInternalSorage(Bitmap bitmap, String fileName, Context context) {
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorReporter.GetInstance().report(e, "FileWrite");
		}
	}

	/**
	 * The file saveToInternalSorage wrote under fileName; throws if there is none.
	 */
	public static File loadFileFromStorage(Context context, String fileName) throws IOException {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		return file;
	}
}
