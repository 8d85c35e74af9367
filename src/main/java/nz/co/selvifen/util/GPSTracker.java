package nz.co.selvifen.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Distances from the device's last known location. It registers no listener: the fix is read
 * from the GPS provider, else the network provider.
 */
public class GPSTracker {

	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = getLastKnownLocation();
	}

	private Location getLastKnownLocation() {
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return last;
	}

	/**
	 * Kilometres from the last known location to the given point, or -1 when no fix is known.
	 */
	public double distanceBetweenLocations(double latitude, double longitude) {
		if (location == null) {
			location = getLastKnownLocation();
			if (location == null) {
				return -1;
			}
		}
		float[] results = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
		return results[0] / 1000.0;
	}

	/**
	 * True if the GPS or the network location provider is enabled.
	 */
	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
