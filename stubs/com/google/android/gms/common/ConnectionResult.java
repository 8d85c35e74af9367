package com.google.android.gms.common;

/** Stand-in for Google Play services ConnectionResult: result codes of a connection attempt. */
public final class ConnectionResult {
	public static final int SUCCESS = 0;

	/** No failure here can be resolved by the user. */
	public boolean hasResolution() {
		return false;
	}
}
