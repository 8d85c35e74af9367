package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps Android API v2 BitmapDescriptorFactory: makes marker icons. */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** Returns null for a null bitmap (the caller then falls back to a drawable). */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return image == null ? null : new BitmapDescriptor(image, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}
}
