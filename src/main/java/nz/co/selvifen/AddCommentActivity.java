/*
 * Lets the user write a comment on a point of interest and give it a positive, neutral or negative
 * rating. Text and button colours are read from app_settings.json when the screen is created.
 * Three image buttons act as a single-choice rating selector that keeps the rating field in step
 * with the highlighted button. The send button stores the comment through DataManager, using the
 * poi_id extra from the launching intent and the saved user ID. After a successful store it
 * returns RESULT_OK and closes with a slide animation.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.Time;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends Activity {

	private JSONObject colors;
	private String text;
	private String button;
	int textColor, buttonColor;

	/**
	 * Rating codes are 1 for positive, 0 for neutral and -1 for negative; it starts at 1 to match
	 * the positive button, which is preselected below.
	 */
	private int rating = 1;
	
	ImageButton neutralButton, positiveButton, negativeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
		try {
			colors = settings.getJSONObject("colours");
			text = colors.getString("BODYTEXT");
			button = colors.getString("BUTTONBG");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		// Both colour strings come from the "colours" object read above; Color.parseColor accepts
		// forms such as "#RRGGBB".
		textColor = Color.parseColor(text);
		buttonColor = Color.parseColor(button);

		TextView comment = (TextView) findViewById(R.id.textViewCommentHeader);
		comment.setTextColor(textColor);

		neutralButton = (ImageButton) findViewById(R.id.btnRatingNeutral);
		positiveButton = (ImageButton) findViewById(R.id.btnRatingGood);
		negativeButton = (ImageButton) findViewById(R.id.btnRatingNegative);
		
		// Preselecting positive keeps the screen in step with the initial rating of 1 before the
		// user taps anything.
		positiveButton.setSelected(true);
		// Each of the three listeners clears the other two buttons before selecting its own, so
		// only one is highlighted at a time, and it sets the matching rating code.
		neutralButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				positiveButton.setSelected(false);
				negativeButton.setSelected(false);
				neutralButton.setSelected(true);
				rating = 0;
			}
			
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				positiveButton.setSelected(true);
				negativeButton.setSelected(false);
				neutralButton.setSelected(false);
				rating = 1;
			}
			
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				positiveButton.setSelected(false);
				negativeButton.setSelected(true);
				neutralButton.setSelected(false);
				rating = -1;
			}
			
		});
		
		
		
		Button buttonSend = (Button) findViewById(R.id.buttonSendComment);
		Decorator.GetInstance(this).applyButtonGradient(buttonSend, buttonColor);
		
		// The launching activity must supply the point's ID as a long extra under "poi_id".
		final long poiID = getIntent().getExtras().getLong("poi_id");

		final String userID = SelviFenPreferences.getUserID(this);
		
		final EditText commentText = (EditText) findViewById(R.id.editTextEnterComment);
		// The asterisk marks the comment as required, because the send handler ignores empty text.
		commentText.setHint(commentText.getHint() + "*");
		
		buttonSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String txtNewComment = commentText.getText().toString();
				
				if(txtNewComment.length() > 0) {
					
					// The user ID is stored as a string and parsed to an int here, and the rating
					// is read at click time. The screen closes only when addComment returns true;
					// on false it stays open with the text kept.
					if(DataManager.GetInstance().addComment(txtNewComment, Integer.parseInt(userID), poiID, Time.getCurrentTime(), rating)) {
						
						Intent returnIntent = new Intent();
						
						setResult(Activity.RESULT_OK,returnIntent);  
						
						finish();
						overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
						
					}
					
				}
				else {
					// Empty input sends nothing and just moves the cursor back to the comment box.
					commentText.requestFocus();
				}
				
			}
			
		});
		
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();

			}

		});
		

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added gives the activity an empty options menu.
		return true;
	}

	@Override
	public void onBackPressed() {
		quit();
	}

	/**
	 * No result is set here, so the caller receives the default RESULT_CANCELED.
	 */
	private void quit() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}

}
