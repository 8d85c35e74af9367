/*
 * Holds points of interest as a list of maps keyed by the column names in Table_poi. Maps are
 * built from explicit arguments by the two add overloads, or parsed from JSON (an application
 * asset or an already-parsed JSONArray), with one map appended per array element. Parsing copies
 * only the keys that Table_poi.getValues() lists. The buffer fields are scratch state for one
 * extraction: they are nulled before the asset parse and in finally blocks. Failures are reported
 * to ErrorReporter, logged, and turned into a false return.
 */
package nz.co.selvifen.poi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.poi.tables.Table_poi;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends ArrayList<HashMap<String, Object>> for representing a POI.
 * key: the key in the Table_poi
 * value: the value in the Table_poi
 */
public class POIs extends ArrayList<HashMap<String, Object>> {
    /**
     * Passed as the tag to every ErrorReporter and LogSelviFen call in this class.
     */
    public static final String TAG = POIs.class.getName();

    /**
     * Top-level key of the asset JSON whose array holds the POI objects; if it is absent,
     * extractContentFromAsset returns false without adding anything.
     */
    public static final String JSON_OBJECT_NAME = "pois";
    /**
     * Same text as Table_poi.ACTION, so the identity check in the asset loop matches the "action"
     * key that Table_poi.getValues() returns.
     */
    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_VALUE_INSERT = "new";
    public static final String JSON_VALUE_UPDATE = "update";

    private static final long serialVersionUID = 1L;

    /**
     * Scratch parse state shared by the extraction methods; the finally blocks null these so the
     * parsed JSON is not kept alive by the list.
     */
    JSONArray poisBuffer = null;
    String jsonBuffer = null;
    JSONObject jsonObjectBuffer = null;
    JSONObject poiBuffer = null;

    /**
     * Numeric arguments are autoboxed into the map as Long, Double, Double and Float, and the icon
     * as Integer. A null name or address, or an iconID of -1, leaves that key out. Returns the
     * result of ArrayList.add, which is always true.
     */
    public boolean add(long id, double latitude, double longitude,
                       float priority, String name,
                       String address, int iconID) {
        HashMap<String, Object> poi = new HashMap<String, Object>();

        poi.put(Table_poi.ID, id);
        poi.put(Table_poi.COORDINATE_LATITUDE, latitude);
        poi.put(Table_poi.COORDINATE_LONGITUDE, longitude);
        poi.put(Table_poi.PRIORITY, priority);
        if (name != null) {
            poi.put(Table_poi.NAME, name);
        }
        if (address != null) {
            poi.put(Table_poi.ADDRESS, address);
        }
        if (iconID != -1) {
            poi.put(Table_poi.ICON_ID, iconID);
        }
        return add(poi);
    }

    /**
     * Differs from the other overload in taking the icon and an image as strings. Only the literal
     * "-1" omits the icon key, so a null iconID is stored as a null value under "icon", while a
     * null image is left out.
     */
    public boolean add(long id, double latitude, double longitude,
                       float priority, String name,
                       String address, String iconID, String image) {
        HashMap<String, Object> poi = new HashMap<String, Object>();

        poi.put(Table_poi.ID, id);
        poi.put(Table_poi.COORDINATE_LATITUDE, latitude);
        poi.put(Table_poi.COORDINATE_LONGITUDE, longitude);
        poi.put(Table_poi.PRIORITY, priority);
        if (name != null) {
            poi.put(Table_poi.NAME, name);
        }
        if (address != null) {
            poi.put(Table_poi.ADDRESS, address);
        }
        if (!"-1".equals(iconID)) {
            poi.put(Table_poi.ICON_ID, iconID);
        }
        if (image != null) {
            poi.put(Table_poi.IMAGE, image);
        }
        return add(poi);
    }

