/*
 * Tests open the contribution screens (add a place, report a problem, write a comment), fill them
 * in, and check what the replacement server receives once poll has run the Extractor. Robolectric
 * does not run a screen started for a result. open builds it from the caller's recorded intent,
 * and close passes its result code and data back with receiveResult. So each open must follow the
 * click that starts the screen, and each close must follow the child finishing. fix feeds GPS
 * fixes to the shadow location manager, and pickOnMap goes through the map picker. Several helpers
 * are package-visible so that ContributionPhotoTest can reuse them.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nz.co.brivator.R;
import nz.co.selvifen.act.notcorrect.AddInformation;
import nz.co.selvifen.act.notcorrect.DoesNotAppearToBeHere;
import nz.co.selvifen.act.notcorrect.ItsMoreComplicated;
import nz.co.selvifen.act.notcorrect.LocationSlightlyWrong;
import nz.co.selvifen.act.notcorrect.NotCorrect_1;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.view.ProfileComments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Places, problem reports and comments that users send: each is queued and goes to the server with the next poll. */
public class ContributionTest extends AppTest {

	@Test
	public void addPlaceFromTheMapPickerQueuesItAndTheServerReceivesIt() throws Exception {
		freshServer();
		// The fix comes before the map opens, so the picker has this position to centre on.
		fix(-43.53, 172.63);
		SelviFenMapActivity map = map();
		click(map, R.id.buttonAddnewPoi);
		AddPOIActivity add = open(map, AddPOIActivity.class);

		pickOnMap(add, R.id.buttonPickLocation);
		assertEquals("Location Found!", text(add, R.id.buttonPickLocation));
		pickCategory(add, "Holiday parks", "Toilets");
		assertEquals("Holiday parks", text(add, R.id.buttonPickMainCategory));
		// A two-letter name with no address leaves submit disabled; the full name turns it on.
		name(add, "Ab", "");
		assertFalse(add.findViewById(R.id.buttonSubmit).isEnabled());
		name(add, "Riverside Holiday Park", "12 River Road");
		assertTrue(add.findViewById(R.id.buttonSubmit).isEnabled());

		click(add, R.id.buttonSubmit);
		close(map, add);
		assertEquals("Thank you for contributing !", dialogText(R.id.textView1));
		// poll returns everything the server has received. With a fresh server, the first poi
		// entry is this place.
		JSONObject place = poll().getJSONArray("poi").getJSONObject(0);
		assertEquals("Riverside Holiday Park", place.getString("name"));
		assertEquals(-43.53, place.getDouble("latitude"), 1e-9);
		assertEquals(172.63, place.getDouble("longitude"), 1e-9);
		// The picked names arrive as numbers: "Holiday parks" as category_major 2, and "Toilets"
		// as other category 6.
		assertEquals(2, place.getLong("category_major"));
		assertEquals("[6]", place.getJSONArray("category_others").toString());
		assertEquals("12 River Road", place.getString("address"));
	}

	@Test
	public void aLocationPickedOnTheMapIsKeptWhenALaterGpsFixComesIn() throws Exception {
		freshServer();
		map();
		// Built straight from its intent rather than through the map's button, so the test
		// controls its lifecycle.
		ActivityController<AddPOIActivity> screen = Robolectric.buildActivity(AddPOIActivity.class, addPlaceIntent()).setup();
		AddPOIActivity add = screen.get();
		fix(-44.1003, 170.8104);
		screen.pause().stop(); // as Android does while the picker covers the screen
		pickOnMap(add, R.id.buttonPickLocation);
		screen.restart().resume();
		// A later fix, more accurate (5 m against 10 m), comes in after the spot was picked. The
		// checks below expect the picked spot to be sent, not this fix.
		fix(-45.0298, 168.6601, 5);
		idle(300);
		pickCategory(add, "Campsites");
		name(add, "Lake Ohau Camp", "");
		click(add, R.id.buttonSubmit);

		JSONObject place = poll().getJSONArray("poi").getJSONObject(0);
		assertEquals(-44.1003, place.getDouble("latitude"), 1e-9);
		assertEquals(170.8104, place.getDouble("longitude"), 1e-9);
	}

