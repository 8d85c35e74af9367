package nz.co.selvifen.util;

/**
 * Process-wide switches set while the app runs.
 */
public class DEV_FLAGS {

	public static boolean APP_ACTIVITY_OPEN = false;
}
