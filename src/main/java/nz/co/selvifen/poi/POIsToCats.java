/*
 * Holds links between POIs and categories as maps keyed by the Table_poi_to_cat constants. The
 * list is filled either by add with numeric ids or by parsing the "poistocats" array in an asset
 * JSON file. The Context given to the constructor is the only way this class reaches the assets,
 * so extraction depends on it.
 */
package nz.co.selvifen.poi;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import nz.co.selvifen.poi.tables.Table_poi_to_cat;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends ArrayList<HashMap<Enum<Table_poi_to_cat>, Object>> for
 * representing the relations between a POI and its categories
 * key: the key in the Table_poi_to_cat
 * value: the value in the Table_poi_to_cat
 */
public class POIsToCats extends ArrayList<HashMap<Enum<Table_poi_to_cat>, Object>> {
    public static final String TAG = POIsToCats.class.getName();

    public static final String JSON_OBJECT_NAME = "poistocats";

    private static final long serialVersionUID = 1L;

    /**
     * Used only to open assets, so it must be non-null before extractContentFromAsset is called.
     */
    public Context mContext;

    public POIsToCats(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the id as Long, major as Integer and both foreign ids as Long. Always returns true.
     */
    public boolean add(long id, int major, long poi_id, long cat_id) {
        HashMap<Enum<Table_poi_to_cat>, Object> poi_to_cat = new HashMap<Enum<Table_poi_to_cat>, Object>();

        poi_to_cat.put(Table_poi_to_cat.ID, id);
        poi_to_cat.put(Table_poi_to_cat.MAJOR, major);
        poi_to_cat.put(Table_poi_to_cat.POI__ID, poi_id);
        poi_to_cat.put(Table_poi_to_cat.CAT__ID, cat_id);

        return add(poi_to_cat);
    }

    /**
     * For each element, every enum constant whose JSON key is present is copied as a String. Maps
     * from an asset therefore hold text, whereas add stores numbers. Returns false when
     * "poistocats" is missing or on an IO or JSON error, and maps added before the failure remain.
     */
    public boolean extractContentFromAsset(String pathFile) {
        boolean result = false;
        try {
            String json = getJsonFromAssetFile(pathFile);
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(JSON_OBJECT_NAME)) {

                JSONArray pois_to_cat = jsonObject.getJSONArray(JSON_OBJECT_NAME);

                // Logs the element count before conversion, so the log shows what the asset held
                // even if a later element fails.
                LogSelviFen.d(TAG, "Found " + pois_to_cat.length());

                for (int index = 0; index < pois_to_cat.length(); index++) {
                    JSONObject poi = pois_to_cat.getJSONObject(index);
                    HashMap<Enum<Table_poi_to_cat>, Object> poiConverted =
                            new HashMap<Enum<Table_poi_to_cat>, Object>();
                    for (Table_poi_to_cat key : Table_poi_to_cat.getValues()) {
                        if (poi.has(key.getJSONKey())) {
                            poiConverted.put(key, poi.getString(key.getJSONKey()));
                        }
                    }
                    add(poiConverted);
                }
            } else {
                return result;
            }
            return true;
        } catch (IOException ex) {
            ErrorReporter.GetInstance().report(ex, TAG);
            LogSelviFen.w(TAG, "", ex);
        } catch (JSONException e) {
            ErrorReporter.GetInstance().report(e, TAG);
            LogSelviFen.w(TAG, "", e);
        }
        return result;
    }

    /**
     * Same single-read approach as in POIs, but through the context stored on this instance.
     */
    private String getJsonFromAssetFile(String pathFile) throws IOException {
        InputStream is = this.mContext.getAssets().open(pathFile);
        int size = is.available();
        // Read the entire asset into a local byte buffer.
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        // Convert the buffer into a string.
        return new String(buffer);
    }

}