	@Test
	public void addPlaceTakesAGpsFixAndCancelOrBackQueueNothing() {
		map();
		// Pass 0 leaves with the Cancel button, pass 1 with the Back key after a visit to the
		// category screen.
		for (int key = 0; key < 2; key++) {
			AddPOIActivity add = Robolectric.buildActivity(AddPOIActivity.class, addPlaceIntent()).setup().get();
			fix(-41.29, 174.78);
			idle(300);
			assertEquals("Location Found!", text(add, R.id.buttonPickLocation));
			if (key == 1) { // Back on the category screen, with no view focused, returns to the form
				click(add, R.id.buttonPickMainCategory);
				SelectCategoryActivity select = open(add, SelectCategoryActivity.class);
				select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				close(add, select);
			}
			pickCategory(add, "Campsites");
			name(add, "Bush Camp", "");
			assertTrue(add.findViewById(R.id.buttonSubmit).isEnabled());
			if (key == 0)
				click(add, R.id.buttonCancel);
			else
				add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(add.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		}
		// Neither way of leaving queued a place.
		assertTrue(DataManager.GetInstance().getUserInputs().isEmpty());
	}

	@Test
	public void reportsOfAProblemAreQueuedThankedAndReachTheServer() throws Exception {
		freshServer();
		map();
		NotCorrect_1 report = report(104);
		click(report, R.id.buttonMIssingWrong);
		AddInformation missing = open(report, AddInformation.class);
		// Missing information is reported by ticking a category that the place lacks.
		tap(missing, R.id.listViewCategories, "Showers");
		click(missing, R.id.buttonSubmit);
		close(report, missing);
		assertEquals("Thanks for your help!", ShadowToast.getTextOfLatestToast());

		fix(-38.69, 176.08);
		pickOnMap(report, R.id.buttonLocationSlightlyWrong);
		// After a location report, the report screen stays open for further reports. The "not
		// here" and "complicated" reports, by contrast, finish it.
		assertFalse(report.isFinishing());

		click(report, R.id.buttonDoesNotAppearToBeHere);
		DoesNotAppearToBeHere gone = open(report, DoesNotAppearToBeHere.class);
		((EditText) gone.findViewById(R.id.editTextDoesNotAppearToBeHere)).setText("Closed last winter");
		click(gone, R.id.buttonSend);
		close(report, gone);
		assertEquals(report.getString(R.string.thanks_for_contributing_to_selvifen), ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());

		// A fresh report screen, since the one before has finished.
		report = report(104);
		click(report, R.id.buttonItsMoreComplicated);
		ItsMoreComplicated more = open(report, ItsMoreComplicated.class);
		((EditText) more.findViewById(R.id.editTextDoesNotAppearToBeHere)).setText("Moved across the road");
		click(more, R.id.buttonSend);
		close(report, more);
		assertTrue(report.isFinishing());
		assertEquals(4, ShadowToast.shownToastCount());

		// The four reports reach the server in the order they were made: missing information
		// ("Showers", sent as [7]), changed location, not here, and complicated. All four are for
		// place 104.
		JSONArray got = poll().getJSONArray("poi");
		assertEquals(4, got.length());
		assertEquals("[7]", got.getJSONObject(0).getJSONArray("category_others").toString());
		assertEquals("change_location", got.getJSONObject(1).getString("problem"));
		assertEquals(-38.69, got.getJSONObject(1).getDouble("latitude"), 1e-9);
		assertEquals("not_here", got.getJSONObject(2).getString("problem"));
		assertEquals("Closed last winter", got.getJSONObject(2).getString("comment"));
		assertEquals("complicated", got.getJSONObject(3).getString("problem"));
		for (int i = 0; i < 4; i++)
			assertEquals(104, got.getJSONObject(i).getLong("poi_id"));
	}

	@Test
	public void commentWithItsRatingIsQueuedAcknowledgedAndReachesTheServer() throws Exception {
		freshServer();
		map();
		Intent tab = new Intent(app(), ProfileComments.class).putExtra("POI_ID", 101L).putExtra("POI_TITLE", "Rimu Creek Campsite");
		ProfileComments comments = Robolectric.buildActivity(ProfileComments.class, tab).setup().get();
		click(comments, R.id.addComentButton);
		AddCommentActivity add = open(comments, AddCommentActivity.class);
		// The negative rating is sent as -1.
		click(add, R.id.btnRatingNegative);
		((EditText) add.findViewById(R.id.editTextEnterComment)).setText("Sandflies everywhere at dusk");
		click(add, R.id.buttonSendComment);
		close(comments, add);
		assertEquals("Your comment will show up as soon as it is approved", dialogText(R.id.textView2));

		JSONObject comment = poll().getJSONArray("user_comment").getJSONObject(0);
		assertEquals(101, comment.getLong("poi_id"));
		assertEquals("Sandflies everywhere at dusk", comment.getString("user_comment"));
		assertEquals(-1, comment.getInt("rating"));
	}

	@Test
	public void furtherCategoriesPickedInAddInformationAreSubmittedWithThePlace() throws Exception {
		freshServer();
		map();
		AddPOIActivity add = Robolectric.buildActivity(AddPOIActivity.class, addPlaceIntent()).setup().get();
		fix(-45.03, 168.66);
		idle(300);
		pickCategory(add, "Campsites", "Toilets");
		click(add, R.id.buttonOtherCategories);
		AddInformation more = open(add, AddInformation.class);
		tap(more, R.id.listViewCategories, "Showers");
		tap(more, R.id.listViewCategories, "Drinking water");
		click(more, R.id.buttonSubmit);
		close(add, more);
		// The label counts only the two categories picked here, but all three others, Toilets
		// included, are sent together as [6,7,8].
		assertEquals("2 categories added!", text(add, R.id.buttonOtherCategories));
		name(add, "Lakeside Camp", "");
		click(add, R.id.buttonSubmit);

		JSONObject place = poll().getJSONArray("poi").getJSONObject(0);
		assertEquals("[6,7,8]", place.getJSONArray("category_others").toString());
	}

	@Test
	public void addPoiNewListsTheCategoriesAndTakesAGpsFix() {
		map();
		AddPOINewActivity add = Robolectric.buildActivity(AddPOINewActivity.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.listVIewCOntent);
		// The new-place screen lists five categories.
		assertEquals(5, list.getAdapter().getCount());
		fix(-41.29, 174.78);
		idle(300);
		assertEquals("Location Found!", text(add, R.id.buttonPickLocation));
	}

	@Test
	public void selectOtherCategoriesChecksEveryRowTapped() {
		map();
		SelectOtherCategoriesActivity select = Robolectric.buildActivity(SelectOtherCategoriesActivity.class).setup().get();
		tap(select, R.id.listVIewCOntent, "Toilets");
		tap(select, R.id.listVIewCOntent, "Showers");
		tap(select, R.id.listVIewCOntent, "Showers");
		ListView list = (ListView) select.findViewById(R.id.listVIewCOntent);
		// The checked rows are compared as the text of the SparseBooleanArray, keyed by row
		// position.
		assertEquals("{1=true, 2=true, 4=true}", list.getCheckedItemPositions().toString());
	}

	@Test
	public void locationSlightlyWrongQueuesTheRightSpotOrSomewhereElseAndTheServerReceivesThem() throws Exception {
		freshServer();
		map();
		fix(-41.27, 173.25);
		LocationSlightlyWrong wrong = wrongLocation(106);
		// Picking the spot sends a change_location report with the fix's coordinates and closes
		// the screen with RESULT_OK.
		pickOnMap(wrong, R.id.buttonUpdateLocation);
		assertTrue(wrong.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wrong).getResultCode());

		wrong = wrongLocation(106);
		assertEquals("IT'S SOMEWHERE ELSE", text(wrong, R.id.buttonItsSomewhereElse));
		click(wrong, R.id.buttonItsSomewhereElse);
		ItsMoreComplicated where = open(wrong, ItsMoreComplicated.class);
		((EditText) where.findViewById(R.id.editTextDoesNotAppearToBeHere)).setText("Across the bay");
		click(where, R.id.buttonSend);
		close(wrong, where);
		assertTrue(wrong.isFinishing());

		JSONArray got = poll().getJSONArray("poi");
		assertEquals("change_location", got.getJSONObject(0).getString("problem"));
		assertEquals(173.25, got.getJSONObject(0).getDouble("longitude"), 1e-9);
		assertEquals("not_here", got.getJSONObject(1).getString("problem"));
		assertEquals("Across the bay", got.getJSONObject(1).getString("comment"));
		assertEquals(106, got.getJSONObject(1).getLong("poi_id"));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the app on its map, left paused under the screens opened from it as Android does. */
	static SelviFenMapActivity map() {
		// setup resumes the map and pause leaves it paused. That is its state while the screens
		// opened from it are on top.
		return Robolectric.buildActivity(SelviFenMapActivity.class, launch()).setup().pause().get();
	}

	private static Intent addPlaceIntent() {
		return new Intent(app(), AddPOIActivity.class).putExtra("type_request", 10);
	}

	/** The report screen as a place's profile opens it. */
	private static NotCorrect_1 report(long poiId) {
		Intent intent = new Intent(app(), NotCorrect_1.class).putExtra("poi_id", poiId);
		return Robolectric.buildActivity(NotCorrect_1.class, intent).setup().get();
	}

	private static LocationSlightlyWrong wrongLocation(long poiId) {
		Intent intent = new Intent(app(), LocationSlightlyWrong.class).putExtra("poi_id", poiId);
		return Robolectric.buildActivity(LocationSlightlyWrong.class, intent).setup().get();
	}

	/** Opens the map picker with the button, lets it centre on the phone's position and selects that spot. */
	private static void pickOnMap(Activity caller, int button) {
		// The button starts the picker for a result, and the picker is then built by open.
		click(caller, button);
		PickLocationFragmentActivity picker = open(caller, PickLocationFragmentActivity.class);
		idle(4100);
		click(picker, R.id.buttonCaptureLocation);
		// close asserts the picker is finishing, so it must come after the capture click.
		close(caller, picker);
	}

	/** Gives the phone an accurate GPS fix. */
	private static void fix(double latitude, double longitude) {
		fix(latitude, longitude, 10);
	}

	private static void fix(double latitude, double longitude, float accuracy) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is turned on before the fix, so that screens listening on it receive
		// the fix through simulateLocation.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** Picks the main category and ticks the others in "Is it anything else?". */
	private static void pickCategory(AddPOIActivity add, String main, String... others) {
		click(add, R.id.buttonPickMainCategory);
		SelectCategoryActivity select = open(add, SelectCategoryActivity.class);
		ListView list = (ListView) select.findViewById(R.id.listViewCategories);
		// The first row's name is kept, to check after the tap that the list behind the next
		// screen has not changed.
		String first = ((Column) list.getAdapter().getItem(0)).categoryName;
		tap(select, R.id.listViewCategories, main);
		// A tap on the main category opens the "anything else" screen from the select screen. The
		// screens then close inside out: that screen back to select, then select back to the form.
		AddPOIMoreInfoAnythingElseActivity anythingElse = open(select, AddPOIMoreInfoAnythingElseActivity.class);
		assertEquals(first, ((Column) list.getAdapter().getItem(0)).categoryName); // the list behind keeps its rows
		for (String other : others)
			tap(anythingElse, R.id.listViewCategoriesMinor, other);
		click(anythingElse, R.id.buttonSubmit);
		close(select, anythingElse);
		close(add, select);
	}

	/** Fills in the name and address of the new place. */
	private static void name(AddPOIActivity add, String name, String address) {
		click(add, R.id.button_more_info);
		AddPOIMoreInfoActivity info = open(add, AddPOIMoreInfoActivity.class);
		((EditText) info.findViewById(R.id.editText_name)).setText(name);
		((EditText) info.findViewById(R.id.editText_address)).setText(address);
		click(info, R.id.button_submit);
		close(add, info);
	}

	/** Starts, as Android would, the activity that the caller has just started for a result. */
	static <T extends Activity> T open(Activity caller, Class<T> type) {
		// Takes the next recorded start for a result, so each call consumes one start, and checks
		// that its target is the expected type.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the finished child back to its caller. */
	static void close(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// The caller's shadow matches the child's intent to the request it made, and delivers the
		// child's result code and data with that request code.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the row of the list that shows the text. */
	static void tap(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position only to read its title. The matching row
			// is then clicked with its position used as both position and id.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.textViewTitle)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails when no row shows the text, so a wrong name stops the test instead of being
		// skipped.
		fail("no row " + text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Runs the app's poll as PollManager does and returns what the server has received. */
	static JSONObject poll() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// The Extractor reports through its callback whether or not the poll succeeded. waitFor
		// runs the looper until it does.
		new Extractor(app(), success -> done.set(true)).execute();
		waitFor(done::get);
		// The server collects under "received" everything it has been sent since it started.
		return server.ReplacementServer.data().getJSONObject("received");
	}
}
