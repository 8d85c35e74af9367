/*
 * Robolectric tests of the deal features: the map's deal strip, the place profile's Deals tab,
 * claiming vouchers through the choice dialog, stored voucher codes and deal notifications. Most
 * tests start from mapAfterPoll, which resets the replacement server, adds two deals, sets a GPS
 * fix and opens the map once the first poll has filled the strip. Taps go through performClick,
 * and the activity the app would start is built from the intent it recorded. Asynchronous work is
 * awaited with waitFor or idle, inherited from AppTest. The text helpers flatten visible view
 * trees into string lists so that assertions compare plain text.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nz.co.brivator.R;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.MyVouchersActivity;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.preference.DealPreferences;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.NativeNotification;
import nz.co.selvifen.view.Profile;
import nz.co.selvifen.view.ProfileDealClaimed;
import nz.co.selvifen.view.ProfileDeals;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits freshServer, startMap, waitFor and idle from AppTest, which every test here uses to
 * reset the server and to let main-looper work finish.
 */
public class DealTest extends AppTest {

	@Test
	public void stripShowsTwoDealsThenSuggestionsAndHidesWhenNone() throws Exception {
		// The strip alternates rows and separator lines, so rows() reads only the even children.
		// Only two of the three deals appear, ordered by distance and followed by the suggestion
		// row.
		LinearLayout strip = (LinearLayout) mapAfterPoll().findViewById(R.id.linearLayoutDealHolder);
		assertEquals(List.of(List.of("5.45km", "Second night free"), List.of("5.56km", "Free firewood"),
				List.of("38.45km", "Beach stay in Nelson")), rows(strip));
		// Empties both lists on the server, so the next poll answers with neither deals nor
		// suggestions.
		ReplacementServer.data().put("deal", new JSONArray()).put("suggestion", new JSONArray());
		// Advancing the main looper two minutes lets timed work such as the next poll run without
		// a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// The strip must be cleared rather than keep the old rows once a poll returns nothing.
		waitFor(() -> strip.getChildCount() == 0);
	}

	@Test
	public void dealRowOpensTheDealsTabAndSuggestionRowTheDefaultTab() throws Exception {
		SelviFenMapActivity map = mapAfterPoll();
		assertEquals("Deals", tabs(open(map, 0)).getCurrentTabTag());
		Profile suggested = open(map, 4);
		assertEquals(106, suggested.getIntent().getLongExtra("poi_id", 0));
		assertEquals("Details", tabs(suggested).getCurrentTabTag());
	}

	@Test
	public void dealsTabShowsTheDealAndCountsDownItsLastDay() throws Exception {
		SelviFenMapActivity map = mapAfterPoll();
		// Order is title, description, usual price, deal price, discount, terms, vouchers left and
		// end time, with the fixed labels already removed by dealTexts.
		assertEquals(List.of("Second night free", "Stay two nights on a powered site and pay for one.", " $50.00",
				"$25.00", " 50.0 %", "Valid Sunday to Thursday. One voucher per site.", "3", "11:59PM, 31 Dec"),
				dealTexts(dealsTab(open(map, 0))));
		// Child 2 is the "Free firewood" row, deal 502, with a 100 discount, 4 redemptions and an
		// end two hours from setup.
		ProfileDeals free = dealsTab(open(map, 2));
		// A second Deals tab built from the same tab intent is run through its whole lifecycle to
		// destroyed, so the later check can show that a destroyed tab's countdown no longer
		// changes.
		Intent freeTab = shadowOf(shadowOf(tabs(open(map, 2))).getSpecByTag("Deals")).getContentAsIntent();
		ProfileDeals left = Robolectric.buildActivity(ProfileDeals.class, freeTab).setup().pause().stop().destroy().get();
		// One second of idling lets the countdown tick at least once before the texts are read.
		idle(1000);
		List<String> texts = dealTexts(free);
		// With a 100 discount the deal price reads " FREE " and the discount " 100 %" instead of
		// amounts.
		assertEquals(List.of(" FREE ", " 100 %"), texts.subList(3, 5));
		// One voucher is left, and with the end about two hours away less a second or so, the
		// countdown reads 01:59:ss.
		assertTrue(texts.get(7), texts.get(6).equals("1") && texts.get(7).matches("01:59:\\d\\d"));
		// Two more hours pass the end time that mapAfterPoll set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals("Deal Expired", ((TextView) free.findViewById(R.id.textViewExpiryDate)).getText().toString());
		assertTrue(((TextView) left.findViewById(R.id.textViewExpiryDate)).getText().toString().startsWith("01:59:")); // its countdown ended with it
	}

