/*
 * Shows points of interest as markers on a Google map, with a sliding side menu that sets the
 * category filter or opens info, feedback, link and contact screens. Camera moves, menu picks and
 * results from child activities all end by posting overlaysRunnable, which starts a SelvifenTask
 * to query DataManager for the visible bounds and the static categorySearch filter. The results
 * are then merged into markerToPOI by addMarkersToMap. The isBusyLoading, reset and lastClicked
 * fields govern when loads start and which markers survive pruning. PollManager is obtained in
 * onStart, started in onResume and ended in onPause, finish and onDestroy, while the push
 * notification service is started in onStop and stopped in onResume.
 */
package nz.co.selvifen;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tjeannin.apprate.AppRate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.db.DataSQLManager;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.menu.ColumnEntry;
import nz.co.selvifen.menu.ColumnEntryCustomReSkin;
import nz.co.selvifen.menu.ColumnEntrySettingsTitle;
import nz.co.selvifen.menu.Menu;
import nz.co.selvifen.menu.MenuAdapter;
import nz.co.selvifen.menu.MenuHandler;
import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.reskin.CustomAboutUs;
import nz.co.selvifen.reskin.CustomListView;
import nz.co.selvifen.task.TaskCallback;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.AppWatcher;
import nz.co.selvifen.util.DEV_FLAGS;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.GPSTracker;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.PushNotificationManager;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.selvifen.util.Utilities;
import nz.co.selvifen.view.Profile;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own marker-click, info-window-click and marker-drag listener; setUpMap
 * registers all three on the map.
 */
