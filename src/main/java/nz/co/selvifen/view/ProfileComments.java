/*
 * Shows the comments for one place, identified by the "POI_ID" and "POI_TITLE" extras, and lets
 * the user start adding their own. onCreate reads the colours from the settings JSON, styles the
 * header, and asks DataManager three things: whether the user may add information, whether the
 * place has comments, and the user's own comment. When there are comments, appendComment inflates
 * one row per comment into commentHolder, with the user's own comment first. The add button opens
 * AddCommentActivity for a result, and onActivityResult reacts to that result and to two other
 * request codes. Each showing is logged to Flurry and GeoZoneTracker as "Comments_shown".
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import nz.co.selvifen.AddCommentActivity;
import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.SelviFenMapActivity;
import nz.co.selvifen.GeoZoneTracker;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileComments extends Activity
{
	/**
	 * Body text colour taken from the settings in onCreate and reused by appendComment for every
	 * comment and reply.
	 */
	int textColor;
	/**
	 * Found only when the place has comments; appendComment adds rows to it, so it must be set
	 * before any call to appendComment.
	 */
	LinearLayout commentHolder;
	LayoutInflater inflator;
	private final Handler mHandler = new Handler();
	/**
	 * Place id read from the launching intent; used for the data lookups, the comment intent and
	 * the analytics events.
	 */
	Long poiId;
	
	private boolean canAddInformation = false;
	private boolean hasComments = false;
	
	/**
	 * The current user's comment on this place, in the same layout as the rows that appendComment
	 * takes; index 0 holds the comment text.
	 */
	String[] previousComment = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_comments);
		
		Bundle extras = getIntent().getExtras();
		poiId = extras.getLong("POI_ID");
		Translator translator = Translator.GetInstance(this);
		String titletext = extras.getString("POI_TITLE");
		inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		String textColour = "";
		String highlight = "";
		JSONObject settings = SettingsManager.GetInstance(this).getSettings();		
		try{
			JSONObject colors = settings.getJSONObject("colours");
			textColour = colors.getString(
					"BODYTEXT");
			highlight = colors.getString(
					"HIGHLIGHT");
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		// Color.parseColor takes colour strings such as "#RRGGBB" and turns them into packed int
		// colours.
		textColor = Color.parseColor(textColour);
		int highlightColor =  Color.parseColor(highlight);

		
		
		
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setText(translator.getResource("Comments:"));
		title.setTypeface(FontFactory.GetInstance().boldItalic());
		title.setTextColor(highlightColor);
		
		TextView poiName = (TextView) findViewById(R.id.textView2);
		poiName.setText(titletext);
		poiName.setTypeface(FontFactory.GetInstance().boldItalic());
		poiName.setTextColor(highlightColor);
		
		canAddInformation = DataManager.GetInstance().canAddInformation(this, poiId);		
		hasComments = DataManager.GetInstance().poiHasComments(poiId);
		// The stored user id is parsed as a long, so the preference has to hold a numeric string.
		previousComment = DataManager.GetInstance().userHasCommentedOnPOI(poiId, Long.parseLong(SelviFenPreferences.getUserID(this)), this);

		
		getResources().getDimension(R.dimen.generic_text_size);
		
		TextView defaultText = (TextView)findViewById(R.id.textViewDefaultText);
		defaultText.setText(translator.getResource("Unfortunately we don't have any comments about this place yet." +
				"If you have something to say, it would be awesome if you could add a comment." +
				"Thanks in advance! "));
		
		defaultText.setTextColor(textColor);
		
		Button addComment = (Button) findViewById(R.id.addComentButton);
		addComment.setTypeface(FontFactory.GetInstance().bold());
		addComment.setText(translator.getResource("Add a comment"));
		
		/** Show the current user's comment first, then all other comments */
		 if(hasComments){
	    	defaultText.setVisibility(View.GONE);
	    	commentHolder = (LinearLayout) findViewById(R.id.commentHolder);
	    	
	    	// A non-empty own comment is shown first, and the button label changes to offer
	    	// replacing it instead of adding another.
	    	if(previousComment[0].length()>0){
	    		
	    		appendComment(previousComment);
	    		addComment.setText( translator.getResource("Replace your comment"));
	    		
	    	}
	    	
	    	String[][] comments = DataManager.GetInstance().getPOIComments(poiId, this);
	    	if(comments != null){
	    		for(String[] raw : comments){
	    			// Rows are matched to the user's comment by text, ignoring case, so the
	    			// comment already shown first is not added a second time.
	    			if(!raw[0].equalsIgnoreCase(previousComment[0]))
	    				appendComment(raw);
	    		}
	    	}
	    }
	    
		// The click listener is attached only when the user may add information; otherwise the
		// button is hidden and the default text changes to say commenting is not available.
		if(canAddInformation)
			addComment.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v){
					
					Intent i = new Intent(ProfileComments.this, AddCommentActivity.class);
					
					i.putExtra("poi_id", poiId);
					
					// request code for adding a comment
					startActivityForResult(i, APP_CONSTANTS.REQUEST_CODE_COMMENT);
					overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);
					
				}
				
			});	
		else{
			addComment.setVisibility(View.GONE);
			defaultText.setText("Sorry, commenting isn't available for this location. ");
		}
			
		
		ImageView backButton = (ImageView)findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing first takes this screen off the back stack before the map activity is
				// started in its place.
				finish();
				
	        	Intent i = new Intent(ProfileComments.this, SelviFenMapActivity.class);
				startActivity(i);
				
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
				
			}
		});
		
		// Event parameters: the interface language, the place id and the user id, all as strings.
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("Lang", Translator.GetInstance(SelviFenApplication.getAppContext()).getLanguage());
		parameters.put("Poi_id", ""+poiId);
		parameters.put("User_id", SelviFenPreferences.getUserID(this) );
		FlurryAgent.logEvent("Comments_shown", parameters);
		
		// GeoZone: comments shown
		String supportedLang = Translator.getLanguageSuffix(this);
		GeoZoneTracker.trackEvent("Comments_shown", null, poiId, supportedLang);
		
	} // END ON CREATE
	
	/**
	 * Each request code is tested in its own if block, so only the block that matches the code
	 * runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// request code for adding information
		if(requestCode == APP_CONSTANTS.REQUEST_CODE_ADD_INFORMATION){
			if(resultCode == RESULT_OK){

				long[] categories = data.getLongArrayExtra("INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED");
				
				// A category update happens only when at least one id comes back; it is recorded
				// in the preferences and then saved through DataManager.
				if(categories != null && categories.length > 0){
					 
					SelviFenPreferences.hasAddedInformation(this);
					
					try{						
						DataManager.updatePOICategories(poiId, categories);
						Toast.makeText(this, "Thanks for your help!", Toast.LENGTH_LONG).show();
					}catch(Exception e){
						Toast.makeText(this, "Something went wrong, please try later!", Toast.LENGTH_LONG).show();
					}
					
					
				}
				else
					Toast.makeText(this, "not caught!", Toast.LENGTH_LONG).show();
				
			}	
		}
		
		// request code for reporting a problem
		if(requestCode == APP_CONSTANTS.REQUEST_CODE_REPORT_PROBLEM){
			if(resultCode == RESULT_OK){
				Toast.makeText(this, "RESULT_OK REQUEST_CODE_REPORT_PROBLEM", Toast.LENGTH_LONG).show();
				
			}
			if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "RESULT_CANCELED REQUEST_CODE_REPORT_PROBLEM", Toast.LENGTH_LONG).show();
				
			}
		}	
		
		
		// request code for adding a comment
		if(requestCode == APP_CONSTANTS.REQUEST_CODE_COMMENT){
			if(resultCode == RESULT_OK){
				// A successful comment result shows a confirmation dialog built by
				// AlertDialogFactory.
				AlertDialogFactory adf = new AlertDialogFactory(ProfileComments.this);
				adf.showCommentConfirmation();
				
				mHandler.post(new Runnable() {
				      public void run() {
				      }
				});
			}
		}	
		
	}// END onActivityResult
	
	/**
	 * Builds one comment row from an array in which [0] is the comment text, [1] the reply, [2] a
	 * suffix for the header and [3] the rating, then adds it to commentHolder.
	 */
	private void appendComment(String[] comment){
		LinearLayout commentView = (LinearLayout) inflator.inflate(R.layout.linear_layout_comment, null);
		
		TextView commentTextViewHeader = (TextView) commentView.findViewById(R.id.textViewCommentHeader);	
		
		// The suffix is added after the header text from the layout with a space between them, so
		// a header "X" with suffix "A" reads "X A"; a null suffix leaves the header unchanged.
		if(comment[2] != null)
			commentTextViewHeader.setText(commentTextViewHeader.getText().toString() + " " + comment[2]); 
		else
			commentTextViewHeader.setText(commentTextViewHeader.getText().toString());
		
		TextView commentTextView = (TextView) commentView.findViewById(R.id.textViewComment);
		commentTextView.setText(comment[0]);
		commentTextView.setTextColor(textColor);
		commentTextView.setPadding(10, 10, 10, 10);
		commentTextView.setBackgroundResource(R.drawable.comment_background);
		
		
		
		ImageView ratingImage = (ImageView) commentView.findViewById(R.id.ratingImage);
		
		// An empty rating hides the image. "1", "0" and "-1" choose the positive, neutral and
		// negative images, and any other value keeps the layout's default image.
		if(comment[3].isEmpty()){
			ratingImage.setVisibility(View.GONE);
		}else{
			if(comment[3].equalsIgnoreCase("1")){
				ratingImage.setImageResource(R.drawable.postitive);
			}else if(comment[3].equalsIgnoreCase("0")){
				ratingImage.setImageResource(R.drawable.neutral);
			}else if(comment[3].equalsIgnoreCase("-1")){
				ratingImage.setImageResource(R.drawable.negative);
			}
			
		}
		
		// The reply text is filled in only when it is non-empty; otherwise only the reply header
		// is hidden.
		if(comment[1].length() > 0){
			TextView replyTextView = (TextView) commentView.findViewById(R.id.textViewReply);
			replyTextView.setText(comment[1]);
			replyTextView.setTextColor(textColor);
			replyTextView.setPadding(10, 10, 10, 10);
			replyTextView.setBackgroundResource(R.drawable.comment_reply_background);
		}else{
			TextView replyTextViewHeader = (TextView) commentView.findViewById(R.id.textViewReplyHeader);
			replyTextViewHeader.setVisibility(View.GONE);
		}
		
		commentHolder.addView(commentView);
	}
}
