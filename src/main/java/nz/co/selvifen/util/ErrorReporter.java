package nz.co.selvifen.util;

import android.util.Log;

/**
 * Logs caught errors at error level. Called from worker threads inside open transactions, so it
 * only logs and never throws.
 */
public class ErrorReporter {

	private static final String TAG = "SelviFen";
	private static ErrorReporter reporter;

	private ErrorReporter() {
	}

	public static synchronized ErrorReporter GetInstance() {
		if (reporter == null) {
			reporter = new ErrorReporter();
		}
		return reporter;
	}

	public void report(Throwable e, String tag) {
		Log.e(TAG, tag + " - " + e, e);
	}

	public void report(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
