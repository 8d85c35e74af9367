/*
 * Shows a tabbed profile screen for one POI, hosting a child activity per tab inside a TabHost.
 * onCreate loads the POI for the poi_id extra and builds Details, Photos, Comments and Deals tabs.
 * It adds Comments only when the setting does not hide them, and Deals only when a current deal or
 * a claimed voucher belongs to this POI. The notificationType extra then picks the opening tab and
 * which analytics events go to Flurry and GeoZoneTracker. A tab change listener repaints the tab
 * titles and records a view event for the newly selected Details, Deals or Photos tab.
 */
package nz.co.selvifen.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.GeoZoneTracker;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.AppWatcher;
import nz.co.selvifen.util.CameraManager;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.brivator.R;

@SuppressWarnings("deprecation")
public class Profile extends ActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppWatcher.GetInstance().setInBackGround(false);

		setContentView(R.layout.profile);

		// Kept as final so the tab listener can reuse it for the highlight colour.
		final SettingsManager settingsManager = SettingsManager.GetInstance(this);

		Intent intent = getIntent();
		// A missing extra gives 0, which is passed straight to the POI lookup.
		long poiID = intent.getLongExtra("poi_id", 0);

		String notificationType = intent.getStringExtra("notificationType");
		// Normalised to empty so the equalsIgnoreCase checks below need no null guard.
		if (notificationType == null) {
			notificationType = "";
		}

		// Final so the tab listener can read it later; the intents below call methods on it
		// directly.
		final POI poi = DataManager.GetInstance().getPOIInformationForDeal(this, poiID);

		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The local activity manager is required because the tab contents are Intents started as
		// child activities.
		tabHost.setup(getLocalActivityManager());

		Drawable detailsIndicator = getResources().getDrawable(R.layout.profile_details_selector);
		Drawable commentsIndicator = getResources().getDrawable(R.layout.profile_comments_selector);
		Drawable dealsIndicator = getResources().getDrawable(R.layout.profile_deals_selector);
		Drawable photosIndicator = getResources().getDrawable(R.layout.profile_photos_selector);
		// Each tab is a Intent that get added as content to the tabHost
		TabSpec detailsSpec = tabHost.newTabSpec("Details");
		detailsSpec.setIndicator("Details", detailsIndicator);

		TabSpec photosSpec = tabHost.newTabSpec("Photos");
		photosSpec.setIndicator("Photos", photosIndicator);

		TabSpec commentsSpec = tabHost.newTabSpec("Comments");
		commentsSpec.setIndicator("Comments", commentsIndicator);

		TabSpec dealsSpec = tabHost.newTabSpec("Deals");
		dealsSpec.setIndicator("Deals", dealsIndicator);

		Intent ProfileDetailsIntent = new Intent(this, ProfileDetails.class);
		ProfileDetailsIntent.putExtra("POI_TITLE", poi.getName());
		ProfileDetailsIntent.putExtra("POI_ID", poi.getID());
		ProfileDetailsIntent.putExtra("POI_DETAILS", poi.getDetails());
		detailsSpec.setContent(ProfileDetailsIntent);

		Intent ProfilePhotosIntent = new Intent(this, ProfilePhotos.class);
		ProfilePhotosIntent.putExtra("POI_TITLE", poi.getName());
		// Photos gets the raw poi_id extra, while the other tabs get poi.getID().
		ProfilePhotosIntent.putExtra("POI_ID", poiID);
		ProfilePhotosIntent.putExtra("POI_DETAILS", poi.getDetails());

		photosSpec.setContent(ProfilePhotosIntent);

		Intent ProfileCommentsIntent = new Intent(this, ProfileComments.class);
		ProfileCommentsIntent.putExtra("POI_ID", poi.getID());
		ProfileCommentsIntent.putExtra("POI_TITLE", poi.getName());

		commentsSpec.setContent(ProfileCommentsIntent);

		dealsSpec.setContent(new Intent(this, ProfileDeals.class).putExtra("POI_ID", poi.getID()));

		// Add tabs to the TabHost to display.
		tabHost.addTab(detailsSpec);
		// Details and Photos are always added, and Details is added first, so tab index 0 is
		// always Details.
		tabHost.addTab(photosSpec);
		if (!SettingsManager.GetInstance(this).isHideComments()) {
			tabHost.addTab(commentsSpec);
		}

		// if poi has deals
		boolean poi_has_deals = false;
		// Scans the current deals for one belonging to this POI and stops at the first match.
		List<Deal> deals = DealManager.GetInstance().getDeals();
		for (Deal deal : deals) {
			if (deal.getPoi_id() == poi.getID()) {
				poi_has_deals = true;
				break;
			}
		}

		// Only when no live deal matched does a previously claimed voucher still earn the Deals
		// tab.
		if (poi_has_deals == false) {
			poi_has_deals = VoucherDataBase.GetInstance(this).hasClaimedDeal(poi.getID());
		}

		if (poi_has_deals) {
			tabHost.addTab(dealsSpec);
		}

		// Deal popups and deal notifications open on the Deals tab; the notification path is
		// tagged background and the popup path foreground.
		if (notificationType.equalsIgnoreCase("dealPopup") || notificationType.equalsIgnoreCase("dealNotification")) {
			HashMap<String, String> flurryArgs = new HashMap<String, String>();
			// The language sent is the singleton's, whichever Context is passed here.
			flurryArgs.put("Lang", Translator.GetInstance(SelviFenApplication.getAppContext()).getLanguage());

			String tracking_from_where = "foreground";
			if (notificationType.equalsIgnoreCase("dealNotification")) {
				tracking_from_where = "background";
			}

			flurryArgs.put("from_where", tracking_from_where);

			flurryArgs.put("User_id", SelviFenPreferences.getUserID(this));
			flurryArgs.put("Poi_id", String.valueOf(poi.getID()));
			FlurryAgent.logEvent("Deal_shown", flurryArgs);

			GeoZoneTracker.trackEvent("Deal_shown", tracking_from_where, poi.getID(), poi.getDiplayLanguage());

			try {
				// Any exception is reported instead of ending onCreate.
				tabHost.setCurrentTabByTag("Deals");
			} catch (Exception error) {
				ErrorReporter.GetInstance().report(error, this.getClass().getSimpleName());
			}
		} else if (notificationType.equalsIgnoreCase("SuggestionPopup") || notificationType.equalsIgnoreCase("SuggestionNotification")) {
			// Track Event
			String tracking_from_where = "suggestion";
			if (notificationType.equalsIgnoreCase("SuggestionNotification")) {
				tracking_from_where = "suggestion_notification";
			}

			// Unlike the deal path, this reports only to GeoZoneTracker, with no Flurry event, and
			// leaves the tab selection as the TabHost set it.
			GeoZoneTracker.trackEvent("Poi_profile_shown", tracking_from_where, poi.getID(), poi.getDiplayLanguage());
		} else {
			// Any other or empty notificationType is tracked as an open from the map, with Details
			// shown first.
			tabHost.setCurrentTab(0);
			// Track Event
			GeoZoneTracker.trackEvent("Poi_profile_shown", "map", poi.getID(), poi.getDiplayLanguage());
		}
		// Runs after the opening tab is chosen. Every tab gets the default background, the
		// selected tab's title takes the highlight colour and the rest turn gray.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.layout.tab_background)); // unselected
			if (tabHost.getTabWidget().getChildAt(i).isSelected() == true) {
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Selected

				tv.setTextColor(settingsManager.getHighlightColor());
			} else {
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected

				tv.setTextColor(Color.GRAY);
			}

		}

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Resets every title to gray before colouring the new current tab, so only one
				// title stays highlighted.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					// Unselected Tab
					tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.layout.tab_background));
					TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected Tabs
					tv.setTextColor(Color.GRAY);
				}
				// Selected Tab
				TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
				tv.setTextColor(settingsManager.getHighlightColor());

				// Track Event
				HashMap<String, String> flurryArgs = new HashMap<String, String>();
				// Events are chosen by the visible title text, so these checks depend on the
				// indicator labels set above; selecting the Comments tab logs nothing.
				if (tv.getText().toString().equalsIgnoreCase("Details")) {
					// Details passes the activity as Context while the other tabs pass the
					// application Context; the singleton keeps its first Context either way.
					flurryArgs.put("Lang", Translator.GetInstance(Profile.this).getLanguage());
					flurryArgs.put("from_where", "tab");
					flurryArgs.put("Poi_id", String.valueOf(poi.getID()));
					flurryArgs.put("User_id", SelviFenPreferences.getUserID(Profile.this));

					FlurryAgent.logEvent("Poi_profile_shown", flurryArgs);

					GeoZoneTracker.trackEvent("Poi_profile_shown", "tab", poi.getID(), poi.getDiplayLanguage());
				} else if (tv.getText().toString().equalsIgnoreCase("Deals")) {
					flurryArgs = new HashMap<String, String>();
					flurryArgs.put("Lang", Translator.GetInstance(SelviFenApplication.getAppContext()).getLanguage());

					flurryArgs.put("from_where", "tab");

					flurryArgs.put("Poi_id", String.valueOf(poi.getID()));
					flurryArgs.put("User_id", SelviFenPreferences.getUserID(Profile.this));
					FlurryAgent.logEvent("Deal_shown", flurryArgs);

					GeoZoneTracker.trackEvent("Deal_shown", "tab", poi.getID(), poi.getDiplayLanguage());
				} else if (tv.getText().toString().equalsIgnoreCase("Photos")) {
					flurryArgs = new HashMap<String, String>();
					flurryArgs.put("Lang", Translator.GetInstance(SelviFenApplication.getAppContext()).getLanguage());

					flurryArgs.put("from_where", "tab");

					flurryArgs.put("Poi_id", String.valueOf(poi.getID()));
					flurryArgs.put("User_id", SelviFenPreferences.getUserID(Profile.this));
					FlurryAgent.logEvent("Photos_shown", flurryArgs);

					GeoZoneTracker.trackEvent("Photos_shown", "tab", poi.getID(), poi.getDiplayLanguage());
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Applied on both stop and pause, giving the left-to-right transition when the screen is
		// left.
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out); // left to right
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out); // left to right
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// camera capture request
		if (requestCode == CameraManager.REQUEST_CODE) {
			// Shows the path of the last captured image, but only for a successful camera request
			// that returned data.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Toast.makeText(Profile.this, CameraManager.GetInstance(Profile.this).getLastImagePath(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
