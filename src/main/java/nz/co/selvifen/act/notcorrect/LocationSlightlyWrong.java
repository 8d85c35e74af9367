/*
 * Lets the user report that a place's stored position is off, either by picking a new point or by
 * describing where it is instead. onCreate loads colours and the analytics key from
 * SettingsManager and loads the place by its POI_ID extra. fillUI wires two buttons: one starts
 * PickLocationFragmentActivity for a coordinate, and the other starts ItsMoreComplicated for a
 * comment. onActivityResult tells the two replies apart by request code and sends the report
 * through DataManager.reportProblem. A report that succeeds shows a thank-you toast and finishes
 * with RESULT_OK; a failure shows a toast and keeps the screen open.
 */
package nz.co.selvifen.act.notcorrect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.PickLocationFragmentActivity;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LocationSlightlyWrong extends Activity {
    final static String TAG = LocationSlightlyWrong.class.getName();

    public static final String POI_ID = "poi_id";
    private final Handler mHandler = new Handler();
    private String flurrykey;
    private JSONObject colors;
    private String text;
    private String button;
    int textColor;
    int buttonColor;
    private POI poi;
    private Categories categories;

    /**
     * Request codes for the two child screens; onActivityResult uses them to tell a coordinate
     * reply from a comment reply.
     */
    public static final int REQUEST_CODE_CHANE_LOCATION = 2323241;
    public static final int REQUEST_CODE_NOT_HERE_ANYMORE = 2323242;
    /**
     * Problem type sent with a coordinate report; the comment report passes the literal "not_here"
     * instead.
     */
    public static final String PROBLEM_CHANGE_LOCATION = "change_location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_slightly_wrong);
        SettingsManager settingsManager = SettingsManager.GetInstance(this);
        try {
            colors = settingsManager.getColors();
            text = colors.getString("BODYTEXT");
            button = colors.getString("BUTTONBG");
            flurrykey = settingsManager.getFlurrykey();
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }
        textColor = Color.parseColor(text);
        buttonColor = Color.parseColor(button);

        final TextView commentTitle = (TextView) findViewById(R.id.textView1);
        final TextView commentSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        final TextView commentSubSubTitle = (TextView) findViewById(R.id.textViewSubsubTitle);
        commentTitle.setTextColor(textColor);
        commentSubTitle.setTextColor(textColor);
        commentSubSubTitle.setTextColor(textColor);

        final View imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();
            }
        });
        Bundle extras = getIntent().getExtras();
        long id = extras.getLong(POI_ID);
        LogSelviFen.d(TAG, "ID asked for:" + id);
        poi = DataManager.GetInstance().getPOIInformation(this, id);
        categories = DataManager.GetInstance().getPOICategories(this, id);
        fillUI(poi, categories);
    }

    /**
     * poi is final because the "somewhere else" click handler reads its ID later, after this
     * method has returned.
     */
    private void fillUI(final POI poi, Categories categories) {

        final Translator translator = Translator.GetInstance(this);
        final Button updatelocation = (Button) findViewById(R.id.buttonUpdateLocation);
        final Button someWhereElse = (Button) findViewById(R.id.buttonItsSomewhereElse);

        Decorator.GetInstance(this).applyButtonGradient(updatelocation, buttonColor);

        updatelocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationSlightlyWrong.this,
                        PickLocationFragmentActivity.class);
                // No transition override follows, unlike the other button, so the picker opens
                // with the default animation.
                startActivityForResult(intent, REQUEST_CODE_CHANE_LOCATION);

            }
        });

        Decorator.GetInstance(this).applyButtonGradient(someWhereElse, buttonColor);
        // The button's current layout text is the key passed to Translator.getResource, and the
        // returned string replaces it.
        someWhereElse.setText(translator.getResource(someWhereElse.getText().toString()));

        someWhereElse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationSlightlyWrong.this, ItsMoreComplicated.class);
                // The child screen receives the ID under its own POI_ID key so it can load the
                // same place.
                intent.putExtra(ItsMoreComplicated.POI_ID, poi.getID());
                startActivityForResult(intent, REQUEST_CODE_NOT_HERE_ANYMORE);
                overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, flurrykey);
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        finish();
        overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHANE_LOCATION) {
            if (resultCode == RESULT_OK) {
                // Missing coordinates read as 0.0. The check below drops the reply if either value
                // is exactly 0.0, so a pick of latitude 0.0 and longitude 174.7 is ignored and the
                // screen stays open.
                final double latitude = data.getDoubleExtra("latitude", 0.0d);
                final double longitude = data.getDoubleExtra("longitude", 0.0d);
                if (latitude != 0.0d && longitude != 0.0d) {
                    try {
                        // Called directly on this thread. Any exception it throws is caught below,
                        // so only a report that returns normally closes this screen.
                        DataManager.reportProblem(poi.getID(), latitude, longitude,
                                PROBLEM_CHANGE_LOCATION);
                        
                        Toast.makeText(this, "Thanks for your help!", Toast.LENGTH_LONG).show();
                        final Intent returnIntent = new Intent();
                        // An empty intent with RESULT_OK tells the opener that a report was sent;
                        // it carries no data.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception e) {
                        LogSelviFen.e(TAG, "", e);
                        Toast.makeText(this, "Something went wrong, please try later!",
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
            // A cancel and a rejected zero coordinate both leave this screen open, but only the
            // cancel is logged.
            if (resultCode == RESULT_CANCELED) {
                LogSelviFen.d(TAG, "Nothing selected:...");
            }
        } else if (requestCode == REQUEST_CODE_NOT_HERE_ANYMORE) {
            if (resultCode == RESULT_OK) {
                // data is not null-checked. ItsMoreComplicated sets RESULT_OK only in its Send
                // handler, which always attaches an intent.
                String comment = data.getStringExtra(ItsMoreComplicated.INTENT_RETURN_PARAM_COMMENT);
                // A null comment skips the report, but an empty string from a blank box is still
                // sent.
                if (comment != null) {
                    try {
                        // This overload sends the comment text instead of coordinates, with the
                        // problem type "not_here".
                        DataManager.reportProblem(poi.getID(), comment, "not_here");

                        Toast.makeText(this, "Thanks for your help!", Toast.LENGTH_LONG).show();
                        final Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception e) {
                        LogSelviFen.e(TAG, "", e);
                        Toast.makeText(this, "Something went wrong, please try later!",
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
            if (resultCode == RESULT_CANCELED) {
                LogSelviFen.d(TAG, "Nothing selected:...");
            }
        }

    }
}
