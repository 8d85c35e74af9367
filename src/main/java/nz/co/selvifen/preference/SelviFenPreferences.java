/*
 * Holds app-wide settings in one private preferences file: database state, user id, user message,
 * counters, the current deal and POI ids, last category, terms version, update id, last active
 * time and last location. Each static accessor calls checkStatePreference first, which opens the
 * file and a shared editor on first use with whichever context arrives first. Getters return a
 * fixed default when a key is absent. The two counters read, increment and write back within one
 * call.
 */
package nz.co.selvifen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.SettingsManager;

/**
 * Static accessors over the single preferences file PREFS_SELVIFEN. Every setter calls commit(),
 * so the value is written to disk before it returns.
 */
public class SelviFenPreferences {
	private static final String TAG = SelviFenPreferences.class.getName();

	private static SelviFenPreferences instance = null;

	/**
	 * Null until the first accessor runs; from then on, every static method shares it.
	 */
	private static SharedPreferences mySharedPreferences = null;

	/**
	 * A single editor serves every setter, and puts wait on it until commit.
	 */
	private static SharedPreferences.Editor editor;

	
	protected static String PREFS = "PREFS_SELVIFEN";

	/**
	 * Opens the file only once; a context passed to any later call is ignored.
	 */
	private static void checkStatePreference(Context context) {

		if (mySharedPreferences == null) {
			mySharedPreferences = context.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			editor = mySharedPreferences.edit();
		}
	}

	protected SelviFenPreferences() {

	}

	// Constants
	protected static final String USER_ID = "355";
	/**
	 * These plain strings are used directly as preference keys, with no id joined to them.
	 */
	protected static final String DATABASE_HAS_BEEN_SET_UP = "23";
	protected static final String LAST_CATEGORY = "LAST_CATEGORY";
	protected static final String LAST_CATEGORY_ID = "LAST_CATEGORY_ID_LONG";
	protected static final String ADDED_INFORMATION = "ADDED_INFORMATION";
	protected static final String OPEN_APP = "OPEN_APP";
	protected static final String TERMS_VERSION = "TERMS_VERSION";
	protected static final String DB_LOADED = "db_loaded";
	protected static final String USER_MESSAGE = "USER_MESSAGE";
	protected static final String DB_VERSION = "db_version";
	protected static final String DEAL_ID = "DEAL_ID";
	protected static final String DEAL_POI_ID = "DEAL_POI_ID";
	protected static final String UPDATE_ID = "update_id";
	protected static final String JSON_DEAL_STRING = "JSON_DEAL_STRING";
	protected static final String JSON_NEAR_BY_DEAL_STRING = "JSON_NEAR_BY_DEAL_STRING";

	public static SelviFenPreferences getInstance() {
		if (instance == null) {
			instance = new SelviFenPreferences();
		}
		return instance;
	}

