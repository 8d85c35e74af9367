/*
 * Builds the JSON body for an upload and loads JSON from app assets. FormatToPost reads the stored
 * location and the update and user IDs from preferences. It adds a timestamp and resource values,
 * then sorts any user inputs into three arrays by type. FormatArray copies a list into a
 * JSONArray. JSONObjectify reads an asset file through readInFile and parses the text.
 */
package nz.co.selvifen.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.brivator.R;
import nz.co.welrolor.UserInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFormatter {
    public static final String TAG = JSONFormatter.class.getName();

    public static String FormatToPost(Context context, List<UserInput> userInputs) throws JSONException {
        Location location = SelviFenPreferences.getLocation(context);
        SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);

        // Assumes preferences hold a location, since its coordinates are read with no null check.
        Log.i("", "Extractor  location " + location.getLatitude() + " ," + location.getLongitude());
        JSONObject jsonObject = new JSONObject();
        // The timestamp, update ID, icon limit and coordinates are sent as strings by prefixing
        // them with "", while user_id keeps its own type and suggestion is the number 1.
        jsonObject.put("timestamp", "" + System.currentTimeMillis());
        jsonObject.put("update_id", "" + SelviFenPreferences.getUpdateID(context));
        jsonObject.put("user_id", SelviFenPreferences.getUserID(context));
        jsonObject.put("max_icon_id", "" + context.getResources().getInteger(R.integer.max_icon_id));
        jsonObject.put("latitude", "" + location.getLatitude());
        jsonObject.put("longitude", "" + location.getLongitude());
        jsonObject.put("suggestion", 1);

        JSONArray pois;
        // The poi, user_comment and user_event keys appear only when there is at least one input;
        // then all three appear, even if some arrays are empty.
        if(userInputs != null && userInputs.size()>0){
            pois = new JSONArray();

            JSONArray comments = new JSONArray();
            JSONArray events = new JSONArray();

            for (UserInput userInput : userInputs) {
                // Types are matched ignoring case, and anything that is neither an event nor a
                // comment counts as a POI, so inputs typed COMMENT, Event_Tracking and visit land
                // one in each array.
                if(userInput.getType().equalsIgnoreCase("event_tracking")){
                    events.put(userInput.getUserInput());
                }else if(userInput.getType().equalsIgnoreCase("comment")){
                    comments.put(userInput.getUserInput());
                }else{
                    pois.put(userInput.getUserInput());
                }
            }


            jsonObject.put("poi", pois);
            jsonObject.put("user_comment", comments);

            jsonObject.put("user_event", events);
        }

        return jsonObject.toString();
    }


    /**
     * Keeps element order; each element goes in unchanged through JSONArray.put(Object).
     */
    public static JSONArray FormatArray(List<?> arrayToConvert) {

        JSONArray array = new JSONArray();

        for (int i = 0; i < arrayToConvert.size(); i++) {
            array.put(arrayToConvert.get(i));
        }

        return array;

    }

    /**
     * Returns an un-formatted JSONObject from a .JSON file in the Assets directory
     *
     * @param jsonFilePath the JSON file in the assets folder you wish to convert
     * @return a JSONObject, null if the content can't be parsed
     */

    public JSONObject JSONObjectify(String jsonFilePath, Context context) {

        JSONObject result = null;
        // readInFile joins lines with no separator, which JSON tolerates as long as no token spans
        // a line break.
        String JSONInput = readInFile(jsonFilePath, context);
        //Creates an unformatted JSONObject from file
        try {
            result = new JSONObject(JSONInput);

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return result;
    }

    private String readInFile(String jsonFilePath, Context context) {

        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(jsonFilePath);
        } catch (IOException io) {
            Log.e("JSONFORMATTER", "JSON Input stream failed");
            io.printStackTrace();
        }

        // Text is decoded with the platform default charset, since no charset is given.
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            r.close();
        } catch (IOException io) {
            Log.e("JSONFORMATTER", "JSON Writing to file failed");
            io.printStackTrace();
        }
        return total.toString();
    }

}