	@Test
	public void claimChoosesHowManyPostsThemAndShowsAndStoresTheCodes() throws Exception {
		// After a claim the deal box is hidden and the codes are shown in its place.
		ProfileDeals tab = claimTwoOfDeal501(mapAfterPoll());
		assertEquals(View.GONE, tab.findViewById(R.id.LinearLayoutDealHolder).getVisibility());
		// The server records each claim it receives; here it got the deal id and the count of two
		// chosen in the dialog.
		JSONObject claim = ReplacementServer.data().getJSONObject("received").getJSONArray("claims").getJSONObject(0);
		assertEquals("501 2", claim.getString("id") + " " + claim.getInt("required"));
		// Codes are stored per deal as one JSON array string, in the order the server returned
		// them.
		assertEquals("[\"SF501-3\",\"SF501-4\"]", VoucherDataBase.GetInstance(tab).getCodesForClaimedDealByDealID(501)[0]);
	}

	@Test
	public void claimOfTheLastVoucherAsksToConfirm() throws Exception {
		// Child 2 is deal 502, which has one voucher left.
		ProfileDeals tab = dealsTab(open(mapAfterPoll(), 2));
		tab.findViewById(R.id.buttonClaimDeal).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// With one voucher left the dialog has no count spinner; it only asks to confirm.
		assertTrue(confirm.findViewById(R.id.spinner1) == null);
		confirm.findViewById(R.id.button2).performClick();
		waitFor(() -> texts(tab.findViewById(R.id.LinearLayoutDealRoot)).contains("SF502-5"));
	}

	/** A poll may replace the deal list while the claim dialog is open. */
	@Test
	public void claimOfADealThatAPollMeanwhileDroppedShowsAndStoresTheCodesUnderItsPlace() throws Exception {
		ProfileDeals tab = dealsTab(open(mapAfterPoll(), 0));
		tab.findViewById(R.id.buttonClaimDeal).performClick();
		// Emptying the manager's deal list between opening the dialog and confirming stands in for
		// a poll that dropped the deal.
		DealManager.GetInstance().setDeals(new ArrayList<Deal>());
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitFor(() -> texts(tab.findViewById(R.id.LinearLayoutDealRoot)).contains("SF501-3"));
		// The claim is stored under place 102, which owns deal 501, though the deal is no longer
		// in the list.
		assertEquals("501", VoucherDataBase.GetInstance(tab).getClaimedDealsForPoi(102)[0]);
	}

