/*
 * Robolectric tests of the list screen, the category search, the detail view and the about,
 * membership and story pages. openList saves the Holiday parks category, sets a GPS fix near
 * Nelson, opens the map, taps its list button and builds CustomListView from the intent the map
 * started, then waits until the rows have loaded. Rows and menu entries are read by asking the
 * adapters for fresh views, not the ones on screen. The map built by openList is kept in a field
 * so that a test can compare the two menus.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nz.co.brivator.R;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.reskin.CustomAboutUs;
import nz.co.selvifen.reskin.CustomDetailView;
import nz.co.selvifen.reskin.CustomListView;
import nz.co.selvifen.reskin.CustomMembership;
import nz.co.selvifen.view.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListTest extends AppTest {

	/**
	 * Set only by openList; tests that call launch alone leave it null.
	 */
	private SelviFenMapActivity map;

	/** Near Nelson: Tasman Sands Holiday Park is about 4 km away, Kowhai Bay Holiday Park about 130 km. */
	private static Location nelson() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-41.27);
		here.setLongitude(173.28);
		return here;
	}

	/** Opens the map with the user near Nelson and Holiday parks saved, then its list, as the user does. */
	private CustomListView openList() {
		Application app = RuntimeEnvironment.getApplication();
		// launch, from AppTest, returns the intent used to start the map.
		Intent mapIntent = launch();
		SelviFenPreferences.saveLastCategory(app, "Holiday parks");
		SelviFenPreferences.saveLastCategoryID(app, 2);
		LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, nelson());
		map = Robolectric.buildActivity(SelviFenMapActivity.class, mapIntent).setup().get();
		map.findViewById(R.id.LinearLayoutToListView).performClick();
		CustomListView list = Robolectric.buildActivity(CustomListView.class, shadowOf(map).getNextStartedActivity()).setup().get();
		// Rows load asynchronously after the list starts, so the test waits for the adapter to
		// have any.
		waitFor(() -> rows(list).getAdapter().getCount() > 0);
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.listView1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View row(Activity list, int position) {
		// A null convertView makes the adapter inflate a new row, so reading it never depends on
		// scrolling or recycling.
		return rows(list).getAdapter().getView(position, null, rows(list));
	}

	private static List<String> menuTitles(Activity activity) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			TextView title = (TextView) row.findViewById(R.id.textViewTitle);
			// Menu rows come in two layouts, each with its own title id, so the one that exists is
			// read.
			titles.add(String.valueOf((title != null ? title : (TextView) row.findViewById(R.id.TextViewMenuTitle)).getText()));
		}
		return titles;
	}

	private static void tapMenu(Activity activity, String title) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_listview);
		int position = menuTitles(activity).indexOf(title);
		// Passes the position as both position and id, and the item view from the adapter, as a
		// real touch would.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	private static Intent next() {
		// Reads starts recorded on the application, catching those made from any activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listShowsTheNearestPlacesOfTheSavedCategoryByDistanceWithTheirImages() {
		CustomListView list = openList();
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Tasman Sands Holiday Park", text(first, R.id.yha_list_view_title));
		// Distance is shown as whole kilometres with a "KM" suffix.
		assertEquals("3KM", text(first, R.id.yha_list_view_distance));
		assertEquals("Kowhai Bay Holiday Park", text(second, R.id.yha_list_view_title));
		assertEquals("130KM", text(second, R.id.yha_list_view_distance));
		// The second row's image has loaded a drawable, not just laid out an empty view.
		assertNotNull(((ImageView) second.findViewById(R.id.yha_list_view_image)).getDrawable());
	}

	@Test
	public void searchFindsThePlacesOfTheCategoryByName() {
		launch();
		// Searches category 2 for "sands" around the fix; each result is one backtick-separated
		// string.
		List<String> found = DataManager.GetInstance().getSearchResults(RuntimeEnvironment.getApplication(), 2L, "sands", nelson());
		assertEquals(1, found.size());
		// Field 2 of the result string is the place name.
		assertEquals("Tasman Sands Holiday Park", found.get(0).split("`")[2]);
		assertEquals("173.233`-41.275", found.get(0).substring(0, 15)); // its longitude and latitude, whole
	}

	@Test
	public void aRowOpensItsPlacesProfile() {
		CustomListView list = openList();
		// Row 0 is Tasman Sands, place 106, whose id travels in the "poi_id" extra.
		rows(list).performItemClick(row(list, 0), 0, 0);
		Intent profile = next();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		assertEquals(106L, profile.getLongExtra("poi_id", 0));
	}

	@Test
	public void menuHasTheMapsRowsAndACategoryRowReloadsTheList() {
		CustomListView list = openList();
		// The list reuses the map's menu, so both show the same titles in the same order.
		assertEquals(menuTitles(map), menuTitles(list));
		list.findViewById(R.id.ImageViewMenuButtonList).performClick();
		assertTrue(list.getSlidingMenu().isMenuShowing());

		tapMenu(list, "Campsites");
		assertFalse(list.getSlidingMenu().isMenuShowing());
		// The category reload is asynchronous; the waits accept only rows of the new category, not
		// the old ones still shown.
		waitFor(() -> rows(list).getAdapter().getCount() > 0 && text(row(list, 0), R.id.yha_list_view_title).contains("Camp"));
		assertEquals("Rimu Creek Campsite", text(row(list, 0), R.id.yha_list_view_title));
		assertEquals("Pukeko Flat Freedom Camp", text(row(list, 1), R.id.yha_list_view_title));
		// Tapping the category also saves it as the last category, id 1.
		assertEquals(1L, SelviFenPreferences.getLastCategoryID(list));
	}

	@Test
	public void aboutInTheMenuOpensTheAboutPage() {
		CustomListView list = openList();
		tapMenu(list, "About Us");
		Intent about = next();
		assertEquals(CustomAboutUs.class.getName(), about.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(CustomAboutUs.class, about).setup().get();
		// About pages load HTML with loadDataWithBaseURL, which shown() reads back.
		assertTrue(shown(page).contains("<h2>About</h2>"));
	}

	@Test
	public void backHandsTheSavedCategoryBackToTheMap() {
		CustomListView list = openList();
		list.onBackPressed();
		assertTrue(list.isFinishing());
		// Back finishes with RESULT_OK and returns the saved category's id and name under "CAT"
		// and "CATNAME", which the map uses to filter its markers.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(2L, result.getLongExtra("CAT", 0));
		assertEquals("Holiday parks", result.getStringExtra("CATNAME"));
	}

	@Test
	public void detailViewShowsThePlace() {
		launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomDetailView.class);
		// The detail view takes its place id as a long under "POI_ID", a different key from
		// Profile's "poi_id".
		intent.putExtra("POI_ID", 102L);
		Activity detail = Robolectric.buildActivity(CustomDetailView.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		assertEquals("Kowhai Bay Holiday Park", text(root, R.id.yha_detail_view_title));
		assertEquals("12 Esplanade, Kaikoura", text(root, R.id.textViewAddress));
		assertEquals("Powered sites from $25", text(root, R.id.textViewFees));
		// The comment line is hidden when the place has no comment.
		assertEquals(View.GONE, root.findViewById(R.id.textViewPoiComment).getVisibility());
		root.findViewById(R.id.textViewTitleWebsite).performClick();
		assertEquals("https://www.example.com/kowhai-bay", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutMembershipAndOurStoryShowTheirPages() {
		launch();
		// The "contentKey" extra picks which page the about screen loads.
		Intent about = new Intent(RuntimeEnvironment.getApplication(), CustomAboutUs.class).putExtra("contentKey", "driver_safety");
		assertTrue(shown(Robolectric.buildActivity(CustomAboutUs.class, about).setup().get()).contains("Driver safety"));
		assertTrue(shown(Robolectric.buildActivity(OurStoryActivity.class).setup().get()).contains("Our story"));
		// The membership page uses loadData, not loadDataWithBaseURL, so it is read through
		// getLastLoadData instead of shown().
		WebView membership = (WebView) ((android.view.ViewGroup) Robolectric.buildActivity(CustomMembership.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(membership).getLastLoadData().data.contains("Membership"));
	}

	private static String shown(Activity activity) {
		// Expects the WebView to be the content view's first child.
		WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
