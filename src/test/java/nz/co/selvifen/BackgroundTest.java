/*
 * Tests send the map to the background so that it starts the location service, then feed that
 * service GPS fixes and check the notifications it posts, where a tap on them leads, the wake lock
 * it holds, and the events the replacement server receives. The helpers share the notification
 * manager of the one Robolectric application and a running count of minutes that spaces the fixes
 * apart. They also use AppTest's looper helpers. Most tests call freshServer first, so the server
 * starts from the data it ships. taskEnds and synced wait for the app's polls and map loads, and
 * the default time zone is put back after each test.
 */
package nz.co.selvifen;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.TabHost;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import nz.co.brivator.R;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.PushNotificationManager;
import nz.co.selvifen.view.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's background work: notifications of deals and suggestions, server messages, tracked events. */
public class BackgroundTest extends AppTest {

	/**
	 * The application that every helper gets its system services from, both the notification
	 * manager and the location manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void systemZone() {
		// Setting the default zone to null makes Java fall back to the system's zone, so a zone
		// that a test sets does not carry over into the next test.
		TimeZone.setDefault(null);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Returns null when nothing is posted under that id. The tests look notifications up by the
	 * place id (102, 106), which is also the poi_id that the tap carries.
	 */
	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing text into "null" instead of throwing, so the assertion
		// that follows fails with a readable value.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Elapsed minutes given to the latest fix. JUnit makes a new instance for each test, so the
	 * count starts at 0 in every test and only grows within one.
	 */
	private long minutes;