    /**
     * Each element becomes a map of String values, because getString turns numbers into their
     * text. Every Table_poi key present in the element is copied except the two category keys and
     * "action". Returns true once all elements are added. Returns false if "pois" is missing or an
     * IO or JSON error occurs; maps added before the error stay in the list.
     */
    public boolean extractContentFromAsset(String pathFile) {
            boolean result = false;
        try {
            poisBuffer = null;
            jsonBuffer = null;
            jsonObjectBuffer = null;
            poiBuffer = null;

            jsonBuffer = getJsonFromAssetFile(pathFile);
            jsonObjectBuffer = new JSONObject(jsonBuffer);

            if (!jsonObjectBuffer.has(JSON_OBJECT_NAME)) {
                return result;
            }

            poisBuffer = jsonObjectBuffer.getJSONArray(JSON_OBJECT_NAME);

            for (int index = 0; index < poisBuffer.length(); index++) {
                poiBuffer = poisBuffer.getJSONObject(index);

                HashMap<String, Object> poiConverted = new HashMap<String, Object>();
                // Get the poi's data for the table "poi".
                for (String key : Table_poi.getValues()) {

                    // Reference comparison matches here because getValues returns these same
                    // constant strings, and identical literals are interned.
                    if (key == Table_poi.MAJOR_CATEGORY
                            || key == Table_poi.OTHER_CATEGORIES
                            || key == JSON_KEY_ACTION) {
                        // Do not need them so far
                    } else {
                        if (poiBuffer.has(key)) {
                            poiConverted.put(key,
                                    poiBuffer.getString(key));
                        }
                    }
                }
                this.add(poiConverted);
            }
            return true;
        } catch (IOException ex) {
            ErrorReporter.GetInstance().report(ex, TAG);
            LogSelviFen.w(TAG, "", ex);
        } catch (JSONException e) {
            ErrorReporter.GetInstance().report(e, TAG);
            LogSelviFen.w(TAG, "", e);
        } finally {
            poisBuffer = null;
            jsonBuffer = null;
            jsonObjectBuffer = null;
            poiBuffer = null;
        }
        return result;
    }

    /**
     * Opens the asset through the application-wide context and sizes the buffer from available().
     * It reads once and decodes the bytes with the platform default charset.
     */
    private String getJsonFromAssetFile(String pathFile) throws IOException {
        InputStream is = SelviFenApplication.getAppContext().getAssets().open(pathFile);
        int size = is.available();
        // Read the entire asset into a local byte buffer.
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        // Convert the buffer into a string.
        return new String(buffer);
    }

    /**
     * Unlike the asset path, this keeps the category and "action" keys. category_major is read
     * with getInt, so a non-numeric value throws and the method returns false; the other keys are
     * read as strings. Any exception, including a null array, is reported and logged and gives
     * false, with earlier maps left in the list.
     */
    public boolean extractContentFromJson(JSONArray jsonArray) {
        boolean result = false;
        poisBuffer = jsonArray;

        try {
            for (int index = 0; index < poisBuffer.length(); index++) {
                // This local shadows the poiBuffer field, so the field is untouched here, which is
                // why the finally block does not clear it.
                JSONObject poiBuffer = poisBuffer.getJSONObject(index);

                HashMap<String, Object> poiConverted = new HashMap<String, Object>();
                for (String key : Table_poi.getValues()) {
                    if (poiBuffer.has(key)) {
                        if (key == Table_poi.MAJOR_CATEGORY) {
                            poiConverted.put(key, poiBuffer.getInt(key));
                        } else if (key == Table_poi.OTHER_CATEGORIES) {
                            String categories = poiBuffer.getString(key);
                            poiConverted.put(key, categories);
                        } else {
                            poiConverted.put(key, poiBuffer.getString(key));
                        }
                    }
                }
                // Put after the key loop, so it replaces any "_id" value: an element with
                // "_id":"3" and "poi_id":"17" ends with _id "17".
                if (poiBuffer.has("poi_id")) {
                    poiConverted.put(Table_poi.ID, poiBuffer.getString("poi_id"));
                }
                this.add(poiConverted);
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.GetInstance().report(e, TAG);
            LogSelviFen.w(TAG, "", e);
        } finally {
            poisBuffer = null;
            jsonBuffer = null;
            jsonObjectBuffer = null;
        }
        return result;
    }
}
