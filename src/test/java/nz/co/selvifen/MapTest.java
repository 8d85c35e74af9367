/*
 * Robolectric tests of the map screen: markers loaded for the camera's view, category filtering
 * from the menu and from the list's result, the My Vouchers and Nearby deals views, the map
 * buttons, the menu's info and contact rows, and the rating prompt. Each test starts the map
 * through AppTest, optionally after setting a GPS fix with giveFix, then drives the map object and
 * the menu list directly and idles the main looper so that asynchronous loads finish before
 * markers are read. titles returns marker titles sorted, so assertions do not depend on the order
 * markers are added. Menu rows are found by their Column's categoryName and tapped with
 * performItemClick.
 */
package nz.co.selvifen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import nz.co.brivator.R;
import nz.co.selvifen.deal.Voucher;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.reskin.CustomAboutUs;
import nz.co.selvifen.reskin.CustomListView;
import nz.co.selvifen.view.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen and its menu, driven through the listeners the activity gives the map and views. */
public class MapTest extends AppTest {

	/**
	 * Sorted alphabetically to match titles(), which sorts before returning.
	 */
	private static final List<String> ALL = List.of("Harbourside Fuel Stop", "Kowhai Bay Holiday Park",
			"Lakefront Library", "Pukeko Flat Freedom Camp", "Rimu Creek Campsite", "Riverbend Dump Station",
			"Southern Lights Fuel", "Tasman Sands Holiday Park");
	/**
	 * The places of category 3, "Petrol stations".
	 */
	private static final List<String> PETROL = List.of("Harbourside Fuel Stop", "Southern Lights Fuel");

	@Test
	public void showsPlacesInViewAndReloadsWhenTheCameraMoves() {
		// The fix is set before the map starts, so the first camera centres on it and only one
		// place falls in view.
		giveFix(-42.401, 173.682);
		GoogleMap g = map(startMap());
		idle(1500);
		assertEquals(List.of("Kowhai Bay Holiday Park"), titles(g));
		// Moving the camera to the NEW_ZEALAND position must trigger a reload that brings in every
		// place.
		g.moveCamera(CameraUpdateFactory.newCameraPosition(SelviFenMapActivity.NEW_ZEALAND));
		idle(500);
		assertEquals(ALL, titles(g));
	}

	@Test
	public void markerTapShowsItsNameAndInfoWindowTapOpensItsProfile() {
		SelviFenMapActivity map = startMap();
		GoogleMap g = map(map);
		idle(4500);
		Marker rimu = marker(g, "Rimu Creek Campsite");
		g.clickMarker(rimu);
		assertEquals("Rimu Creek Campsite", text(g.getInfoWindowView(), R.id.title));
		// Places with no snippet show an empty snippet line.
		assertEquals("", text(g.getInfoWindowView(), R.id.snippet));
		g.clickInfoWindow(rimu);
		Intent profile = shadowOf(map).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		// The info window opens the Profile of Rimu Creek, place 101.
		assertEquals(101L, profile.getLongExtra("poi_id", 0));
	}

	@Test
	public void locationButtonCentresOnTheUser() {
		SelviFenMapActivity map = startMap();
		idle(1500);
		// The fix changes after the map has started, so the button must read the latest fix, not
		// the one from startup.
		giveFix(-41.276, 174.783);
		map.findViewById(R.id.button_current_location).performClick();
		assertEquals(new LatLng(-41.276, 174.783), map(map).getCameraPosition().target);
		// The button also sets zoom 15.
		assertEquals(15f, map(map).getCameraPosition().zoom, 0);
	}

	@Test
	public void mapTypeButtonSwitchesSatelliteAndBackWithItsIcon() {
		SelviFenMapActivity map = startMap();
		ImageView button = (ImageView) map.findViewById(R.id.imageViewMapType);
		button.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(map).getMapType());
		// The icon resource flips with the map type.
		assertEquals(R.drawable.yha_google_satellite_view_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(map).getMapType());
		assertEquals(R.drawable.yha_google_map_view_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void toListPassesTheUserAndTheCategoryItHandsBackFiltersTheMap() {
		SelviFenMapActivity map = startMap();
		idle(4500);
		giveFix(-41.276, 174.783);
		map.findViewById(R.id.LinearLayoutToListView).performClick();
		IntentForResult list = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(CustomListView.class.getName(), list.intent.getComponent().getClassName());
		// The list receives the user's fix at the time of the click as USERLAT and USERLON.
		assertEquals(-41.276, list.intent.getDoubleExtra("USERLAT", 0), 0);
		assertEquals(174.783, list.intent.getDoubleExtra("USERLON", 0), 0);
		// Hands back the category id as a list result would; the map then filters to that category
		// and marks its menu row selected.
		shadowOf(map).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("CAT", 3L));
		idle(500);
		assertEquals(PETROL, titles(map(map)));
		assertTrue(row(map, "Petrol stations").isSelected);
	}