	// if db loaded
	public static boolean getDatabaseLoaded() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Returns false until setDatabaseLoaded(true) has been committed.
		return mySharedPreferences.getBoolean(DB_LOADED, false);
	}

	public static void setDatabaseLoaded(boolean state) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putBoolean(DB_LOADED, state);
		editor.commit();
	}

	// user message

	public static String getMessageToUser() {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(USER_MESSAGE, "");
	}

	public static void clearMessageToUser() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// After the removal, getMessageToUser returns its empty default again.
		editor.remove(USER_MESSAGE);
		editor.commit();
	}

	public static void setMessageToUser(String message) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putString(USER_MESSAGE, message);
		editor.commit();
	}

	public static Long getDealID() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Returns -1 when no deal id is stored; the long is boxed into a Long.
		return mySharedPreferences.getLong(DEAL_ID, -1);
	}
	
	public static void setDealID(String newId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Long.parseLong throws NumberFormatException for a null or non-numeric id, and then
		// nothing is stored.
		editor.putLong(DEAL_ID, Long.parseLong(newId));
		editor.commit();
	}
	
	public static long getDealPoiID() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Returns -1 when no POI id has been stored.
		return mySharedPreferences.getLong(DEAL_POI_ID, -1);
	}
	
	public static void setDealPoiID(String newId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putLong(DEAL_POI_ID, Long.parseLong(newId));
		editor.commit();
	}

	/**
	 * Writes under the DATABASE_HAS_BEEN_SET_UP key, and opens the file with the application
	 * context rather than the argument.
	 */
	public static void databaseHasBeenSetUp(boolean hasBeenSetUp, Context context) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putBoolean(DATABASE_HAS_BEEN_SET_UP, hasBeenSetUp);
		editor.commit();
	}

	public static void saveLastCategory(Context context, String category) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putString(LAST_CATEGORY, category);
		editor.commit();
	}

	public static String getLastCategory(Context context) {
		checkStatePreference(context);
		// When the value is absent, falls back to the text form of APP_CONSTANTS.CUSTOM_ID.
		return mySharedPreferences.getString(LAST_CATEGORY, ""
				+ APP_CONSTANTS.CUSTOM_ID);
	}

	public static void saveLastCategoryID(Context context, long id_cat) {
		checkStatePreference(context);
		editor.putLong(LAST_CATEGORY_ID, id_cat);
		editor.commit();
	}

	public static long getLastCategoryID(Context context) {
		checkStatePreference(context);
		// When no id is stored, the default is SettingsManager's category for the application
		// context. Because Java evaluates arguments first, that lookup runs on every read, even
		// when a value exists.
		return mySharedPreferences.getLong(LAST_CATEGORY_ID,
				SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getCategory());
	}

	// number of time user has entered a piece of information

	public static int hasAddedInformation(Context context) {
		checkStatePreference(context);
		// Reads, increments and commits: with no stored count, the first call stores and returns
		// 1, and the next call returns 2.
		int nb_added = mySharedPreferences.getInt(ADDED_INFORMATION, 0);
		editor.putInt(ADDED_INFORMATION, ++nb_added);
		editor.commit();

		return nb_added;
	}

	public static int countOpen() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Counts calls the same way: an absent count starts at 0, so the first call returns 1
		// after committing it.
		int openApp = mySharedPreferences.getInt(OPEN_APP, 0);
		editor.putInt(OPEN_APP, ++openApp);
		editor.commit();
		return openApp;

	}
	
	public static void setTermsVersionNoAgreed(int version) {
		checkStatePreference(SelviFenApplication.getAppContext());
		editor.putInt(TERMS_VERSION, (version));
		editor.commit();
	}

	public static int getTermsVersionNoAgreed() {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Returns 0 when no terms version has been stored.
		return mySharedPreferences.getInt(TERMS_VERSION, 0);
	}

	public static void setUserID(Context context, String userID) {
		checkStatePreference(context);
		editor.putString(USER_ID, userID);
		editor.commit();
	}

	public static String getUserID(Context context) {
		checkStatePreference(context);
		// Returns the string 0 when no user id is stored.
		return mySharedPreferences.getString(USER_ID, "0");
	}
	
	public static void setUpdateID(Context context, long updateID) {
		checkStatePreference(context);
		editor.putLong(UPDATE_ID, updateID);
		editor.commit();
	}

	public static long getUpdateID(Context context) {
		checkStatePreference(context);
		// Returns 0 when no update id has been stored.
		return mySharedPreferences.getLong(UPDATE_ID, 0);
	}
	
	public static void setLastActiveDateInMillisec(Context context, long lastActive) {
		checkStatePreference(context);
		// LAST_ACTIVE is a literal key that is not among the declared constants, so the getter
		// must repeat the same text.
		editor.putLong("LAST_ACTIVE", lastActive);
		editor.commit();
	}
	
	public static long getLastActiveDateInMillisec(Context context) {
		checkStatePreference(context);
		return mySharedPreferences.getLong("LAST_ACTIVE", 0);
	}

	public static void setDatabaseVersion(Context context, int database_version) {
		checkStatePreference(context);
		editor.putInt(DB_VERSION, database_version);
		editor.commit();
	}

	public static int getDatabaseVersion(Context context) {
		checkStatePreference(context);
		return mySharedPreferences.getInt(DB_VERSION, 0);
	}

	public static Location getLocation(Context context) {
		checkStatePreference(context);
		// Coordinates are kept as strings because SharedPreferences has no double type. A missing
		// value parses as 0.0, so an unset location reads as latitude 0, longitude 0.
		double lat = Double.parseDouble(mySharedPreferences.getString("latitude", "0.0"));
		double lon = Double.parseDouble(mySharedPreferences.getString("longitude", "0.0"));
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);

		return location;
	}

	public static void setLocation(Context context, double latitude, double longitude) {
		checkStatePreference(context);
		// String.valueOf writes the double in a form Double.parseDouble reads back to the same
		// value in getLocation.
		editor.putString("latitude", String.valueOf(latitude));
		editor.putString("longitude", String.valueOf(longitude));
		editor.commit();
	}

}
