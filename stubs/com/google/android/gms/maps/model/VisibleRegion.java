package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2 VisibleRegion: the four corners of the shown map area.
 * far = north edge, near = south edge, left = west, right = east.
 */
public final class VisibleRegion {
	public final LatLng nearLeft;
	public final LatLng nearRight;
	public final LatLng farLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.farLeft = farLeft;
		this.farRight = farRight;
	}
}
