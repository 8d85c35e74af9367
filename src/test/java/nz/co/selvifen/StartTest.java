/*
 * Robolectric tests of app start-up. A first launch must open the map, record the database version
 * in the preferences, write a non-empty database file and yield categories. A later launch must
 * wait out the splash screen, then open the map without rewriting that file. The map's disclaimer
 * must show until agreed. The sliding menu must list its rows in order and open and close. launch,
 * idle and startMap are inherited from AppTest.
 */
package nz.co.selvifen;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import nz.co.brivator.R;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void firstRunInstallsTheDatabaseAndOpensTheMap() {
		Intent next = launch();
		assertEquals(SelviFenMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(74, SelviFenPreferences.getInstance().getDatabaseVersion(RuntimeEnvironment.getApplication()));
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("jucy.db").length() > 0);
		assertFalse(DataManager.GetInstance().getCategoryListReskin(RuntimeEnvironment.getApplication()).isEmpty());
	}

	@Test
	public void laterRunOpensTheMapAfterTheSplashWithoutInstalling() {
		launch();
		java.io.File db = RuntimeEnvironment.getApplication().getDatabasePath("jucy.db");
		// Saved so the last assertion can show that the second launch left the database file
		// untouched.
		long installed = db.lastModified();
		org.robolectric.android.controller.ActivityController<SelviFenActivity> splash =
				org.robolectric.Robolectric.buildActivity(SelviFenActivity.class).setup();
		// Nothing has started after the first 2000 but something has after a further 600, which
		// bounds the splash delay between those two totals.
		idle(2000);
		// getNextStartedActivity gives null when no activity has been started.
		assertEquals(null, org.robolectric.Shadows.shadowOf(splash.get()).getNextStartedActivity());
		idle(600);
		Intent next = org.robolectric.Shadows.shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(SelviFenMapActivity.class.getName(), next.getComponent().getClassName());
		// An unchanged modification time is the evidence that the database was not installed
		// again.
		assertEquals(installed, db.lastModified());
	}

	@Test
	public void disclaimerShowsOnceAndAgreeStoresTermsVersion() {
		startMap();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		// Agreeing must close the dialog and store the agreed terms version in the preferences.
		disclaimer.findViewById(R.id.buttonDisclaimerAgree).performClick();
		assertFalse(disclaimer.isShowing());
		assertEquals(3, SelviFenPreferences.getTermsVersionNoAgreed());
		// Clears the recorded dialogs so that getLatestDialog below sees only what the second map
		// activity shows; null there means no dialog at all.
		ShadowDialog.reset();
		org.robolectric.Robolectric.buildActivity(SelviFenMapActivity.class).setup();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again == null || !again.isShowing());
	}

	@Test
	public void menuListsSettingsRowsCategoriesAndTogglesFromButtonAndKey() {
		SelviFenMapActivity map = startMap();
		ListView list = (ListView) map.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's text comes from textViewTitle or, when the row has none, from
			// TextViewMenuTitle. The two lookups are made on separately built views.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewTitle);
			TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextViewMenuTitle);
			titles.add(String.valueOf((title != null ? title : header).getText()));
		}
		// List equality needs every title in this exact order, so moving, adding or renaming a row
		// breaks the test.
		assertEquals(List.of("About Us", "Our Story", "Driver safety", "Call us", "Email us", "Feedback", "Find...",
				"Campsites", "Holiday parks", "Petrol stations", "Dump stations", "Free Wi-Fi", "Everything",
				"Connect with us", "Facebook", "Twitter", "Instagram", "Website"), titles);
		SlidingMenu menu = map.getSlidingMenu();
		// The on-screen button opens the menu and the menu key then closes it, so both routes are
		// checked as toggles.
		map.findViewById(R.id.ImageViewMenuButton).performClick();
		assertTrue(menu.isMenuShowing());
		map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isMenuShowing());
	}
}
