/*
 * Shows the deal screen for a point of interest whose id arrives as the POI_ID intent extra. If
 * the voucher database reports a claim for that POI, each claimed deal is inflated with its
 * voucher codes. Otherwise the POI's open deal fills the layout, a countdown runs to its end time
 * and the claim button is wired. On Honeycomb and later, claiming goes through a dialog; earlier
 * versions start ClaimDealActivity for a result, passing the deal and POI ids through preferences
 * to onActivityResult. The countdown timer is shared with onDestroy, which cancels it, and both
 * back paths reopen the map screen.
 */
package nz.co.selvifen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.SelviFenMapActivity;
import nz.co.selvifen.ClaimDealActivity;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.SettingsParser;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDeals extends Activity {

	/**
	 * Assigned only in showClaimDealView, just before the timer starts, because the timer
	 * callbacks write into it.
	 */
	TextView expiryText;
	CountDownTimer countDownTimer;

	Typeface boldItalic;

	LinearLayout dealHolderRoot;
	List<Deal> deals;

	/**
	 * Tags the startActivityForResult calls to ClaimDealActivity so onActivityResult handles only
	 * those results.
	 */
	public static int REQUEST_CODE_CLAIM = 6722;

	LayoutInflater inflater;

	Decorator decorator;

	VoucherDataBase voucherDatabase;
	int textColor;
	int highlightColor;
	/**
	 * Set by showCongratulationsView and read by the Book Now listener; showClaimDealView declares
	 * a local of the same name, so its claim listeners capture that local, not this field.
	 */
	Deal currentDeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_deals);
		decorator = Decorator.GetInstance(this);
		voucherDatabase = VoucherDataBase.GetInstance(this);
		String textColour = "";
		// Stays at this default when reading the colors JSON throws before HIGHLIGHT is read, for
		// example when BODYTEXT is missing.
		String highlight = "#41B699";

		boldItalic = FontFactory.GetInstance().boldItalic();

		dealHolderRoot = (LinearLayout) findViewById(R.id.LinearLayoutDealRoot);

		deals = DealManager.GetInstance().getDeals();
		inflater = (LayoutInflater) SelviFenApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SettingsManager settingsManager = SettingsManager.GetInstance(this);
		try {
			JSONObject colors = settingsManager.getColors();
			textColour = colors.getString("BODYTEXT");
			highlight = colors.getString("HIGHLIGHT");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}

		textColor = Color.parseColor(textColour);
		highlightColor = Color.parseColor(highlight);
		
		ImageView backButton = (ImageView) findViewById(R.id.imageViewBack);
		// Does the same as onBackPressed: closes this screen and reopens the map with the same
		// slide animation.
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(ProfileDeals.this, SelviFenMapActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
			}});

		//Check to see if its been claimed previously
		long poiIdForDeal = getIntent().getLongExtra("POI_ID", 0);
		SelviFenPreferences.getDealID().longValue();
		
		long[] claimedIds;
		try {
			claimedIds = VoucherDataBase.GetInstance(getApplicationContext())
					.getAllClaimedDeals();

			for(int i = 0; i < claimedIds.length; i++){
				if(claimedIds[i] == poiIdForDeal)
					break;
			}

		} catch (Exception e1) {
			ErrorReporter.GetInstance().report(e1, getClass().getSimpleName());
			e1.printStackTrace();
		}

		// Whether the claimed or the open-deal layout is shown depends only on this database
		// check.
		boolean hasClaimed = false;
		if(voucherDatabase.checkIfClaimed(poiIdForDeal))
			hasClaimed = true;

		// The ids come back as strings and are parsed to longs in the loop below.
		String [] claimedDealIds = voucherDatabase.getClaimedDealsForPoi(poiIdForDeal);
		
		// The first claimed deal fills the congratulations view. Each later deal gets a divider
		// line and is then listed below it.
		if(hasClaimed){
			TextView noDeals = (TextView) findViewById(R.id.textViewNoDeals);
			noDeals.setVisibility(View.GONE);
			int currentdeal = 0;
			for(String s: claimedDealIds){

				// Every stored claimed-deal id must parse as a long, or parseLong throws.
				long d = Long.parseLong(s);
				if(currentdeal == 0)
					showCongratulationsView(d);
				else{
					addLine(dealHolderRoot);
					addClaimedDeal(d);
				}
				currentdeal++;
			}

		}
		else
			showClaimDealView(poiIdForDeal);
	}

	/**
	 * Takes a 1-based month, so 3 reads index 2, the third month name in the default locale; 0 or
	 * below throws.
	 */
	public String getMonth(int month) {
		return new DateFormatSymbols().getMonths()[month - 1];
	}
	
	/**
	 * Adds a full-width grey bar 4 pixels high, with 6-pixel side margins and a 5-pixel top
	 * margin, to separate stacked claimed deals.
	 */
	private void addLine(LinearLayout layout){
		LinearLayout layoutLine = new LinearLayout(SelviFenApplication.getAppContext());

		LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 4);
		viewLp.setMargins(6, 5, 6, 0);
		layoutLine.setLayoutParams(viewLp);
		layoutLine.setBackgroundColor(Color.parseColor("#ff666666"));
		layout.addView(layoutLine);
	}
	
	@Override
	public void onBackPressed(){
		// The super call already finishes this activity; the map is then started so back always
		// returns there.
		super.onBackPressed();
		finish();
		Intent i = new Intent(this, SelviFenMapActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}

	private void initiateDealCountdownTimer(long millisUntilFinished) {

		// Ticks once a second; CountDownTimer calls onFinish at once when the time given is zero
		// or negative, so an ended deal shows the expired text straight away.
		countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {

			long seconds;
			long minutes;
			long hours;

			public void onTick(long millisUntilFinished) {
				// For 3,725,000 ms left: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1,
				// shown as 01:02:05.
				seconds = (millisUntilFinished / 1000) % 60;
				minutes = (millisUntilFinished / (60 * 1000)) % 60;
				// Hours are total hours, not taken modulo 24, so at 24 or more nothing is written
				// and the formatted expiry date stays visible.
				hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);

				// Show the countdown only within the last day
				if (hours < 24)
					expiryText.setText((hours < 10 ? ("0" + hours) : hours)
							+ ":" + (minutes < 10 ? ("0" + minutes) : minutes)
							+ ":" + (seconds < 10 ? ("0" + seconds) : seconds));
			}

			public void onFinish() {
				expiryText.setText("Deal Expired");
			}
		}.start();
	}

	/**
	 * The countdown holds this screen, so it stops when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Claim the deals
		if (requestCode == REQUEST_CODE_CLAIM && resultCode == RESULT_OK
				&& data != null) {
			// The deal and POI ids are read from the preferences saved by the claim listener
			// before it launched ClaimDealActivity; only howMany comes from the result intent.
			long dealId = SelviFenPreferences.getInstance().getDealID();
			long poi_id = SelviFenPreferences.getInstance().getDealPoiID();
			String howMany = data.getStringExtra("howMany");

			try {
				Log.i("",
						"Claimed deals poi_id " + poi_id + " deal_id "
								+ dealId + " howmany " + howMany);
				// Network failures from the claim are only printed, and the layouts are then left
				// as they were.
				DealManager.GetInstance().claimDeals(
						(LinearLayout) findViewById(R.id.LinearLayoutDealHolder),
						dealId, howMany, (LinearLayout) findViewById(R.id.LinearLayoutDealRoot), this);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one earlier claimed deal from the database, lists each voucher code in large
	 * highlight-coloured text, and appends it to the root below the divider that onCreate added.
	 */
	private void addClaimedDeal(long dealId){
		LinearLayout claimView = (LinearLayout) findViewById(R.id.LinearLayoutDealRoot);
		RelativeLayout previousDeal = (RelativeLayout) inflater.inflate(
				R.layout.profile_claim_deal_previous_vouchers, null);

		Deal deal = voucherDatabase.getDeal(dealId);
		decorator.populateDealView(previousDeal, deal);

		LinearLayout voucherHolder = (LinearLayout) previousDeal.findViewById(R.id.LinearLayoutVoucherHolder);

		try {
			JSONArray vouchers = new JSONArray(voucherDatabase.getVouchers(dealId));

			for(int i = 0; i < vouchers.length(); i++){
				TextView id = new TextView(SelviFenApplication.getAppContext());
				id.setTextSize(50);
				id.setTextColor(highlightColor);
				try {
					id.setText(vouchers.getString(i));
				} catch (JSONException e) {
					// A failure on one entry puts error text in its place, and the loop carries on
					// with the other vouchers.
					id.setText("An Error occured");
					e.printStackTrace();
				}

				voucherHolder.addView(id);
			}

		} catch (JSONException e) {
			// A vouchers string that does not parse as a JSON array is reported, and the deal view
			// is still added, with no codes.
			ErrorReporter.GetInstance().report(e, getClass().getSimpleName());
			e.printStackTrace();
		}

		claimView.addView(previousDeal);
	}

	private void showCongratulationsView(long dealId) {

		// Stored in the field because the Book Now click listener reads it later.
		currentDeal = VoucherDataBase.GetInstance(this).getDeal(dealId);


		RelativeLayout claimView = (RelativeLayout) inflater.inflate(
				R.layout.profile_claim_deal, null);


		LinearLayout voucherHolder = (LinearLayout) claimView.findViewById(R.id.LinearLayoutVoucherHolder);

		try {
			JSONArray codes = new JSONArray(voucherDatabase.getVouchers(dealId));

			for(int i = 0; i < codes.length(); i++){
				TextView voucher = new TextView(SelviFenApplication.getAppContext());
				voucher.setTextSize(50);
				voucher.setTextColor(highlightColor);
				// Strips brackets and quotes, so an entry stored as ["AB12"] is shown as AB12.
				voucher.setText(codes.getString(i).replace("[", "").replace("]", "").replace("\"", ""));
				voucherHolder.addView(voucher);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Button bookNowButton = (Button) claimView.findViewById(R.id.buttonBookNow);
		bookNowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userAgent = SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getUserAgent();
				// The redirect URL joins the availability path with the user agent, the deal's POI
				// id and its redemption type as query values.
				String urlStr = SettingsParser.getAvailabilityPath()+"/redirect?ua="+userAgent+"&poi_id="
							+currentDeal.getPoi_id()+"&type="+currentDeal.getRedemptionType();
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				startActivity(browserIntent);
				
			}
		});
		
		// With no redemption type there is no redirect to offer, so the Book Now button is hidden.
		if(currentDeal.getRedemptionType() == null || currentDeal.getRedemptionType().isEmpty())
			bookNowButton.setVisibility(View.GONE);
		
		decorator.populateDealView(claimView, currentDeal);

		LinearLayout dealHolder = (LinearLayout) findViewById(R.id.LinearLayoutDealHolder);
		// The open-deal holder is hidden because the congratulations view takes its place.
		dealHolder.setVisibility(View.GONE);
		
		dealHolderRoot.addView(claimView);
	}

	private void showClaimDealView(long poiIdForDeal) {

		// Holds -1 when no deal for this POI has been found.
		long dealIndex = -1;
		// This POI's deal with the saved deal ID, else this POI's first deal.
		for(int i = 0; i < deals.size(); i++)
			if(deals.get(i).getPoi_id() == poiIdForDeal && (dealIndex < 0 || deals.get(i).getId() == SelviFenPreferences.getDealID().longValue()))
				dealIndex = i;
		
		// With no deal for this POI nothing is populated and no timer or claim button is set up.
		if (dealIndex >= 0) {
			// For example, with matching deals at indices 2 and 5 and a saved deal id equal to
			// deal 5's id, the index is first 2 and then 5; if the saved id matched neither, it
			// would stay 2.
			Deal currentDeal = deals.get((int) dealIndex);

			LogSelviFen.d(getClass().getSimpleName(), "DEALDATA " + currentDeal.getTitle() + " "
					+ currentDeal.getDiscount());

			decorator.populateDealView(this.findViewById(android.R.id.content),
					currentDeal);

			TextView remaingsubtitletText = (TextView) findViewById(R.id.textViewSubtitle);
			remaingsubtitletText.setTextColor(textColor);
			TextView timeremaingsubtitletText = (TextView) findViewById(R.id.textViewSubtitle2);
			timeremaingsubtitletText.setTextColor(textColor);

			// If either getter throws, its count stays 0.
			int redemptions = 0;
			try {
				redemptions = currentDeal.getMaximum_redemptions();
			} catch (Exception e1) {

			}
			int claimed = 0;

			try {
				claimed = currentDeal.getRedemptions();
			} catch (Exception e) {

			}

			// For example, a maximum of 10 redemptions with 7 used leaves 3, which is shown and
			// decides the claim path.
			final int total = redemptions - claimed;

			TextView vouchersRemain = (TextView) findViewById(R.id.textViewVouchersRemain);
			vouchersRemain.setTextColor(textColor);
			vouchersRemain.setText(total + "");

			// Gives a 12-hour time with its AM/PM marker, then the day and abbreviated month in
			// English, whatever the device locale.
			DateFormat df = new SimpleDateFormat("hh:mma, dd MMM",Locale.ENGLISH);


			String expireDate = df.format(currentDeal.getEnds_at());

			expiryText = (TextView) findViewById(R.id.textViewExpiryDate);
			expiryText.setTextColor(textColor);
			expiryText.setText(expireDate);
			// The formatted date is shown first; the timer replaces it only once less than a day
			// remains.
			initiateDealCountdownTimer(currentDeal.getEnds_at().getTime()
					- System.currentTimeMillis());

			Button claimButton = (Button) findViewById(R.id.buttonClaimDeal);
			claimButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// More than one voucher left lets the user choose how many to claim; one or
					// fewer, zero and negatives included, goes to the last-voucher path.
					if (total > 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new AlertDialogFactory(ProfileDeals.this)
							.showClaimManyVouchers(
									total,
									(LinearLayout) findViewById(R.id.LinearLayoutDealHolder),
									currentDeal.getId(),
									(LinearLayout) findViewById(R.id.LinearLayoutDealRoot));

						} else {
							Intent claimDeal = new Intent(ProfileDeals.this,
									ClaimDealActivity.class);
							claimDeal.putExtra("total", total);
							// Saved so onActivityResult can find the deal and POI after
							// ClaimDealActivity returns.
							SelviFenPreferences.getInstance().setDealID(
									String.valueOf(currentDeal.getId()));
							SelviFenPreferences.getInstance()
							.setDealPoiID(
									String.valueOf(currentDeal
											.getPoi_id()));
							startActivityForResult(claimDeal,
									REQUEST_CODE_CLAIM);
						}
					} else {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Show the last voucher dialogue
							new AlertDialogFactory(ProfileDeals.this)
							.showClaimLAstVoucher(
									(LinearLayout) findViewById(R.id.LinearLayoutDealHolder),
									currentDeal.getId(),
									(LinearLayout) findViewById(R.id.LinearLayoutDealRoot));

						} else {
							Intent claimDeal = new Intent(ProfileDeals.this,
									ClaimDealActivity.class);
							claimDeal.putExtra("total", "1");
							// Save the deal data
							SelviFenPreferences.getInstance().setDealID(
									String.valueOf(currentDeal.getId()));
							SelviFenPreferences.getInstance()
							.setDealPoiID(
									String.valueOf(currentDeal
											.getPoi_id()));
							startActivityForResult(claimDeal,
									REQUEST_CODE_CLAIM);
						}

					}
				}
			});
		}
	}
}