	@Test
	public void categoryRowFiltersAndIsRememberedAndEverythingShowsAll() {
		SelviFenMapActivity map = startMap();
		idle(4500);
		assertEquals(ALL, titles(map(map)));
		tapMenu(map, "Petrol stations");
		idle(500);
		assertEquals(PETROL, titles(map(map)));
		// A new map instance after finishing the old one restores the last category.
		map.finish();
		SelviFenMapActivity next = startMap();
		idle(4500);
		assertEquals(PETROL, titles(map(next)));
		assertTrue(row(next, "Petrol stations").isSelected);
		tapMenu(next, "Everything");
		idle(500);
		// containsAll tolerates markers beyond ALL once every category is shown.
		assertTrue(titles(map(next)).containsAll(ALL));
	}

	@Test
	public void myVouchersShowsThePlacesWithClaimedVouchers() {
		// A stored voucher for place 102 makes that place the only marker in My Vouchers.
		VoucherDataBase.GetInstance(RuntimeEnvironment.getApplication()).insertVouchers(new Voucher(102, 501, "[\"AB12\"]"));
		SelviFenMapActivity map = startMap();
		idle(4500);
		tapMenu(map, "My Vouchers");
		idle(500);
		assertEquals(List.of("Kowhai Bay Holiday Park"), titles(map(map)));
		// The camera moves to the voucher place's coordinates.
		assertEquals(new LatLng(-42.401, 173.682), map(map).getCameraPosition().target);
	}

	@Test
	public void myVouchersWhosePlaceIsGoneShowNoMarkerAndKeepTheCamera() {
		// Place 999 is not in the data, so no marker can be made for it.
		VoucherDataBase.GetInstance(RuntimeEnvironment.getApplication()).insertVouchers(new Voucher(999, 599, "[\"CD34\"]"));
		SelviFenMapActivity map = startMap();
		idle(4500);
		LatLng camera = map(map).getCameraPosition().target;
		tapMenu(map, "My Vouchers");
		idle(500);
		assertEquals(List.of(), titles(map(map)));
		// With nothing to show, the camera stays where it was.
		assertEquals(camera, map(map).getCameraPosition().target);
	}

	@Test
	public void nearbyDealsShowsTheDealsFromThePollInsideTheirRadius() {
		// Resets the server so the poll returns its shipped deal.
		freshServer();
		giveFix(-42.45, 173.6);
		SelviFenMapActivity map = startMap();
		// The long idle lets the first deal poll finish before the menu row is tapped.
		idle(9000);
		tapMenu(map, "Nearby deals");
		idle(500);
		assertEquals(List.of("Kowhai Bay Holiday Park"), titles(map(map)));
		assertEquals(9f, map(map).getCameraPosition().zoom, 0);
		Circle circle = map(map).getCircles().get(0);
		assertEquals(new LatLng(-42.45, 173.6), circle.getCenter());
		// The circle is centred on the fix with a radius of 50,000 m, zoom 9.
		assertEquals(50000, circle.getRadius(), 0);

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix any more
		tapMenu(map, "Nearby deals");
		idle(500);
		// Without a fix the deal markers still show, but no circle is drawn.
		assertEquals(List.of("Kowhai Bay Holiday Park"), titles(map(map)));
		assertTrue(map(map).getCircles().isEmpty());
	}

