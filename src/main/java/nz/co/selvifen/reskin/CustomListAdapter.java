/*
 * Builds list rows from backtick-separated strings, each holding coordinates, a title, details, an
 * image path, an icon key and an id. The constructor reads the settings colours, fonts and user
 * position once, and every getView call reuses them. Each getView splits its entry and inflates
 * the image or no-image layout depending on the image field. It then fills the id, title and
 * details and shows a distance from the stored user position to the entry's coordinates.
 * setVisibleViews supplies the positions used to set isVisible.
 */
package nz.co.selvifen.reskin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import nz.co.selvifen.util.BitMapLoader;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.GPSTracker;
import nz.co.selvifen.util.SettingsManager;
import nz.co.brivator.R;

import org.json.JSONObject;

public class CustomListAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context mactivity;

    /**
     * The data to convert to a View.
     */
    List<String> mData;

    private LayoutInflater inflater;
    private Typeface titlefont, detailsfont, distancefont;
    private int listHighlighColour;
    /**
     * Holds the last field 7 that parsed as a long; stays -1 until one does, and a failed parse
     * keeps the previous value.
     */
    protected long poIconKey = -1;
    private BitMapLoader bml;
    int count = 0;

    private int category = -1;
    private GPSTracker gps;
    private Resources res;
    /**
     * Overwritten by every getView call, so it holds the id of the row rendered most recently.
     */
    private long poId;

    private String textColor;
    private JSONObject colors;
    /**
     * Settings text colour parsed once in the constructor and applied to each row's id text.
     */
    int text;
    /**
     * Fixed at construction; a 0,0 pair makes getDistance report an unknown position.
     */
    private double userLat,userLon;

    /**
     * Instantiates a new custom adapter.
     *
     * @param data         the backtick-separated entries to convert
     * @param context      the context
     * @param userlocation the user's current location
     * @param listView     the list the adapter is shown in
     * @param resources    the resources used to load images
     */
    public CustomListAdapter(List<String> data, Context context, Location userlocation, ListView listView, Resources resources) {
        // The location is read immediately, so a null location makes construction throw.
        userLat = userlocation.getLatitude();
        userLon = userlocation.getLongitude();
        res = resources;
        final SettingsManager settings = SettingsManager.GetInstance(context);
        category = settings.getCategory();
        textColor = settings.getTextColour();
        listHighlighColour = settings.getListHighlightColor();
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so
        // construction fails on a bad setting.
        text = Color.parseColor(textColor);
        mData = data;
        mactivity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titlefont = FontFactory.GetInstance().boldItalic();
        detailsfont = FontFactory.GetInstance().medium();
        distancefont = FontFactory.GetInstance().mediumItalic();
        bml = new BitMapLoader();
        gps = new GPSTracker(mactivity);
        listView.getFirstVisiblePosition();
    }
    /**
     * Null until setVisibleViews is called; getView then treats no row as visible.
     */
    private int[] visibleIndices;

    public void setVisibleViews(int[] visible) {

        visibleIndices = visible;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Empties the list instance passed in, so the caller's list is cleared too.
     */
    public void clear() {
        mData.clear();
    }

    /**
     * Replaces the backing list reference instead of appending to it.
     */
    public void add(List<String> newData) {
        mData = newData;
    }


    boolean isVisible ;


    /**
     * Each entry needs at least nine fields: 0 longitude, 1 latitude, 2 title, 3 details, 6 image,
     * 7 icon key, 8 id. For example "174.7`-36.8`Hostel`Beach```a.png`5`42" gives image "a.png"
     * and id 42. split drops trailing empty fields, so fewer than nine throws
     * ArrayIndexOutOfBoundsException.
     */
    public View getView(int position, final View convertView, ViewGroup parent) {
        View vi = convertView;
        String[] dataset = mData.get(position).split("`");
        String imageAddress;

        if (dataset[7] != null) {
            try {
                poIconKey = Long.parseLong(dataset[7]);
            } catch (Exception ex) {
            }

        }
        // A non-numeric id throws NumberFormatException out of getView.
        poId = Long.parseLong(dataset[8]);


        imageAddress = dataset[6];

        // An empty image field selects the no-image layout; otherwise the asset is loaded into the
        // image view inside its picture frame.
        if (imageAddress.length() <= 0) vi = inflater.inflate(R.layout.custom_list_item_no_image, null);
        else {
            vi = inflater.inflate(R.layout.custom_list_item, null);
            ImageView iv = (ImageView) vi.findViewById(R.id.yha_list_view_image);
            BitMapLoader bm = new BitMapLoader();

            bm.getBitmapFromAssets(imageAddress,iv, res, (RelativeLayout) vi.findViewById(R.id.relative_layout_picture_frame));
        }

        ((TextView) vi.findViewById(R.id.textViewPoiId)).setText(dataset[8]);
        ((TextView) vi.findViewById(R.id.textViewPoiId)).setTextColor(text);

        // used later to fill out the point in details view
        poId = Long.parseLong(((TextView) vi.findViewById(R.id.textViewPoiId)).getText().toString());

        // Set true only when position appears in visibleIndices; recomputed for every row.
        isVisible = false;
        if (visibleIndices != null) {
            for (int index : visibleIndices) {
                if (index == position) {
                    isVisible = true;
                    break;
                }
            }
        }
        if (dataset.length >= 1) {

            TextView textTitle = (TextView) vi.findViewById(R.id.yha_list_view_title);
            textTitle.setTypeface(titlefont);
            textTitle.setTextColor(listHighlighColour);
            textTitle.setText(dataset[2]);

            ImageView imageview3 = (ImageView) vi.findViewById(R.id.imageView3);
            TextView distance = (TextView) vi.findViewById(R.id.yha_list_view_distance);
            distance.setTypeface(distancefont);

            // Latitude comes from field 1 and longitude from field 0, the reverse of their order
            // in the entry.
            double decipheredLat = Double.parseDouble(dataset[1]);
            double decipheredLon = Double.parseDouble(dataset[0]);
            int dist = getDistance(userLat,userLon,decipheredLat, decipheredLon);

            if (dist == -1) {
                imageview3.setVisibility(View.INVISIBLE);
                distance.setVisibility(View.INVISIBLE);
            } else {
                imageview3.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
                // Large distances are capped in the label: 732 shows "500+ KM", 42 shows "42KM".
                if (dist > 500) {
                 distance.setText("500+ KM");
                } else {
                    distance.setText(dist +"KM");
                }

            }

        }
        TextView details = (TextView) vi.findViewById(R.id.yha_list_view_details);
        // Details are set only when field 3 exists and is non-empty; otherwise the layout's own
        // text stays.
        if (dataset.length > 3 && dataset[3].length() > 0) {
            details.setTypeface(detailsfont);
            details.setText(dataset[3]);

        }



        return vi;
    }


    // Approximate distance in km (flat-earth approximation); -1 if the user's position is unknown.
    private int getDistance(double lat1, double long1, double lat2, double long2 ) {
        int total = 0;
        // An exact 0,0 user position is taken as unknown and returns -1, which hides the distance
        // views.
        if (lat1 == 0.0d && long1 == 0.0d) total = -1;
        else {
            // Uses 111.111 km per degree, scaling longitude by the cosine of the user's latitude.
            // From -36.85 to -36.95 with a 0.1 longitude shift: 11.11 and 8.89 km give sqrt(202.5)
            // ≈ 14.23.
            double one_deg = 111.111;
            double cos_val = Math.cos(Math.toRadians(lat1));
            double lat_met_diff = lat2-lat1;
            double long_met_diff = long2-long1;
            double lat_met = one_deg*lat_met_diff;
            double long_met = one_deg*cos_val*long_met_diff;
            lat_met = Math.pow(lat_met, 2.0);
            long_met = Math.pow(long_met, 2.0);
            double total2 = lat_met+long_met;
            // The cast truncates toward zero, so 14.23 becomes 14 and anything under 1 km shows
            // "0KM".
            total = (int)Math.sqrt(total2);
        }

        return total;
    }

}
