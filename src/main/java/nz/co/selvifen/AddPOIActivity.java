/*
 * Collects everything needed to create a new point of interest: a main category, optional extra
 * categories, a location and a name with optional details. Each step is handled by a child
 * activity that is started for a result. onActivityResult stores the returned values, repaints the
 * step labels and tick icons through updateUI, and re-checks whether Submit may be enabled. A GPS
 * listener is registered on resume and removed on stop, and it fills in the coordinates
 * automatically until the user picks a spot on the map. Submit sends all collected data to
 * DataManager, sets the POI_ADDED result and closes the screen.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvifen.act.notcorrect.AddInformation;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPOIActivity extends Activity {
	
	/**
	 * Each child activity is started with its own code so that onActivityResult can tell which
	 * result has arrived.
	 */
	public static final int REQUEST_CODE_ADD_CATEGORY_MAIN = 1323241;
	public static final int REQUEST_CODE_ADD_CATEGORIES_SECOND = 1323242;
	public static final int REQUEST_CODE_MAP_POINTER = 1323243;
	public static final int REQUEST_CODE_MORE_INFO = 1323244;

	/**
	 * Minimum time in milliseconds between GPS updates, passed to requestLocationUpdates.
	 */
	public static final int FREQUENCY_REFRESH_LOCATION = 2000;
	public static final int RSC_TICK_ON = R.drawable.tick_icon_on;
	public static final int RSC_TICK_OFF = R.drawable.tick_icon_off;
	/**
	 * GPS fixes whose accuracy radius (Location.getAccuracy, in metres) is 30 or more are ignored.
	 */
	public static final int RADIUS_ACCURACY_MINIMUM = 30;
	
	static final String TAG = AddPOIActivity.class.getName();
	final private Handler mHandler = new Handler();
	

	
	/**
	 * USER_SELECTED stops GPS from overwriting a location picked on the map. NOT_FOUND_YET changes
	 * to AUTO_GPS_FOUND on the first accurate fix.
	 */
	LocationState locationState = LocationState.NOT_FOUND_YET;
	enum LocationState {USER_SELECTED, AUTO_GPS_FOUND, NOT_FOUND_YET} 
	
	LocationManager lm = null;
	LocationListener ll = null;
	
	/**
	 * otherCategories holds long IDs returned by AddInformation, and others holds an int array
	 * returned with the main category; submit merges both into one list.
	 */
	long[] otherCategories = null;
	int[] others = null;
	/**
	 * A value of 0 means no main category has been chosen; updateUI and checkSubmittable both test
	 * for it.
	 */
	long mainCategory = 0;
	
	/**
	 * The pair (0.0, 0.0) is treated as no location yet.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	
	String name = null;
	String mainCatName = "";
	String poiName = "";
	String address = "";
	String contact = "";
	String website = "";
	String details = "";
	String hours = "";
	String fees = "";
	String directions = "";
	String comment = "";
	
	Translator translator = Translator.GetInstance(this);

	private JSONObject colors;
	private String text;
	private String button;
	int textColor, buttonColor;

	/**
	 * Recomputed from scratch on every checkSubmittable call.
	 */
	boolean readyToSubmit = false;
	private String flurrykey;


	private int category = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_poi);

		TextView first = (TextView) findViewById(R.id.textViewTitle);
		TextView num1 = (TextView) findViewById(R.id.textViewNum1);
		TextView num2 = (TextView) findViewById(R.id.textViewNum2);
		TextView num3 = (TextView) findViewById(R.id.textViewNum3);

		JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
		try {
			category = settings.getInt("default_cat");
			colors = settings.getJSONObject("colours");
			text = colors.getString("BODYTEXT");
			button = colors.getString("BUTTONBG");
			flurrykey = settings.getString("flurry_key_android");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		textColor = Color.parseColor(text);
		buttonColor = Color.parseColor(button);

		first.setTextColor(textColor);
		num1.setTextColor(textColor);
		num2.setTextColor(textColor);
		num3.setTextColor(textColor);
		
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();

			}

		});
		
		// Each picker button opens its child activity with a distinct request code and the
		// slide-in animation; the chosen values come back through onActivityResult.
		Decorator.GetInstance(this).applyButtonGradient(((Button)findViewById(R.id.buttonPickLocation)), buttonColor);
		findViewById(R.id.buttonPickLocation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPOIActivity.this,
						PickLocationFragmentActivity.class);

				startActivityForResult(intent, REQUEST_CODE_MAP_POINTER);
				overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);

			}

		});
		
		
		Decorator.GetInstance(this).applyButtonGradient(((Button)findViewById(R.id.buttonPickMainCategory)), buttonColor);
		findViewById(R.id.buttonPickMainCategory).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AddPOIActivity.this, SelectCategoryActivity.class);
				// The TYPE_REQUEST extra tells SelectCategoryActivity to return a single main
				// category.
				intent.putExtra(SelectCategoryActivity.TYPE_REQUEST, SelectCategoryActivity.TYPE_REQUEST_SELECT_MAIN_CATEGORY);
				startActivityForResult(intent, REQUEST_CODE_ADD_CATEGORY_MAIN);
				overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);
			}

		});
		
		Decorator.GetInstance(this).applyButtonGradient(((Button)findViewById(R.id.buttonOtherCategories)), buttonColor);
		findViewById(R.id.buttonOtherCategories).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddPOIActivity.this, AddInformation.class);
				// AddInformation is opened in multi-facility mode and returns an array of selected
				// category IDs.
				intent.putExtra(AddInformation.TYPE_REQUEST, AddInformation.TYPE_REQUEST_SELECT_MULTI_FACILITIES);
				startActivityForResult(intent, REQUEST_CODE_ADD_CATEGORIES_SECOND);
				overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);
			}

		});
		
		Decorator.GetInstance(this).applyButtonGradient(((Button)findViewById(R.id.button_more_info)), buttonColor);
		findViewById(R.id.button_more_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddPOIActivity.this, AddPOIMoreInfoActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MORE_INFO);
				overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);
			}

		});
		
		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setText(translator.getResource("Cancel"));
		Decorator.GetInstance(this).applyButtonGradient(cancelButton, buttonColor);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				quit();
			}
			
		});
		
		
		Button submitButton = (Button) findViewById(R.id.buttonSubmit);
		submitButton.setText(translator.getResource("Submit"));
		
		Decorator.GetInstance(this).applyButtonGradient(submitButton, buttonColor);
		submitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				submit();
			}
			
		});
		// Submit starts disabled; only checkSubmittable turns it on, once every required field is
		// present.
		findViewById(R.id.buttonSubmit).setEnabled(false);
		

		// With all fields still empty or zero, this paints every tick off and every prompt label.
		updateUI();
	}

	
	/**
	 * Packs the eight detail strings under the same keys that AddPOIMoreInfoActivity returns,
	 * merges both category ID sources and stores the point. quit runs whether or not storing
	 * succeeded; after an exception a toast is shown and no result is set, so the caller sees
	 * RESULT_CANCELED.
	 */
	private void submit() {
		final Map<String, String> additional_info = new HashMap<String, String>();
		
		additional_info.put("address", address);
		additional_info.put("contact", contact);
		additional_info.put("website", website);
		additional_info.put("details", details);
		additional_info.put("hours", hours);
		additional_info.put("fees", fees);
		additional_info.put("directions", directions);
		additional_info.put("comment", comment);
		
		
		// IDs from the main-category result go first, then the extra categories, each narrowed
		// from long to int by a cast.
		final List<Integer> others_list = new ArrayList<Integer>();
		for(int i : others) {
			others_list.add(i);
		}
		// The null test in the loop condition skips the loop when no extra categories were chosen.
		for(int i = 0; otherCategories != null && i < otherCategories.length; i++) {
			others_list.add((int) otherCategories[i]);
		}
		
		try {
		// poiName holds the name typed in AddPOIMoreInfoActivity.
		DataManager.addNewPOIVerbose(poiName, latitude, longitude, mainCategory, others_list,
				additional_info);
		
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        }
	    });
	    
		Intent returnIntent = new Intent();
		// A result code specific to this app is returned here instead of RESULT_OK.
		setResult(APP_CONSTANTS.POI_ADDED,returnIntent); 
		} catch(Exception e) {
			e.printStackTrace();
		    LogSelviFen.e(TAG, "", e);
			Toast.makeText(AddPOIActivity.this, "Something went wrong, please try later!", Toast.LENGTH_LONG).show();
		}
		
		quit();
		
	}
	
	/**
	 * Enables Submit only when all three requirements hold: a name of more than two characters,
	 * coordinates other than (0.0, 0.0), and a non-zero main category. For example, name "Cafe",
	 * latitude -36.8, longitude 174.7 and category 5 enable it, while name "Ab" keeps it disabled.
	 */
	private void checkSubmittable() {
		readyToSubmit = true;
		
		if (poiName == "" || poiName.length() <= 2) {
			readyToSubmit = false;
		}
		
		// A location counts as missing only when both coordinates are exactly 0.0.
		if (longitude == 0.0 && latitude == 0.0) {
			readyToSubmit = false;
		}

		if (mainCategory == 0) {
			readyToSubmit = false;
		}		
		
		if (readyToSubmit) {

			findViewById(R.id.buttonSubmit).setEnabled(true);
		} else {
			findViewById(R.id.buttonSubmit).setEnabled(false);
		}
	}
	
	/**
	 * Sets each step's button label and tick icon from the current field values and changes no
	 * data. The location tick needs both coordinates to be non-zero.
	 */
	private void updateUI() {
		
		if (latitude != 0.0 && longitude != 0.0) {

			((Button) findViewById(R.id.buttonPickLocation))
					.setText("Location Found!");

			((ImageView) findViewById(R.id.imageView2Tick))
					.setImageResource(RSC_TICK_ON);

		} else {

			((Button) findViewById(R.id.buttonPickLocation))
			.setText("Click here to pick a Location on map");
			
			((ImageView) findViewById(R.id.imageView2Tick))
					.setImageResource(RSC_TICK_OFF);

		}


		if (mainCategory != 0) {

			((Button) findViewById(R.id.buttonPickMainCategory))
					.setText(mainCatName);

			((ImageView) findViewById(R.id.imageView1Tick))
					.setImageResource(RSC_TICK_ON);

		} else {

			((Button) findViewById(R.id.buttonPickMainCategory))
			.setText("Select what the new location is");
			
			((ImageView) findViewById(R.id.imageView1Tick))
					.setImageResource(RSC_TICK_OFF);

		}

		// The count of extra categories is shown; for example, 3 selected IDs display "3
		// categories added!".
		if (otherCategories != null && otherCategories.length > 0) {

			((Button) findViewById(R.id.buttonOtherCategories))
					.setText(otherCategories.length + " categories added!");

		} else {

			((Button) findViewById(R.id.buttonOtherCategories))
			.setText("More categories related?");
			
		}
		
		
		// The name tick uses the same more-than-two-characters rule as checkSubmittable, which is
		// also re-run here.
		if(poiName != "" && poiName.length() > 2) {
			checkSubmittable();
			((ImageView) findViewById(R.id.imageView3Tick))
			.setImageResource(RSC_TICK_ON);
		}
		else {
			((ImageView) findViewById(R.id.imageView3Tick))
			.setImageResource(RSC_TICK_OFF);

		}
		
		
	}

	/**
	 * The back key is routed to quit and the method returns false; all other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void quit() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}

	/**
	 * Each branch acts only on RESULT_OK, so a cancelled child leaves earlier values untouched.
	 * checkSubmittable at the end runs for every result, including cancellations.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_ADD_CATEGORY_MAIN) {
			if (resultCode == Activity.RESULT_OK) {
				// A default of 0 for the category ID means nothing was chosen, so updateUI is
				// skipped in that case.
				mainCategory = data.getLongExtra("categoryID", 0);
				mainCatName = data.getStringExtra("category");
				others = data.getIntArrayExtra("OTHERS");
				
				for(int i : others) {
				}
				if(mainCategory != 0) {
				updateUI();
				}
			}
		} else if (requestCode == REQUEST_CODE_ADD_CATEGORIES_SECOND) {
			if (resultCode == Activity.RESULT_OK) {
				otherCategories = data.getLongArrayExtra("INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED");

				if(otherCategories != null && otherCategories.length > 0) {
					updateUI();
				}
			}
		} else if (requestCode == REQUEST_CODE_MAP_POINTER) {
			if (resultCode == Activity.RESULT_OK) {
			latitude = data.getDoubleExtra("latitude", 0.0);
			longitude = data.getDoubleExtra("longitude", 0.0);
			// After a map pick, the next GPS callback unregisters the listener, and checkLocation
			// no longer registers it on resume.
			locationState = LocationState.USER_SELECTED;
			
			updateUI();
			}
		} else if (requestCode == REQUEST_CODE_MORE_INFO) {
			if (resultCode == Activity.RESULT_OK) {
			// These keys match the extras put by AddPOIMoreInfoActivity's done button; every field
			// is overwritten, even with empty strings.
			poiName = data.getStringExtra("name");
			address = data.getStringExtra("address");
			contact = data.getStringExtra("contact");
			website = data.getStringExtra("website");
			details = data.getStringExtra("details");
			hours = data.getStringExtra("hours");
			fees = data.getStringExtra("fees");
			directions = data.getStringExtra("directions");
			comment = data.getStringExtra("comment");
			
			updateUI();
			}
		}
		
		checkSubmittable();
	}


	/**
	 * Handles GPS fixes: it drops fixes with null or coarse accuracy, chooses an action from
	 * locationState, and then keeps the most accurate coordinates.
	 */
	private class mylocationlistener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				
				if(loc.getAccuracy() < RADIUS_ACCURACY_MINIMUM ) {

					switch(locationState) {
					
					// The user has already picked a location on the map, so GPS is turned off and
					// this fix is discarded.
					case USER_SELECTED:
						stopListeningLocation();
						return;
					case AUTO_GPS_FOUND:
						break;
					// On the first accurate fix the state changes and updateUI is scheduled 200 ms
					// later on the handler, by which time the coordinates below have been stored
					// by this same call.
					case NOT_FOUND_YET:
						locationState = LocationState.AUTO_GPS_FOUND;
						mHandler.postDelayed(new Runnable() {

						      @Override
						      public void run() {
						    	  updateUI();
						      }
						   }, 200);	
		    		    
						break;
						
					default:return;
					}
					
					// keep only the most accurate fix seen so far
					if(loc.getAccuracy() < bestAccuracy) {
						latitude = loc.getLatitude();
						longitude = loc.getLongitude();
						bestAccuracy = loc.getAccuracy();
						LogSelviFen.d(TAG,
								"Location found with accuracy:" + loc.getAccuracy() + " and la " + latitude);
					}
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
	/**
	 * Starting at 31 guarantees that the first fix under 30 m is kept, because the value only
	 * decreases. For example, fixes of 25 then 28 keep 25, and a later fix of 12 replaces it.
	 */
	float bestAccuracy = RADIUS_ACCURACY_MINIMUM + 1;

	
	
	@Override
	protected void onStart() {
	    super.onStart();
        // The analytics session starts with the key read from settings in onCreate, which runs
        // before onStart; onStop ends the session.
        FlurryAgent.setCaptureUncaughtExceptions(true);
	    FlurryAgent.onStartSession(this, flurrykey);
	}


	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    // Removing updates here pairs with the registration in onResume, so GPS is not used while
	    // the screen is hidden.
	    stopListeningLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening is re-registered on every resume unless the user has already picked a
		// location.
		checkLocation();
	}
	
	private void stopListeningLocation() {
		if(ll != null && lm != null) {
			lm.removeUpdates(ll);
		}
	}
	
	/**
	 * The location manager and listener are created on first use and reused later. Updates come
	 * only from the GPS provider, at least 2000 ms apart, with no minimum distance.
	 */
	private void checkLocation() {
		if(locationState != LocationState.USER_SELECTED) {
			if(lm == null) {
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			if(ll == null) {
				ll = new mylocationlistener();
			}

			lm.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					FREQUENCY_REFRESH_LOCATION, 0, ll);	
		}
	}

	/**
	 * Closes with the same slide animation as quit and sets no result.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}
}
