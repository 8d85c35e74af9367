/*
 * Tests the place profile screen: its tab host of Details, Photos, Comments and Deals activities,
 * how a hidden-comments setting, current deals and a notification type change the tabs and the
 * opening tab, what the details tab shows or hides, where its buttons lead, and how photos and
 * comments are listed. The @Config shadows let the framework's own TabHost and
 * LocalActivityManager run under Robolectric. Helpers open a profile by Intent with poi_id and
 * notificationType extras, read tab titles, switch tabs by tag, and take started intents one by
 * one from the application shadow.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import nz.co.brivator.R;
import nz.co.selvifen.act.notcorrect.NotCorrect_1;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.poi.POIs;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.view.Profile;
import nz.co.selvifen.view.ProfileComments;
import nz.co.selvifen.view.ProfileDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = { ProfileTest.RealTabHost.class, ProfileTest.RealTabSpec.class, ProfileTest.NoSdkSandbox.class })
public class ProfileTest extends AppTest {

	/** Robolectric fakes TabHost; without these empty shadows the real one runs and starts its tabs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Empty like RealTabHost, so TabSpec's own code builds the indicators and the tab content.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** LocalActivityManager launches through ActivityThread, which asks a package manager Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false sends each intent down the normal activity launch path.
			return false;
		}
	}

	/** Opens a place's profile as the map does, after the app has installed its database. */
	private static Profile profile(long poiId, String notificationType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class);
		intent.putExtra("poi_id", poiId);
		intent.putExtra("notificationType", notificationType);
		// setup() creates, starts and resumes the profile, so its tabs and the current tab's
		// activity exist on return.
		return Robolectric.buildActivity(Profile.class, intent).setup().get();
	}

	private static TabHost tabs(Profile profile) {
		return (TabHost) profile.findViewById(android.R.id.tabhost);
	}

	private static List<String> titles(Profile profile) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs(profile).getTabWidget().getTabCount(); i++)
			titles.add(title(profile, i).getText().toString());
		return titles;
	}

	private static TextView title(Profile profile, int tab) {
		// android.R.id.title is the TextView inside a framework tab indicator.
		return (TextView) tabs(profile).getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title);
	}

	private static Activity open(Profile profile, String tag) {
		tabs(profile).setCurrentTabByTag(tag);
		// Selecting the tab starts its activity if needed, so the lookup by the same tag then
		// finds it.
		return profile.getLocalActivityManager().getActivity(tag);
	}

	private static Intent next() {
		// Each call takes one intent from the queue of started activities, so calls must follow
		// the clicks in order; it gives null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsDetailsPhotosAndCommentsAndRecoloursTheSelectedTitle() {
		launch();
		Profile profile = profile(101, null);
		assertEquals(List.of("Details", "Photos", "Comments"), titles(profile));
		assertTrue(profile.getLocalActivityManager().getCurrentActivity() instanceof ProfileDetails);
		int highlight = SettingsManager.GetInstance(profile).getHighlightColor();
		// The selected title takes the highlight colour from settings and the others grey; after
		// the click below both must move.
		assertEquals(highlight, title(profile, 0).getCurrentTextColor());
		assertEquals(Color.GRAY, title(profile, 2).getCurrentTextColor());

		// Clicking the indicator view goes through the same path a user's tap does.
		tabs(profile).getTabWidget().getChildTabViewAt(2).performClick();
		assertTrue(profile.getLocalActivityManager().getCurrentActivity() instanceof ProfileComments);
		assertEquals(highlight, title(profile, 2).getCurrentTextColor());
		assertEquals(Color.GRAY, title(profile, 0).getCurrentTextColor());
	}

	@Test
	public void profileLeavesOutHiddenCommentsAddsDealsAndOpensOnTheTabItsNotificationNames() throws Exception {
		launch();
		List<Deal> deals = new ArrayList<>();
		// The end date lies far ahead and redemptions remain, so the deal is not expired for place
		// 102.
		deals.add(new Deal(new JSONObject().put("id", 501).put("poi_id", 102).put("title", "Second night free")
				.put("ends_at", "2099-12-31 23:59:59").put("maximum_redemptions", 5)));
		DealManager.GetInstance().setDeals(deals);
		Profile popup = profile(102, "dealPopup");
		assertEquals(List.of("Details", "Photos", "Comments", "Deals"), titles(popup));
		// dealPopup opens straight on Deals, while SuggestionPopup keeps the first tab.
		assertEquals("Deals", tabs(popup).getCurrentTabTag());
		assertEquals("Details", tabs(profile(102, "SuggestionPopup")).getCurrentTabTag());

		SettingsManager.GetInstance(RuntimeEnvironment.getApplication()).setHideComments(true);
		// With comments hidden the Comments tab is dropped but Deals stays and dealPopup still
		// selects it; place 101 has no deal, so only two tabs remain.
		assertEquals(List.of("Details", "Photos", "Deals"), titles(profile(102, null)));
		assertEquals("Deals", tabs(profile(102, "dealPopup")).getCurrentTabTag());
		assertEquals(List.of("Details", "Photos"), titles(profile(101, null)));
	}

	@Test
	public void detailsShowThePlaceAndHideItsEmptySections() {
		launch();
		Activity details = open(profile(102, null), "Details");
		assertEquals("Kowhai Bay Holiday Park", text(details, R.id.textViewTitle));
		assertTrue(text(details, R.id.textViewDetails).startsWith("Family-run park"));
		assertNotNull(((ImageView) details.findViewById(R.id.imageViewMapType)).getDrawable());
		LinearLayout categories = (LinearLayout) details.findViewById(R.id.linearlayoutCategories);
		assertEquals(3, categories.getChildCount());
		// Place 102 has three category rows, and each label is indented by two spaces.
		assertEquals("  Holiday parks", ((TextView) categories.getChildAt(0)).getText().toString());
		assertEquals("12 Esplanade, Kaikoura", text(details, R.id.textViewAddress));
		assertEquals("https://www.example.com/kowhai-bay", text(details, R.id.textViewWebsite));
		assertEquals("03 555 0102", text(details, R.id.textViewContact));
		assertEquals("8am - 8pm", text(details, R.id.textViewHours));
		assertEquals("Powered sites from $25", text(details, R.id.textViewFees));
		// Place 102's comment view is gone and its availability button shows; place 101 below
		// reverses both and also hides website and contact.
		assertEquals(View.GONE, shown(details, R.id.textViewPoiComment));
		assertEquals(View.VISIBLE, shown(details, R.id.buttonAvailability));

		details = open(profile(101, null), "Details");
		assertEquals("Sandflies at dusk.", text(details, R.id.textViewPoiComment));
		assertEquals(View.GONE, shown(details, R.id.textViewWebsite));
		assertEquals(View.GONE, shown(details, R.id.textViewContact));
		assertEquals(View.GONE, shown(details, R.id.buttonAvailability));
	}

	@Test
	public void detailsButtonsOpenDirectionsWebsiteCallBookingReportAndTheMap() throws Exception {
		launch();
		POIs update = new POIs();
		update.extractContentFromJson(new JSONArray("[{\"action\":\"update\",\"_id\":\"102\",\"website\":\"www.example.com/kowhai-bay\","
				+ "\"category_major\":2,\"category_others\":[6,7]}]"));
		DataManager.GetInstance().insert(update);
		Activity details = open(profile(102, null), "Details");

		// Each click should start one intent, which next() takes in turn.
		details.findViewById(R.id.textViewTitleAddress).performClick();
		Intent directions = next();
		// The geo URI gives the coordinates twice, with zoom 10 and the place name as label.
		assertEquals("geo:-42.401,173.682?z=10&q=-42.401,173.682(Kowhai Bay Holiday Park)", directions.getDataString());
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

		details.findViewById(R.id.textViewTitleWebsite).performClick();
		assertEquals("http://www.example.com/kowhai-bay", next().getDataString());

		details.findViewById(R.id.textViewTitleContact).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:03 555 0102", call.getDataString());

		details.findViewById(R.id.buttonAvailability).performClick();
		// The booking link goes through the server's redirect with the app version, place id and
		// type=booking as query parameters.
		assertEquals("http://dev.server.example/api-v1/poi/link/redirect?ua=Android/2.5.3&poi_id=102&type=booking",
				next().getDataString());

		details.findViewById(R.id.buttonReportProblem).performClick();
		// Work posted by the click runs before the started intent is read.
		idle(100);
		Intent report = next();
		assertEquals(NotCorrect_1.class.getName(), report.getComponent().getClassName());
		assertEquals(102L, report.getLongExtra("poi_id", 0));

		details.findViewById(R.id.imageViewBack).performClick();
		assertEquals(SelviFenMapActivity.class.getName(), next().getComponent().getClassName());
		// Back starts the map and finishes the details activity.
		assertTrue(details.isFinishing());

		// The setting is turned on before place 105 is opened, so its details can show the button
		// clicked below.
		SettingsManager.GetInstance(details).setShowResponsibleButton(true);
		details = open(profile(105, null), "Details");
		details.findViewById(R.id.btnResponsibleCamping).performClick();
		assertEquals("https://www.youtube.com/watch?v=iJqWuJyffCU", next().getDataString());
	}

	@Test
	public void photosShowTheServersPhotosOfThePlaceWithTheirTitles() {
		freshServer();
		launch();
		Activity photos = open(profile(101, null), "Photos");
		LinearLayout gallery = (LinearLayout) photos.findViewById(R.id.gallery);
		// The photos are added to the gallery later, so the wait holds until both of 101's server
		// photos are in it.
		waitFor(() -> gallery.getChildCount() == 2);
		assertEquals("Sites by the creek", ((TextView) gallery.getChildAt(0).findViewById(R.id.imageTitle)).getText().toString());
		assertEquals("The creek", ((TextView) gallery.getChildAt(1).findViewById(R.id.imageTitle)).getText().toString());
		// Each gallery entry is as wide as the screen.
		assertEquals(photos.getResources().getDisplayMetrics().widthPixels, gallery.getChildAt(0).getLayoutParams().width);
		ImageView image = (ImageView) gallery.getChildAt(0).findViewById(R.id.galleryImageView);
		// The image arrives later than its entry, hence a second wait.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, gallery.getChildAt(0).getVisibility());
	}

	@Test
	public void commentsShowTheUsersOwnFirstThenTheOthersWithRepliesAndOfferAddingOne() throws Exception {
		launch();
		// User id 7 matches the second comment's user_id, making that comment the user's own.
		SelviFenPreferences.setUserID(RuntimeEnvironment.getApplication(), "7");
		DataManager.GetInstance().handleComments(new JSONArray("["
				+ "{\"action\":\"new\",\"_id\":\"1\",\"poi_id\":101,\"user_id\":3,\"comment_text_en\":\"Great creek.\",\"reply_text_en\":\"Thanks!\",\"modified\":1700000200,\"rating\":\"1\"},"
				+ "{\"action\":\"new\",\"_id\":\"2\",\"poi_id\":101,\"user_id\":7,\"comment_text_en\":\"My own tip.\",\"reply_text_en\":\"\",\"modified\":1700000100,\"rating\":\"-1\"}]"));
		Activity comments = open(profile(101, null), "Comments");
		LinearLayout holder = (LinearLayout) comments.findViewById(R.id.commentHolder);
		assertEquals(2, holder.getChildCount());
		// The own comment comes first although it is older, 1700000100 against 1700000200.
		assertEquals("My own tip.", text((ViewGroup) holder.getChildAt(0), R.id.textViewComment));
		assertEquals("Great creek.", text((ViewGroup) holder.getChildAt(1), R.id.textViewComment));
		assertEquals("Thanks!", text((ViewGroup) holder.getChildAt(1), R.id.textViewReply));
		// Rating -1 gives the negative drawable and 1 the positive one.
		assertEquals(R.drawable.negative, shadowOf(((ImageView) holder.getChildAt(0).findViewById(R.id.ratingImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.postitive, shadowOf(((ImageView) holder.getChildAt(1).findViewById(R.id.ratingImage)).getDrawable()).getCreatedFromResId());
		Button add = (Button) comments.findViewById(R.id.addComentButton);
		// An own comment already present changes the button text to replacing it.
		assertEquals("Replace your comment", add.getText().toString());

		add.performClick();
		Intent intent = next();
		assertEquals(AddCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101L, intent.getLongExtra("poi_id", 0));

		// Place 103's Comments tab hides the add button.
		assertEquals(View.GONE, shown(open(profile(103, null), "Comments"), R.id.addComentButton));
	}

	private static String text(ViewGroup group, int id) {
		// Same as the activity overload, but looks inside one comment row so ids shared by the
		// rows resolve to that row.
		return ((TextView) group.findViewById(id)).getText().toString();
	}
}
