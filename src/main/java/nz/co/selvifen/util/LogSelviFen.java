package nz.co.selvifen.util;

import android.util.Log;

import nz.co.selvifen.SelviFenApplication;
import nz.co.brivator.R;

/**
 * Every message goes under the tag SelviFen with the caller's tag folded into the text. All
 * levels print only when the dev boolean resource is true.
 */
public class LogSelviFen {


    private static final String TAG = "SelviFen";
    private static String FLAG = "DEV :: ";
    /**
     * This is read once at class initialisation, so the application context must exist before this
     * class is first used.
     */
    public static final boolean SHOW_DEBUG = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
    private static final boolean showInfo = SHOW_DEBUG;
    private static final boolean showWarning = SHOW_DEBUG;
    private static final boolean showError = SHOW_DEBUG;

    public static void e(String tag, String msg, Exception e) {
        if (showError) {
            // This goes through the two-argument overload, so the prefix appears twice: "DEV ::
            // SelviFen - DEV :: tag - msg".
            e(TAG, FLAG+tag + " - " + msg);
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        if (showError)
            Log.e(TAG, FLAG+tag + " - " + msg);
    }

    public static void w(String tag, String msg, Exception e) {
        if (showWarning) {
            w(TAG, FLAG+tag + " - " + msg);
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        if (showWarning)
            Log.w(TAG, FLAG+tag + " - " + msg);
    }

    public static void i(String tag, String msg) {
        if (showInfo)
            Log.i(TAG, FLAG +tag + " - " + msg);
    }

    public static void d(String tag, String msg, Exception e) {
    }

    public static void d(String tag, String msg) {
        if (SHOW_DEBUG)
            Log.d(TAG, FLAG+tag + " - " + msg);
    }
}
