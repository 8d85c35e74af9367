/*
 * Builds event-tracking records as JSON objects and saves each one through UserInputDAO.save under
 * the "event_tracking" key. Both public methods start from basicJsonParameter, which fills in the
 * lowercased event name, an optional source, a timestamp, an active flag and the location stored
 * in preferences. Each method then adds its own fields before saving. A JSONException is printed
 * and that event is not saved.
 */
package nz.co.selvifen;

import android.content.Context;
import android.location.Location;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.Time;
import nz.co.welrolor.UserInputDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoZoneTracker {

    public static void trackEvent(String what, String from_where, long poi_id, String locale) {

        try {

            JSONObject json = basicJsonParameter(what, from_where);

            // The poi_id and language fields are added only for a positive poi_id, so a zero or
            // negative id also drops the locale.
            if (poi_id > 0) {
                json.put("poi_id", poi_id);

                if (locale != null) {
                    // Underscores are removed, so "en_NZ" is stored as "enNZ".
                    locale = locale.replace("_", "");
                    json.put("language", locale);
                }
            }

            UserInputDAO.save(json, "event_tracking");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEventCategory(String what, String from_where,
                                          long category_id, String category_name) {

        // the stored category name replaces the one passed in
        category_name = DataManager.GetInstance().getCategoryName(
                SelviFenApplication.getAppContext(), category_id);

        try {

            JSONObject json = basicJsonParameter(what, from_where);

            json.put("menu_option", category_name);
            json.put("category_id", category_id);

            UserInputDAO.save(json, "event_tracking");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject basicJsonParameter(String what, String from_where)
            throws JSONException {
        // The what and from_where arguments and the stored location must not be null: what is
        // lowercased and the location's getters are called directly.
        Context mContext = SelviFenApplication.getAppContext();
        Location loc = SelviFenPreferences.getLocation(mContext);

        JSONObject json = new JSONObject();

        json.put("what", what.toLowerCase());
        if (from_where != null && !from_where.isEmpty()) {
            json.put("from_where", from_where);
        }
        json.put("timestamp", Time.getCurrentTime());
        json.put("active", 1);

        // add location
        json.put("latitude", (loc.getLatitude() == 0.00) ? null : loc.getLatitude());
        // A coordinate of exactly 0.0 counts as no fix and is passed as null, which makes
        // Android's JSONObject drop that key.
        json.put("longitude", (loc.getLongitude() == 0.00) ? null : loc.getLongitude());

        return json;
    }

}
