/*
 * Shows the category list, and tapping a row opens AddPOIMoreInfoAnythingElseActivity for that
 * category with request code 19. Only when that screen returns RESULT_OK does this activity finish
 * with the chosen name, the id and the child's "OTHERS" int array. If the child is cancelled, this
 * activity closes as well. Screen colours and the Flurry key are read from SettingsManager in
 * onCreate, and the Flurry session runs from onStart to onStop.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.adapter.AdapterCategories;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCategoryActivity extends Activity {

    public static final String INTENT_RETURN_PARAM_CATEGORY_SELECTED = "category";

    public static final String INTENT_RETURN_PARAM_CATEGORY_ID_SELECTED = "categoryID";

    private String text;

    private String button;

    int textColor;

    int buttonColor;

    /**
     * Starts as TYPE_REQUEST_SELECT_SEARCH_MENU; onCreate overwrites it from the TYPE_REQUEST
     * extra whenever the intent has extras, and Bundle.getInt gives 0 if that key is absent.
     */
    int typeRequest = TYPE_REQUEST_SELECT_SEARCH_MENU;

    // 19 + OTHERS : AddPOIMoreInfoAnythingElseActivity
    public static final int REQUEST_CODE_ADD_CATEGORY_OTHERS = 19;

    public final static int TYPE_REQUEST_SELECT_MAIN_CATEGORY = 10;

    public final static int TYPE_REQUEST_SELECT_SEARCH_MENU = 11;

    public final static String TYPE_REQUEST = "type_request";

    private AdapterCategories adapter;

    private JSONObject colors;

    private String flurrykey;

    /**
     * main_id and mainCatName remember the last tapped row so onActivityResult can return them;
     * they stay -1 and "" until a row is tapped.
     */
    long main_id = -1;

    String mainCatName = "";

    Translator translator = Translator.GetInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_category_new);

        SettingsManager sm = SettingsManager.GetInstance(this);

        // Initialise screen colours and the Flurry key
        try {
            colors = sm.getColors();
            text = colors.getString("BODYTEXT");
            button = colors.getString("BUTTONBG");
            // The try stops at the first missing key, so a missing BODYTEXT or BUTTONBG also
            // leaves flurrykey unset for onStart.
            flurrykey = sm.getFlurrykey();
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }

        // Color.parseColor expects strings such as "#RRGGBB", e.g. "#FF0000" gives opaque red.
        textColor = Color.parseColor(text);
        buttonColor = Color.parseColor(button);

        final TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setTextColor(textColor);
        textViewTitle.setText(translator.getResource("What kind of location is it\uff1f"));

        final View back = findViewById(R.id.imageViewBack);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();
            }
        });

        ListView listViewCategories = (ListView) findViewById(R.id.listViewCategories);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            typeRequest = b.getInt(TYPE_REQUEST);
        }

        // The adapter always uses TYPE_SEARCH_USER_EDITABLE; typeRequest is not passed to it.
        adapter = new AdapterCategories(this, AdapterCategories.TYPE_SEARCH_USER_EDITABLE, null);

        listViewCategories.setAdapter(adapter);

        listViewCategories.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name and id are taken from the adapter item at the tapped position and kept
                // in fields, because the result arrives later in onActivityResult.
                String name = adapter.getItem(position).categoryName;
                long categoryID = adapter.getItem(position).categoryID;
                mainCatName = name;
                main_id = categoryID;

                Intent i = new Intent(SelectCategoryActivity.this,
                        AddPOIMoreInfoAnythingElseActivity.class);
                i.putExtra("mainCat", categoryID);
                i.putExtra("mainCatName", name);
                // Request code 19 is the only code onActivityResult acts on, which links the
                // child's answer to this tap.
                startActivityForResult(i, REQUEST_CODE_ADD_CATEGORY_OTHERS);
                overridePendingTransition(R.anim.player_push_right_in, R.anim.player_push_left_out);

            }
        });

        final Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setText(translator.getResource("Back"));
        Decorator.GetInstance(this).applyButtonGradient(buttonCancel, buttonColor);
        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED, Android's
                // default.
                finish();
                overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tell the app to report any stack traces
        FlurryAgent.setCaptureUncaughtExceptions(true);
        // Uses the flurrykey read in onCreate, which runs before onStart.
        FlurryAgent.onStartSession(this, flurrykey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session opened in onStart, keeping each start paired with one end.
        FlurryAgent.onEndSession(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key gets this handling. After finishing, super.onKeyDown still runs, so
        // the default back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                // The soft keyboard is hidden only when some view has focus, since getWindowToken
                // needs that view.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_ADD_CATEGORY_OTHERS) {
            if (resultCode == RESULT_OK) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra(INTENT_RETURN_PARAM_CATEGORY_SELECTED, mainCatName);
                returnIntent.putExtra(INTENT_RETURN_PARAM_CATEGORY_ID_SELECTED, main_id);
                // Forwards the child's "OTHERS" int array unchanged; data must be non-null when
                // the child returns RESULT_OK.
                returnIntent.putExtra("OTHERS", data.getIntArrayExtra("OTHERS"));
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);

            }

            // A cancelled child also closes this picker without setting a result, so the caller
            // sees RESULT_CANCELED.
            if (resultCode == RESULT_CANCELED) {
                finish();
                overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
            }
        }
    }

    /**
     * Same exit as the Back button: finish, then the left-in and right-out slide that reverses the
     * forward transition.
     */
    private void quit() {
        finish();
        overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
    }

}
