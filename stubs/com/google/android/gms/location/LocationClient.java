/*
 * Unlike the Play services client, connecting never fails and the failure listener passed to the
 * constructor is never called.
 */
package com.google.android.gms.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services LocationClient, built on Android's LocationManager. connect()
 * reports onConnected(null) on the main looper; updates come from the GPS and network providers
 * that exist, at the request's interval.
 */
public class LocationClient implements GooglePlayServicesClient {
	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;
	private boolean connecting;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return; // disconnected meanwhile
				connecting = false;
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		for (android.location.LocationListener l : listeners.values())
			manager().removeUpdates(l);
		listeners.clear();
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** Last known fix of the GPS, network, then passive provider; null if none. */
	public Location getLastLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			Location location = manager().getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, forward);
		LocationManager lm = manager();
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.GPS_PROVIDER.equals(provider)
					|| LocationManager.NETWORK_PROVIDER.equals(provider)) {
				try {
					// Only the request's interval reaches LocationManager; its priority and
					// fastest interval have no effect here.
					lm.requestLocationUpdates(provider, request.getInterval(), 0, forward,
							Looper.getMainLooper());
				} catch (SecurityException e) {
					// no location permission: no updates
				}
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null)
			manager().removeUpdates(forward);
	}
}
