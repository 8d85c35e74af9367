/*
 * Shows every claimed deal stored in VoucherDataBase, one claim view per deal, each with its
 * details and all its voucher codes. onCreate reads the settings colours first, because
 * populateVoucherView and voucherView both use them. It then loops over the claimed deal ids,
 * fills each view from the deal's data array, and adds the codes parsed from each stored claim.
 */
package nz.co.selvifen.deal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.brivator.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVouchersActivity extends Activity {

	/**
	 * Parsed from the settings "colours" object in onCreate: body text colour for plain fields,
	 * highlight colour for titles and codes.
	 */
	int textColour;
	private int highlightColour;
	private JSONObject colors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.deal_my_vouchers);
		VoucherDataBase voucherDatabase = VoucherDataBase.GetInstance(this);

		LayoutInflater inflator=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		JSONObject settings = SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getSettings();
		String textColor = "";
		String highlightColor = "";
		try {
			colors = settings.getJSONObject("colours");
			textColor = colors.getString("BODYTEXT");
			highlightColor = colors.getString("HIGHLIGHT");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "MENU JSONException DEAL JSON object failed");
			e.printStackTrace();
		}
		textColour = Color.parseColor(textColor);
		highlightColour = Color.parseColor(highlightColor);

		// Each id gives one claim view appended to LinearLayoutMyVouchers in the order the
		// database returns them.
		long[] myDeals = voucherDatabase.getAllClaimedDeals();
		for(long dealId : myDeals){

			// Read by index in populateVoucherView: 0 title, 1 description, 2 discount, 3 amount,
			// 4 terms.
			String[] dealData = voucherDatabase.getDealData(dealId);
			
			RelativeLayout claimView = (RelativeLayout) inflator.inflate(R.layout.profile_claim_deal, null);
			populateVoucherView(dealData, claimView);
			
			
			LinearLayout voucherHolder = (LinearLayout) claimView.findViewById(R.id.LinearLayoutVoucherHolder);

			// One string per stored claim, so a deal with several stored claims shows all their
			// codes one after another.
			String[] codes = voucherDatabase.getCodesForClaimedDealByDealID(dealId);
			for(String voucher : codes){
				// Each claim stores its codes as a JSON array, read as ProfileDeals reads it.
				try {
					// A row that is not a JSON array is skipped with a stack trace; codes already
					// added from it and from earlier rows stay on screen.
					JSONArray claimCodes = new JSONArray(voucher);
					for(int i = 0; i < claimCodes.length(); i++){
						voucherHolder.addView(voucherView(claimCodes.getString(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			((LinearLayout) findViewById(R.id.LinearLayoutMyVouchers)).addView(claimView);
		}
	}

	private void populateVoucherView(String[] dealData, RelativeLayout v) {
		
        Typeface boldItalic = FontFactory.GetInstance().boldItalic();
        
        TextView voucherTitle = (TextView) v.findViewById(R.id.textViewVoucherTitle);
		voucherTitle.setTextColor(textColour);
        
        TextView title = (TextView) v.findViewById(R.id.textViewDealTitle);
        title.setTextColor(highlightColour);
        title.setTypeface(boldItalic);
        title.setText(dealData[0]);
        
        TextView description = (TextView) v.findViewById(R.id.textViewDealDescription);
        description.setTextColor(textColour);
        description.setText(dealData[1]);
        
        TextView discountTitle = (TextView) v.findViewById(R.id.TextViewDiscount);
        discountTitle.setTextColor(highlightColour);
        discountTitle.setTypeface(boldItalic);
        
        // An amount of "0", in any case, counts as free.
        boolean isFree = dealData[3].equalsIgnoreCase("0");

        
        TextView discountText = (TextView) v.findViewById(R.id.TextViewDiscountText);
        discountText.setTextColor(textColour);
        // A discount of "0" is shown as 100 percent; for example "25" becomes "25 %".
        discountText.setText(dealData[2].equalsIgnoreCase("0") ? " 100 %" : dealData[2]+" %");
        
        TextView amountTitle = (TextView) v.findViewById(R.id.textViewAmountTitle);
        amountTitle.setTextColor(highlightColour);
        amountTitle.setTypeface(boldItalic);
        TextView amountText = (TextView) v.findViewById(R.id.textViewAmount);
        amountText.setTextColor(textColour);
        // The amount gets a leading space, e.g. "15" shows as " 15", and a free deal shows " FREE
        // ".
        amountText.setText(isFree ? " FREE " : " "+dealData[3]);
        
        TextView termsTitle = (TextView) v.findViewById(R.id.textViewTermaAndConditionsTitle);
        termsTitle.setTextColor(highlightColour);
        termsTitle.setTypeface(boldItalic);
        
        TextView termsText = (TextView) v.findViewById(R.id.textViewTermaAndConditions);
        termsText.setTextColor(textColour);
        termsText.setText(dealData[4]);
	}
	
	
	/**
	 * Same 50-size highlight styling as the codes ClaimDealTasker shows right after a claim.
	 */
	private TextView voucherView(String voucherCode) {
		TextView id = new TextView(SelviFenApplication.getAppContext());

		id.setTextSize(50);
		id.setTextColor(highlightColour);
		id.setText(voucherCode);

		return id;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes explicitly and then sets the slide-back animation for leaving this screen.
		finish();
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}
}
