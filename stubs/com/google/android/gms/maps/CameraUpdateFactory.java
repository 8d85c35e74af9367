package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps Android API v2 CameraUpdateFactory. Bounds are fitted into the fixed
 * viewport that Projection also uses (GoogleMap.VIEW_WIDTH x VIEW_HEIGHT px).
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	/** Centre of the bounds, at the largest zoom (2..21) that shows them inside the padding (px). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2,
				(sw.longitude + ne.longitude) / 2);
		// degrees per px at zoom 0; each zoom step halves it
		double degPerPx = 360.0 / GoogleMap.VIEW_WIDTH;
		double fit = Math.min(
				(GoogleMap.VIEW_WIDTH - 2 * padding) * degPerPx / (ne.longitude - sw.longitude),
				(GoogleMap.VIEW_HEIGHT - 2 * padding) * degPerPx / (ne.latitude - sw.latitude));
		double zoom = Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
		return new CameraUpdate(new CameraPosition(centre, (float) zoom, 0, 0));
	}
}
