/*
 * Builds and shows the app's dialogs: exit confirmation, voucher claims for one or several
 * vouchers, photo source choice, plain notices, a GPS prompt and a disclaimer with sections that
 * open and close. It works from a Context and one text colour read from settings when the object
 * is built. Most methods inflate a layout, colour its views, create the AlertDialog, and give the
 * buttons listeners that hold the final dialog. They then attach the view with no padding and show
 * it. The claim buttons close the dialog and pass the deal id and count to DealManager.claimDeals.
 * showDisclaimer only builds and returns its dialog, storing it so that disclaimerIsShowing and
 * getAgreeButton can use it later; those two need showDisclaimer to run first.
 */
package nz.co.selvifen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.preference.DealPreferences;
import nz.co.selvifen.view.ProfilePhotos;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialogFactory {

	Context mContext;
	private JSONObject colors;
	/**
	 * Set only by the constructor that takes a Context. The no-argument constructor leaves it at 0
	 * and leaves mContext null, so every dialog method needs the other constructor.
	 */
	int textColor;
	/**
	 * The dialog last built by showDisclaimer; it stays null until showDisclaimer is called.
	 */
	Dialog dialogDisclaimer;
	/**
	 * The disclaimer's agree button, returned by getAgreeButton. No click listener is set on it in
	 * this class, so the caller attaches its own.
	 */
	private Button disclaimerAgree;

	/**
	 * Open state of the three disclaimer sections. These flags are not reset when showDisclaimer
	 * builds a new dialog, so the first tap on a new dialog follows the state the previous one
	 * left.
	 */
	private boolean disclaimerIsOpen = false;
	private boolean copyrightIsOpen = false;
	private boolean privacyIsOpen = false;
	private String text;
	private String link;
	public AlertDialogFactory() {

	}

	public AlertDialogFactory(Context context) {
		String text = "";
		mContext = context;

		// Reads the BODYTEXT string from the colours object once, so every dialog from this
		// instance uses the same colour. For example, "#FF0000" parses to 0xFFFF0000. If the
		// lookup fails, the exception is logged and parsing goes ahead with the initial value.
		JSONObject settings = SettingsManager.GetInstance(context).getSettings();
		try {
			text = settings.getJSONObject("colours").getString("BODYTEXT");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSONException DEAL JSON object failed");
			e.printStackTrace();
		}
		textColor = Color.parseColor(text);
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public void showExitConfirmation(final Activity activityToClose) {


		// This two-argument builder and the device-default light theme need newer API levels,
		// which is why NewApi and InlinedApi are suppressed above.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflated with no parent because the view is attached later through alert.setView.
		final View dialogView = layoutInflater.inflate(R.layout.exit, null);

		TextView content = (TextView) dialogView.findViewById(R.id.textView2);
		content.setTextColor(textColor);
		content.setText("Are you sure you wish to exit?");

		// In this layout button2 is the "no" choice; doPhotoDialogue reuses the same layout with
		// button2 as Gallery and button1 as Camera.
		Button no = (Button) dialogView.findViewById(R.id.button2);
		no.setTextColor(textColor);
		Decorator.GetInstance(mContext).applyButtonGradient(no, 0);


		Button yes = (Button) dialogView.findViewById(R.id.button1);
		yes.setTextColor(textColor);
	Decorator.GetInstance(mContext).applyButtonGradient(yes, 0);

		// The dialog is created before the listeners so they can capture it as a final local and
		// dismiss it.
		final AlertDialog alert = builder.create();


		no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				alert.dismiss();

			}               	   
		});	


		yes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 

				// The only effect of "yes" is to finish the activity that was passed in.
				activityToClose.finish();


			}               	   
		});	

		// Zero spacing lets the inflated layout fill the dialog without the default padding; the
		// view is attached after the listeners are wired and before show.
		alert.setView(dialogView, 0, 0, 0, 0);
		alert.show();


	}

	/***
	 * Shows claim one voucher box
	 * 
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void showClaimLAstVoucher(final LinearLayout dealView,final long dealId, final LinearLayout parent){


		// Always claims a count of "1". Unlike the exit dialog, this one leaves the layout's own
		// colours on its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		final View dialogView = layoutInflater.inflate(R.layout.claim_one_voucher, null);

		Button claim = (Button) dialogView.findViewById(R.id.button2);
		Button decline = (Button) dialogView.findViewById(R.id.button1);

		final AlertDialog alert = builder.create();

		decline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 

				// Decline clears the stored deal under the POI id read from SelviFenPreferences,
				// not under dealId, and then closes the dialog.
				DealPreferences.getInstance().clearDeal(SelviFenPreferences.getDealPoiID());


				alert.dismiss();
			}               	   
		});	




		claim.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				// Dismissed before the claim starts, so the dialog is gone even if claimDeals
				// throws; protocol and IO failures are only printed.
				alert.dismiss();
				try {
					for (Deal deal : DealManager.GetInstance().getDeals()) {
						if (deal.getId() == dealId) {
							deal.getPoi_id();
						}
					}



					// dealView and parent are passed through unchanged, along with this factory's
					// Context.
					DealManager.GetInstance().claimDeals(dealView, dealId, "1",parent,mContext);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}               	   
		});	







		alert.setView(dialogView, 0, 0, 0, 0);
		alert.show();






	}


	/**
	 * The count chosen in showClaimManyVouchers. It is a field so the spinner listener can write
	 * it and the claim listener can read it later, and it is reset each time that dialog is built.
	 */
	String voucherNum;

	/***
	 * Shows claim box with a spinner to pick how many vouchers to claim
	 * 
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void showClaimManyVouchers(final int several,final LinearLayout dealView,final long dealId, final LinearLayout parent){


		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		final View dialogView = layoutInflater.inflate(R.layout.claim_many_vouchers, null);

		ArrayAdapter<CharSequence> voucherCountAdapter = new ArrayAdapter<CharSequence>(
				mContext, android.R.layout.simple_spinner_item);

		voucherCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fills the spinner with "1" up to several. For example, several = 3 gives "1","2","3"; if
		// several is 0 or less the list is empty and voucherNum stays "1".
		for(int x =1 ; x <=several;x++){
			voucherCountAdapter.add(x+"");

		}
		// Matches the first spinner entry, so a claim made without changing the selection sends
		// "1".
		voucherNum = "1";



		Spinner voucherCountSpinner = (Spinner) dialogView.findViewById(R.id.spinner1);
		voucherCountSpinner.setAdapter(voucherCountAdapter);
		voucherCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The items are the Strings added above, so this cast holds.
				voucherNum =(String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});



		Button claim = (Button) dialogView.findViewById(R.id.button2);
		Button decline = (Button) dialogView.findViewById(R.id.button1);

		final AlertDialog alert = builder.create();

		decline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 

				DealPreferences.getInstance().clearDeal(SelviFenPreferences.getDealPoiID());


				alert.dismiss();
			}               	   
		});	




		claim.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				alert.dismiss();
				try {
					for (Deal deal : DealManager.GetInstance().getDeals()) {
						if (deal.getId() == dealId) {
							deal.getPoi_id();
						}
					}



					// Sends the last value chosen on the spinner. For example, picking position 1
					// sends "2".
					DealManager.GetInstance().claimDeals(dealView, dealId, voucherNum,parent,mContext);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}               	   
		});	




		alert.setView(dialogView, 0, 0, 0, 0);
		alert.show();






	}
	/**
	 * Shows dialog box to add image, choice from gallery or camera
	 *  
	 */

	@SuppressLint("NewApi")
	public void doPhotoDialogue(final Activity activity) {

		AlertDialog.Builder builder;
		// The themed builder is tried first. Where that constructor does not exist,
		// NoSuchMethodError is caught and the plain builder is used instead.
		try {
			builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		} 

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Reuses the exit layout and replaces its prompt and button labels.
		final View dialogView = layoutInflater.inflate(R.layout.exit, null);

		TextView content = (TextView) dialogView.findViewById(R.id.textView2);
		content.setTextColor(textColor);
		content.setText("Add image from?");

		Button fromGallery = (Button) dialogView.findViewById(R.id.button2);
		fromGallery.setTextColor(textColor);
		fromGallery.setText("Gallery");
		Decorator.GetInstance(mContext).applyButtonGradient(fromGallery, 0);

		Button fromCamera = (Button) dialogView.findViewById(R.id.button1);
		fromCamera.setTextColor(textColor);
		fromCamera.setText("Camera");
		Decorator.GetInstance(mContext).applyButtonGradient(fromCamera, 0);

		final AlertDialog alert = builder.create();

		// From gallery
		View.OnClickListener galleryClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for an image from external media. The result returns to the activity's
				// onActivityResult with ProfilePhotos.RESULT_LOAD_IMAGE as the request code.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				alert.dismiss();
				activity.startActivityForResult(photoPickerIntent, ProfilePhotos.RESULT_LOAD_IMAGE);	
			}               	   
		};
		// From camera
		View.OnClickListener photoClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// The camera launch is handed to CameraManager, bound to the same activity.
				CameraManager.GetInstance(activity).launchCamera(activity);
			}               	   
		};	
		fromGallery.setOnClickListener(galleryClickListener);
		fromCamera.setOnClickListener(photoClickListener);	

		alert.setView(dialogView, 0, 0, 0, 0);
		alert.show();

	}

	public void showCommentConfirmation(){
		// From API 11 up the custom layout is used, otherwise the platform dialog; showCustomAlert
		// also makes this choice itself.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			showCustomAlert("Thank you", "Your comment will show up as soon as it is approved");
		else 
			showNativeDialogue("Thank you","Your comment will show up as soon as it is approved");
	}


	public void showWifiConnectAlert(){
		showCustomAlert("Wifi Error","Wireles connectivity not found. Please ensure that you have an active connection");
	}


	/**
	 * Shows thank you for contributing dialog box
	 * 
	 */
	public void showThankYou(){
		showCustomAlert("Thank you for contributing !", "Your item will show up as soon as it is approved");
	}

	public void showNotification(String message){
		// An empty title leaves the title view in the layout with no text.
		showCustomAlert("", message);
	}

	public Dialog showDisclaimer(){
		// Builds the dialog but does not show it: the caller shows it, can check it with
		// disclaimerIsShowing, and wires the agree button from getAgreeButton.
		String appName = mContext.getResources().getString(R.string.app_name);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// This local view has the same name as the dialogDisclaimer field; the field gets the
		// AlertDialog later, not this view.
		final View dialogDisclaimer = layoutInflater.inflate(R.layout.disclaimer, null);

		// Kept in the field for getAgreeButton; the same view is looked up again below as agree
		// for styling.
		disclaimerAgree = (Button)dialogDisclaimer.findViewById(R.id.buttonDisclaimerAgree);

		TextView addpoi = (TextView)dialogDisclaimer.findViewById(R.id.textViewAddPoi);
		addpoi.setTextColor(textColor);
		addpoi.setTypeface(FontFactory.GetInstance().mediumItalic());

		Button appNameButton = (Button)dialogDisclaimer.findViewById(R.id.button1);
		appNameButton.setTypeface(FontFactory.GetInstance().bold());		


		TextView disclaimerTitleHeader = (TextView)dialogDisclaimer.findViewById(R.id.disclaimer_header);
		disclaimerTitleHeader.setTextColor(textColor);
		TextView disclaimerTextTitle = (TextView)dialogDisclaimer.findViewById(R.id.textViewDisclaimerParagraph1);
		String paragraph1Text = mContext.getResources().getString(R.string.disclaimer_paragraph_1);

		try
		{
			// String.replace changes every APPNAME in the text to the app name. For example, "Use
			// APPNAME; APPNAME is free" with app name "Foo" becomes "Use Foo; Foo is free".
			paragraph1Text = paragraph1Text.replace("APPNAME", appName);

			// Only paragraph one gets its text now. The other three texts are held in finals and
			// shown when their titles are tapped.
			disclaimerTextTitle.setText(paragraph1Text);

		}
		catch(Exception e)
		{
			Log.e("", " APP NAME NOT FOUND paragraph1Text");
			e.printStackTrace();
		}


		disclaimerTextTitle.setTextColor(textColor);

		final TextView disclaimerText = (TextView)dialogDisclaimer.findViewById(R.id.textViewDisclaimerParagraph2);
		disclaimerText.setTextColor(textColor);

		String disclaimer = mContext.getResources().getString(R.string.disclaimer_body);

		try
		{
			disclaimer = disclaimer.replace("APPNAME", appName);
		}
		catch(Exception e)
		{
			Log.e("", " APP NAME NOT FOUND disclaimer");
			e.printStackTrace();
		}
		final String disclaimerToDisplay = disclaimer;


		disclaimerTextTitle.setTextColor(textColor);

		final TextView copyrightText = (TextView)dialogDisclaimer.findViewById(R.id.textViewDisclaimerParagraph3);

		String copyright = mContext.getResources().getString(R.string.disclaimer_paragraph_3);

		try
		{
			copyright = copyright.replace("APPNAME", appName);
		}
		catch(Exception e)
		{
			Log.e("", " APP NAME NOT FOUND copyright");
			e.printStackTrace();
		}
		final String copyrightToDisplay = copyright;


		copyrightText.setTextColor(textColor);


		final TextView privacyText = (TextView)dialogDisclaimer.findViewById(R.id.textViewDisclaimerParagraph4);

		String privacy = mContext.getResources().getString(R.string.privacy_body);

		try
		{
			privacy = privacy.replace("APPNAME", appName);
		}
		catch(Exception e)
		{
			Log.e("", " APP NAME NOT FOUND privacy");
			e.printStackTrace();
		}
		final String privacyToDisplay = privacy;

		privacyText.setTextColor(textColor);



		TextView disclaimerTitle = (TextView)dialogDisclaimer.findViewById(R.id.disclaimer_title);
		disclaimerTitle.setTextColor(textColor);
		disclaimerTitle.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Each tap flips the flag. Open sets size 16 and the full text; closed
						// sets size 0 and an empty string, which collapses the section.
						disclaimerIsOpen = !disclaimerIsOpen;
						if(disclaimerIsOpen){
							disclaimerText.setTextSize(16);
							disclaimerText.setText(disclaimerToDisplay);
						}
						else{
							disclaimerText.setTextSize(0);
							disclaimerText.setText("");
						}
					}

				}
				);
		TextView copyrightTitle = (TextView)dialogDisclaimer.findViewById(R.id.copyright_title);
		copyrightTitle.setTextColor(textColor);
		copyrightTitle.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Same toggle as the disclaimer section, using its own flag and text.
						copyrightIsOpen = !copyrightIsOpen;
						if(copyrightIsOpen){
							copyrightText.setTextSize(16);
							copyrightText.setText(copyrightToDisplay);
						}
						else{
							copyrightText.setTextSize(0);
							copyrightText.setText("");
						}
					}

				}
				);

		TextView privacyTitle = (TextView)dialogDisclaimer.findViewById(R.id.privacy_title);
		privacyTitle.setTextColor(textColor);
		privacyTitle.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Same toggle again, for the privacy text.
						privacyIsOpen = !privacyIsOpen;
						if(privacyIsOpen){
							privacyText.setTextSize(16);
							privacyText.setText(privacyToDisplay);
						}
						else{
							privacyText.setTextSize(0);
							privacyText.setText("");
						}
					}

				}
				);


		TextView disclaimerTitleFooter = (TextView)dialogDisclaimer.findViewById(R.id.textViewDisclaimerFooter);
		disclaimerTitleFooter.setTextColor(textColor);


		final Button agree = (Button)dialogDisclaimer.findViewById(R.id.buttonDisclaimerAgree);
		Decorator.GetInstance(mContext).applyButtonGradient(agree, -1);
		disclaimerTitleFooter.setTextColor(textColor);

		final AlertDialog alert = builder.create();
		// Kept so disclaimerIsShowing can query it; each call replaces the previous dialog.
		this.dialogDisclaimer = alert;
		alert.setInverseBackgroundForced(true);

		alert.setView(dialogDisclaimer, 0, 0, 0, 0);
		// Not cancelable, so back or an outside tap does not close it; closing is left to the
		// caller's handling of the agree button.
		alert.setCancelable(false);

		return alert;



	}


	public boolean disclaimerIsShowing(){

		// Throws NullPointerException if showDisclaimer has not yet been called on this instance,
		// because the field is still null.
		return dialogDisclaimer.isShowing();
	}


	public Button getAgreeButton(){
		// Null until showDisclaimer has run.
		return disclaimerAgree;
	}

	/**
	 * Shows a custom alert box
	 * 
	 */
	@SuppressLint("NewApi")
	public void showCustomAlert(String mTitle, String mContent){
		// Below API 11 the themed builder cannot be used, so the platform dialog shows the same
		// title and message.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			// The thank layout has a title, a content view and a single OK button, which only
			// dismisses.
			final View dialogView = layoutInflater.inflate(R.layout.thank, null);

			TextView title = (TextView) dialogView.findViewById(R.id.textView1);
			title.setTextColor(textColor);
			title.setText(mTitle);
			TextView content = (TextView) dialogView.findViewById(R.id.textView2);						
			content.setTextColor(textColor);
			content.setText(mContent);

			Button ok = (Button) dialogView.findViewById(R.id.button1);
			ok.setTextColor(textColor);
			Decorator.GetInstance(mContext).applyButtonGradient(ok, 0);

			final AlertDialog alert = builder.create();
			ok.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}

			});

			alert.setView(dialogView, 0, 0, 0, 0);
			alert.show();
		}
		else {
			showNativeDialogue(mTitle,mContent);}
	}


	public void showNativeDialogue(String title,String message){
		// Uses the default theme with one neutral OK that cancels; the dialog can also be closed
		// with back.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	public void showGpsDialog(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

						LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				final View dialogView = layoutInflater.inflate(R.layout.gps_dialog_view, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				// Not cancelable, so the user must press OK or No.
				builder.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						Intent callGPSSettingIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// NEW_TASK lets startActivity work even when mContext is not an Activity.
						callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(callGPSSettingIntent);
					}
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				
				
				alert.show();
		}
		else 
			showNativeDialogue("GPS disabled","For best results please enable your GPS");

	}


	public void checkForUserMessage(){

		// Sends one system notification per stored message, then deletes all stored messages so
		// the next call does not send them again.
		for (String message : VoucherDataBase.GetInstance(mContext).getMessages()) {
			SelviFenNotification.sendNotification(mContext, message);
		}
		VoucherDataBase.GetInstance(mContext).deleteAllMessages();
	}
}
