/*
 * Collects what a new place needs (a main category, optional extra categories, a location and a
 * name) and enables the submit button only once the required pieces are present. Results from
 * other screens arrive in onActivityResult keyed by three request codes. They update the fields,
 * refresh button labels and tick icons through updateUI, then re-run checkSubmittable. From
 * onResume to onStop, GPS updates are requested and the listener keeps the most accurate fix under
 * 30 m, unless the user has picked a point on the map, which sets USER_SELECTED and takes
 * priority. Analytics sessions open in onStart and close in onStop, using the key read from
 * app_settings.json.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.adapter.AdapterCategories;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPOINewActivity extends Activity {

	static final String TAG = AddPOIActivity.class.getName();
	/**
	 * These codes tell the three sub-screen results apart in onActivityResult, so they must stay
	 * distinct.
	 */
	public static final int REQUEST_CODE_ADD_CATEGORY_MAIN = 1323241;
	public static final int REQUEST_CODE_ADD_CATEGORIES_SECOND = 1323242;
	public static final int REQUEST_CODE_MAP_POINTER = 1323243;

	final public static int RSC_TICK_ON = R.drawable.tick_icon_on;
	final public static int RSC_TICK_OFF = R.drawable.tick_icon_off;

	String flurrykey;

	private final Handler mHandler = new Handler();

	/**
	 * Tracks where the coordinates came from. NOT_FOUND_YET holds until a usable GPS fix arrives,
	 * AUTO_GPS_FOUND holds while GPS fixes refine them, and USER_SELECTED holds once the map
	 * picker returned a point, after which GPS no longer overwrites them.
	 */
	LocationState locationState = LocationState.NOT_FOUND_YET;
	LocationManager lm = null;
	LocationListener ll = null;

	/**
	 * Zero values act as "not chosen" markers: a mainCategory of 0 means no category, and latitude
	 * and longitude both at 0.0 means no location.
	 */
	long[] otherCategories = null;
	long mainCategory = 0L;
	double latitude = 0.0;
	double longitude = 0.0;
	String name = null;
	boolean readyToSubmit = false;
	/**
	 * Starts one metre above the 30 m limit, so any fix that passes the limit check also beats
	 * this initial value and gets stored.
	 */
	float bestAccuracy = RADIUS_ACCURACY_MINIMUM + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_poi_new);

		JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
		try {
			flurrykey = settings.getString("flurry_key_android");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		// loading first view
		ViewAnimator va = (ViewAnimator) findViewById(R.id.viewAnimator1);
		// The category layout is inserted as the animator's first child before initViewMainCat
		// runs, because that method looks up the list by id through the activity's views.
		RelativeLayout contentView = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.find_category_new, null);
		va.addView(contentView, 0);
		initViewMainCat();
		// Switching between the animator's children fades over one second each way.
		Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(1000);
		Animation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(1000);
		va.setInAnimation(in);
		va.setOutAnimation(out);
	}

	private void initViewMainCat() {
		ListView list = (ListView) findViewById(R.id.listVIewCOntent);
		// The main list uses the normal search mode with no parent category.
		AdapterCategories adapter = new AdapterCategories(this, AdapterCategories.TYPE_SEARCH_NORMAL, null);
		list.setAdapter(adapter);
	}

	private void submit() {
		String contact = ((EditText) findViewById(R.id.editTextContact)).getText().toString();
		String website = ((EditText) findViewById(R.id.editTextWebsite)).getText().toString();
		String comment = ((EditText) findViewById(R.id.editTextComment)).getText().toString();
		String fees = ((EditText) findViewById(R.id.editTextFees)).getText().toString();
		String hours = ((EditText) findViewById(R.id.editTextHours)).getText().toString();

		// Shows the thank-you dialog, and quit runs afterwards whether the dialog succeeded or an
		// exception was reported with a toast.
		try {
			AlertDialogFactory factory = new AlertDialogFactory(this);
			factory.showThankYou();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			LogSelviFen.e(TAG, "", e);
			Toast.makeText(this, "Something went wrong, please try later!", Toast.LENGTH_LONG).show();
		}
		quit();
	}

	/**
	 * Requires a name of at least three characters, a location where the coordinates are not both
	 * zero, and a nonzero main category. For example, the name "Cafe" with a category but lat 0.0
	 * and lon 0.0 leaves the button disabled.
	 */
	private void checkSubmittable() {
		readyToSubmit = true;
		if (name == null || name.length() <= 2) {
			readyToSubmit = false;
		}
		if (longitude == 0.0d && latitude == 0.0d) {
			readyToSubmit = false;
		}
		if (mainCategory == 0L) {
			readyToSubmit = false;
		}
		if (readyToSubmit) {
			findViewById(R.id.buttonSubmit).setEnabled(true);
		} else {
			findViewById(R.id.buttonSubmit).setEnabled(false);
		}
	}

	/**
	 * Refreshes three buttons and two tick icons from the current fields. A location counts as
	 * found here only when both coordinates are nonzero, and the other-categories button shows the
	 * count, so three ids give "3 categories added!".
	 */
	private void updateUI() {
		if (latitude == 0.0d || longitude == 0.0d) {
			((Button) findViewById(R.id.buttonPickLocation)).setText("Click here to pick a Location on map");
			((ImageView) findViewById(R.id.imageView2Tick)).setImageResource(RSC_TICK_OFF);
		} else {
			((Button) findViewById(R.id.buttonPickLocation)).setText("Location Found!");
			((ImageView) findViewById(R.id.imageView2Tick)).setImageResource(RSC_TICK_ON);
		}
		if (mainCategory == 0L) {
			((Button) findViewById(R.id.buttonPickMainCategory)).setText("Select what the new location is");
			((ImageView) findViewById(R.id.imageView1Tick)).setImageResource(RSC_TICK_OFF);
		} else {
			((Button) findViewById(R.id.buttonPickMainCategory)).setText("Category selected!");
			((ImageView) findViewById(R.id.imageView1Tick)).setImageResource(RSC_TICK_ON);
		}
		if (otherCategories == null || otherCategories.length <= 0) {
			((Button) findViewById(R.id.buttonOtherCategories)).setText("More categories related?");
		} else {
			((Button) findViewById(R.id.buttonOtherCategories)).setText(otherCategories.length + " categories added!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and returns false, so the super implementation is not reached for
		// that key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each branch changes state only on RESULT_OK, so a cancelled sub-screen leaves the fields
		// as they were; checkSubmittable below still runs for every result.
		if (requestCode == REQUEST_CODE_ADD_CATEGORY_MAIN) {
			if (resultCode == Activity.RESULT_OK) {
				mainCategory = intent.getLongExtra("categoryID", 0L);
				// An OK result without a category id falls back to the 0 default, which is
				// reported with a toast instead of a UI refresh.
				if (mainCategory != 0L) {
					updateUI();
				} else {
					Toast.makeText(this, "not caught!", Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == REQUEST_CODE_ADD_CATEGORIES_SECOND) {
			if (resultCode == Activity.RESULT_OK) {
				otherCategories = intent.getLongArrayExtra("INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED");
				if (otherCategories != null && otherCategories.length > 0) {
					updateUI();
				} else {
					Toast.makeText(this, "not caught!", Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == REQUEST_CODE_MAP_POINTER) {
			if (resultCode == Activity.RESULT_OK) {
				// A map pick always replaces GPS coordinates, whatever their accuracy, and marks
				// the state USER_SELECTED so later fixes are not stored.
				latitude = intent.getDoubleExtra("latitude", 0.0);
				longitude = intent.getDoubleExtra("longitude", 0.0);
				locationState = LocationState.USER_SELECTED;
				updateUI();
			}
		}
		checkSubmittable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, flurrykey);
		FlurryAgent.setCaptureUncaughtExceptions(true);
	}

	/**
	 * onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Removing the listener here pairs with the registration in onResume, so GPS updates stop
		// while the screen is not visible.
		stopListeningLocation();
	}

	/**
	 * onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkLocation();
	}

	private void stopListeningLocation() {
		// Both must be checked because checkLocation creates them lazily.
		if (ll != null && lm != null) {
			lm.removeUpdates(ll);
		}
	}

	private void checkLocation() {
		// No updates are requested once the user picked a location. The manager and listener are
		// created once and reused, so each onResume registers the same listener again.
		if (locationState != LocationState.USER_SELECTED) {
			if (lm == null) {
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			if (ll == null) {
				ll = new mylocationlistener();
			}
			// Requests GPS fixes at most every 2000 ms, with no minimum distance.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, FREQUENCY_REFRESH_LOCATION, 0, ll);
		}
	}

	/**
	 * LocationListener inner class
	 */
	private class mylocationlistener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// A fix with accuracy of 30 m or worse is dropped entirely. The first good fix moves
			// NOT_FOUND_YET to AUTO_GPS_FOUND, schedules a UI refresh 200 ms later on the handler,
			// and falls through so that the same fix is stored.
			if (location != null && location.getAccuracy() < RADIUS_ACCURACY_MINIMUM) {
				switch (locationState) {
					case NOT_FOUND_YET:
						locationState = LocationState.AUTO_GPS_FOUND;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								updateUI();
							}
						}, 200L);
						// no break, need to proceed
					case AUTO_GPS_FOUND:
						// Keeps only improving fixes: with fixes of 25 m, 12 m and then 18 m, the
						// coordinates come from the 12 m fix and bestAccuracy ends at 12.
						if (location.getAccuracy() < bestAccuracy) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							bestAccuracy = location.getAccuracy();
							LogSelviFen.d(TAG, "Location found with accuracy:" + location.getAccuracy() + " and la " + latitude);
						}
						break;
					// If a fix still arrives after a map pick, the listener unregisters itself.
					case USER_SELECTED:
						stopListeningLocation();
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	// ==============================================
	// CONSTANTS
	enum LocationState {
		USER_SELECTED, AUTO_GPS_FOUND, NOT_FOUND_YET;
	}

	/**
	 * Metres, compared against Location.getAccuracy.
	 */
	public static final int RADIUS_ACCURACY_MINIMUM = 30;
	/**
	 * Milliseconds, passed as the minimum time between location updates.
	 */
	public static final int FREQUENCY_REFRESH_LOCATION = 2 * 1000;

}
