package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps Android API v2 Marker: a marker on a GoogleMap. It is made by
 * GoogleMap.addMarker and kept in the map's list until remove(). Equality is identity.
 */
public final class Marker {
	private final List<Marker> owner;
	private final MarkerOptions options;

	/** Called by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void remove() {
		owner.remove(this);
	}
}