public class SelviFenMapActivity extends SlidingFragmentActivity implements
		OnMarkerClickListener, OnInfoWindowClickListener, OnMarkerDragListener {
	
	// ******************************* MAP DATA *******************************//
	private static boolean reset = false;
	/**
	 * Category filter passed to every DataManager query and compared with POI categories when
	 * markers are pruned. A null value passes no category to the query. The -1 starting value is
	 * replaced in onCreate by the last saved category ID. Being static, it is shared by every
	 * instance of the activity.
	 */
	private static Long categorySearch = -1L;
	/**
	 * Starting camera that setUpMap applies before any location fix exists: target latitude -42,
	 * longitude 172, zoom 5, bearing 0, tilt 15.
	 */
	public static final CameraPosition NEW_ZEALAND = new CameraPosition.Builder()
			.target(new LatLng(-42, 172)).zoom(5).bearing(0).tilt(15).build();

	/**
	 * Zoom used by the location button and by the automatic focus one second after creation; the
	 * nearby-deals entry uses 9 instead.
	 */
	private final float standardMapZoom = 15;
	/**
	 * True from SelvifenTask.onPreExecute until onPostExecute has merged the results. While it is
	 * set, camera changes do not schedule another load.
	 */
	private boolean isBusyLoading;
	/**
	 * POIs currently tracked for the map, each holding its Marker once drawn. New results are
	 * merged by poi_id, and the click handlers search this list to map a Marker back to its POI.
	 */
	private List<POI> markerToPOI;
	private LocationManager locationManager;
	private String flurrykey;

	Timer timer = new Timer();

	/**
	 * Tag used for error reports and, in onActivityResult, as the analytics event name for
	 * category searches.
	 */
	public final String TAG = SelviFenMapActivity.class.getName();

	private GoogleMap mMap;
	/**
	 * Radius circle drawn by the nearby-deals menu entry; any menu item click removes it again.
	 */
	private Circle mapRadiusCircle;
	/**
	 * Main-thread handler for overlaysRunnable. Callers remove any pending run before posting, so
	 * a burst of triggers collapses into a single load.
	 */
	private Handler overlaysHandler;
	private Runnable overlaysRunnable;
	private Handler userLocationHandler;
	private Runnable userLocationRunnable;
	private Context mContext;

	/**
	 * Main-thread handler for the delayed UI steps: first focus, popups and the category-result
	 * reload.
	 */
	private final Handler mHandler = new Handler();
	ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	// *************************************************************************//

	// ******************************* MENU DATA *******************************//
	private String customtitle;
	private String instagram;
	private String facebook;
	private String twitter;
	private String feedback;
	private String link;
	private JSONObject colors;
	private String text, button;
	/**
	 * Analytics parameters for the most recent event. The map is replaced with a new one before
	 * each event, so no values carry over between events.
	 */
	private Map<String, String> parameters; // used for analytics
	private MenuAdapter adapterMenu;
	private PopupWindow popup;
	int textColor, buttonColor;
	Button buttonAddPoi;
	/**
	 * Set by each custom menu entry. True means the entry changes the category filter and reloads
	 * markers. False means it only opens another screen or app, and the filter stays as it was.
	 */
	private boolean updateMap = true;
	// *************************************************************************//

	// ******************************* PUSH NOTIFICATION
	// DATA********************************//
	private boolean serviceRunning = false;
	private boolean doUserLocationUpdate = true;
	Intent service;
	Intent pushNotificationService;
	SettingsManager settings;
	PollManager poll;

	private SharedPreferences sharedPreferences;

	/**
	 * poi_id of the last tapped marker, or -1 before any tap. Both pruning passes in
	 * addMarkersToMap skip this POI, so the marker whose info window may be open stays on the map.
	 */
	private long lastClicked = -1;

	/**
	 * Cleared by the MY_VOUCHERS menu entry and set once SelvifenTask has fitted the camera to the
	 * voucher results.
	 */
	public boolean mapAnimated;

	private double startTime;

	private Map<String, String> parameters2;

	private Map<String, String> parameters3;

	// *************************************************************************//

	public SelviFenMapActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because the sliding-menu base class sets up its own views
		// there, and setBehindContentView in prepareMenu depends on them.
		super.onCreate(savedInstanceState);

		// RATING AND FEEDBACK
		TextView myMsg = new TextView(this);
		myMsg.setText(R.string.rating_title);
		myMsg.setTextSize(20);
		myMsg.setTypeface(null, Typeface.BOLD);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextColor(Color.WHITE);

		// The builder is only configured here; the buttons get null listeners and the dialog is
		// handed to AppRate.
		Builder builder = new AlertDialog.Builder(this).setCustomTitle(myMsg)
				.setMessage(R.string.rating_message)
				.setPositiveButton(R.string.rating_positive_button, null)
				.setNegativeButton(R.string.rating_negative_button, null)
				.setNeutralButton(R.string.rating_neutral_button, null);

		// AppRate shows the custom dialog built above after at least five launches of the app.
		new AppRate(this).setMinLaunchesUntilPrompt(5).setCustomDialog(builder)
				.init();
		// Intent for the push notification service. onStop starts it when location is enabled, and
		// onResume stops it again while the map is in the foreground.
		pushNotificationService = new Intent(
				SelviFenApplication.getAppContext(),
				PushNotificationManager.class);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			new Intent(SelviFenMapActivity.this, Profile.class);

		}

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.map);

		// Only used during development, this set copy the database on the
		// external sd
		if (this.getResources().getBoolean(R.bool.dev)) {
			copyDatabaseOnSDCard();
		} else {
			findViewById(R.id.textViewDevMode)
					.setVisibility(View.GONE);
			// Local cached db
			File sd = Environment.getExternalStorageDirectory();

			Utilities ut = new Utilities();
			ut.deleteFileIfFound(SelviFenMapActivity.this, sd
					+ "/cm_up_to_date3.db");
		}

		SettingsManager.GetInstance(SelviFenMapActivity.this);
		startTime = SystemClock.elapsedRealtime();

		mContext = this;

		// this keeps the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		markerToPOI = new ArrayList<POI>();

		settings = SettingsManager.GetInstance(this);

		// All menu values come from SettingsManager. If any lookup throws, the fields after it
		// keep their current values and the error is only logged.
		try {
			colors = settings.getColors();
			text = colors.getString("BODYTEXT");
			button = colors.getString("BUTTONBG");
			customtitle = settings.getCustomtitle();
			flurrykey = settings.getFlurrykey();
			facebook = settings.getFacebook();
			twitter = settings.getTwitter();
			feedback = settings.getFeedback();
			link = settings.getLink();
			instagram = settings.getInstagram();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		// The BODYTEXT and BUTTONBG colour strings read above are parsed into int colours.
		textColor = Color.parseColor(text);
		buttonColor = Color.parseColor(button);

		// prepareMenu reads settings for the title highlight colour, so it must come after
		// settings is assigned.
		prepareMenu();
		TextView mapText = (TextView) findViewById(R.id.textViewMap);

		mapText.setTextColor(settings.getTitleHighlightColor());

		// CUSTOM_ID becomes the default category that onActivityResult uses when the list view
		// returns no CAT extra.
		APP_CONSTANTS.CUSTOM_ID = SettingsManager.GetInstance(this)
				.getCategory();

		showDisclamerPopup();
		setUpLocation();

		// initialise TO LIST View
		final OnClickListener showList = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SelviFenMapActivity.this,
						CustomListView.class);
				if (mMap.getMyLocation() != null) {
					intent.putExtra("USERLAT", mMap.getMyLocation()
							.getLatitude());
					intent.putExtra("USERLON", mMap.getMyLocation()
							.getLongitude());
				}
				startActivityForResult(intent, APP_CONSTANTS.HOSTEL_LIST_VIEW);

				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}
		};
		LinearLayout toListView = (LinearLayout) findViewById(R.id.LinearLayoutToListView);
		toListView.setOnClickListener(showList);

		// initialise location button
		ImageView currentlocation = (ImageView) findViewById(R.id.button_current_location);
		currentlocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				focusOnUserLocation(standardMapZoom);
			}
		});

		// The map must exist before the delayed focus below. getMap can still return null, so the
		// runnable checks mMap again when it runs.
		setUpMapIfNeeded();

		// focus on current location
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// if map loaded and location known, focus on it
				if (mMap != null && mMap.getMyLocation() != null) {

					// Show current location
					CameraPosition myLocation = new CameraPosition(
							new LatLng(mMap.getMyLocation().getLatitude(),
									mMap.getMyLocation().getLongitude()),
							standardMapZoom, 5, 0);
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(myLocation));

					overlaysHandler.post(overlaysRunnable);

				}
			}
		}, 1000);

		// initialise menu button
		ImageView menu = (ImageView) findViewById(R.id.ImageViewMenuButton);
		// Dismisses the popup held in the popup field before toggling the sliding menu, so the two
		// do not overlap.
		menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				toggle();
			}
		});

		final ImageView satelliteToggle = (ImageView) findViewById(R.id.imageViewMapType);
		// Flips the map between satellite and normal types and swaps the button image on each
		// change.
		satelliteToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					satelliteToggle
							.setImageResource(R.drawable.yha_google_map_view_button);
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					satelliteToggle
							.setImageResource(R.drawable.yha_google_satellite_view_button);
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}

			}
		});

		service = new Intent(this, ExtractionService.class);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		overlaysHandler = new Handler();
		// The single path that loads markers. It first checks for a user message, then starts
		// SelvifenTask with the visible region in the order west longitude, south latitude, east
		// longitude, north latitude, which is the order doInBackground reads. If a location fix
		// exists, it also stores that location in preferences on a background thread.
		overlaysRunnable = new Runnable() {

			@Override
			public void run() {

				AlertDialogFactory alert = new AlertDialogFactory(
						SelviFenMapActivity.this);
				alert.checkForUserMessage();

				if (mMap != null) {
					SelvifenTask task = new SelvifenTask();
					task.execute(mMap.getProjection().getVisibleRegion().nearLeft.longitude,
							mMap.getProjection().getVisibleRegion().nearLeft.latitude,
							mMap.getProjection().getVisibleRegion().farRight.longitude,
							mMap.getProjection().getVisibleRegion().farRight.latitude
					);
					
					if (mMap.getMyLocation() != null) {
						new UpdateUserLocationTask().execute(
								mMap.getMyLocation().getLatitude(), mMap
										.getMyLocation().getLongitude());
					}
				}

			}
		};
		// Initial load four seconds after creation; any earlier pending run is removed first so
		// only one load is queued.
		overlaysHandler.removeCallbacks(overlaysRunnable);
		overlaysHandler.postDelayed(overlaysRunnable, 4000);

		// Restores the filter saved by the last menu or search choice, so the first load uses it.
		categorySearch = SelviFenPreferences
				.getLastCategoryID(SelviFenMapActivity.this);

		// DealManager is given the deal container view and this activity.
		DealManager.GetInstance().setHolder(
				((LinearLayout) findViewById(R.id.linearLayoutDealHolder)));

		DealManager.GetInstance().setActivity(SelviFenMapActivity.this);
	}

	/**
	 * Does nothing without a location fix. Otherwise it animates to the fix at the given zoom,
	 * with tilt 5 and bearing 0.
	 */
	private void focusOnUserLocation(float zoom) {

		// Location upadtes are working and users location is available
		if (mMap.getMyLocation() != null) {
			CameraPosition myLocation = new CameraPosition(new LatLng(mMap
					.getMyLocation().getLatitude(), mMap.getMyLocation()
					.getLongitude()), zoom, 5, 0);
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(myLocation));
		}
	}

	/**
	 * checks location services, if not enabled shows dialog to enable them
	 */
	private void setUpLocation() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// The dialog appears only when both the GPS and the network providers are off; one enabled
		// provider is enough.
		if (!gpsEnabled && !networkEnabled) {
			AlertDialogFactory dialogFactory = new AlertDialogFactory(this);
			dialogFactory.showGpsDialog();
		}
	}

	/**
	 * Methods is used to create and populate the slide menu
	 */
	private void prepareMenu() {

		// The slide menu layout becomes the sliding menu's behind view, so the findViewById calls
		// below resolve its widgets. prepareMenu also runs from onRestart, which rebuilds the
		// adapter and all its listeners.
		setBehindContentView(R.layout.slidemenu);
		ListView listView = (ListView) findViewById(R.id.menu_listview);

		// pass last saved category name and id
		adapterMenu = new MenuAdapter(this,
				SelviFenPreferences.getLastCategory(SelviFenMapActivity.this),
				SelviFenPreferences.getLastCategoryID(SelviFenMapActivity.this));

		// Add POI button and label open the add POI screen
		buttonAddPoi = (Button) findViewById(R.id.buttonAddnewPoi);

		final TextView addpoi = (TextView) findViewById(R.id.textViewAddPoi);

		// Both the add-POI button and its label open AddPOIActivity with type_request 10. A
		// POI_ADDED result shows a thank-you dialog in onActivityResult.
		final OnClickListener onClickListenerAddPOI = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SelviFenMapActivity.this,
						AddPOIActivity.class);
				intent.putExtra("type_request", 10);
				startActivityForResult(intent, APP_CONSTANTS.REQUEST_CODE_ADD_POI);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);

			}
		};

		buttonAddPoi.setOnClickListener(onClickListenerAddPOI);

		addpoi.setTypeface(FontFactory.GetInstance().mediumItalic());
		addpoi.setTextColor(settings.getTitleHighlightColor());

		addpoi.setOnClickListener(onClickListenerAddPOI);

		listView.setAdapter(adapterMenu);

		// Routes a menu tap by entry type. Settings titles are ignored, custom entries switch on
		// their negative IDs, and plain ColumnEntry items set the category filter. The custom type
		// is tested first, so an entry that is both kinds is handled by the switch.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Column columnSelected = adapterMenu
						.getColumnAtPosition(position);

				// Any deals circle is removed on every tap, including taps on entries that only
				// open another screen.
				if (mapRadiusCircle != null) {
					mapRadiusCircle.remove();
				}
				// from menu adapter check for title first (instead of click
				// tag)
				if (columnSelected instanceof ColumnEntrySettingsTitle) {
					// do nothing
				} else if (columnSelected instanceof ColumnEntryCustomReSkin) {
					// This local settings shadows the SettingsManager field inside this branch. It
					// holds app_settings.json, which the -10 and -41 cases read.
					JSONFormatter f = new JSONFormatter();
					JSONObject settings = f.JSONObjectify("app_settings.json",
							SelviFenMapActivity.this);
					// The ID is cast to int and selects an action. For example, -3 sets updateMap
					// false, opens the facebook setting URL and logs Menu_tap, and the category
					// filter stays unchanged.
					switch ((int) columnSelected.categoryID) {
					case -3:
						updateMap = false;
						doFacebook();
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -2:
						updateMap = false;
						doTwitter();
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -1:
						updateMap = false;
						Intent i = new Intent(SelviFenMapActivity.this,
								CustomAboutUs.class);
						i.putExtra("contentKey", "about");
						startActivity(i);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -4:
						updateMap = false;
						// Builds a mailto URI to the feedback address with the subject Feedback.
						// Spaces in the resulting URI become %20 before it is set, and the user
						// picks the mail app from a chooser.
						String address = feedback;
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/plain");
						Uri uri = Uri.parse("mailto:" + address
								+ "?subject=Feedback");
						uri = Uri.parse(uri.toString().replace(" ", "%20"));
						intent.setData(uri);
						startActivity(Intent.createChooser(intent,
								"Send Feedback with:"));

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -5:
						updateMap = false;
						// Opens the link setting URL in a new task. The -6 case does the same with
						// the instagram setting URL.
						Intent linkIntent = new Intent(Intent.ACTION_VIEW);
						linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri res = Uri.parse(link);
						linkIntent.setData(res);
						startActivity(linkIntent);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -6:
						updateMap = false;
						Intent instagramIntent = new Intent(
								Intent.ACTION_VIEW);
						instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri instagramres = Uri.parse(instagram);
						instagramIntent.setData(instagramres);
						startActivity(instagramIntent);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -9:
						updateMap = false;
						Intent storyIntent = new Intent(
								SelviFenMapActivity.this,
								OurStoryActivity.class);
						startActivity(storyIntent);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -10:
						updateMap = false;
						// The phone URI comes from the tel key of app_settings.json. If the key is
						// missing, the lookup throws and is logged, tel stays null and no call is
						// started. This case and -41 log no analytics event.
						String tel = null;
						try {
							tel = settings.getString("tel");
						} catch (JSONException e) {
							Log.e(getClass().getSimpleName(),
									"MENU JSON object failed");
							e.printStackTrace();
						}
						if (tel != null) {
							Intent phoneintent = new Intent(
									Intent.ACTION_CALL, Uri.parse(tel));
							startActivity(phoneintent);
						}
						break;

					case -12:
						updateMap = false;
						Intent it = new Intent(SelviFenMapActivity.this,
								CustomAboutUs.class);
						it.putExtra("contentKey", "driver_safety");
						startActivity(it);
						overridePendingTransition(R.anim.player_push_right_in,
								R.anim.player_push_left_out);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
						break;

					case -41:

						updateMap = false;

						String email = null;
						try {
							// Reads the email key from app_settings.json. If the lookup fails, no
							// mail chooser is shown.
							email = settings.getString("email");
						} catch (JSONException e) {
							Log.e(getClass().getSimpleName(),
									"MENU JSON object failed");
							e.printStackTrace();
						}
						if (email != null) {
							Intent emailintent = new Intent(
									Intent.ACTION_SENDTO);
							emailintent.setType("text/plain");
							Uri emailres = Uri.parse("mailto:" + email);
							emailres = Uri.parse(emailres.toString().replace(
									" ", "%20"));
							emailintent.setData(emailres);
							startActivity(Intent.createChooser(emailintent,
									"Send Email with:"));
						}
						break;

					case APP_CONSTANTS.NEARBY_DEALS:

						// Keeps updateMap true so the filter changes to the deals category, then
						// zooms out to 9 around the user before the circle is drawn.
						updateMap = true;
						focusOnUserLocation(9);

						// The circle is centred on the current location fix, so it is drawn only
						// once getMyLocation() has one. Stroke and fill share one colour with
						// alpha 0x99 and 0x10 respectively.
						if (mMap.getMyLocation() != null) {
							CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(mMap.getMyLocation()
											.getLatitude(), mMap.getMyLocation()
											.getLongitude()))
									.radius(DealManager.getDealRadius())
									.strokeColor(0x9900A3D0).strokeWidth(2)
									.fillColor(0x1000A3D0);

							// The circle is kept in mapRadiusCircle so the next menu tap can
							// remove it. The radius comes from DealManager.getDealRadius, in
							// metres as the Circle API expects.
							mapRadiusCircle = mMap.addCircle(circleOptions);
						}

						break;

					case APP_CONSTANTS.MY_VOUCHERS:
						updateMap = true;

						// Clearing mapAnimated makes the next SelvifenTask result fit the camera
						// to the returned voucher markers.
						mapAnimated = false;

						break;
					default:

						// Any ID not handled above is treated as a category and filters the map.
						updateMap = true;
						break;

					}

					// update map and filter
					if (updateMap) {
						// Stores the filter in the static field, in preferences and in
						// DataManager, and checks the entry in the menu. Setting reset makes
						// addMarkersToMap drop tracked markers that are off-screen or of another
						// category. The pending load is then replaced by an immediate one.
						categorySearch = columnSelected.categoryID;

						SelviFenPreferences.saveLastCategoryID(
								SelviFenMapActivity.this,
								columnSelected.categoryID);
						SelviFenPreferences.saveLastCategory(
								SelviFenMapActivity.this,
								columnSelected.categoryName);
						DataManager.GetInstance().hasSelectedCategory(
								columnSelected.categoryID);
						adapterMenu.setChecked(columnSelected.categoryID,
								"listView.setOnItemClickListene");
						reset = true;
						overlaysHandler.removeCallbacks(overlaysRunnable);
						overlaysHandler.post(overlaysRunnable);

						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Category", columnSelected.categoryName);
						parameters.put("User_id",
								SelviFenPreferences.getUserID(mContext));
						parameters.put("Category_id", columnSelected.categoryID
								+ "");
						FlurryAgent.logEvent("Menu_tap", parameters);
						GeoZoneTracker.trackEventCategory("Menu_tap", null,
								columnSelected.categoryID,
								columnSelected.categoryName);
					}
					// Closes the sliding menu after any custom entry, whether or not the map was
					// updated.
					toggle();
				} else if (columnSelected instanceof ColumnEntry) {

					// A plain category entry always closes the menu and reloads. A nameless entry
					// leaves categorySearch null, so the query gets no category, and with reset
					// true every tracked marker is pruned first.
					toggle();
					categorySearch = null;
					showFavorites = false;

					// if we have a category name set categorySearch,
					// otherwise leave it null
					if (columnSelected.categoryName != null) {
						categorySearch = columnSelected.categoryID;
					}
					adapterMenu.setChecked(columnSelected.categoryID,
							"listView.setOnItemClickListene");
					reset = true;
					overlaysHandler.removeCallbacks(overlaysRunnable);
					overlaysHandler.post(overlaysRunnable);

					// save categories
					SelviFenPreferences.saveLastCategory(
							SelviFenMapActivity.this,
							columnSelected.categoryName);
					SelviFenPreferences.saveLastCategoryID(
							SelviFenMapActivity.this,
							columnSelected.categoryID);

					// ANALYTIC RECORD
					parameters = new HashMap<String, String>();
					parameters.put("Category", columnSelected.categoryName);
					parameters.put("User_id",
							SelviFenPreferences.getUserID(mContext));
					parameters.put("Category_id", columnSelected.categoryID
							+ "");
					FlurryAgent.logEvent("Menu_tap", parameters);
					GeoZoneTracker.trackEventCategory("Menu_tap", null,
							columnSelected.categoryID,
							columnSelected.categoryName);
				}

			}

			private void doInstagram() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri res = Uri.parse(instagram);
				intent.setData(res);
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}

			private void doTwitter() {
				// Opens the twitter setting URL in a new task; doFacebook below does the same with
				// the facebook URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri res = Uri.parse(twitter);
				intent.setData(res);
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}

			private void doFacebook() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri res = Uri.parse(facebook);
				intent.setData(res);
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);
			}
		});

		// Tapping the CATEGORIES header opens SelectCategoryActivity. Its choice comes back
		// through onActivityResult with REQUEST_CODE_GET_CATEGORY.
		adapterMenu.setListenerMenu(new Column.ColumnClickOptionListener() {
			@Override
			public void onClick(View v, Menu menu) {
				if (menu == Menu.CATEGORIES) {

					Intent i = new Intent(SelviFenMapActivity.this,
							SelectCategoryActivity.class);
					startActivityForResult(i, APP_CONSTANTS.REQUEST_CODE_GET_CATEGORY);
				}
			}
		});

		// customize the SlidingMenu
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		// Visual setup of the sliding menu: shadow, behind offset, and a behind-view scroll at 0.2
		// of the content scroll.
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
		getSlidingMenu().setBehindScrollScale(0.2f);
	}

	boolean showFavorites = false;
	/**
	 * Screen position of the button a popup is anchored to, recomputed each time a popup is shown.
	 */
	Point anchorPosition = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_GET_CATEGORY) {

			// Only a confirmed selection changes the map; a cancelled search leaves the filter and
			// markers as they were.
			if (resultCode == RESULT_OK) {
				// reset map and apply the searched category
				final String categoryNameSearch = data.getStringExtra("category");
				// A missing categoryID extra gives -1.
				final long categoryIDSearch = data.getLongExtra("categoryID", -1);

				// After 200 ms, every marker is cleared and the filter is rebuilt from the result.
				// A null category name leaves the filter null. The choice is then saved, and a
				// reload is posted. Another 300 ms later the sliding menu is toggled.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMap.clear();
						markerToPOI.clear();
						categorySearch = null;
						adapterMenu.setChecked(categoryIDSearch,
								"onActivityResult");
						// ANALYTIC RECORD
						parameters = new HashMap<String, String>();
						parameters.put("Search_Category", categoryNameSearch);
						parameters.put("User_id", SelviFenPreferences.getUserID(mContext));
						parameters.put("Search_CategoryID", categoryIDSearch + "");
						FlurryAgent.logEvent(TAG, parameters);

						if (categoryNameSearch != null) {
							categorySearch = categoryIDSearch;
						}

						// store last search category name and id
						SelviFenPreferences.saveLastCategory(
								SelviFenMapActivity.this, categoryNameSearch);
						SelviFenPreferences.saveLastCategoryID(
								SelviFenMapActivity.this, categoryIDSearch);

						reset = true;

						overlaysHandler.removeCallbacks(overlaysRunnable);
						overlaysHandler.post(overlaysRunnable);
						adapterMenu.notifyDataSetInvalidated();

						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								toggle();

							}
						}, 300);

					}
				}, 200);

			}
		}
		if (requestCode == APP_CONSTANTS.HOSTEL_LIST_VIEW) {

			// The list view's CAT extra becomes the filter, with CUSTOM_ID when it is absent.
			// resultCode is not checked, so every return from the list view reloads the map.
			Long cat = data.getLongExtra("CAT", APP_CONSTANTS.CUSTOM_ID);
			reset = true;
			categorySearch = cat;
			adapterMenu.setChecked(cat, "listView.setOnItemClickListene");
			adapterMenu.notifyDataSetInvalidated();
			overlaysHandler.removeCallbacks(overlaysRunnable);
			overlaysHandler.post(overlaysRunnable);

		}

		if (requestCode == APP_CONSTANTS.REQUEST_CODE_ADD_POI) {
			// Only the POI_ADDED result code shows a thank-you: the factory dialog from Honeycomb
			// on, and a native dialogue with fixed text before it.
			if (resultCode == APP_CONSTANTS.POI_ADDED) {
				AlertDialogFactory adf = new AlertDialogFactory(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					adf.showThankYou();
				} else {
					adf.showNativeDialogue("Thank you for contributing !",
							"Your item will show up as soon as it is approved");
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Polling ends both here and in onPause and onDestroy, so it stops whichever of these runs
		// first.
		poll.endPolling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		poll.endPolling();
		// Removes the menu adapter from MenuHandler's listeners; the adapter registered in the
		// last prepareMenu is the one removed.
		MenuHandler.removeListener(adapterMenu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		doUserLocationUpdate = false;
		// Polling stops whenever the activity leaves the foreground; onResume starts it again.
		poll.endPolling();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks for a user message, retries the map setup, and restarts polling. poll is assigned
		// in onStart, which always runs before onResume.
		new AlertDialogFactory(this).checkForUserMessage();
		doUserLocationUpdate = true;
		setUpMapIfNeeded();
		poll.start();

		// The map is now in the foreground, so the push notification service that onStop may have
		// started is stopped.
		stopService(pushNotificationService);
	}

	/**
	 * Sets up the map if it has not already been instantiated and the map
	 * fragment provides one. This ensures {@link #setUpMap()} is only called
	 * once.
	 */

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// getMap can return null while the map is not ready. mMap then stays null and the next
			// call, for example from onResume, tries again; setUpMap runs only once a map is
			// returned.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Configures the map UI settings, listeners, starting camera position and
	 * the info window adapter.
	 */
	private void setUpMap() {
		// The built-in zoom controls and my-location button are hidden because the layout provides
		// its own location button. Rotation and the compass are off, and tilt gestures stay on.
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(true);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		// Turning on the my-location layer is what makes getMyLocation return fixes for the focus,
		// list and deals code.
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);
		// moveCamera jumps to the starting view without animation.
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(NEW_ZEALAND));
		// Each camera change outside a load cancels the pending load and schedules one after
		// OVERLAYS_RELOAD_DELAY, so continuous panning triggers a single query. reset is cleared,
		// so markers from earlier views are not pruned by category.
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				if (!isBusyLoading) {
					reset = false;
					overlaysHandler.removeCallbacks(overlaysRunnable);
					overlaysHandler.postDelayed(overlaysRunnable, APP_CONSTANTS.OVERLAYS_RELOAD_DELAY);
				}
			}
		});
		mMap.setInfoWindowAdapter(new InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default info window frame and uses getInfoContents for
				// the body.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {

				View myContentView = getLayoutInflater().inflate(
						R.layout.custommarker, null);

				TextView tvTitle = ((TextView) myContentView
						.findViewById(R.id.title));
				tvTitle.setText(marker.getTitle());

				TextView tvSnippet = ((TextView) myContentView
						.findViewById(R.id.snippet));

				// The snippet view is left empty, so the address stored as the marker snippet does
				// not appear in the window.
				tvSnippet.setText("");
				return myContentView;
			}
		});
	}

	/**
	 * Before using google map we should make sure the mMap is ready.
	 * @return boolean
	 */
	private boolean checkReady() {
		// Shows a short toast when the map is not ready; callers skip their map work when this
		// returns false.
		if (mMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * Merges a query result into markerToPOI in five steps. An empty result clears the map. With
	 * reset, tracked POIs are pruned by bounds and category. New POIs are added by poi_id.
	 * Off-screen POIs are pruned, then the list is capped. Finally every tracked POI is drawn.
	 */
	private void addMarkersToMap(POI[] newMarkerOptions) {

		if (newMarkerOptions.length == 0) {
			clearMap();
		}

		if (newMarkerOptions == null || newMarkerOptions.length == 0
				|| mMap == null)
			return;

		// The near-left corner gives the west longitude and south latitude, and the far-right
		// corner gives the east longitude and north latitude.
		double minX, minY, maxX, maxY;
		if (reset) {
			minX = mMap.getProjection().getVisibleRegion().nearLeft.longitude;
			maxX = mMap.getProjection().getVisibleRegion().farRight.longitude;
			minY = mMap.getProjection().getVisibleRegion().nearLeft.latitude;
			maxY = mMap.getProjection().getVisibleRegion().farRight.latitude;

			Iterator<POI> i = markerToPOI.iterator();
			while (i.hasNext()) {
				POI poi = i.next();
				// A tracked POI stays only if it lies strictly inside the view and its category
				// equals the filter. With a null filter, every tracked POI is removed. Example:
				// filter 5 and a visible POI of category 7 means the POI is removed from the map
				// and the list.
				if (!(poi.longitude > minX
						&& poi.longitude < maxX
						&& poi.latitude > minY
						&& poi.latitude < maxY
						&& categorySearch != null && poi.categroyId == categorySearch)) {
					poi.removeFromMap();
					i.remove();
				}

			}
		}

		// Each new POI is kept only if no tracked POI has its poi_id. The flag is reset after a
		// match so the next POI starts fresh. Example: tracked ids {3, 8} and new ids {8, 11}
		// append only 11.
		boolean alreadyDisplayed = false;
		// array repesenting POI's in new set
		for (POI nPoi : newMarkerOptions) {
			// compare all POI's in current set with the id of the new POI
			for (POI mtPoi : markerToPOI) {

				if (mtPoi == null || nPoi == null)
					continue;

				// if the id matches a POI being displayed then set true
				// mark as already displayed
				if (mtPoi.poi_id == nPoi.poi_id) {
					alreadyDisplayed = true;
					break;
				}
			}

			// if POI has not been displayed yet, it is therefor not in the
			// current SET
			// add POI to set.
			if (alreadyDisplayed == false) {
				if (nPoi != null)
					markerToPOI.add(nPoi);
			} else {

				alreadyDisplayed = false;
			}
		}

		VisibleRegion vr = mMap.getProjection().getVisibleRegion();
		for (int i = 0; markerToPOI != null && i < markerToPOI.size() - 1; i++) {
			POI poi = markerToPOI.get(i);
			// A POI is dropped only when its latitude and its longitude both lie outside the
			// visible range, and it is not the last clicked one. Example: a POI north of the view
			// but within its longitude span is kept.
			if ((poi.latitude > vr.nearRight.latitude || poi.latitude < vr.farLeft.latitude)
					&& (poi.longitude > vr.nearRight.longitude || poi.longitude < vr.farLeft.longitude)
					&& lastClicked != poi.poi_id) {
				poi.removeFromMap();
				markerToPOI.remove(poi);
			}
		}

		// keep at most 40 markers, never removing the last clicked one
		for (int i = 0; markerToPOI != null && markerToPOI.size() > APP_CONSTANTS.OVERLAYS_MAXIMUM_NUMBER
				&& i < markerToPOI.size() - 1;) {
			POI poi = markerToPOI.get(i);
			// The index moves on only past the last-clicked POI. Any other removal shifts the
			// list, so the same index is checked again.
			if (lastClicked != poi.poi_id) {
				poi.removeFromMap();
				markerToPOI.remove(poi);
				continue;
			}
			i++;
		}

		// addToMap returns early for POIs that already have a marker, so only newly merged POIs
		// are drawn here.
		for (POI poi : markerToPOI) {
			poi.addToMap();
		}

	}

	public void clearMap() {
		if (checkReady()) {
			// GoogleMap.clear removes every marker and also any deals circle; the tracked list is
			// emptied to match.
			mMap.clear();
			markerToPOI.clear();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppWatcher.GetInstance().setInBackGround(false);
		// The poll manager is fetched here, before onResume starts it. Its callback refreshes the
		// menu after each completed task.
		poll = PollManager.GetInstance(this);
		poll.setCallback(executorCallback);
		// The analytics session uses the key read from SettingsManager in onCreate and also
		// captures uncaught exceptions.
		FlurryAgent.onStartSession(this, flurrykey);
		FlurryAgent.setCaptureUncaughtExceptions(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the app as in the background and ends the analytics session. The push notification
		// service starts only while location is enabled.
		AppWatcher.GetInstance().setInBackGround(true);
		FlurryAgent.onEndSession(this);

		if (AppWatcher.GetInstance().isInBackGround()
				&& GPSTracker.isLocationEnabled(SelviFenApplication
						.getAppContext())) {
			startService(pushNotificationService);
		}
	}

	/**
	 * Markers are built with draggable(false), so the drag callbacks stay empty.
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * Finds the POI whose marker was tapped and opens its profile with its poi_id and the
	 * configured category. The POI ID is also stored as the deal POI ID, and a profile-shown event
	 * is logged.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

		if (markerToPOI == null)
			return;

		for (POI poi : this.markerToPOI) {
			if (poi.marker.equals(marker)) {
				// on click, open profile activity and remember category for
				// back navigation
				Intent intent = new Intent(SelviFenMapActivity.this,
						Profile.class);
				intent.putExtra("poi_id", poi.poi_id);
				intent.putExtra("CAT",
						SettingsManager.GetInstance(this).getCategory());

				// While the filter is the vouchers or nearby-deals category, the profile is told
				// to show it as a deal popup.
				if (categorySearch != null && (categorySearch == APP_CONSTANTS.MY_VOUCHERS || categorySearch == APP_CONSTANTS.NEARBY_DEALS)) {
					intent.putExtra("notificationType", "dealPopup");
				}

				SelviFenPreferences.setDealPoiID(poi.poi_id + "");

				DEV_FLAGS.APP_ACTIVITY_OPEN = true;
				startActivity(intent);
				overridePendingTransition(R.anim.player_push_right_in,
						R.anim.player_push_left_out);

				// ANALYTIC RECORD
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("Lang", Translator.GetInstance(this)
						.getLanguage());
				parameters.put("from_where", "map");
				parameters.put("User_id", SelviFenPreferences.getUserID(mContext));
				parameters.put("Poi_id", poi.poi_id + "");
				FlurryAgent.logEvent("Poi_profile_shown", parameters);

			}
		}
		return;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (markerToPOI == null)
			return false;

		for (POI poi : markerToPOI)
			if (poi.marker.equals(marker)) {
				lastClicked = poi.poi_id;
				// ANALYTIC RECORD
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("Lang", Translator.GetInstance(this)
						.getLanguage());
				parameters.put("User_id", SelviFenPreferences.getUserID(mContext));
				parameters.put("Poi_id", poi.poi_id + "");
				FlurryAgent.logEvent("Poi_marker_tap", parameters);
				GeoZoneTracker.trackEvent("Poi_marker_tap", null, poi.poi_id,
						null);
			}
		return false;
	}

	/**
	 * Shows the add-POI hint popup near the add-POI button: 4.8 button widths to the left and two
	 * thirds of its height down. Example: a 50 by 30 px button gives offsets of -240 and 20. The
	 * empty background lets the focusable popup be dismissed by touching outside it.
	 */
	@SuppressWarnings("deprecation")
	private void showPopup() {

		// position of the add POI button on screen
		int[] location = new int[2];
		buttonAddPoi.getLocationOnScreen(location);
		anchorPosition = new Point();
		anchorPosition.x = location[0];
		anchorPosition.y = location[1];

		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.popup_algo, viewGroup);

		final PopupWindow popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		int OFFSET_X = (int) -(buttonAddPoi.getWidth() * 4.8);
		int OFFSET_Y = (buttonAddPoi.getHeight() * 2) / 3;

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, anchorPosition.x + OFFSET_X,
				anchorPosition.y + OFFSET_Y);

		// Getting a reference to Close button, and close the popup when clicked.
		Button close = (Button) layout.findViewById(R.id.buttonClosePopUp);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

	}

	/**
	 * Shows the menu hint popup near the menu button, shifted left by 4.8 widths and down by the
	 * height minus a tenth. Example: a 40 px tall button gives a y offset of 40 - 4 = 36. A tap
	 * anywhere on the popup closes it.
	 */
	@SuppressWarnings("deprecation")
	private void showMenuButtonPopup() {

		// position of the menu button on screen
		ImageView menuButton = (ImageView) findViewById(R.id.ImageViewMenuButton);

		int[] location = new int[2];
		menuButton.getLocationOnScreen(location);
		anchorPosition = new Point();
		anchorPosition.x = location[0];
		anchorPosition.y = location[1];

		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.yha_popup);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.yha_popup, viewGroup);

		final PopupWindow popup = new PopupWindow(layout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		int OFFSET_X = (int) -(menuButton.getWidth() * 4.8);
		int OFFSET_Y = menuButton.getHeight() - (menuButton.getHeight() / 10);

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, anchorPosition.x + OFFSET_X,
				anchorPosition.y + OFFSET_Y);

		// close the popup when it is clicked
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

	}

	/***
	 * 
	 * Shows disclaimer (if the user have not agreed to the disclaimer yet) after
	 * being agreed, checks for the info popup.
	 * 
	 */
	private void showDisclamerPopup() {
		// if agreed or not.
		if (SelviFenPreferences.getTermsVersionNoAgreed() < 3) {
			// Honeycomb
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, the disclaimer is a dialog. Agreeing while it is shown stores
				// terms version 3, so the check above stops showing it, and chains to the info
				// popup. Every agree click also queues the menu hint popup three seconds later.
				final AlertDialogFactory adf = new AlertDialogFactory(this);
				final Dialog disclaimer = adf.showDisclaimer();

				adf.getAgreeButton().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (disclaimer.isShowing()) {

							SelviFenPreferences.setTermsVersionNoAgreed(3);

							disclaimer.dismiss();
							showInfoPopup();
						}

						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {

								showMenuButtonPopup();

							}
						}, 3000);
					}
				});
				disclaimer.show();

			} else { // pre Honeycomb
				// Before Honeycomb, a separate activity shows the disclaimer; its request code 0
				// is not handled in onActivityResult.
				Intent disclaimerIntent = new Intent(SelviFenMapActivity.this,
						DisclaimerActivity.class);
				startActivityForResult(disclaimerIntent, 0);
			}
		}

	}

	private void showInfoPopup() {
		// Only for the SELVIFEN build type, the add-POI hint appears three seconds later when
		// countOpen returns 2, 4 or 6.
		if (Decorator.GetInstance(this).currentBuildType == Decorator.SELVIFEN) {
			int counter = SelviFenPreferences.countOpen();
			if (counter == 2 || counter == 4 || counter == 6) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showPopup();
					}
				}, 3000);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// hook into the menu key to toggle Menu
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Rebuilds the slide menu and its adapter each time the activity returns from being
		// stopped.
		super.onRestart();
		prepareMenu();
	}

	// Copies the app database to external storage (development builds only)
	private void copyDatabaseOnSDCard() {

		// Copies the whole database file to external storage through file channels, only when that
		// storage is writable and the database exists. Any failure goes to ErrorReporter.
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String currentDBPath = SelviFenMapActivity.this
						.getDatabasePath(DataSQLManager.DATABASE_NAME)
						.toString();
				String backupDBPath = "cm_up_to_date3.db";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		} catch (Exception e) {
			ErrorReporter.GetInstance().report(e, TAG);
			e.printStackTrace();
		}
	}

	/**
	 * Stores the user's location in preferences off the main thread. It expects latitude then
	 * longitude, the order in which overlaysRunnable passes them.
	 */
	private class UpdateUserLocationTask extends AsyncTask<Double, Void, Void> {
		@Override
		protected Void doInBackground(Double... params) {
			SelviFenPreferences.setLocation(mContext, params[0], params[1]);

			return null;
		}
	}

	/**
	 * Loads POIs for the visible bounds on a background thread and converts them into map POIs.
	 * The UI-thread steps set and clear isBusyLoading around the query.
	 */
	private class SelvifenTask extends AsyncTask<Double, Integer, POI[]> {

		@Override
		protected void onPreExecute() {
			isBusyLoading = true;
		}

		@Override
		protected POI[] doInBackground(Double... params) {

			// The parameters arrive as west, south, east, north, but DataManager.get receives them
			// as {minX, maxX, minY, maxY}.
			double minX = params[0];
			double minY = params[1];
			double maxX = params[2];
			double maxY = params[3];

			POI[] newMarkerToPOI = new POI[1];
			try {

				// When the view crosses the 180° meridian, the east edge has a smaller longitude
				// than the west edge, so 360 is added. Example: west 170 and east -175 give the
				// range 170 to 185.
				if (maxX < minX)
					maxX += 360;

				nz.co.selvifen.poi.POI[] pois = DataManager.GetInstance().get(
						new Double[] { minX, maxX, minY, maxY }, APP_CONSTANTS.NB_LIMIT_QUERY,
						categorySearch);

				// One slot per returned POI. A slot stays null when building its POI throws, and
				// addMarkersToMap skips null entries when it merges.
				newMarkerToPOI = new POI[pois.length];

				if (pois == null || pois.length == 0) {
					newMarkerToPOI = new POI[0];

				} else {
					int i = 0;
					// for the Holiday Parks Member build, the 11_nsc icon
					// is replaced by icon 69
					for (nz.co.selvifen.poi.POI pos : pois) {

						if ((customtitle.equalsIgnoreCase("Holiday Parks Member") && pos
								.getIcon().equalsIgnoreCase("11_nsc"))) {
							// The int icon constructor is used for this replacement icon; every
							// other POI uses the string-key constructor.
							newMarkerToPOI[i] = new POI(pos.getID(),
									pos.getAddress(), 69, pos.getLongitude(),
									pos.getLatitude(), pos.getName(),
									pos.getImage(), pos.getCat(),
									pos.getDiplayLanguage());
						} else {
							try {
								newMarkerToPOI[i] = new POI(pos.getID(),
										pos.getAddress(), pos.getIcon(),
										pos.getLongitude(), pos.getLatitude(),
										pos.getName(), pos.getImage(),
										pos.getCat(), pos.getDiplayLanguage());

							} catch (Exception e) {
								e.printStackTrace();
								ErrorReporter.GetInstance().report(e, getClass().getSimpleName());
							}
						}
						i++;
					}
				}
			} catch (Exception e) {
				// On any failure, the array built so far is returned. A failure before the query
				// returns the initial one-slot array holding null.
				ErrorReporter.GetInstance().report(e, TAG);
				e.printStackTrace();
			}

			return newMarkerToPOI;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(POI[] newMarkers) {
			// The results are merged while isBusyLoading is still true, so camera changes during
			// the merge do not schedule another load.
			addMarkersToMap(newMarkers);
			isBusyLoading = false;
			// After the -1000 menu entry clears mapAnimated, the first load fits the camera to all
			// returned markers with 100 px padding, and then stops until mapAnimated is cleared
			// again. The animateCamera call comes after isBusyLoading is cleared, so the camera
			// move it causes starts a further load.
			// Slots that were never filled are null; with no marker at all the camera stays.
			if (categorySearch != null && categorySearch == APP_CONSTANTS.MY_VOUCHERS && mapAnimated == false) {
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				boolean included = false;
				for (POI m : newMarkers) {
					if (m != null) {
						boundsBuilder.include(new LatLng(m.latitude, m.longitude));
						included = true;
					}
				}

				if (included) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 100));
					mapAnimated = true;
				}
			}
		}
	}

	/**
	 * Inner class, so it can reach the activity's context, mMap and checkReady. It pairs a query
	 * result with MarkerOptions built once in the constructor. marker stays null until addToMap
	 * draws it.
	 */
	public class POI {
		public final long poi_id;
		public final MarkerOptions markerOptions;
		public final String address;
		public final int iconKey;
		public final String iconkeyString;
		public final double latitude;
		public final double longitude;
		public final String title;
		public Marker marker = null;
		public String image = "";
		public long categroyId;
		public String displayLang;

		/**
		 * Builds a POI whose icon is chosen by an int key; iconkeyString is then empty. A null
		 * descriptor from CategorieKey's bitmap falls back to the unknown drawable.
		 */
		public POI(long poi_id, String address, int iconKey, double longitude,
				double latitude, String title, String image, long catID,
				String displayLang) {

			this.poi_id = poi_id;
			this.iconkeyString = "";
			this.address = address;
			this.iconKey = iconKey;
			this.latitude = latitude;
			this.longitude = longitude;
			this.title = title;
			this.image = image;
			this.categroyId = catID;
			this.displayLang = displayLang;

			final LatLng position = new LatLng(latitude, longitude);
			this.markerOptions = new MarkerOptions().position(position)
					.title(title).snippet(address).draggable(false);

			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromBitmap(CategorieKey.getBitmapPointer(
							SelviFenMapActivity.this, iconKey));

			if (icon == null) {
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.unknown);
			}
			markerOptions.icon(icon);
		}

		/**
		 * Same as the int constructor, but the icon key is a string and iconKey is set to -1.
		 */
		public POI(long poi_id, String address, String iconKey,
				double longitude, double latitude, String title, String image,
				long catId, String language) {

			this.poi_id = poi_id;
			this.address = address;
			this.iconKey = -1;
			this.iconkeyString = iconKey;
			this.latitude = latitude;
			this.longitude = longitude;
			this.title = title;
			this.image = image;
			this.categroyId = catId;
			this.displayLang = language;

			final LatLng position = new LatLng(latitude, longitude);
			this.markerOptions = new MarkerOptions().position(position)
					.title(title).snippet(address).draggable(false);

			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromBitmap(CategorieKey.getBitmapPointer(
							SelviFenMapActivity.this, iconKey));

			if (icon == null) {
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.unknown);
			}
			markerOptions.icon(icon);
		}

		/**
		 * Draws the marker once. It does nothing when the map is not ready or a marker already
		 * exists, which makes repeated calls from addMarkersToMap harmless.
		 */
		public void addToMap() {
			if (checkReady() == false)
				return;

			if (marker != null || markerOptions == null || mMap == null) {
				return;
			}
			marker = mMap.addMarker(markerOptions);

		}

		/**
		 * Removes the drawn marker from the map when one exists; the marker field itself is left
		 * as it was.
		 */
		public void removeFromMap() {
			if (marker != null) {
				marker.remove();
			}

		}

	}

	/**
	 * PollManager calls this when a polling task finishes, and the menu list is refreshed in
	 * response.
	 */
	private TaskCallback executorCallback = new TaskCallback() {

		@Override
		public void taskComplete(boolean successfull) {
			adapterMenu.notifyDataSetInvalidated();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the app is marked as in the background.
		AppWatcher.GetInstance().setInBackGround(true);

	}
}
