/*
 * Shows the minor categories under a parent category passed in the launching intent as a
 * multi-choice list, lets the user toggle entries, and hands the chosen category ids back to the
 * caller. Colours come from the "colours" object of app_settings.json and labels come from the
 * Translator. Tapping a row flips the item's isSelected flag and redraws that row. Submit gathers
 * every flagged item into an int array under "OTHERS" with RESULT_OK, while Cancel, the back arrow
 * and the back key only finish with the slide transition and set no result data.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.adapter.AdapterCategories;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPOIMoreInfoAnythingElseActivity extends Activity {

	int textColor;
	int buttonColor;
	AdapterCategories adapter;
	
	private String text;

	private String button;

	private JSONObject colors;
	
	Bundle extras;
	
	Translator translator = Translator.GetInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_information_new);
		
		// getting parent category id
		int mainCat = (int) getIntent().getExtras().getLong("mainCat");
		Log.i("", " MAINCAT " + mainCat);

		// BODYTEXT colours the title text, and BUTTONBG tints the gradient of both the Cancel and
		// Submit buttons.
		JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
		try {
			colors = settings.getJSONObject("colours");
			text = colors.getString("BODYTEXT");
			button = colors.getString("BUTTONBG");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		textColor = Color.parseColor(text);
		buttonColor = Color.parseColor(button);
		
		final Button done = (Button) findViewById(R.id.buttonSubmit);
		done.setText(translator.getResource("Submit"));
		
		// initializing the header text and text colour
		TextView title = (TextView) findViewById(R.id.textViewTitle);
		title.setText(translator.getResource("Is it anything else ?"));
		title.setTextColor(textColor);
		
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});

		final AdapterCategories adapter = new AdapterCategories(this, AdapterCategories.TYPE_SEARCH_USER_EDITABLE_MINOR, mainCat);
		ListView listView = (ListView) findViewById(R.id.listViewCategoriesMinor);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		// Selection state lives on the adapter's items rather than in the ListView's checked
		// state, and fillContent(view) re-renders the tapped row so it shows the new flag. Any tap
		// also relabels the submit button "Next".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				done.setText(translator.getResource("Next"));
				if(!adapter.getItem(position).isSelected){
					adapter.getItem(position).isSelected=true;
					adapter.getItem(position).fillContent(view);
				}else{
					adapter.getItem(position).isSelected=false;
					adapter.getItem(position).fillContent(view);
				}
			}
		});

		Button cancel = (Button) findViewById(R.id.buttonCancel);
		cancel.setText(translator.getResource("Cancel"));
		Decorator.GetInstance(this).applyButtonGradient(cancel, buttonColor);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
			}
		});

		Decorator.GetInstance(this).applyButtonGradient(done, buttonColor);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] others_int;
				List<Integer> others = new ArrayList<Integer>();
				int i;
				// Walks all adapter items in order, so the returned ids keep list order; for
				// example, items 0 and 2 selected with ids 14 and 31 give OTHERS = {14, 31}. If
				// nothing is selected, an empty array is still returned with RESULT_OK.
				for (i = 0; i < adapter.getCount(); i++) {
					if(adapter.getItem(i).isSelected){
						others.add((int)adapter.getItem(i).categoryID);
						//make selected items false for the next time
						adapter.getItem(i).isSelected=false;
					}
				}
				// Copies the boxed list into a primitive array because the extra is stored as an
				// int[].
				others_int= new int[others.size()];
				for(i=0;i<others.size();i++)
					others_int[i]=others.get(i);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("OTHERS", others_int);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}
}
