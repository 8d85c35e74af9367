/*
 * Collects a free-text comment about a place, using the same layout as DoesNotAppearToBeHere, and
 * returns it under INTENT_RETURN_PARAM_COMMENT. Settings are parsed directly from the bundled
 * app_settings.json, and the place is loaded from DataManager by the POI_ID extra. fillUI wires
 * the Send button and the keyboard's send action to the same result. LocationSlightlyWrong starts
 * this screen for its "somewhere else" report and reads the comment back in onActivityResult.
 */
package nz.co.selvifen.act.notcorrect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ItsMoreComplicated extends Activity {

    final static String TAG = ItsMoreComplicated.class.getName();
    /**
     * Holds the same literal key as DoesNotAppearToBeHere; LocationSlightlyWrong reads the reply
     * through this class's constant.
     */
    public static final String INTENT_RETURN_PARAM_COMMENT = "comment added";
    public static final String POI_ID = "poi_id";
    private final Handler mHandler = new Handler();
    private String flurrykey;
    private JSONObject colors;
    private String text;
    private String button;
    int textColor;
    int buttonColor;
    private POI poi;
    
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doesnotappeartobehere);
        // Parses app_settings.json again on each create instead of going through SettingsManager.
        // If "colours" is missing, the parseColor calls below receive null.
        JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
        try {
            colors = settings.getJSONObject("colours");
            text = colors.getString("BODYTEXT");
            button = colors.getString("BUTTONBG");
            flurrykey = settings.getString("flurry_key_android");
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }
        textColor = Color.parseColor(text);
        buttonColor = Color.parseColor(button);

        TextView commentHeader = (TextView) findViewById(R.id.textViewCommentHeader);

        commentHeader.setText(Translator.GetInstance(this).getResource("Please tell us more..."));
        commentHeader.setTextColor(textColor);

        final View imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();

            }

        });

        Bundle extras = getIntent().getExtras();
        // As on the other report screens, the intent must carry extras, and POI_ID reads as 0 when
        // absent.
        long id = extras.getLong(POI_ID);
        LogSelviFen.d(TAG, "ID asked for:" + id);
        poi = DataManager.GetInstance().getPOIInformation(this, id);

        fillUI(poi);

    }

    private void fillUI(POI poi) {

        Decorator.GetInstance(this).applyButtonGradient((Button) findViewById(R.id.buttonSend),
                buttonColor);

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent returnIntent = new Intent();
                // editText is assigned further down in fillUI before this listener can fire, so
                // the read always finds the box.
                returnIntent.putExtra(INTENT_RETURN_PARAM_COMMENT, editText.getText().toString());
                setResult(RESULT_OK, returnIntent);
                // Finishes without the push animation that quit() applies, so this exit uses the
                // default transition.
                finish();
            }
        });

        editText = (EditText) findViewById(R.id.editTextDoesNotAppearToBeHere);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    findViewById(R.id.buttonSend).performClick();
                }
                // Every editor action counts as handled here, not only send.
                return true;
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
            // Closing this way leaves the default RESULT_CANCELED, which LocationSlightlyWrong
            // only logs.
            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        finish();
        overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
    }

}
