/*
 * Renders list rows from '~'-separated strings in mData, not from the cursor handed to the
 * constructor: getCount returns the size of mData and getView reads the entry at its position.
 * getView splits the entry, fills the title, a distance worked out by GPSTracker from the entry's
 * coordinates, and an optional details line, reusing a recycled row view when one is passed in.
 * The three fonts and the GPS tracker are created once in the constructor and shared by every row.
 */
package nz.co.selvifen.reskin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.List;

import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.GPSTracker;
import nz.co.brivator.R;

public class CustomSimpleCursorAdapter extends SimpleCursorAdapter {


    private LayoutInflater inflater;
    private Context mactivity;
    private GPSTracker gps;

    private Typeface titlefont;
    private Typeface detailsfont;
    private Typeface distancefont;

	/**
	 * One record per row, fields joined by '~'; getCount and getView both read this list.
	 */
	List<String> mData;

    /**
     * Overwritten on every getView call, so it holds the icon key of the row rendered last, not of
     * any particular row.
     */
    protected long poIconKey;
    
    private long poId;

	@SuppressLint("NewApi")
	public CustomSimpleCursorAdapter(Context context, int layout,
			Cursor cursor, String[] from, int[] to, int flags) {
		
		super(context, layout, cursor, from, to, flags);
		this.mactivity = context;
		
		
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		this.titlefont = FontFactory.GetInstance().boldItalic();
        this.detailsfont = FontFactory.GetInstance().medium();
        this.distancefont = FontFactory.GetInstance().mediumItalic();
        
        // One tracker per adapter; every row's distance is measured with it.
        this.gps = new GPSTracker(mactivity);
	}

	public void setInflater(LayoutInflater inflater, Activity activity) {
		
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		 String item = mData.get(position);
	        
	      // Fields are separated by '~': [0] latitude, [1] longitude, [2] title, [3] details, [7] icon key, [8] POI id
	      String fields[] = item.split("~");
	      
	      poIconKey = Long.parseLong(fields[7]); 
	      poId = Long.parseLong(fields[8]);

		
			// A recycled row keeps the text and visibility left by its previous row, so every
			// field below is set again on each call.
			if (view == null) {
				view = inflater.inflate(R.layout.custom_list_item, null);
			} 
			
			TextView poIdTextView;
			poIdTextView = (TextView) view.findViewById(R.id.textViewPoiId);
			poIdTextView.setText(fields[8]);
			// Reads back the id just written to the row, so poId ends up as the number parsed from
			// fields[8].
			poId = Long.parseLong(((TextView) view.findViewById(R.id.textViewPoiId)).getText().toString());


			if (fields.length >= 1) {
				TextView ttlTxt = (TextView) view.findViewById(R.id.yha_list_view_title);
				ttlTxt.setTypeface(this.titlefont);
				ttlTxt.setText(fields[2]);

	            TextView distanceTxt = (TextView) view.findViewById(R.id.yha_list_view_distance);
	            distanceTxt.setTypeface(this.distancefont);
	            // fields[0] and fields[1] are parsed as latitude and longitude; Double.parseDouble
	            // throws NumberFormatException if either is not numeric.
	            double distance = this.gps.distanceBetweenLocations(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
	            // One decimal place: 3.14159 shows "3.1KM" and 1234.5 shows "1234.5KM".
	            distanceTxt.setText(String.format("%.1f", distance)+"KM");

			}
			TextView dtlTxt = (TextView) view.findViewById(R.id.yha_list_view_details);
			
			
			// Details show only when a fourth field exists and is non-empty, e.g. "a~b~Hostel"
			// hides them; both branches set visibility because a recycled view may still hold the
			// other state.
			if (fields.length > 3 && fields[3].length() > 0) {
				dtlTxt.setVisibility(View.VISIBLE);
				dtlTxt.setTypeface(this.detailsfont);
				dtlTxt.setText(fields[3]);
			}
			else{
				dtlTxt.setVisibility(View.GONE);
			}
		

		return view;
	}

	
	
}