	/** Also the gap of clearDeal's callers: DealManager passed the deal id where the others pass the place id. */
	@Test
	public void serverErrorShowsTheErrorDialogAndClearsThePlacesStoredDeal() throws Exception {
		SelviFenMapActivity map = mapAfterPoll();
		// Seeds a stored title for place 102 so that clearing it can be observed.
		DealPreferences.setDealTitle("102", "Second night free");
		// Setting redemptions on the server's deal 501 makes the server refuse the claim with "Not
		// enough vouchers left".
		ReplacementServer.data().getJSONArray("deal").getJSONObject(0).put("redemptions", 5);
		ProfileDeals tab = dealsTab(open(map, 0));
		tab.findViewById(R.id.buttonClaimDeal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// The error dialog is shown asynchronously after the failed request, so the test waits for
		// its text view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView1) != null);
		assertEquals(List.of("An Error Occured", "Not enough vouchers left\n\n Please try again later"),
				texts(ShadowDialog.getLatestDialog().findViewById(R.id.textView1).getRootView()).subList(0, 2));
		// Clearing leaves an empty string rather than the seeded title.
		assertEquals("", DealPreferences.getDealTitle("102"));
	}

	/** Also the gap of clearDeal's empty body. */
	@Test
	public void declineClearsTheStoredDealAndClaimsNothing() throws Exception {
		ProfileDeals tab = dealsTab(open(mapAfterPoll(), 0));
		DealPreferences.setDealTitle("102", "Second night free");
		tab.findViewById(R.id.buttonClaimDeal).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		// button1 is the decline button of the choice dialog; button2 confirms.
		choice.findViewById(R.id.button1).performClick();
		assertFalse(choice.isShowing());
		assertEquals("", DealPreferences.getDealTitle("102"));
		// Idling gives any wrongly queued claim request time to reach the server before the count
		// is checked.
		idle(1000);
		assertEquals(0, ReplacementServer.data().getJSONObject("received").getJSONArray("claims").length());
	}

	@Test
	public void reopenedPlaceShowsItsVouchersAndBookNowOpensTheRedirect() throws Exception {
		SelviFenMapActivity map = mapAfterPoll();
		claimTwoOfDeal501(map);
		// Reopening the same row builds a new Deals tab, which must read the stored codes rather
		// than offer the deal again.
		ProfileDeals tab = dealsTab(open(map, 0));
		assertEquals(View.GONE, tab.findViewById(R.id.LinearLayoutDealHolder).getVisibility());
		assertTrue(texts(tab.findViewById(R.id.LinearLayoutDealRoot)).containsAll(List.of("SF501-3", "SF501-4")));
		tab.findViewById(R.id.buttonBookNow).performClick();
		// The Book now button opens the server's booking redirect for place 102, carrying the
		// app's user-agent value.
		assertEquals("http://dev.server.example/api-v1/poi/link/redirect?ua=Android/2.5.3&poi_id=102&type=booking",
				shadowOf(tab).getNextStartedActivity().getDataString());
	}

	/** Also the gap of MyVouchersActivity, which never added the views it built. */
	@Test
	public void myVouchersShowsEachCodeOfAClaimAsItsOwnView() throws Exception {
		claimTwoOfDeal501(mapAfterPoll());
		Activity vouchers = Robolectric.buildActivity(MyVouchersActivity.class).setup().get();
		List<String> texts = texts(vouchers.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Second night free", "SF501-3", "SF501-4")));
	}

	@Test
	public void profileDealClaimedShowsWhenStartedAndClosesWithBack() {
		// Started with no extras, the activity still has to build its views and wire the back
		// image.
		Activity claimed = Robolectric.buildActivity(ProfileDealClaimed.class).setup().get();
		claimed.findViewById(R.id.imageViewBack).performClick();
		assertTrue(claimed.isFinishing());
	}

	@Test
	public void claimDealActivityHandsBackHowManyToTheDealsTab() throws Exception {
		ProfileDeals tab = dealsTab(open(mapAfterPoll(), 0));
		// Must be set before ClaimDealActivity is built.
		SelviFenPreferences.setDealID("501"); // as the Deals tab does before it starts ClaimDealActivity
		Activity claim = Robolectric.buildActivity(ClaimDealActivity.class,
				new Intent().putExtra("total", 3)).setup().get();
		((Spinner) claim.findViewById(R.id.spinner1)).setSelection(1);
		// A short idle lets the spinner's selection listener run before the confirm click reads
		// it.
		idle(100);
		claim.findViewById(R.id.button2).performClick();
		// Delivers the claim activity's result to the Deals tab by hand, as the framework would,
		// so the tab posts the claim and shows the second code.
		shadowOf(tab).callOnActivityResult(ProfileDeals.REQUEST_CODE_CLAIM, shadowOf(claim).getResultCode(),
				shadowOf(claim).getResultIntent());
		waitFor(() -> texts(tab.findViewById(R.id.LinearLayoutDealRoot)).contains("SF501-4"));
	}

	/** Gap: the Deals tab took its place from preferences that a notification does not set. */
	@Test
	public void dealsTabShowsTheDealOfItsOwnPlace() throws Exception {
		mapAfterPoll();
		Context app = RuntimeEnvironment.getApplication();
		// Index 1 of the manager's list is the "Free firewood" deal, which the last assertion
		// confirms.
		Deal firewood = DealManager.GetInstance().getDeals().get(1);
		new NativeNotification(app).doLargeNotification(firewood);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent may hold a back stack; the last saved intent is the
		// one that opens the Profile.
		Intent[] opened = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntents();
		Profile profile = Robolectric.buildActivity(Profile.class, opened[opened.length - 1]).setup().get();
		assertEquals("Free firewood", dealTexts(dealsTab(profile)).get(0));
	}

	/**
	 * Starts the server with deal 501 (poi 102) and two more deals, 502 (poi 101: free, one voucher
	 * left, ends in two hours) and 503 (poi 103), and its suggestion (poi 106) moved near the user,
	 * then opens the map with the user south of Kaikoura and waits for the strip of the first poll,
	 * which takes all rows at once.
	 */
	private static SelviFenMapActivity mapAfterPoll() throws JSONException {
		// Resets the server data so each test starts from the shipped deal 501 and suggestion.
		freshServer();
		// Ten rows per answer is enough for the first poll to return every deal and suggestion at
		// once.
		ReplacementServer.data().put("rows_per_answer", 10);
		// Formatted in the default time zone, 7,200,000 ms (two hours) ahead of the test's start.
		String inTwoHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000));
		// With 4 redemptions, deal 502 is left with one voucher, as the tests of the last voucher
		// expect.
		addDeal(502, 101, "Free firewood", -42.5).put("discount", 100).put("redemptions", 4).put("ends_at", inTwoHours);
		addDeal(503, 103, "Cheap fuel", -42.5);
		// Moves the suggestion nearer the fix, so it makes the strip, at 38.45 km.
		ReplacementServer.data().getJSONArray("suggestion").getJSONObject(0).put("latitude", -42.55);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-42.45);
		fix.setLongitude(173.682);
		// The provider must be enabled and hold a last known fix before the map starts, because
		// the map reads it when the first poll is made.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SelviFenMapActivity map = startMap();
		LinearLayout strip = (LinearLayout) map.findViewById(R.id.linearLayoutDealHolder);
		// Returns only after the first poll has added rows, so callers can index strip children at
		// once.
		waitFor(() -> strip.getChildCount() > 0);
		return map;
	}

	/** Adds a copy of the shipped deal 501 to the server under another id, place, title and latitude. */
	private static JSONObject addDeal(long id, long poiId, String title, double latitude) throws JSONException {
		JSONArray deals = ReplacementServer.data().getJSONArray("deal");
		// Round-tripping through toString makes a deep copy, so the new deal's edits leave deal
		// 501 untouched.
		JSONObject deal = new JSONObject(deals.getJSONObject(0).toString()).put("id", id).put("poi_id", poiId)
				.put("title", title).put("latitude", latitude);
		deals.put(deal);
		return deal;
	}

	/** Taps the strip's child at index (rows and separator lines alternate) and opens the Profile it starts. */
	private static Profile open(SelviFenMapActivity map, int index) {
		((LinearLayout) map.findViewById(R.id.linearLayoutDealHolder)).getChildAt(index).performClick();
		// getNextStartedActivity consumes the recorded intent, so each call to open sees only the
		// start that its own click caused.
		return Robolectric.buildActivity(Profile.class, shadowOf(map).getNextStartedActivity()).setup().get();
	}

	private static TabHost tabs(Profile profile) {
		return (TabHost) profile.findViewById(android.R.id.tabhost);
	}

	/** Starts the Deals tab's activity from the tab's intent, as the tab host does on the device. */
	private static ProfileDeals dealsTab(Profile profile) {
		// TabHost in Robolectric does not launch tab activities, so the Deals tab is built from
		// its spec's intent.
		Intent tab = shadowOf(shadowOf(tabs(profile)).getSpecByTag("Deals")).getContentAsIntent();
		return Robolectric.buildActivity(ProfileDeals.class, tab).setup().get();
	}

	/** Claims two of deal 501's three vouchers through the choice dialog and waits for the codes. */
	private static ProfileDeals claimTwoOfDeal501(SelviFenMapActivity map) {
		ProfileDeals tab = dealsTab(open(map, 0));
		tab.findViewById(R.id.buttonClaimDeal).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		Spinner howMany = (Spinner) choice.findViewById(R.id.spinner1);
		// Deal 501 has three vouchers, so the spinner offers counts one to three; selection 1 is
		// two.
		assertEquals(3, howMany.getCount());
		howMany.setSelection(1);
		// The idle lets the spinner's selection callback run before the confirm click reads the
		// chosen count.
		idle(100);
		choice.findViewById(R.id.button2).performClick();
		// Codes SF501-3 and SF501-4 are what the replacement server hands out for this claim.
		waitFor(() -> texts(tab.findViewById(R.id.LinearLayoutDealRoot)).containsAll(List.of("SF501-3", "SF501-4")));
		return tab;
	}

	/** The visible texts of the deal box: deal details, vouchers left and expiry. */
	private static List<String> dealTexts(ProfileDeals tab) {
		List<String> texts = texts(tab.findViewById(R.id.LinearLayoutDealHolder));
		// removeAll drops every occurrence of these fixed labels, leaving only the values that
		// differ per deal.
		texts.removeAll(List.of("Claim this deal", "Vouchers left: ", "Ends: ", "Usual price:", "Deal price:",
				"Discount:", "Terms and conditions"));
		return texts;
	}

	/** The strip's rows, each as its texts (distance, title); the separator lines between them are left out. */
	private static List<List<String>> rows(LinearLayout strip) {
		List<List<String>> rows = new ArrayList<>();
		// Stepping by two skips the separators at odd indices; with three rows the strip has five
		// children.
		for (int i = 0; i < strip.getChildCount(); i += 2)
			rows.add(texts(strip.getChildAt(i)));
		return rows;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A hidden or gone view contributes nothing, and neither does its subtree, since recursion
		// stops here.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		// Empty text views are skipped, so blank placeholders do not shift list indices in
		// assertions.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		// Depth-first and parent first, so texts keep their on-screen layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