	/** A GPS fix, 30 minutes after the one before (the service asks for one each 30 minutes). */
	private Location at(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The count is raised before it is used. The first fix (Christchurch) gets 30 minutes and
		// the next (Kaikoura) gets 60, so each fix reads as 30 minutes newer than the one before.
		fix.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minutes += 30));
		return fix;
	}

	/** Runs the looper until the app's background task under way (a poll, a map load) has ended and its result is applied. */
	private static void taskEnds() throws InterruptedException {
		// The first idle lets the callbacks that start a task run, so that the task is queued
		// before the marker below.
		idle(100);
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs what it is given one at a time, in order. The latch therefore
		// counts down only after every task queued ahead of it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The second idle runs the results that the finished task posted to the main looper.
		idle(100);
	}

	/** Runs the looper until the app has taken in all the server's data (update 6), polling again while its buffer was full. */
	private void synced() throws InterruptedException {
		// The stored update id only reaches 6 once the last poll has taken in the server's data.
		// taskEnds then lets that poll's result be applied.
		waitFor(() -> SelviFenPreferences.getUpdateID(app) == 6);
		taskEnds();
	}

	private JSONArray eventsReceived() {
		return server.ReplacementServer.data().optJSONObject("received").optJSONArray("user_event");
	}

	/** Stops the map, as when the user leaves it, and runs the service that it starts. */
	private ServiceController<PushNotificationManager> toBackground(ActivityController<SelviFenMapActivity> map) {
		// Pause and then stop, in the order Android uses. Stopping the map is what starts
		// PushNotificationManager.
		map.pause().stop();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushNotificationManager.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service but does not run it, so the test builds the
		// service from that intent and gives it flags 0 and start id 1.
		ServiceController<PushNotificationManager> service =
				Robolectric.buildService(PushNotificationManager.class, started).create().startCommand(0, 1);
		idle(100);
		return service;
	}

	@Test
	public void inTheBackgroundAFixNearADealNotifiesItOnceElseASuggestionAndTheTapOpensTheProfile() throws Exception {
		freshServer();
		// Pins the time of day at 12:30 so that what gets notified does not depend on when the
		// test runs.
		PollRulesTest.clockAt(12, 30);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Set before the map opens, so Christchurch is the position the app starts from.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-43.53, 172.63)); // Christchurch
		ActivityController<SelviFenMapActivity> map = Robolectric.buildActivity(SelviFenMapActivity.class, launch()).setup();
		ServiceController<PushNotificationManager> service = toBackground(map);

		gps.simulateLocation(at(-42.40, 173.68)); // Kaikoura, 150 km on, beside deal 501 of place 102
		waitFor(() -> notification(102) != null);
		assertEquals(-42.40, SelviFenPreferences.getLocation(app).getLatitude(), 1e-9);
		assertEquals("Second night free", text(notification(102)));
		// The tap's pending intent carries a stack of two intents: the map first, then the profile
		// screen with the place and the kind of notification.
		Intent[] tap = shadowOf(notification(102).contentIntent).getSavedIntents();
		assertEquals(SelviFenMapActivity.class.getName(), tap[0].getComponent().getClassName());
		assertEquals(102, tap[1].getLongExtra("poi_id", 0));
		assertEquals("dealNotification", tap[1].getStringExtra("notificationType"));
		Profile profile = Robolectric.buildActivity(Profile.class, tap[1]).setup().get();
		assertEquals("Deals", ((TabHost) profile.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// Coming back to the map stops the service. Its controller is destroyed, and the map goes
		// to the background again to get a fresh one.
		map.restart().resume(); // back to the map
		assertEquals(PushNotificationManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = toBackground(map);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		gps.simulateLocation(at(-42.60, 173.50)); // 27 km on, the same deal
		// Nothing is expected to appear, so the test waits for the poll to end rather than for a
		// notification.
		taskEnds();
		assertTrue(eventsReceived().toString().contains("\"what\":\"deal_notification\"")); // sent with this poll
		assertNull(notification(102));

		gps.simulateLocation(at(-41.28, 173.24)); // Nelson: no deal, suggestion 1 of place 106
		waitFor(() -> notification(106) != null);
		tap = shadowOf(notification(106).contentIntent).getSavedIntents();
		assertEquals(106, tap[1].getLongExtra("poi_id", 0));
		assertEquals("SuggestionNotification", tap[1].getStringExtra("notificationType"));
	}

	@Test
	public void aLocationClientThatConnectsAgainHoldsOneWakeLock() {
		// Started without an intent. The test needs only the wake lock taken when the location
		// client connects.
		ServiceController<PushNotificationManager> service =
				Robolectric.buildService(PushNotificationManager.class).create().startCommand(0, 1);
		idle(100);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		service.get().onDisconnected(); // the connection drops, and the next start connects again
		service.startCommand(0, 2);
		idle(100);
		// After the reconnect the first lock is released and a newer one is held, so only one is
		// held at a time.
		assertFalse(first.isHeld());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aServerMessageIsNotifiedOnTheNextMapLoadThenDeleted() throws Exception {
		freshServer();
		ActivityController<SelviFenMapActivity> map = Robolectric.buildActivity(SelviFenMapActivity.class, launch()).setup();
		// The first poll only begins after several seconds of looper time.
		idle(7000); // the first poll
		synced();
		// The message is stored after the poll, but nothing is notified until the map loads again
		// on resume.
		assertEquals(1, VoucherDataBase.GetInstance(app).getMessages().length);
		assertEquals(0, notifications().size());
		map.pause().resume();
		assertEquals("Welcome! New places have been added near you.", text(notifications().get(0)));
		assertEquals(0, VoucherDataBase.GetInstance(app).getMessages().length);
	}

	@Test
	public void trackedEventsAreQueuedThenSentWithThePollAndReceivedByTheServer() throws Exception {
		freshServer();
		SelviFenMapActivity map = startMap();
		idle(4000);
		taskEnds(); // the first map load puts the places on the map
		GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// A tap on a marker queues one user input before any poll runs.
		google.clickMarker(google.getMarkers().get(0));
		assertEquals(1, DataManager.GetInstance().getUserInputs().size());
		JSONObject queued = DataManager.GetInstance().getUserInputs().get(0).getUserInput();
		synced(); // the first poll, 7 s after the map opened
		assertEquals(1, eventsReceived().length());
		assertEquals("poi_marker_tap", eventsReceived().getJSONObject(0).getString("what"));
		assertEquals(queued.getLong("poi_id"), eventsReceived().getJSONObject(0).getLong("poi_id"));
		// The queue is emptied once its events have been sent.
		assertEquals(0, DataManager.GetInstance().getUserInputs().size());
	}

	@Test
	public void extractionServiceAlarmAndNetworkMonitorAreDeclaredAndRunWhenStartedOrSentABroadcast() throws Exception {
		// getServiceInfo throws when the service is not declared in the manifest, so reaching
		// assertNotNull proves that it is declared.
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, ExtractionService.class), 0));
		ExtractionService service = Robolectric.buildService(ExtractionService.class).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, ExtractionService.class), 0, 1));
		// A broadcast aimed at Alarm makes it start ExtractionService, as checked below.
		app.sendBroadcast(new Intent(app, Alarm.class));
		idle(100);
		assertEquals(ExtractionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(app).getReceiversForIntent(connectivity).get(0) instanceof NetworkMonitor);
		app.sendBroadcast(connectivity);
		idle(100);
		// The message that proves the receiver ran is looked up under the empty log tag.
		assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.equals("my service Alarm fired ")));
	}
}
