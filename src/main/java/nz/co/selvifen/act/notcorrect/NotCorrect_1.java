/*
 * Shows four buttons for reporting that a point of interest is wrong, each opening another screen
 * for a result, and turns the results into DataManager calls. onCreate reads colours and the
 * Flurry key from app_settings.json, loads the POI and its categories for the id in the intent,
 * and then fillUI labels, styles and wires the buttons. The poi field set in onCreate is what the
 * click handlers and onActivityResult read, so it must be loaded before any button is pressed.
 * onStart and onStop open and close a Flurry session, and quit pairs finish with a slide-out
 * animation.
 */
package nz.co.selvifen.act.notcorrect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.PickLocationFragmentActivity;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotCorrect_1 extends Activity {
	/**
	 * Intent extra key for the POI id; onCreate reads it and the click handlers pass it on to the
	 * child screens.
	 */
	public static final String POI_ID = "poi_id";
	static final String TAG = NotCorrect_1.class.getName();
	private final Handler mHandler = new Handler();
	private String text,button;
	private POI poi;
	private Categories categories;
	private String flurrykey;
	/**
	 * The "colours" object from app settings; BODYTEXT and BUTTONBG are read from it into text and
	 * button.
	 */
	private JSONObject colors;
	Translator translator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_correct_1);
		translator=Translator.GetInstance(this);
		// Settings come from the bundled app_settings.json; colors, text, button and flurrykey are
		// all taken from this object.
		JSONObject settings =new JSONFormatter().JSONObjectify("app_settings.json", this);
		try {
			colors = settings.getJSONObject("colours");
			text = colors.getString("BODYTEXT");
			button=colors.getString("BUTTONBG");
			flurrykey=settings.getString("flurry_key_android");
			
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}
		// The colour strings are parsed to ints here because the header and the button gradients
		// take int colours; Color.parseColor accepts forms such as "#RRGGBB".
		textColor=Color.parseColor(text);
		buttonColor=Color.parseColor(button);
		
		TextView commentHeader = (TextView) findViewById(R.id.textViewCommentHeader);
		commentHeader.setTextColor(textColor);
	
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});

		// getLong returns 0 when the key is absent, so a caller that omits POI_ID asks DataManager
		// for id 0; the extras bundle itself must be present.
		long id = this.getIntent().getExtras().getLong(POI_ID);
		LogSelviFen.d(TAG, "ID asked for:"+id); 
		poi = DataManager.GetInstance().getPOIInformation(this, id);
		LogSelviFen.d(TAG, "Poi Object poi id is "+poi.getID());
		// Categories for the same id are fetched and handed to fillUI along with poi.
		categories = DataManager.GetInstance().getPOICategories(this, id);

		fillUI(poi, categories);	
	}

	int textColor;
	int buttonColor;
	/**
	 * Each button gets translated text, a gradient in buttonColor, and a listener that starts a
	 * child screen under its own request code, which onActivityResult later matches on.
	 */
	private void fillUI(final POI poi, Categories categories){
		//Set text first
		Button buttonMissingWrong = (Button) findViewById(R.id.buttonMIssingWrong);
		buttonMissingWrong.setText(translator.getResource("MISSING/WRONG INFORMATION"));
		Decorator.GetInstance(this).applyButtonGradient(buttonMissingWrong, buttonColor);
		buttonMissingWrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotCorrect_1.this, AddInformation.class);
				intent.putExtra(NotCorrect_1.POI_ID, poi.getID());
				intent.putExtra(AddInformation.TYPE_REQUEST, AddInformation.TYPE_REQUEST_SELECT_MULTI_FACILITIES);
				// The result for REQUEST_CODE_ITS_WRONG is expected to hold the selected category ids
				// as a long array.
				startActivityForResult(intent, APP_CONSTANTS.REQUEST_CODE_ITS_WRONG);
				// The push-in animation here is mirrored by the one quit plays on the way out.
				overridePendingTransition(R.anim.player_push_right_in,R.anim.player_push_left_out);
			}
		});

		Button buttonDoesnAppearToBeHere = (Button) findViewById(R.id.buttonDoesNotAppearToBeHere);
		buttonDoesnAppearToBeHere.setText(translator.getResource("DOESN'T APPEAR TO BE HERE"));
		Decorator.GetInstance(this).applyButtonGradient(buttonDoesnAppearToBeHere, buttonColor);
		buttonDoesnAppearToBeHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotCorrect_1.this, DoesNotAppearToBeHere.class);
				intent.putExtra(NotCorrect_1.POI_ID, poi.getID());
				startActivityForResult(intent, APP_CONSTANTS.REQUEST_CODE_DOES_NOT_APPEAR_TO_BE_HERE);
				overridePendingTransition(R.anim.player_push_right_in,R.anim.player_push_left_out);
			}
		});

		Button buttonLocationSlightlyWrong = (Button) findViewById(R.id.buttonLocationSlightlyWrong);
		buttonLocationSlightlyWrong.setText(translator.getResource("LOCATION IS SLIGHTLY WRONG"));
		Decorator.GetInstance(this).applyButtonGradient(buttonLocationSlightlyWrong, buttonColor);
		buttonLocationSlightlyWrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotCorrect_1.this, PickLocationFragmentActivity.class);
				// No POI id is passed here. The picker's latitude and longitude come back under
				// REQUEST_CODE_CHANE_LOCATION.
				startActivityForResult(intent, APP_CONSTANTS.REQUEST_CODE_CHANE_LOCATION);
			}
		});

		Button buttonItMoreCompicated = (Button) findViewById(R.id.buttonItsMoreComplicated);
		buttonItMoreCompicated.setText(translator.getResource("IT'S MORE COMPLICATED"));
		Decorator.GetInstance(this).applyButtonGradient(buttonItMoreCompicated, buttonColor);
		buttonItMoreCompicated.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotCorrect_1.this, ItsMoreComplicated.class);
				intent.putExtra(NotCorrect_1.POI_ID, poi.getID());
				startActivityForResult(intent, APP_CONSTANTS.REQUEST_CODE_ITS_MORE_COMPLICATED);
				overridePendingTransition(R.anim.player_push_right_in,R.anim.player_push_left_out);
			}
		});		
	}



	/**
	 * The activity is getting ready to go live 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// flurrykey is the value read from settings in onCreate, which runs before onStart.
		FlurryAgent.onStartSession(this,flurrykey);						
		FlurryAgent.setCaptureUncaughtExceptions(true);		
	}

	/**
	 * The activity is on its way out 
	 */
	@Override
	protected void onStop() {
		super.onStop();
	    //end flurry session
		// Closes the session opened in onStart.
		FlurryAgent.onEndSession(this);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through quit so the exit plays the reverse slide animation; super is
		// not called for this key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			quit();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}	

	/**
	 * finish comes first, then the transition override, so the animation applies to this
	 * activity's exit.
	 */
	private void quit(){
		finish();
		overridePendingTransition(R.anim.player_push_left_in,R.anim.player_push_right_out);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This first check is a standalone if, not part of the else-if chain below. On success it
		// sends a not_here report, thanks the user with a string resource and quits; on failure it
		// reports the error and the screen stays open.
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_DOES_NOT_APPEAR_TO_BE_HERE) {
			if (resultCode == Activity.RESULT_OK){
				// The child screen returns its text under "comment added"; a null comment is
				// ignored with no message.
				String comment = data.getStringExtra("comment added");
				if (comment != null){
					try{
						DataManager.reportProblem(poi.getID(), comment, "not_here");
						Toast.makeText(this, getResources().getString(R.string.thanks_for_contributing_to_selvifen) , Toast.LENGTH_LONG).show();
						quit();
					}
					catch(Exception e){
						ErrorReporter.GetInstance().report(e, TAG);						
						LogSelviFen.e(TAG, "",e);
						Toast.makeText(this, "Something went wrong, please try later!" , Toast.LENGTH_LONG).show();
					}
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {    
				LogSelviFen.d(TAG, "Nothing selected:...");	
			}
		}
		// This if starts the chain that the following else-if branches belong to.
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_CHANE_LOCATION) {
			if (resultCode == Activity.RESULT_OK){
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				// Both coordinates default to 0 when the extra is missing, so a result with a
				// latitude or longitude of exactly 0 is treated as no location and nothing is
				// sent.
				if (latitude != 0 && longitude !=0){
					try{
						// Unlike the comment branches, this one does not quit after sending, and
						// on failure it only logs without calling ErrorReporter.
						DataManager.reportProblem(poi.getID(), latitude, longitude, "change_location");	
						Toast.makeText(this,"Thanks for your help!", Toast.LENGTH_LONG).show();
					}
					catch(Exception e){
						LogSelviFen.e(TAG, "",e);
						Toast.makeText(this, "Something went wrong, please try later!" , Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if (requestCode == APP_CONSTANTS.REQUEST_CODE_ITS_WRONG) {
			if (resultCode == Activity.RESULT_OK){
				// The selected category ids arrive as a long array; null or empty means nothing
				// was chosen and no update is made.
				long[] categoryIDAdded = data.getLongArrayExtra("INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED");
				if (categoryIDAdded != null && categoryIDAdded.length > 0){

					// The preference is recorded before the update runs, so it is set even when
					// updatePOICategories throws.
					SelviFenPreferences.hasAddedInformation(this);
					
					try{
						DataManager.updatePOICategories(poi.getID(), categoryIDAdded);
						Toast.makeText(this,"Thanks for your help!", Toast.LENGTH_LONG).show();
					}
					catch(Exception e){
						ErrorReporter.GetInstance().report(e, TAG);						
						LogSelviFen.e(TAG, "",e);
						Toast.makeText(this, "Something went wrong, please try later!" , Toast.LENGTH_LONG).show();
					}
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {    
				LogSelviFen.d(TAG, "Nothing selected:...");	
			}
		}
		else if (requestCode == APP_CONSTANTS.REQUEST_CODE_ITS_MORE_COMPLICATED) {
			if (resultCode == Activity.RESULT_OK){
				String comment = data.getStringExtra("comment added");
				if (comment != null){
					try{
						// Same flow as the not_here branch, but the report is tagged "complicated"
						// and the thank-you text is a literal.
						DataManager.reportProblem(poi.getID(), comment, "complicated");
						Toast.makeText(this,"Thanks for your help!", Toast.LENGTH_LONG).show();
						quit();
					}
					catch(Exception e){
						ErrorReporter.GetInstance().report(e, TAG);						
						LogSelviFen.e(TAG, "",e);
						Toast.makeText(this, "Something went wrong, please try later!" , Toast.LENGTH_LONG).show();
					}
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {    
				LogSelviFen.d(TAG, "Nothing selected:...");	
			}
		}
		else if (requestCode == APP_CONSTANTS.REQUEST_CODE_LOCATION_SLIGHTLY_WRONG) {
			// On OK this branch only closes the screen; it sends no report.
			if (resultCode == Activity.RESULT_OK){
				quit();
			}
			if (resultCode == Activity.RESULT_CANCELED) {    
				LogSelviFen.d(TAG, "Nothing selected:...");	
			}
		}
	}
}
