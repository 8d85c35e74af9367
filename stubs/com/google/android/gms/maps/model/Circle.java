package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps Android API v2 Circle: a circle on a GoogleMap, made by
 * GoogleMap.addCircle and kept in the map's list until remove().
 */
public final class Circle {
	private final List<Circle> owner;
	private final CircleOptions options;

	/** Called by GoogleMap.addCircle; owner is the map's circle list. */
	public Circle(List<Circle> owner, CircleOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	public double getRadius() {
		return options.getRadius();
	}

	public void remove() {
		owner.remove(this);
	}
}
