/*
 * Collects a free-text comment about a place given by the POI_ID extra and hands it back to the
 * caller. onCreate loads colours and the analytics key through SettingsManager, and passes a
 * JSONException to ErrorReporter as well as the log. It then fetches the place and its categories
 * from DataManager and passes them to fillUI. fillUI styles the Send button and wires both the
 * button and the keyboard's send action to return the typed text with RESULT_OK. The back arrow
 * and the back key finish with no result.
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
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DoesNotAppearToBeHere extends Activity {
    final static String TAG = DoesNotAppearToBeHere.class.getName();
    public static final String INTENT_RETURN_PARAM_COMMENT = "comment added";
    public static final String POI_ID = "poi_id";
    private final Handler mHandler = new Handler();
    private String flurrykey;
    private String facebook;
    private String link;
    private String feedback;
    private JSONObject colors;
    private String text;
    private String button;
    int textColor;
    private String twitter;
    int buttonColor;
    private POI poi;
    private Categories categories;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doesnotappeartobehere);
        SettingsManager settingsManager = SettingsManager
                .GetInstance(this);
        try {
            colors = settingsManager.getColors();
            text = colors.getString("BODYTEXT");
            button = colors.getString("BUTTONBG");
            flurrykey = settingsManager.getFlurrykey();
        } catch (JSONException e) {
            ErrorReporter.GetInstance().report(e, getClass().getName());
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }
        // If the colour lookup threw, text and button are still null here, and Color.parseColor
        // cannot parse null or a malformed string. Both settings must be present for onCreate to
        // finish.
        textColor = Color.parseColor(text);
        buttonColor = Color.parseColor(button);

        final TextView textViewCommentHeader = (TextView) findViewById(R.id.textViewCommentHeader);

        textViewCommentHeader.setText(Translator.GetInstance(this)
                .getResource("Please tell us more..."));
        textViewCommentHeader.setTextColor(textColor);

        final View imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();

            }

        });

        Bundle extras = getIntent().getExtras();
        // Callers must supply extras, because getExtras() is not null-checked; POI_ID reads as 0
        // when missing.
        long id = extras.getLong(POI_ID);
        LogSelviFen.d(TAG, "ID asked for:" + id);
        poi = DataManager.GetInstance().getPOIInformation(this, id);
        categories = DataManager.GetInstance().getPOICategories(this, id);
        fillUI(poi, categories);

    }

    /**
     * Assigns editText as well as wiring Send. The Send handler reads editText, but it can only
     * fire after this method has set the field further down.
     */
    private void fillUI(POI poi, Categories categories) {

        Decorator.GetInstance(this).applyButtonGradient(
                (Button) findViewById(R.id.buttonSend), buttonColor);

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent returnIntent = new Intent();
                // Returned under the literal key "comment added". A blank box still returns
                // RESULT_OK with an empty string.
                returnIntent.putExtra(INTENT_RETURN_PARAM_COMMENT, editText.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
                
                overridePendingTransition(R.anim.player_push_left_in,
                        R.anim.player_push_right_out);

            }
        });

        editText = (EditText) findViewById(R.id.editTextDoesNotAppearToBeHere);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Sends the keyboard's send action through the button's own click handler, so
                    // both paths produce the same result.
                    findViewById(R.id.buttonSend).performClick();
                }
                // Reports every editor action as handled, not only IME_ACTION_SEND, so other
                // actions such as Done or Next are consumed here too.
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
            quit();
            // Closes through quit() instead of calling super, so the push animation replaces the
            // default exit transition.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        finish();
        overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
       
    }

}
