/*
 * Shows the detail page for one point of interest whose id arrives as the "POI_ID" extra. onCreate
 * loads the record and its categories, picks a layout with or without a picture, and applies
 * colours from the settings JSON. It then fills each section, or hides it when its text is too
 * short. Click listeners registered there read the poi field later to open directions, a website,
 * a phone call, a booking redirect, a video or the problem-report screen, and most of them log
 * analytics first. onActivityResult reacts to add-information, report-problem and comment request
 * codes with toasts, a category update or a dialog.
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.SelviFenMapActivity;
import nz.co.selvifen.GeoZoneTracker;
import nz.co.selvifen.act.notcorrect.NotCorrect_1;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.BitMapLoader;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.SettingsParser;
import nz.co.selvifen.util.Translator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetails extends Activity {

	/**
	 * Loaded once in onCreate and read later by the click listeners, so a listener sees the record
	 * as it was when the screen opened.
	 */
	private POI poi;
	TextView textViewTitle;
	TextView textViewSubtitle;
	TextView textViewAddress;
	TextView textViewFees;
	TextView textViewContact;
	TextView textViewHours;
	TextView textViewTitleContact;
	TextView textViewTitleAddress;
	TextView textViewTitleFees;
	TextView textViewTitleHours;
	TextView textViewWebsite;
	TextView textViewTitleWebsite;
	LinearLayout linearLayoutTitleWebsite;
	LinearLayout linearLayoutTitleContact;
	LinearLayout linearLayoutTitleAddress;
	TextView textViewPoiComment, textViewPoiCommentTitle;
	
	/**
	 * Set only when the contact text holds a phone-like run. The call listener reads this match at
	 * click time, so it must keep the state left by the successful find() in onCreate.
	 */
	private Matcher phoneNumberMatcher;
	/**
	 * Replaced with a fresh map on each tracked click, holding language, POI id and user id for
	 * the analytics event.
	 */
	private Map<String,String> parameters;
	/**
	 * Created during activity construction on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		// Bundle.getLong yields 0 when the key is absent, so a missing extra looks up POI id 0
		// rather than failing here.
		final Long poiId = extras.getLong("POI_ID");
		
		poi = DataManager.GetInstance().getPOIInformation(this, poiId, 0);
		final Categories categories = DataManager.GetInstance().getPOICategories(this, poiId);

		// An empty image name selects the layout without a picture frame. Both layouts must share
		// the view ids looked up below, because the rest of the method does not branch on this
		// choice.
		boolean poiHasIMage = poi.getImage().length() > 0;
		if (poiHasIMage) {
			setContentView(R.layout.profile_details);
			final ImageView imageView = (ImageView) findViewById(R.id.imageViewMapType);
			// Loads the named asset into the image view and passes the surrounding frame along
			// with it.
			new BitMapLoader().getBitmapFromAssets(poi.getImage(), imageView, getResources(),
					(RelativeLayout) findViewById(R.id.relative_layout_picture_frame));
			
		}else{
			setContentView(R.layout.profile_details_no_image);
		}
		
		String textColour = "";
		String highlight = "";
		String facilityColor = "";
		
		JSONObject menuObject = SettingsManager.GetInstance(ProfileDetails.this).getSettings();		
		// If the "colours" object or any key is missing, the exception is logged. Values read
		// before the failure keep their text, and later ones stay empty strings.
		try{
			menuObject = menuObject.getJSONObject("colours");
			textColour = menuObject.getString("BODYTEXT");
			highlight = menuObject.getString("HIGHLIGHT");
			menuObject.getString("BUTTONBG");
			facilityColor = menuObject.getString("FACILITY");
			
		}catch(JSONException jde){
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			jde.printStackTrace();
		}
		

		// The colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB".
		int textColor = Color.parseColor(textColour);
		int highlightColor = Color.parseColor(highlight);
		
		
	    SettingsManager settingsManager = SettingsManager.GetInstance(this);
	    // The responsible-camping button shows only when the setting is on and the POI's category
	    // number is 5. Its click listener is attached either way.
	    if(settingsManager.isShowResponsibleButton()&&poi.getCat()==5){
	       this.findViewById(R.id.btnResponsibleCamping).setVisibility(View.VISIBLE);
	    }else{
		   this.findViewById(R.id.btnResponsibleCamping).setVisibility(View.GONE);
	   }
	    LinearLayout responsibleButton=(LinearLayout) findViewById(R.id.btnResponsibleCamping);
	    responsibleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "https://www.youtube.com/watch?v=iJqWuJyffCU";
				// The language suffix picks the video: "_de", "_fr" and "_zh" each get their own,
				// and any other suffix keeps the default.
				if(Translator.getLanguageSuffix(ProfileDetails.this).equals("_de")){
					url = "https://www.youtube.com/watch?v=bqluqPbpur8";
				}
				else if(Translator.getLanguageSuffix(ProfileDetails.this).equals("_fr")){
					url = "https://www.youtube.com/watch?v=IZJPY8TO87c";
				}
				else if(Translator.getLanguageSuffix(ProfileDetails.this).equals("_zh")){
					url = "https://www.youtube.com/watch?v=7ISGXVGeiVQ";
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		
		
		// Each category map supplies a "custom" JSON string and a "display" name.
		if(categories!=null&&categories.size()!=0){
			final LinearLayout ll = (LinearLayout)findViewById(R.id.linearlayoutCategories);
			// prev holds the last added display name, so a run of equal names (ignoring case)
			// produces one label. count marks whether a label is the first one added.
			String prev = "prev";
			int count = 1;
			for (HashMap<String,Object> category : categories) {
				
				String customCategoryText = null;
				JSONObject json;
				
				String jsonString = category.get("custom").toString();
				// An empty custom string skips JSON parsing. A parse error is printed, and the
				// category then falls through to the plain display text.
				if(!jsonString.isEmpty()){
					try {
						json = new JSONObject(jsonString);
						if(json != null && json.has("set_display")){
							// check language
							if(json.has("set_display" + Translator.getLanguageSuffix(this)) &&
									json.getString("set_display" + Translator.getLanguageSuffix(this)).length()>0){
								customCategoryText = json.getString("set_display" + Translator.getLanguageSuffix(this));
							}else{
								customCategoryText = json.getString("set_display");
							}
						}
									
					} catch (JSONException e) {						
						e.printStackTrace();
					}									
				}
				
				// text is custom
				if(customCategoryText != null && customCategoryText.length() > 0){
					TextView customText = (TextView) findViewById(R.id.textCustomCat);
					customText.setText(customCategoryText);					
					customText.setTextColor(textColor);			
				}
				// text isn't custom
				else{
					String current = (String) category.get("display");
					// Example: displays "Toilets", "toilets", "Showers" add two labels. "Toilets"
					// gets the facility colour and "Showers" the body colour; the second entry
					// equals prev ignoring case. Only adjacent duplicates collapse, because prev
					// holds just the last added name.
					if(!prev.equalsIgnoreCase(current)){
						TextView tv = new TextView(this);
						// The display name is used as a translator key, and two leading spaces
						// indent the label.
						tv.setText("  "+Translator.GetInstance(this).getResource((String) category.get("display")));
						tv.setTextColor(textColor);
						if (count == 1) {
							tv.setTextColor(Color.parseColor(facilityColor));
						}
						ll.addView(tv);
						prev = (String) category.get("display");
						count++;
					}					
				}				
				
			}
		}	
		
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		TextView textViewDetails = (TextView)findViewById(R.id.textViewDetails);
		Button buttonAvailability = (Button) findViewById(R.id.buttonAvailability);
		buttonAvailability.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userAgent = SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getUserAgent();
				// Joins the availability path with "/redirect" and query parameters for the user
				// agent, the POI id and type=booking.
				String urlStr = SettingsParser.getAvailabilityPath()+"/redirect?ua="+userAgent+"&poi_id="+poi.getID()+"&type=booking";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				startActivity(browserIntent);
			}
		});
		// The listener is set before visibility is decided, so the button works whenever the POI
		// flags a booking link.
		if(poi.isHasBookingLink()){
			buttonAvailability.setVisibility(View.VISIBLE);
		}else{
			buttonAvailability.setVisibility(View.GONE);
		}
		TextView textViewPOiId = (TextView)findViewById(R.id.textViewpoiID);
				
		
		//setting of fonts for all elements and colours of all
		textViewTitle.setTypeface(FontFactory.GetInstance().boldItalic());
		textViewTitle.setTextColor(highlightColor);
		textViewDetails.setTextColor(textColor);
		textViewPOiId.setTextColor(textColor);
		
		textViewTitle.setText(poi.getName());
		textViewDetails.setText(poi.getDetails());
		Translator translator = Translator.GetInstance(this);
		textViewPOiId.setText(String.valueOf(poiId));
		
		ImageView backButton = (ImageView)findViewById(R.id.imageViewBack);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes this screen and starts the map activity explicitly rather than
				// returning through the back stack, using a push transition.
				finish();
				final Intent i = new Intent(ProfileDetails.this, 
						SelviFenMapActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
			}
		});
		
		
		linearLayoutTitleAddress = (LinearLayout) findViewById(R.id.linearlayoutTitleAddress);
		linearLayoutTitleContact = (LinearLayout) findViewById(R.id.linearlayoutTitleContact);
		linearLayoutTitleWebsite = (LinearLayout) findViewById(R.id.linearlayoutTitleWebsite);
		
		textViewTitleAddress = (TextView)findViewById(R.id.textViewTitleAddress);
		textViewAddress = (TextView)findViewById(R.id.textViewAddress);
		
		textViewTitleWebsite = (TextView)findViewById(R.id.textViewTitleWebsite);
		textViewWebsite = (TextView)findViewById(R.id.textViewWebsite);
		
		textViewTitleContact = (TextView)findViewById(R.id.textViewTitleContact);
		textViewContact = (TextView)findViewById(R.id.textViewContact);
		
		textViewTitleHours = (TextView)findViewById(R.id.textViewTitleHours);
		textViewHours = (TextView)findViewById(R.id.textViewHours);
		
		textViewTitleFees = (TextView)findViewById(R.id.textViewTitleFees);
		textViewFees = (TextView)findViewById(R.id.textViewFees);
				
		textViewPoiCommentTitle = (TextView)findViewById(R.id.textViewTitlePoiComment);
		textViewPoiComment = (TextView)findViewById(R.id.textViewPoiComment);
		
		// The address, contact and website titles are white, while the hours, fees and comment
		// titles use the highlight colour.
		textViewTitleContact.setTextColor(Color.WHITE);
		textViewTitleAddress.setTextColor(Color.WHITE);
		textViewTitleWebsite.setTextColor(Color.WHITE);
		textViewTitleHours.setTextColor(highlightColor);
		textViewTitleFees.setTextColor(highlightColor);
		textViewPoiCommentTitle.setTextColor(highlightColor);
		
		textViewTitleWebsite.setText(translator.getResource("Website"));
		textViewTitleAddress.setText(translator.getResource("Address"));
		textViewTitleContact.setText(translator.getResource("Contact"));
		textViewTitleHours.setText(translator.getResource("Hours"));
		textViewTitleFees.setText(translator.getResource("Price"));		
		
		textViewTitleWebsite.setLinkTextColor(textColor);
		
		textViewPoiComment = (TextView)findViewById(R.id.textViewPoiComment);
		textViewAddress.setTextColor(textColor);
		textViewWebsite.setTextColor(textColor);
		textViewContact.setTextColor(textColor);
		textViewHours.setTextColor(textColor);
		textViewFees.setTextColor(textColor);
		textViewPoiComment.setTextColor(textColor);
		
		textViewWebsite.setLinkTextColor(textColor);
		
		
		textViewTitle.setText(poi.getName());
		

		textViewTitleAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parameters = new HashMap<String,String>();
				parameters.put("Lang", Translator.GetInstance(ProfileDetails.this).getLanguage());
				parameters.put("Poi_id", String.valueOf(poiId));
				parameters.put("User_id", SelviFenPreferences.getUserID(ProfileDetails.this));
				FlurryAgent.logEvent("Profile_Directions", parameters);
				GeoZoneTracker.trackEvent("Profile_Directions", null, poiId, null);
				
				StringBuilder uri = new StringBuilder();
				// Example: latitude -43.5, longitude 172.6 and name "Camp" build
				// "geo:-43.5,172.6?z=10&q=-43.5,172.6(Camp)", which asks for zoom 10 and a
				// labelled pin.
				uri.append("geo:").append(poi.getLatitude()).append(",").append(poi.getLongitude());
				uri.append("?z=10").append("&q=").append(poi.getLatitude())
					.append(",").append(poi.getLongitude()).append("(").append(poi.getName()).append(")");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri.toString()));
				// Targets a specific maps activity by package and class name instead of letting
				// the system pick a handler for the geo URI.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");				
				startActivity(intent);
			}
		});
		// Replaces the "Address" label set earlier, so the title reads as a directions link even
		// when the address text is blank.
		textViewTitleAddress.setText(translator.getResource("Directions"));
		// An address of two characters or fewer, or one starting with "-", counts as absent. Its
		// text is blanked, but the directions title stays visible and clickable.
		if (poi.getAddress() != null && poi.getAddress().length() > 2 && !poi.getAddress().startsWith("-")) {
			textViewTitleAddress.setTypeface(FontFactory.GetInstance().bold());
			textViewAddress.setTypeface(FontFactory.GetInstance().medium());
			textViewAddress.setText(poi.getAddress());
		}
		else{
			textViewAddress.setText("");
		}
		
		// The website needs more than two characters. Otherwise its text, title and row are hidden
		// and no listener is set.
		if (poi.getWebsite() != null && poi.getWebsite().length() > 2) {
			textViewTitleWebsite.setTypeface(FontFactory.GetInstance().bold());
			textViewWebsite.setTypeface(FontFactory.GetInstance().medium());
			textViewWebsite.setText(poi.getWebsite());
			textViewTitleWebsite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parameters = new HashMap<String,String>();
					parameters.put("Lang", Translator.GetInstance(ProfileDetails.this).getLanguage());
					parameters.put("Poi_id", String.valueOf(poiId));
					parameters.put("User_id", SelviFenPreferences.getUserID(ProfileDetails.this));
					FlurryAgent.logEvent("Profile_Weblink", parameters);
					GeoZoneTracker.trackEvent("Profile_Weblink", null, poiId, null);
					
					String website = (poi.getWebsite().startsWith("http://") || poi.getWebsite().startsWith("https://")) ? 
							poi.getWebsite() : "http://" + poi.getWebsite();
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(website));								
					startActivity(intent);
				}
			});
		} else {
			textViewWebsite.setVisibility(View.GONE);
			textViewTitleWebsite.setVisibility(View.GONE);
			linearLayoutTitleWebsite.setVisibility(View.GONE);
		}
		
		// The comment, contact and fees sections need at least two characters and hours needs one.
		// A null or shorter value hides that section.
		if (poi.getComment() != null && poi.getComment().length() >= 2) {
			textViewPoiCommentTitle.setTypeface(FontFactory.GetInstance().bold());
			textViewPoiComment.setTypeface(FontFactory.GetInstance().medium());
			textViewPoiComment.setText(poi.getComment());
		}else{
			textViewPoiCommentTitle.setVisibility(View.GONE);
			textViewPoiComment.setVisibility(View.GONE);
		}
		
		if (poi.getContact() != null && poi.getContact().length() >= 2) {
			
			textViewTitleContact.setTypeface(FontFactory.GetInstance().bold());
			textViewContact.setTypeface(FontFactory.GetInstance().medium());
			textViewContact.setText(poi.getContact());
			// Matches a run that starts with "(", "+" or a digit, then has at least four digits,
			// spaces, hyphens or parentheses, and ends in a digit or ")", so it is six characters
			// or more. Example: in "Ph 03 555 1234", find() matches "03 555 1234".
			Pattern p = Pattern.compile("[\\(\\+0-9][\\(\\)\\-0-9 ]{4,}[\\)0-9]");
			phoneNumberMatcher = p.matcher(poi.getContact());
			// The contact title becomes clickable only when a phone-like run is found; otherwise
			// the contact shows as plain text.
			if(phoneNumberMatcher.find()) {
				textViewTitleContact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						parameters = new HashMap<String,String>();
						parameters.put("Lang", Translator.GetInstance(ProfileDetails.this).getLanguage());
						parameters.put("Poi_id", String.valueOf(poiId));
						parameters.put("User_id", SelviFenPreferences.getUserID(ProfileDetails.this));
						FlurryAgent.logEvent("Profile_Call", parameters);
						GeoZoneTracker.trackEvent("Profile_Call", null, poiId, null);
						
						// Dials the match stored by find() above, prefixed with "tel:".
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						String number = "tel:" + phoneNumberMatcher.toMatchResult().group(0);
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
						startActivity(callIntent);
					}
				});
			}
		} else {
            // Hide Empty Contact Field from details page
            textViewContact.setVisibility(View.GONE);
            linearLayoutTitleContact.setVisibility(View.GONE);

            findViewById(R.id.textViewTitleContact).setVisibility(View.GONE);
        }
		
		if (poi.getFees() != null && poi.getFees().length() >= 2) {
			textViewTitleFees.setTypeface(FontFactory.GetInstance().bold());
			textViewFees.setTypeface(FontFactory.GetInstance().medium());
			textViewFees.setText(poi.getFees());
		}
		else{
			textViewTitleFees.setVisibility(View.GONE);
			textViewFees.setVisibility(View.GONE);
		}

		if (poi.getHours() != null && poi.getHours().length() >= 1) {
			// Unlike the other sections, the bold face goes on the hours text itself, and the
			// hours title keeps its default face.
			textViewHours.setTypeface(FontFactory.GetInstance().bold());
			textViewHours.setText(poi.getHours());
		}
		else{
			textViewTitleHours.setVisibility(View.GONE);
			textViewHours.setVisibility(View.GONE);
		}
		
		// Report-a-problem button, hidden for POIs that should not be reported
		if(DataManager.GetInstance().hideSomethingWrongButtonForPoi(poi.getID())) {
			// A hidden button gets no font or listener, since the DataManager's per-POI check
			// decides this before any setup.
			Button reportAProblem = (Button)findViewById(R.id.buttonReportProblem);
			reportAProblem.setVisibility(View.GONE);
		} else {

			Button reportAProblem = (Button)findViewById(R.id.buttonReportProblem);
			reportAProblem.setTypeface(FontFactory.GetInstance().bold());
			reportAProblem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posting to the handler runs the launch on a later main-thread pass, after
					// the click dispatch returns.
					ProfileDetails.this.mHandler.post(new Runnable() {

						@Override
						public void run() {
							final Intent reportProblemIntent = new Intent(ProfileDetails.this, NotCorrect_1.class);
							//poi id
							reportProblemIntent.putExtra("poi_id", poi.getID());
							startActivity(reportProblemIntent);
							
							overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);	
							
						}
					});
				}
			}); 
			
			
		}			
	}
	
	/**
	 * Returns true when any deal from DealManager belongs to this POI or the DataManager says
	 * information can be added. The deal loop stops at the first match, and canAddInformation is
	 * queried in both cases.
	 */
	private boolean tabBarVisible(){
		boolean hasDeal = false;
		boolean canAddInformation = false;
		boolean tabBarVisible = true;
		for(Deal deal : DealManager.GetInstance().getDeals()){
			if(deal.getPoi_id() == poi.getID()){
				hasDeal = true;
				break;
			}
		}
		canAddInformation = DataManager.GetInstance().canAddInformation(this, poi.getID());
		tabBarVisible = hasDeal || canAddInformation;
		return tabBarVisible;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Add-information results carry the chosen category ids as a long array. A missing or
		// empty array shows a toast instead of an update.
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_ADD_INFORMATION) {
			if (resultCode == RESULT_OK) {
				long categoryIdsSelected[] = data.getLongArrayExtra("INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED");
				if(categoryIdsSelected != null && categoryIdsSelected.length > 0){
					// Records the contribution in preferences before the category update. An
					// exception from the update becomes an error toast, but the preference call
					// has already run by then.
					SelviFenPreferences.hasAddedInformation(this);
					try {
						DataManager.updatePOICategories(poi.getID(), categoryIdsSelected);
						
						Toast.makeText(this, "Thanks for your help!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(this, "Something went wrong, please try later!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "not caught!", Toast.LENGTH_LONG).show();
					
				}
			}
		}
		
		// Report-problem results only show a toast naming the outcome; result codes other than ok
		// or cancelled show nothing.
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_REPORT_PROBLEM) {
				if (resultCode == RESULT_OK) {
				Toast.makeText(this, "RESULT_OK REQUEST_CODE_REPORT_PROBLEM", Toast.LENGTH_LONG).show();
				} 
				if (resultCode == RESULT_CANCELED) {
					Toast.makeText(this, "RESULT_CANCELED REQUEST_CODE_REPORT_PROBLEM", Toast.LENGTH_LONG).show();					
				} 		
		}
		
		if (requestCode == APP_CONSTANTS.REQUEST_CODE_COMMENT) {
			if (resultCode == RESULT_OK) {
				// A successful comment result shows the confirmation dialog built by
				// AlertDialogFactory for this activity.
				AlertDialogFactory adf = new AlertDialogFactory(this);
				adf.showCommentConfirmation();
				
				mHandler.post(new Runnable() {

					@Override
					public void run() {
					}
				});
				
				
			}
		}
		
	}
	
}
