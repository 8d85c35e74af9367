package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps Android API v2 Projection. The visible region is a plain box around
 * the camera target: 360 / 2^zoom degrees of longitude across VIEW_WIDTH px, the same degrees per
 * px down VIEW_HEIGHT px (no Mercator, no wrapping), latitude kept within +-90.
 */
public final class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double halfLon = 360 / Math.pow(2, camera.zoom) / 2;
		double halfLat = halfLon * GoogleMap.VIEW_HEIGHT / GoogleMap.VIEW_WIDTH;
		double north = Math.min(90, camera.target.latitude + halfLat);
		double south = Math.max(-90, camera.target.latitude - halfLat);
		double west = camera.target.longitude - halfLon;
		double east = camera.target.longitude + halfLon;
		return new VisibleRegion(new LatLng(south, west), new LatLng(south, east), new LatLng(north, west),
				new LatLng(north, east));
	}
}
