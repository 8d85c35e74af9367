/*
 * Shows a form for a new place's name and optional details (address, contact, website, details,
 * hours, fees, directions and comment). Colours come from app_settings.json, and the instruction
 * text is passed through Translator. The done button returns every field as a string extra with
 * RESULT_OK, using the keys that AddPOIActivity reads back. The back arrow and back key close the
 * screen without a result, so the caller keeps its previous values.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPOIMoreInfoActivity extends Activity{
	private JSONObject colors;
	private String text;
	private String button;
	int textColor, buttonColor;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_location_more_info);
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

        //Text colour

        final TextView text1 = (TextView) findViewById(R.id.textView2);
        // The name is the only field the caller requires, and it must be more than two characters
        // long.
        text1.setText(Translator.GetInstance(this).getResource("Add a name. everything else is optional."));
        

        final Button doneButton = (Button) findViewById(R.id.button_submit);
		
        text1.setTextColor(textColor);
        // The done button's text is always white, while its background gradient uses the BUTTONBG
        // colour.
        doneButton.setTextColor(Color.WHITE);
        

		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			quit();
			
		}
		
			
		});
		

		final EditText name = (EditText) findViewById(R.id.editText_name);
		final EditText address = (EditText) findViewById(R.id.editText_address);
		final EditText contact = (EditText) findViewById(R.id.editText_contact);
		final EditText website = (EditText) findViewById(R.id.editText_website);
		final EditText details = (EditText) findViewById(R.id.editText_details);
		final EditText hours = (EditText) findViewById(R.id.editText_hours);
		final EditText fees = (EditText) findViewById(R.id.editText_fees);
		final EditText directions = (EditText) findViewById(R.id.editText_directions);
		final EditText comment = (EditText) findViewById(R.id.editText_comments);
		
		Decorator.GetInstance(this).applyButtonGradient(doneButton, buttonColor);
		
		
		// All nine fields are returned even when empty, and the caller assigns each one, so an
		// empty field replaces any earlier value.
		doneButton.setOnClickListener(new View.OnClickListener() {

			
			
			@Override
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				
				// The caller stores this value as the point's name and checks its length before
				// enabling Submit.
				returnIntent.putExtra("name", name.getText().toString());
				returnIntent.putExtra("address", address.getText().toString());
				returnIntent.putExtra("contact", contact.getText().toString());
				returnIntent.putExtra("website", website.getText().toString());
				returnIntent.putExtra("details", details.getText().toString());
				returnIntent.putExtra("hours", hours.getText().toString());
				returnIntent.putExtra("fees", fees.getText().toString());
				returnIntent.putExtra("directions", directions.getText().toString());
				returnIntent.putExtra("comment", comment.getText().toString());

				
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
			}
			
		});
		
		
	}

	/**
	 * Finishing without setResult yields RESULT_CANCELED, which AddPOIActivity ignores.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}
	
	private void quit(){
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);

	}

}
