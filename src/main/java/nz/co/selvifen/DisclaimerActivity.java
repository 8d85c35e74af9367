package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerActivity extends Activity {

	/**
	 * One flag per collapsible section; each starts closed and is flipped by that section's title
	 * click listener, so an odd number of clicks leaves the section open.
	 */
	boolean disclaimerIsOpen = false, copyrightIsOpen = false, privacyIsOpen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_activity);
		
		initDisclaimer();
	}
	
	
	  private void initDisclaimer()
	    {
		  String appName = getResources().getString(R.string.app_name);
		  // The body color is read as the BODYTEXT string under colours, parsed by
		  // Color.parseColor, and then applied to every heading, paragraph and title below.
		  JSONObject settings = SettingsManager.GetInstance(this).getSettings();
			String text = "";
			try 
			{	   
				JSONObject colors = settings.getJSONObject("colours");
				text = colors.getString("BODYTEXT");
			} 
			catch (JSONException e) 
			{
				Log.e(getClass().getSimpleName(), "MENU JSONException DEAL JSON object failed");
				e.printStackTrace();
			}
		  		  		  			         int textColor = Color.parseColor(text);
	          
             TextView addpoi = (TextView) findViewById(R.id.textViewAddPoi);
             addpoi.setTextColor(textColor);
		     addpoi.setTypeface(FontFactory.GetInstance().mediumItalic());

	    	((Button) findViewById(R.id.button1)).setTypeface(
	    			FontFactory.GetInstance().bold()
	    	);
		    	
			((Button) findViewById(R.id.button1)).setTextColor(
					Color.BLACK
			);
	    	
	    	TextView disclaimerTitleHeader = (TextView) findViewById(R.id.disclaimer_header);
	    	disclaimerTitleHeader.setTextColor(textColor);
	    	
	    	TextView disclaimerTextTitle = (TextView) findViewById(R.id.textViewDisclaimerParagraph1);
	    	// Each text resource may contain the literal token APPNAME, and String.replace swaps
	    	// every occurrence for the app_name string. If the replace throws, the error is logged
	    	// and setText is skipped for this paragraph, so the view keeps its layout text.
	    	String paragraph1Text = getResources().getString(R.string.disclaimer_paragraph_1);
	    	try{ 
	    		paragraph1Text =   paragraph1Text.replace("APPNAME", appName);
	    	 disclaimerTextTitle.setText(paragraph1Text);
		     }catch(Exception e) {
		    	Log.e("", " APP NAME NOT FOUND paragraph1Text");
		    	e.printStackTrace(); 
		     }
	    	disclaimerTextTitle.setTextColor(textColor);
	    	
	    	final TextView disclaimerText = (TextView) findViewById(R.id.textViewDisclaimerParagraph2);
	    	disclaimerText.setTextColor(textColor);
	    	String disclaimer = getResources().getString(R.string.disclaimer_body);
	    	try{ 
	    		disclaimer =  disclaimer.replace("APPNAME", appName);
		     }catch(Exception e) {
		    	Log.e("", " APP NAME NOT FOUND disclaimer");
		    	e.printStackTrace(); 
		     }
	    	// Final copies are needed because the anonymous click listeners below capture these
	    	// strings; the bodies are not shown now, only when a section is opened.
	    	final String disclaimerToDisplay = disclaimer;
	    	disclaimerTextTitle.setTextColor(textColor);
		    
	    	final TextView copyrightText = (TextView) findViewById(R.id.textViewDisclaimerParagraph3);
	    	String copyright = getResources().getString(R.string.disclaimer_paragraph_3);
	    	try{ 
	    		copyright = 	copyright.replace("APPNAME", appName);
		     }catch(Exception e) {
		    	Log.e("", " APP NAME NOT FOUND copyright");
		    	e.printStackTrace(); 
		     }
	    	final String copyrightToDisplay = copyright;
	    	copyrightText.setTextColor(textColor);
	    
	    	final TextView privacyText = (TextView) findViewById(R.id.textViewDisclaimerParagraph4);
	    	String privacy = getResources().getString(R.string.privacy_body);
	    	try{ 
	    		privacy =privacy.replace("APPNAME", appName);
		     }catch(Exception e) {
		    	Log.e("", " APP NAME NOT FOUND privacy");
		    	e.printStackTrace(); 
		     }
	    	final String privacyToDisplay = privacy;
	    	privacyText.setTextColor(textColor);

	    	TextView disclaimerTitle = (TextView)findViewById(R.id.disclaimer_title);
	    	disclaimerTitle.setTextColor(textColor);
	    	// A section is shown by setting size 16 and its text, and hidden by setting size 0 and
	    	// empty text, so a closed section takes no visible space. Example: the first click
	    	// flips disclaimerIsOpen from false to true and shows the body; the second click hides
	    	// it again.
	    	disclaimerTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disclaimerIsOpen = !disclaimerIsOpen;
					if(disclaimerIsOpen){
						disclaimerText.setTextSize(16);
						disclaimerText.setText(disclaimerToDisplay);
					}else {
						disclaimerText.setTextSize(0);
						disclaimerText.setText("");
					}
				}});
	    	
	    	TextView copyrightTitle = (TextView)findViewById(R.id.copyright_title);
	    	copyrightTitle.setTextColor(textColor);
	    	copyrightTitle.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			copyrightIsOpen = !copyrightIsOpen;
	    			if(copyrightIsOpen){
	    				copyrightText.setTextSize(16);
	    				copyrightText.setText(copyrightToDisplay);
	    			}else {
	    				copyrightText.setTextSize(0);
	    				copyrightText.setText("");
	    			}
	    		}});

	    	TextView privacyTitle = (TextView)findViewById(R.id.privacy_title);
	    	privacyTitle.setTextColor(textColor);
	    	// Same toggle, driven by privacyIsOpen.
	    	privacyTitle.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			privacyIsOpen = !privacyIsOpen;
	    			if(privacyIsOpen){
	    				privacyText.setTextSize(16);
	    				privacyText.setText(privacyToDisplay);
	    			}else {
	    				privacyText.setTextSize(0);
	    				privacyText.setText("");
	    			}
	    		}});
	    	
	    	TextView disclaimerTitleFooter = (TextView) findViewById(R.id.textViewDisclaimerFooter);
	    	disclaimerTitleFooter.setTextColor(textColor);
	    	
	    	Button agree = (Button) findViewById(R.id.buttonDisclaimerAgree);
			// The agree button gets the shared gradient styling, with white as its color argument.
			Decorator.GetInstance(this).applyButtonGradient(agree, Color.WHITE);
	    	agree.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v) 
				{
					// version number of the terms the user has agreed to
					SelviFenPreferences.setTermsVersionNoAgreed(3);
					
					// The empty intent carries no data; the caller learns of agreement only from
					// RESULT_OK, which is set after the terms version has been stored.
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);     
					finish();
				}
			});
	    	
	    	disclaimerTitleFooter.setTextColor(textColor);
			}
	    
	    

	/**
	 * Because super is not called, the default finish on back never runs, and the caller gets no
	 * result unless agree is tapped.
	 */
	@Override
	public void onBackPressed() 
	{
		//THEY CANT GO BACK
	}
}