	@Test
	public void infoRowsOpenAboutDriverSafetyAndOurStory() {
		SelviFenMapActivity map = startMap();
		tapMenu(map, "About Us");
		Intent about = shadowOf(map).getNextStartedActivity();
		assertEquals(CustomAboutUs.class.getName(), about.getComponent().getClassName());
		assertEquals("about", about.getStringExtra("contentKey"));
		tapMenu(map, "Driver safety");
		// Driver safety opens the same about screen with another contentKey.
		assertEquals("driver_safety", shadowOf(map).getNextStartedActivity().getStringExtra("contentKey"));
		tapMenu(map, "Our Story");
		assertEquals(OurStoryActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackAndEmailRowsOpenAMailChooser() {
		SelviFenMapActivity map = startMap();
		tapMenu(map, "Feedback");
		// Feedback opens a mail chooser whose address carries a subject line; Email us sends a
		// plain address.
		assertEquals("mailto:feedback@example.com?subject=Feedback", chosenMail(map));
		tapMenu(map, "Email us");
		assertEquals("mailto:hello@example.org", chosenMail(map));
	}

	@Test
	public void callRowCallsTheSettingsNumber() {
		SelviFenMapActivity map = startMap();
		tapMenu(map, "Call us");
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The row dials the configured number directly with ACTION_CALL.
		assertEquals("tel:+6435550100", call.getDataString());
	}

	@Test
	public void socialAndLinkRowsOpenTheBrowser() {
		SelviFenMapActivity map = startMap();
		// Each pair is a row name and the path it appends to the site root; Website opens the root
		// itself.
		String[][] rows = { { "Facebook", "facebook" }, { "Twitter", "twitter" }, { "Instagram", "instagram" }, { "Website", "" } };
		for (String[] r : rows) {
			tapMenu(map, r[0]);
			Intent browser = shadowOf(map).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://www.example.com/" + r[1], browser.getDataString());
		}
	}

	@Test
	public void addPlaceOpensAddPOIAndItsResultThanksTheUser() {
		SelviFenMapActivity map = startMap();
		map.findViewById(R.id.buttonAddnewPoi).performClick();
		IntentForResult add = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(AddPOIActivity.class.getName(), add.intent.getComponent().getClassName());
		// The add-place screen is started for a result, with type_request 10.
		assertEquals(10, add.intent.getIntExtra("type_request", 0));
		// Receiving result code 1215 for that request makes the map show the thanks dialog.
		shadowOf(map).receiveResult(add.intent, 1215, null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		assertEquals("Thank you for contributing !", text(thanks.getWindow().getDecorView(), R.id.textView1));
	}

	@Test
	public void ratingPromptShowsFromTheFifthLaunch() {
		startMap();
		// Launches two to four must not show the prompt; the fifth does.
		for (int launch = 2; launch <= 4; launch++) Robolectric.buildActivity(SelviFenMapActivity.class).setup();
		assertFalse(ratingShown());
		Robolectric.buildActivity(SelviFenMapActivity.class).setup();
		assertTrue(ratingShown());
	}

	@Test
	public void categoryChangeKeepsTheMarkersInViewOfTheChosenCategory() {
		SelviFenMapActivity map = startMap();
		idle(4500);
		List<Marker> shown = map(map).getMarkers();
		tapMenu(map, "Everything");
		idle(500);
		// Switching to Everything keeps the same marker objects for places already in view,
		// instead of rebuilding them.
		assertEquals(shown, map(map).getMarkers());
	}

	@Test
	public void callRowLeavesTheActiveCategoryAndItsMarkers() {
		SelviFenMapActivity map = startMap();
		idle(4500);
		tapMenu(map, "Petrol stations");
		tapMenu(map, "Call us");
		idle(500);
		// Call us only starts the dialer; the filter and the stored category 3 stay as they were.
		assertEquals(PETROL, titles(map(map)));
		assertEquals(3, SelviFenPreferences.getLastCategoryID(map));
	}

	// ---- helpers ----

	private static GoogleMap map(SelviFenMapActivity activity) {
		// Reads the map from the fragment that the activity holds under R.id.map.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Gives the device a GPS fix, as the location service would. */
	private static void giveFix(double lat, double lon) {
		// Grants fine location so the app can read the fix set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static List<String> titles(GoogleMap g) {
		List<String> titles = new ArrayList<>();
		for (Marker m : g.getMarkers()) titles.add(m.getTitle());
		// sort(null) uses natural String order.
		titles.sort(null);
		return titles;
	}

	private static Marker marker(GoogleMap g, String title) {
		for (Marker m : g.getMarkers()) if (m.getTitle().equals(title)) return m;
		// Fails the test at once when no marker has the title.
		throw new AssertionError("no marker " + title);
	}

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView menu(SelviFenMapActivity map) {
		return (ListView) map.findViewById(R.id.menu_listview);
	}

	/** Position of the menu row with the given name in the menu's adapter, -1 if none. */
	private static int position(SelviFenMapActivity map, String name) {
		for (int i = 0; i < menu(map).getAdapter().getCount(); i++)
			if (name.equals(((Column) menu(map).getAdapter().getItem(i)).categoryName)) return i;
		return -1;
	}

	private static Column row(SelviFenMapActivity map, String name) {
		return (Column) menu(map).getAdapter().getItem(position(map, name));
	}

	/** Taps the menu row with the given name, as the list does on a touch. */
	private static void tapMenu(SelviFenMapActivity map, String name) {
		ListView list = menu(map);
		int i = position(map, name);
		// Fails with the row's name if the menu lacks it, instead of clicking position -1.
		assertTrue("no menu row " + name, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static String chosenMail(SelviFenMapActivity map) {
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SENDTO intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		return mail.getDataString();
	}

	private static boolean ratingShown() {
		String message = RuntimeEnvironment.getApplication().getString(R.string.rating_message);
		// Looks through every dialog shown so far for a still-showing AlertDialog whose message is
		// the rating text.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}
}
