package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import nz.co.selvifen.preference.DealPreferences;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.brivator.R;

/**
 * Claim screen used below API 11 in place of the AlertDialogFactory claim dialogs. Extra "total"
 * (an int or a numeric String) is the number of vouchers left. Claim returns RESULT_OK with the
 * String extra "howMany"; cancel returns RESULT_CANCELED.
 */
public class ClaimDealActivity extends Activity {

	/**
	 * Spinner choice as text; stays "1" when there is no spinner or it is not touched.
	 */
	String voucherNum = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ProfileDeals puts the count as an int for several vouchers and as "1" for the last one
		int total = Integer.parseInt(String.valueOf(getIntent().getExtras().get("total")));

		if (total > 1) {
			setContentView(R.layout.claim_many_vouchers);

			ArrayAdapter<CharSequence> numberAdapter = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item);
			numberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (int x = 1; x <= total; x++) {
				numberAdapter.add(x + "");
			}

			Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			spinner.setAdapter(numberAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					voucherNum = (String) parent.getItemAtPosition(pos);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// do nothing
				}
			});
		} else {
			setContentView(R.layout.claim_one_voucher);
		}

		Button cancelButton = (Button) findViewById(R.id.button1);
		Button claimButton = (Button) findViewById(R.id.button2);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DealPreferences.getInstance().clearDeal(SelviFenPreferences.getDealPoiID());
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		claimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("howMany", voucherNum);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

}
