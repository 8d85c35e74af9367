package nz.co.selvifen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pan a map, then returns the centre of the visible region as "latitude" and
 * "longitude" double extras with RESULT_OK.
 */
public class PickLocationFragmentActivity extends FragmentActivity {

    public static final String INTENT_RETURN_PARAM_LATITUDE = "latitude";

    public static final String INTENT_RETURN_PARAM_LONGITUDE = "longitude";

    /**
     * Static and created when the class loads, so posted runnables run on the looper of the thread
     * that loaded the class.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Starting view over New Zealand at zoom 5, applied by setUpMap before any location fix is
     * known.
     */
    public static final CameraPosition NEW_ZEALAND = new CameraPosition.Builder()
            .target(new LatLng(-42.00, 172.00)).zoom(5).bearing(0).tilt(0).build();

    private GoogleMap mMap;

    private String text;

    private String button;

    int textColor;

    int buttonColor;

    private JSONObject colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.pick_location);

        // instantiate Translator
        final Translator translator = Translator.GetInstance(PickLocationFragmentActivity.this);
        SettingsManager sm = SettingsManager.GetInstance(this);
        // Initialise screen colours
        try {
            colors = sm.getColors();
            text = colors.getString("BODYTEXT");
            button = colors.getString("BUTTONBG");
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }

        // Both strings must have been read: a JSONException above leaves text or button null, and
        // parseColor cannot take null.
        textColor = Color.parseColor(text);
        buttonColor = Color.parseColor(button);

        final Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        Decorator.GetInstance(this).applyButtonGradient(buttonCancel, buttonColor);
        buttonCancel.setText(translator.getResource("Cancel"));
        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Cancel sends an empty Intent and back sends none; both reach the caller as
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                // The exit animation only applies when set right after finish().
                overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
            }
        });

        final Button buttonCaptureLocation = (Button) findViewById(R.id.buttonCaptureLocation);
        Decorator.GetInstance(this).applyButtonGradient(buttonCaptureLocation, buttonColor);
        buttonCaptureLocation.setText(translator.getResource("SELECT LOCATION"));
        buttonCaptureLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The centre is the average of the farLeft and nearRight corners, e.g. latitudes
                // -41.0 and -43.0 give -42.0. Until setUpMapIfNeeded has a map, the tap only
                // reports that the map is not ready.
                if (!checkReady()) {
                    return;
                }
                LogSelviFen.d("x", "lat:"
                        + (mMap.getProjection().getVisibleRegion().farLeft.latitude + mMap
                        .getProjection().getVisibleRegion().nearRight.latitude) / 2);
                LogSelviFen.d("y", "lon:"
                        + (mMap.getProjection().getVisibleRegion().farLeft.longitude + mMap
                        .getProjection().getVisibleRegion().nearRight.longitude) / 2);
                Intent returnIntent = new Intent();
                returnIntent.putExtra(INTENT_RETURN_PARAM_LATITUDE,
                        (mMap.getProjection().getVisibleRegion().farLeft.latitude + mMap
                                .getProjection().getVisibleRegion().nearRight.latitude) / 2);
                returnIntent.putExtra(INTENT_RETURN_PARAM_LONGITUDE,
                        (mMap.getProjection().getVisibleRegion().farLeft.longitude + mMap
                                .getProjection().getVisibleRegion().nearRight.longitude) / 2);
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
            }
        });

        // After 4 s, if the map and a location fix exist, animates to the user's position at zoom
        // 15, tilt 15; otherwise the view stays as it is.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mMap != null) {
                    Location loc = mMap.getMyLocation();
                    if (loc != null) {
                        CameraPosition cp = new CameraPosition(new LatLng(loc.getLatitude(), loc
                                .getLongitude()), 15, 15, 0f);
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                    }
                }

            }
        }, 4000);
    }

    protected void close() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Sets up the map if the map has not already been instantiated. This will ensure that we only
     * ever call {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p>
     * Called from {@link #onResume()} so that the map is retried whenever the activity returns
     * to the foreground.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Configures the map controls, moves the camera to New Zealand and wires up the map type
     * toggle. This should only be called once and when we are sure that {@link #mMap} is not
     * null.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Needs location permission to be granted; without it the call throws SecurityException.
        mMap.setMyLocationEnabled(true);

        // moveCamera jumps without animation, so the map opens on New Zealand and the delayed
        // runnable animates from there.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(NEW_ZEALAND));

        final ImageView satelliteToggle = (ImageView) findViewById(R.id.imageViewMapType);
        satelliteToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any type other than satellite switches to satellite; satellite switches back to
                // normal, and the icon is swapped to match.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    satelliteToggle.setImageResource(R.drawable.yha_google_map_view_button);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    satelliteToggle.setImageResource(R.drawable.yha_google_satellite_view_button);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }

            }
        });

    }

    /**
     * Checks that the map is ready and has not been null.
     */
    private boolean checkReady() {
        boolean ready = true;
        if (mMap == null) {
            // Not being ready is reported to the user as a short toast, and false is returned.
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            ready = false;
        }
        return ready;
    }

    @Override
    public void onBackPressed() {
        // No setResult here, so the caller gets RESULT_CANCELED with null data.
        finish();
        overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
    }

}
