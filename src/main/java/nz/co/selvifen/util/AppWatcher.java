/*
 * Holds a single shared flag for whether the app is in the background. Every setInBackGround call,
 * in either direction, also saves the current time to preferences as the last-active moment.
 */
package nz.co.selvifen.util;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.preference.SelviFenPreferences;

public class AppWatcher {

	private static AppWatcher appwatcher;
	private boolean isInBackGround = false;
	private static boolean instantiated = false;

	private AppWatcher() {

	}

	public static AppWatcher GetInstance() {
		// Created on the first call, tracked by the instantiated flag rather than a null check.
		if (!instantiated) {
			appwatcher = new AppWatcher();
			instantiated = true;
		}
		return appwatcher;
	}

	public boolean isInBackGround() {
		return isInBackGround;
	}

	public void setInBackGround(boolean isInBackGround) {
		// store the current time as the last time the app was active
		SelviFenPreferences.setLastActiveDateInMillisec(
				SelviFenApplication.getAppContext(),
				System.currentTimeMillis());
		this.isInBackGround = isInBackGround;
	}

	@Override
	public String toString() {
		return "Current isInBackGround state = " + isInBackGround;
	}
}
