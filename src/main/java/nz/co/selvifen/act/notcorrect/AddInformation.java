/*
 * Lets the user mark facility categories for a place given by the POI_ID extra, then hands the
 * chosen category IDs back to the caller. onCreate reads colours and the analytics key from
 * SettingsManager and lists the categories from DataManager through AdapterCategoriesFacilities.
 * Submit returns RESULT_OK with adapter.getListSelected() as a long array, and Cancel returns
 * RESULT_CANCELED. The back arrow, the back key and onBackPressed all finish with the same
 * slide-out animation and set no result. If DataManager gives no category list, the screen
 * finishes at once.
 */
package nz.co.selvifen.act.notcorrect;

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

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import nz.co.selvifen.Category;
import nz.co.selvifen.adapter.AdapterCategoriesFacilities;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.menu.ColumnEntry;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInformation extends Activity {

static final String TAG = AddInformation.class.getName();
public static final String TYPE_REQUEST = "type_request";
public static final int TYPE_REQUEST_SELECT_MULTI_FACILITIES = 11;
public static final String INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED = "INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED";
public static final String POI_ID = "poi_id";
int buttonColor;
AdapterCategoriesFacilities adapter;
private String flurrykey;
private String text, button;
private JSONObject colors;
/**
 * Supplies the Submit and Cancel labels; the title uses a second Translator fetched inside
 * onCreate.
 */
Translator translator = Translator.GetInstance(this);
int textColor;
int typeRequest;
long id;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.add_information);
	JSONObject settings = SettingsManager.GetInstance(this)
			.getSettings();
	Translator trans = Translator.GetInstance(this);
	try {
		colors = settings.getJSONObject("colours");
		text = colors.getString("BODYTEXT");
		button = colors.getString("BUTTONBG");
		flurrykey = settings.getString("flurry_key_android");

	} catch (JSONException e) {
		Log.e(getClass().getSimpleName(), "MENU JSON object failed");
		e.printStackTrace();
	}
	// Both colour settings must be present and parseable for the screen to open. text and button
	// stay null if the lookup above threw, and Color.parseColor fails on a null or malformed
	// string.
	textColor = Color.parseColor(text);
	buttonColor = Color.parseColor(button);

	final TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
	textViewTitle.setText(trans.getResource("Select the categories missing then submit it!"));
	textViewTitle.setTextColor(textColor);

	final ListView categoryList = (ListView) findViewById(R.id.listViewCategories);

	final View imageViewBack = findViewById(R.id.imageViewBack);
	imageViewBack.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			quit();

		}

	});

	final Bundle extras = getIntent().getExtras();
	// getExtras() is read without a null check, so the launching intent must carry extras; POI_ID
	// reads as 0 when absent.
	id = extras.getLong(POI_ID);
	typeRequest = extras.getInt(TYPE_REQUEST);

	// get all the facility categories:
	DataManager.GetInstance().getPOIInformation(this, id);
	ArrayList<Category> catFacillities = DataManager.GetInstance()
			.getCategories(this);
	// A null list finishes through quit() with no result set, so the caller receives the default
	// RESULT_CANCELED.
	if (catFacillities != null) {
		adapter = new AdapterCategoriesFacilities(this, catFacillities, ColumnEntry.TYPE_ICON_POINTER);
		final ListView listView = (ListView) findViewById(R.id.listViewCategories);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// The adapter records the tapped position itself; Submit later reads that
				// selection back through getListSelected.
				adapter.hasClickedOn(position);
			}
		});
		Button submit = (Button) findViewById(R.id.buttonSubmit);
		submit.setText(translator.getResource("SUBMIT"));
		Decorator.GetInstance(this).applyButtonGradient(submit, buttonColor);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent returnIntent = new Intent();
				// Read at click time, so it reflects every tap made before Submit was pressed.
				final long[] itemSelected = adapter.getListSelected();
				returnIntent.putExtra(INTENT_RETURN_PARAM_CATEGORY_IDS_SELECTED,
						itemSelected);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.player_push_left_in,
						R.anim.player_push_right_out);

			}
		});

		Button cancel = (Button) findViewById(R.id.buttonCancel);
		cancel.setText(translator.getResource("CANCEL"));
		Decorator.GetInstance(this).applyButtonGradient(cancel, buttonColor);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				overridePendingTransition(R.anim.player_push_left_in,
						R.anim.player_push_right_out);
			}
		});

	} else {
		quit();
	}
	// Runs after the layout is set up, even on the path where quit() has already been called
	// because the category list was null.
	Decorator.decorateMenu = true;

}

@Override
protected void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, flurrykey);
	FlurryAgent.setCaptureUncaughtExceptions(true);
}

@Override
protected void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		quit();
		// The back key is handled by quit() and super.onKeyDown is skipped for it; every other key
		// falls through to the default handling.
		return false;
	}
	return super.onKeyDown(keyCode, event);
}

private void quit() {
	finish();
	overridePendingTransition(R.anim.player_push_left_in,
			R.anim.player_push_right_out);
}
@Override
public void onBackPressed() {
	finish();
	overridePendingTransition(R.anim.player_push_left_in,
			R.anim.player_push_right_out);
}
}
