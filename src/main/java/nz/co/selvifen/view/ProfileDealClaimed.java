/*
 * Shows the claimed-deal layout, whose only behaviour is a back button that closes the screen. The
 * colours are read from the settings in the same way as on the other profile screens, but no view
 * on this screen is set to them.
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDealClaimed extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_claim_deal);
	
		String textColour = "";
		String highlight = "";
		FontFactory.GetInstance().boldItalic();
		JSONObject settings = SettingsManager.GetInstance(this).getSettings();		
		// A settings object without "colours", "BODYTEXT" or "HIGHLIGHT" is logged, and both
		// strings stay empty.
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

		Color.parseColor(textColour);
		Color.parseColor(highlight);
		
        /* find views */
		ImageView backButton = (ImageView)findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// overridePendingTransition is called right after finish so that the slide
				// animation applies to closing this screen.
				finish();
				
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
				
			}
		});
		
	}
	
	

}
