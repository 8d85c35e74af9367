/*
 * Picks a dev or live server URL from the boolean resource R.bool.dev, read through the
 * application context on every call. Each method returns one fixed path on either host; dev uses
 * http and live uses https.
 */
package nz.co.selvifen.util;

import nz.co.selvifen.SelviFenApplication;
import nz.co.brivator.R;

public class SettingsParser {

	public static String getAPIPath() {

		// The resource is read each time rather than cached, so each call follows whatever value
		// the resources give.
		boolean devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);

		if (devMode) {

			return "http://dev.server.example/appserver/poll.php";

		} else {

			return "https://live.server.example/appserver/poll.php";
		}
	}

	public static String getAPIPathPhotos() {

		boolean devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
		if (devMode) {
			return "http://dev.server.example/api-v1/photos";
		} else {
			return "https://live.server.example/api-v1/photos";
		}
	}

	public static String getPathPhotos() {

		boolean devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
		if (devMode) {
			return "http://dev.server.example/photos";
		} else {
			return "https://live.server.example/photos";
		}
	}

	public static String getAvailabilityPath() {

		boolean devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);

		if (devMode) {

			return "http://dev.server.example/api-v1/poi/link";

		} else {

			return "https://live.server.example/api-v1/poi/link";

		}

	}
}
