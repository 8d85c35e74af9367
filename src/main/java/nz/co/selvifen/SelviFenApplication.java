/*
 * Holds process-wide statics set when the application is created: the application context, its
 * resources, a shared Handler and the Facebook app id loaded from SettingsManager. The context and
 * resource getters return null until onCreate has run.
 */
package nz.co.selvifen;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import nz.co.selvifen.util.AppWatcher;
import nz.co.selvifen.util.SettingsManager;

public class SelviFenApplication extends Application {

	private static Context context;
	private static Resources resources;
	private static final Handler mHandler = new Handler();
	public static String FACEBOOK_APP_ID = "";

	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * Returns the same Handler instance as getHandler.
	 */
	public static Handler getAppHandler() {
		return mHandler;
	}

	public static Context getAppContext() {
		return SelviFenApplication.context;
	}

	public static Resources getAppResources() {
		return SelviFenApplication.resources;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		resources = getResources();

		SettingsManager sm = SettingsManager.GetInstance(context);
		FACEBOOK_APP_ID = sm.getFaceBookAPIKey();
		AppWatcher.GetInstance().setInBackGround(false);
	}
}
