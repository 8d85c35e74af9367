/*
 * Unlike the Maps API class, it offers only getInterval; the priority and fastest interval it
 * keeps cannot be read back.
 */
package com.google.android.gms.location;

/** Stand-in for Google Play services LocationRequest: priority and intervals (ms) of location updates. */
public final class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval;
	private long fastestInterval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
