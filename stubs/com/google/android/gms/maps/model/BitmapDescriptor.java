package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps Android API v2 BitmapDescriptor: a marker icon, held as a Bitmap or a drawable id. */
public final class BitmapDescriptor {
	public final Bitmap bitmap;
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
