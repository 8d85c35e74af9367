/*
 * Shows places for the last chosen category as a list sorted by distance from a location passed in
 * by the caller, with a sliding side menu for switching category and opening external links.
 * onCreate reads theme colours and social links from SettingsManager and builds the menu with
 * prepareMenu. It then starts an UpdateAdapter task, which loads rows off the main thread, sorts
 * them with adapterSort and fills the list adapter with at most 30 rows. Menu taps either launch
 * other screens and external viewers, or change chosenCatagory, save it to preferences and rerun
 * UpdateAdapter. Leaving through doFinish hands the last saved category id and name back to the
 * calling activity as its result.
 */
package nz.co.selvifen.reskin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nz.co.selvifen.AddPOIActivity;
import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.GeoZoneTracker;
import nz.co.selvifen.OurStoryActivity;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.menu.ColumnEntry;
import nz.co.selvifen.menu.ColumnEntryCustomReSkin;
import nz.co.selvifen.menu.Menu;
import nz.co.selvifen.menu.MenuAdapter;
import nz.co.selvifen.menu.MenuHandler;
import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.selvifen.util.Utilities;
import nz.co.selvifen.view.Profile;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListView extends SlidingFragmentActivity {

	/**
	 * Row adapter for the main list; it starts empty and is refilled by each
	 * UpdateAdapter.onPostExecute.
	 */
	private CustomListAdapter adapter;
	/**
	 * Side menu adapter; it is built in prepareMenu, reads menu columns by position, keeps the
	 * checked entry and is removed from MenuHandler in onDestroy.
	 */
	private MenuAdapter adapterMenu;
	private View inflated;
	ViewStub stub;

	int buttonColor;
	int textColor;
	/**
	 * Origin for every distance used by adapterSort and for the DataManager queries; it is set
	 * once in onCreate.
	 */
	Location userLocation;

	private JSONObject colors;
	private String text;
	private String button;

	private String twitter;
	private String facebook;

	/**
	 * Progress dialog shown by UpdateAdapter.onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;

	private String feedback;
	private String link;
	private String instagram;

	/**
	 * Analytics map for menu taps; each tap replaces it with a new map before logging.
	 */
	Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * Category whose rows are being loaded; it is compared with category when a row is tapped.
	 */
	private long chosenCatagory = 0;
	/**
	 * Stays -1 here; it is sent as the CAT extra when a profile is opened and decides which
	 * profile route a row tap takes.
	 */
	private int category = -1;

	/**
	 * Display name and Table_category.ID of the last ColumnEntry tap; it is reset to null at the
	 * start of each such tap.
	 */
	private Map<String, Object> categorySearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		setBehindContentView(R.layout.slidemenu);

		Bundle extras = getIntent().getExtras();

		// With no extras the location is 0,0; with extras but a missing key, getDouble falls back
		// to -42 for latitude or 174 for longitude.
		double lat = 0.0;
		double lon = 0.0;

		if (extras != null) {
			lat = extras.getDouble("USERLAT", -42);
			lon = extras.getDouble("USERLON", 174);

			userLocation = new Location("USER");
			userLocation.setLatitude(lat);
			userLocation.setLongitude(lon);
		} else {
			userLocation = new Location("USER");
			userLocation.setLatitude(lat);
			userLocation.setLongitude(lon);
		}
		
		SettingsManager settings = SettingsManager.GetInstance(this);

		try {

			// The reads run in order, so a JSONException leaves every field after the failing call
			// with its earlier value, which is null on first creation.
			colors = settings.getColors();

			text = colors.getString("BODYTEXT");
			button = colors.getString("BUTTONBG");
			facebook = settings.getFacebook();
			twitter = settings.getTwitter();
			feedback = settings.getFeedback();
			link = settings.getLink();
			instagram = settings.getInstagram();

		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException on an unknown colour string.
		textColor = Color.parseColor(text);
		buttonColor = Color.parseColor(button);

		FontFactory.GetInstance().boldItalic();

		TextView listText = (TextView) findViewById(R.id.textViewList);
		listText.setTextColor(settings.getTitleHighlightColor());

		ImageView menu = (ImageView) findViewById(R.id.ImageViewMenuButtonList);

		menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens or closes the sliding side menu.
				toggle();
			}
		});

		// Press the image to get back to map view
		// =============================================================
		View.OnClickListener goToMapView = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns to the map the same way the back button does, carrying the last category
				// as the result.
				doFinish();

			}
		};

		LinearLayout toListView = (LinearLayout) findViewById(R.id.LinearLayoutToMapView);
		toListView.setOnClickListener(goToMapView);

		// ===============================================================

		prepareMenu();

		// The saved category id picks the first rows to load, so the list reopens on the category
		// last chosen in the menu.
		chosenCatagory = SelviFenPreferences
				.getLastCategoryID(this);

		// Empty list for the adapter's initial contents; the real rows arrive from UpdateAdapter.
		ArrayList<String> data = new ArrayList<String>();

		// Starts with a single argument, for example category 12 as "12", so doInBackground takes
		// its one-argument branch. The adapter is assigned further down, but onPostExecute runs on
		// the main thread only after onCreate returns, so it is set by then.
		new UpdateAdapter().execute(chosenCatagory + "");

		ListView listView = (ListView) findViewById(R.id.listView1);

		listView.getLastVisiblePosition();

		Log.i("HOSTELLIST", "HOSTELLIST chosenCatagory " + chosenCatagory);

		adapter = new CustomListAdapter(data, this, userLocation, listView,
				getResources());

		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		listView.setAdapter(adapter);
		listView.scrollBy(0, 1);
		listView.invalidateViews();

		AdapterView.OnItemClickListener clickedHandler = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// Each row must hold a numeric POI id in textViewPoiId, otherwise Long.parseLong
				// throws NumberFormatException.
				TextView poiIdView = (TextView) v
						.findViewById(R.id.textViewPoiId);

				Long poiId = Long.parseLong(poiIdView.getText().toString());

				// With category at -1, this branch runs when the POI has no image and the list is
				// not showing category -1. For example, chosenCatagory 5 with no image opens
				// Profile in a new task with an empty notificationType. Otherwise Profile gets the
				// CAT extra instead.
				if (!DataManager.GetInstance().poiHasIMage(poiId)
						&& chosenCatagory != category) {
					Intent intentyha = new Intent(CustomListView.this,
							Profile.class);
					intentyha.putExtra("poi_id", poiId);
					intentyha.putExtra("notificationType", "");
					
					// Both branches store the tapped id as a string in preferences before starting
					// Profile.
					SelviFenPreferences
							.getInstance().setDealPoiID(poiId + "");
					intentyha.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentyha);
					overridePendingTransition(R.anim.player_push_right_in,
							R.anim.player_push_left_out);
				} else {
					Intent intent = new Intent(CustomListView.this,
							Profile.class);
					intent.putExtra("poi_id", poiId);
					SelviFenPreferences
							.getInstance().setDealPoiID(poiId + "");
					intent.putExtra("CAT", category);
					startActivity(intent);
					overridePendingTransition(R.anim.player_push_right_in,
							R.anim.player_push_left_out);
				}

				// This local map hides the parameters field, so row taps do not touch the map used
				// by menu taps.
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("Lang", Translator.GetInstance(
						CustomListView.this).getLanguage());
				parameters.put("from_where", "list");
				parameters.put("User_id", SelviFenPreferences
						.getUserID(CustomListView.this));
				parameters.put("Poi_id", poiId + "");

				FlurryAgent.logEvent("Poi_profile_shown", parameters);
				GeoZoneTracker.trackEvent("poi_profile_shown", "list", poiId, null);
			}
		};

		listView.setOnItemClickListener(clickedHandler);

		// The button and the text label below share one listener, so tapping either opens
		// AddPOIActivity.
		Button buttonAddPoi = (Button) findViewById(R.id.buttonAddnewPoi);
		TextView addpoi = (TextView) findViewById(R.id.textViewAddPoi);

		addpoi.setTextColor(settings.getTitleHighlightColor());

		View.OnClickListener onClickListenerAddPOI = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomListView.this,
						AddPOIActivity.class);

				intent.putExtra("type_request", 10);
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}
		};
		buttonAddPoi.setOnClickListener(onClickListenerAddPOI);

		addpoi.setTypeface(FontFactory.GetInstance().mediumItalic());
		addpoi.setOnClickListener(onClickListenerAddPOI);
	}

	/**
	 * Sets the behind layout again before looking up menu_listview. It seeds the menu adapter with
	 * the saved category name and id so the current category shows as checked, and it wires the
	 * tap handling and the sliding menu geometry.
	 */
	private void prepareMenu() {
		setBehindContentView(R.layout.slidemenu);

		ListView listView = (ListView) findViewById(R.id.menu_listview);

		adapterMenu = new MenuAdapter(this,
				SelviFenPreferences.getLastCategory(this),
				SelviFenPreferences.getLastCategoryID(this));

		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		listView.setAdapter(adapterMenu);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Gets the menu column for the tapped row; its class and categoryID decide what
				// the tap does.
				Column columnSelected = adapterMenu.getColumnAtPosition(position);

				// This type is tested before ColumnEntry, so an object that is both takes this
				// branch.
				if (columnSelected instanceof ColumnEntryCustomReSkin) {

					// Negative ids mark fixed menu entries and any other id is a regular category;
					// for example -4 opens the feedback email and 7 falls to default and reloads
					// the list.
					switch ((int) columnSelected.categoryID) {

					case -1: // about us
						
						Intent i = new Intent(CustomListView.this,
								CustomAboutUs.class);
						i.putExtra("contentKey", "about");
						startActivity(i);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// Every entry that does something logs the same three fields to Flurry and
						// GeoZoneTracker after its action has started.
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id",columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap",
								parameters);

						GeoZoneTracker.trackEventCategory("menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);

						break;

					case -2: // twitter
												
						doTwitter();

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);
						break;

					case -3: // facebook

						doFacebook();

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);

						break;

					case -4: // Feedback

						String address = feedback;
						// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
						// that scheme.
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/plain");
						// Spaces in the configured address become %20 so the whole string parses
						// as a single mailto URI.
						Uri uri = Uri.parse(("mailto:" + address
								+ "?subject=Feedback").replace(" ", "%20"));
						intent.setData(uri);
						startActivity(Intent.createChooser(intent,
								"Send Feedback with:"));

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);
						break;

					case -5: // App Site

						Intent intentLink = new Intent(
								Intent.ACTION_VIEW);
						intentLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The link comes from SettingsManager in onCreate; NEW_TASK starts the
						// viewer in its own task.
						intentLink.setData(Uri.parse(link));
						startActivity(intentLink);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);
						break;

					case -6: // instagram

						Intent instagramIntent = new Intent(
								Intent.ACTION_VIEW);
						instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						instagramIntent.setData(Uri.parse(instagram));
						startActivity(instagramIntent);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);
						
						parameters = new HashMap<String, String>();
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("Category_id", columnSelected.categoryID+"");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);

						break;
						
					case -9: // app story
						
						Intent storyIntent = new Intent(CustomListView.this,
								OurStoryActivity.class);
						startActivity(storyIntent);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);
						
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id",columnSelected.categoryID+"");
						
						FlurryAgent.logEvent("Menu_tap",
								parameters);

						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);
						
						break;
						
					// -1000 and -1001 do nothing here: no menu toggle, no reload and no analytics.
					case -1000: // Voucher List

						break;

					case -1001:

						break;

					// Closes the menu and marks the entry. It saves the name and then the id, so
					// doFinish and a later onCreate see the same category. It then moves
					// chosenCatagory and reloads the rows for that id.
					default: // regular category: reload the list

						toggle();

						adapterMenu.setChecked(columnSelected.categoryID,
								"listView.setOnItemClickListene");

						LogSelviFen.d("HOSTELLISTVIEW",
								"Clicked on:" + columnSelected.categoryID + " which is "
										+ columnSelected.categoryName);

						SelviFenPreferences
								.saveLastCategory(CustomListView.this, columnSelected.categoryName);
						SelviFenPreferences
								.saveLastCategoryID(CustomListView.this, columnSelected.categoryID);

						LogSelviFen.d("HOSTELLISTVIEW",
								"Clicked on after : columbn id = "
										+ SelviFenPreferences
												.getLastCategoryID(CustomListView.this));

						chosenCatagory = columnSelected.categoryID;

						new UpdateAdapter().execute((columnSelected.categoryID)
								+ "");

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);

						break;
					}

				} else if (columnSelected instanceof ColumnEntry) {

					// Cleared first so that a column without a name leaves no earlier search data
					// behind.
					categorySearch = null;

					toggle();

					// Entries with a null name only close the menu and set the checked state
					// below, without reloading.
					if (columnSelected.categoryName != null) {

						DataManager.GetInstance()
								.hasSelectedCategory(
										columnSelected.categoryID);

						categorySearch = new HashMap<String, Object>();

						categorySearch
								.put("display", columnSelected.categoryName);
						categorySearch
								.put(Table_category.ID, columnSelected.categoryID);

						LogSelviFen.d("HOSTELLISTVIEW",
								"Clicked on:" + columnSelected.categoryID + " which is "
										+ columnSelected.categoryName);

						SelviFenPreferences
								.saveLastCategory(CustomListView.this, columnSelected.categoryName);
						SelviFenPreferences
								.saveLastCategoryID(CustomListView.this, columnSelected.categoryID);

						LogSelviFen.d("HOSTELLISTVIEW",
								"Clicked on after : columbn id = "
										+ SelviFenPreferences
												.getLastCategoryID(CustomListView.this));

						chosenCatagory = columnSelected.categoryID;

						new UpdateAdapter().execute((columnSelected.categoryID)
								+ "");

						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id", SelviFenPreferences.getUserID(CustomListView.this));
						parameters.put("Category_id", columnSelected.categoryID+"");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null, columnSelected.categoryID, columnSelected.categoryName);

					}
					// Runs whether or not the name was null, so the tapped entry is always marked
					// in the menu.
					adapterMenu.setChecked(columnSelected.categoryID,
							"listView.setOnItemClickListene");

				}
			}

			// Opens the Twitter URL from settings in whatever app handles ACTION_VIEW for it, as a
			// new task.
			private void doTwitter() {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(twitter));
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}

			// Same as doTwitter but with the Facebook URL from settings.
			private void doFacebook() {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(facebook));
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);

			}

		});

		adapterMenu.setListenerMenu(new Column.ColumnClickOptionListener() {

			@Override
			public void onClick(View v, Menu type) {
			}

		});

		setSlidingActionBarEnabled(true);

		// Shadow, the width left visible when the menu is open and the menu's parallax scroll rate
		// all come from resources and constants here.
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
		sm.setBehindScrollScale(0.2f);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the menu adapter from MenuHandler when the activity goes away, so it no longer
		// receives menu calls.
		MenuHandler.removeListener(adapterMenu);
	}

	@Override
	public void onBackPressed() {

		// Back does not simply finish; it returns the current category through doFinish.
		doFinish();

	}

	/**
	 * Reads the category from preferences rather than from chosenCatagory, so the caller gets the
	 * last saved menu choice. The transition runs after finish in the reverse direction of the
	 * push used when screens open.
	 */
	private void doFinish() {

		Intent returnIntent = new Intent();
		
		Long cat = SelviFenPreferences.getInstance()
				.getLastCategoryID(this);
		String catName = SelviFenPreferences.getInstance()
				.getLastCategory(this);

		returnIntent.putExtra("CAT", cat);
		returnIntent.putExtra("CATNAME", catName);
		setResult(RESULT_OK, returnIntent);
		finish();

		overridePendingTransition(R.anim.player_push_left_in,
				R.anim.player_push_right_out);

	}

	/**
	 * Orders row strings by ascending distance from userLocation. Each row is split on a backtick,
	 * and field 1 then field 0 are passed to getDistance after the user's latitude and longitude.
	 * A row with fewer than two fields throws ArrayIndexOutOfBoundsException.
	 */
	Comparator adapterSort = new Comparator<String>() {

		@Override
		public int compare(String d1, String d2) {

			String[] d1Array = d1.split("`");
			String[] d2Array = d2.split("`");

			double distance1 = new Utilities().getDistance(
					userLocation.getLatitude(), userLocation.getLongitude(),
					d1Array[1], d1Array[0]);
			double distance2 = new Utilities().getDistance(
					userLocation.getLatitude(), userLocation.getLongitude(),
					d2Array[1], d2Array[0]);

			// Compares directly instead of subtracting and casting, so distances that differ by
			// under 1 still order correctly. For example, 2.5 against 1.0 returns 1 and the second
			// row sorts first.
			if (distance1 > distance2) {
				return 1;
			} else if (distance1 < distance2) {

				return -1;
			}

			return 0;
		}
	};

	/**
	 * Loads rows for a category off the main thread. Argument 0 is the category id as a decimal
	 * string and an optional argument 1 is search text. Progress goes unused, and the result
	 * replaces the adapter's rows.
	 */
	private class UpdateAdapter extends
			AsyncTask<String, ArrayList<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(CustomListView.this);
			pd.setMessage("Processing...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected ArrayList<String> doInBackground(String... dataSent) {

			ArrayList<String> data = null;

			Log.i("", "Data sent " + dataSent[0]);

			// With two arguments, empty search text gives the plain category rows and any other
			// text runs getSearchResults; each call in this class passes one argument.
			if (dataSent.length > 1) {

				if (dataSent[1].length() < 1) {

					Log.i("", "Data sent  > 1");

					data = DataManager.GetInstance().getDetails(
							SelviFenApplication.getAppContext(),
							Long.parseLong(dataSent[0]), userLocation);

				} else {

					Log.i("", "Data sent  = 2");

					data = DataManager.GetInstance().getSearchResults(
							SelviFenApplication.getAppContext(),
							Long.parseLong(dataSent[0]), dataSent[1],
							userLocation);
				}
			} else {

				Log.i("", "Data sent  < 1");

				// Id -1000 reads from VoucherDataBase instead of DataManager, and the voucher rows
				// are not given the user location.
				if (Long.parseLong(dataSent[0]) == -1000) {

					Log.i("",
							"Data sent VoucherDataBase.getDetails");

					data = VoucherDataBase.GetInstance(
							CustomListView.this.getApplicationContext())
							.getDetails(Long.parseLong(dataSent[0]));
				} else {

					Log.i("",
							"Data sent DataManager.GetInstance().getDetails");

					data = DataManager.GetInstance().getDetails(
							SelviFenApplication.getAppContext(),
							Long.parseLong(dataSent[0]), userLocation);
				}

			}

			// Sorting on the background thread keeps the distance calculations, one pair per
			// comparison, off the main thread.
			Collections.sort(data, adapterSort);

			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<String> data) {

			if (pd != null) {
				pd.dismiss();
			}

			// Clears before adding, so a reload replaces the earlier category's rows instead of
			// appending to them.
			adapter.clear();

			// Shows at most the 30 nearest rows; for example 45 sorted rows are cut to subList(0,
			// 30), while 12 rows are all shown.
			if (data.size() < 30) {

				adapter.add(data.subList(0, data.size()));
			} else {

				adapter.add(data.subList(0, 30));

			}

			adapter.notifyDataSetChanged();
		}
	}

}
