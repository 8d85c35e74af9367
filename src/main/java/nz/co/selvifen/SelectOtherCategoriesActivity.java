/*
 * Shows a multi-choice list of categories backed by AdapterCategories in its user-editable minor
 * search mode. It reads the analytics key from the bundled app_settings.json so that onStart can
 * open a FlurryAgent session and onStop can close it. The list opens with the row at position 4
 * checked, and each tap leaves the tapped row checked.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import nz.co.selvifen.adapter.AdapterCategories;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOtherCategoriesActivity extends Activity {
    public static final String TYPE_REQUEST = "type_request";
    public static final int TYPE_REQUEST_SELECT_MAIN_CATEGORY = 10;
    public static final int TYPE_REQUEST_SELECT_SEARCH_MENU = 11;

    public static final String INTENT_RETURN_PARAM_CATEGORY_SELECTED = "category";
    public static final String INTENT_RETURN_PARAM_CATEGORY_ID_SELECTED = "categoryID";
    /**
     * Filled in onCreate from the "flurry_key_android" setting; if that setting is missing it
     * stays null, because the JSONException is only logged.
     */
    String flurrykey;
    /**
     * Starts as the search-menu request. onCreate overwrites it with the TYPE_REQUEST extra
     * whenever the intent has extras, and Bundle.getInt gives 0 when that key is absent.
     */
    int typeRequest = TYPE_REQUEST_SELECT_SEARCH_MENU;
    AdapterCategories adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_other_categories);
        JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", this);
        try {
            flurrykey = settings.getString("flurry_key_android");
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSON object failed");
            e.printStackTrace();
        }
        final ListView listView = (ListView) findViewById(R.id.listVIewCOntent);
        final Bundle extras = getIntent().getExtras();
        // check the way it was called
        if (extras != null)
            typeRequest = extras.getInt(TYPE_REQUEST);
        adapter = new AdapterCategories(this, AdapterCategories.TYPE_SEARCH_USER_EDITABLE_MINOR, null);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemChecked(4, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In CHOICE_MODE_MULTIPLE the ListView toggles the row before this listener runs,
                // and this call then sets it checked again. A second tap on a row therefore leaves
                // it checked instead of clearing it.
                listView.setItemChecked(position, true);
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

}
