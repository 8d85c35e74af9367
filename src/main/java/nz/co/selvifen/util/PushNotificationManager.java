package nz.co.selvifen.util;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.PollManager;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.task.TaskCallback;
import nz.co.welrolor.Suggestion;

/**
 * Background service that stores each location fix, then polls with the distance moved while the
 * app is in the background. A poll can notify about the first deal or suggestion. Bound clients
 * reach the running instance through LocalBinder.
 */
public class PushNotificationManager extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,

		LocationListener {


	NativeNotification notification;

	private LocationRequest mLocationRequest;

	/*
	 * Constants for location update parameters
	 */
	// The update interval
	public static final long UPDATE_INTERVAL = 30 * 60 * 1000;

	// A fast interval ceiling
	public static final long FASTEST_INTERVAL = 6 * 60 * 1000;

	// Stores the current instantiation of the location client in this object
	private LocationClient mLocationClient;

	/*
	 * Flag that indicates whether a request is underway.
	 */
	private boolean mInProgress;

	Runnable mHandlerTask;

	// A wake lock

	private PowerManager.WakeLock mWakeLock;

	public class LocalBinder extends Binder {

		public PushNotificationManager getServerInstance() {

			return PushNotificationManager.this;

		}

	}

	IBinder mBinder = new LocalBinder();

	private Boolean servicesAvailable = false;

	@Override
	public void onCreate() {
		super.onCreate();

		utilites = new Utilities();

		mInProgress = false;

		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Use balanced power accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Set the update interval to 30 min
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		// Set the fastest update interval to 6 min
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Check for Google Play services
		servicesAvailable = servicesConnected();

		/*
		 * Create a new location client, using the enclosing class to handle
		 * callbacks.
		 */
		mLocationClient = new LocationClient(this, this, this);
	}

	/**
	 * Verify that Google Play services is available before making a request.
	 * 
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
			// Google Play services was not available for some reason
		} else {
			return false;
		}
	}

	// ---called when the service is started via startService()---
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		currentTime = System.currentTimeMillis();
		notification = new NativeNotification(getApplicationContext());

		utilities = new Utilities();

		// The callback is set again on every start, so poll results always reach this instance.
		pollManager = PollManager.GetInstance(this);
		pollManager.setCallback(extractorCallback);

		// No new connection is made if Play services is missing, the client is connected, or a
		// connect is under way. START_STICKY asks the system to recreate the service if it is
		// killed.
		if (!servicesAvailable || (mLocationClient != null && mLocationClient.isConnected()) || mInProgress)
			return START_STICKY;

		setUpLocationClientIfNeeded();

		if (!mLocationClient.isConnected() || !mLocationClient.isConnecting()
				&& !mInProgress) {
			// Set before connecting so a repeated start cannot begin a second connect. Only
			// onDisconnected, onConnectionFailed and onDestroy clear it.
			mInProgress = true;
			mLocationClient.connect();

		}

		return START_STICKY;
	}

	/**
	 * Create a new location client, using the enclosing class to handle
	 * callbacks.
	 */
	private void setUpLocationClientIfNeeded() {
		// onDisconnected and onDestroy null the client, so the next start builds a fresh one here.
		if (mLocationClient == null)
			mLocationClient = new LocationClient(this, this, this);
	}

	private Location previousLocation;
	private float movedDistance;

	@Override
	public void onLocationChanged(Location location) {

		SelviFenPreferences.setLocation(
				SelviFenApplication.getAppContext(),
				location.getLatitude(), location.getLongitude());

		// On the first fix after connecting, or when no last location was known, the distance is
		// 0.
		if (previousLocation == null) {
			movedDistance = 0;
		} else {
			// Distance in metres between this fix and the previous one.
			movedDistance = location.distanceTo(previousLocation);
		}

		mHandlerTask = new Runnable() {

			// Reads the movedDistance field when it runs, not when it was created.
			public void run() {

				// Only poll while the app is in the background
				if (AppWatcher.GetInstance().isInBackGround()) {

					pollManager.startWithLocationChange(movedDistance);
					lastNotificationTime = System.currentTimeMillis();

				} else {
					utilities.isDebugMode();
				}
			}

		};
		// Updated after the distance is computed, so the next fix is measured from this one.
		previousLocation = location;
		pushHandler.post(mHandlerTask);
	}

	/**
	 * The Handler binds to the thread that creates the service instance, so posted tasks run
	 * there.
	 */
	Handler pushHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mInProgress = false;
		// Updates are removed only while still connected, and the client is then disconnected
		// and dropped.
		if (servicesAvailable && mLocationClient != null
				&& mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
			mLocationClient = null;

		}
		// Release the wake lock
		if (mWakeLock != null) {
			// Non-null only after onConnected has run at least once.
			mWakeLock.release();
		}
		super.onDestroy();

	}

	@Override
	public void onConnected(Bundle bundle) {

		// Seeds the previous location so the first update measures movement since the last known
		// fix. This may be null.
		previousLocation = mLocationClient.getLastLocation();

		// acquire a wakelock until services are removed
		// A new wake lock is acquired on every successful connection, in place of the one held
		// since the last connection. It is held until onDestroy.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		mWakeLock.acquire();

		// Request location updates using static settings
		mLocationClient.requestLocationUpdates(mLocationRequest, this);

	}

	/*
	 * Called by Location Services if the connection to the location client
	 * drops.
	 */
	@Override
	public void onDisconnected() {

		// Turn off the request flag
		mInProgress = false;
		// Delete the client
		mLocationClient = null;
	}

	/*
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		mInProgress = false;
		connectionResult.hasResolution();
	}

	Utilities utilities;
	/**
	 * Static, so duplicate suppression outlives a single service instance within the process. It
	 * holds the id returned by doLargeNotification.
	 */
	private static long lastSuggestionId;
	private static long lastDealId;
	PollManager pollManager;
	Utilities utilites;
	long currentTime = 0;
	long lastNotificationTime = 0;

	final TaskCallback extractorCallback = new TaskCallback() {
		@Override
		public void taskComplete(boolean complete) {

			if (complete) {

				DealManager dealManager = DealManager.GetInstance();

				// Suggestions are only considered when this is true and the deal list is empty.
				// Deals always take priority.
				if (dealManager.serverResponseContainedDeals()) {
					Log.v("", "push notification contains deal");

					if (dealManager.getDeals().size() > 0) {
						Deal deal = dealManager.getDeals().get(0);

						// A deal with the same id as the last one notified is not shown again.
						if (lastDealId != deal.getId())
							lastDealId = notification
									.doLargeNotification(deal);

					} else if (dealManager.getSuggestions().size() > 0) {
						Suggestion suggestion = dealManager.getSuggestions()
								.get(0);

						if (lastSuggestionId != suggestion.getId())
							lastSuggestionId = notification
									.doLargeNotification(suggestion);

					}
				}
			}
		}
	};
}
