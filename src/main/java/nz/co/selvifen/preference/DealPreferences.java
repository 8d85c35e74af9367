/*
 * Stores deal details, claimed deal codes and claimed deal ids in the PREFS_DEAL preferences file.
 * Each value sits under a key formed by a fixed prefix plus a POI id or a deal id. Every accessor
 * first calls checkStatePreference, which opens the file and its one shared editor on first use,
 * so no separate setup call is needed. Setters put values on that shared editor and commit at
 * once. setDealCodes reads the POI's saved details back, copies them under the deal id, then links
 * the deal id into the POI's code list, while claimed ids are kept as one comma-joined string per
 * POI.
 */
package nz.co.selvifen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.SelviFenApplication;

public class DealPreferences {
	private static final String TAG = DealPreferences.class.getName();

	private static DealPreferences instance = null;

	/**
	 * Null until the first accessor runs; from then on, every static accessor shares it.
	 */
	private static SharedPreferences mySharedPreferences = null;

	/**
	 * One editor is reused by all setters, so puts from one call stay pending on it until that
	 * call commits.
	 */
	private static SharedPreferences.Editor editor;

	protected static String PREFS = "PREFS_DEAL";

	/**
	 * Each prefix is joined with an id, so the title for POI 12 is stored under DEAL_TITLE12.
	 */
	protected static final String DEAL_TITLE = "DEAL_TITLE";
	protected static final String DEAL_DESCRIPTION = "DEAL_DESCRIPTION";
	protected static final String DEAL_DISCOUNT = "DEAL_DISCOUNT";
	protected static final String DEAL_DISCOUNT_PRICE = "DEAL_DISCOUNT_PRICE";
	protected static final String DEAL_TERMS = "DEAL_TERMS";
	protected static final String DEAL_CODES = "DEAL_CODES";
	protected static final String DEAL_IDS = "DEAL_IDS";

	/**
	 * Opens the file only for the first context passed in; once the file is open, later calls skip
	 * the lookup, so a different context has no effect.
	 */
	private static void checkStatePreference(Context context) {

		if (mySharedPreferences == null) {
			mySharedPreferences = context.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			editor = mySharedPreferences.edit();
		}
	}

	protected DealPreferences() {

	}

	public static DealPreferences getInstance() {
		if (instance == null) {
			instance = new DealPreferences();
		}
		return instance;
	}

	public static String getDealTitle(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		// Returns an empty string when no title is stored for this id; the other getters in this
		// class use the same default.
		return mySharedPreferences.getString(DEAL_TITLE + poiId, "");
	}

	public static void setDealTitle(String poiId, String dealTitle) {
		checkStatePreference(SelviFenApplication.getAppContext());

		editor.putString(DEAL_TITLE + poiId, dealTitle);

		editor.commit();
	}

	public static String getDealDescription(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_DESCRIPTION + poiId, "");
	}

	public static void setDealDescription(String poiId, String dealDescription) {
		checkStatePreference(SelviFenApplication.getAppContext());

		editor.putString(DEAL_DESCRIPTION + poiId, dealDescription);

		editor.commit();
	}

	public static String getDealDiscount(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_DISCOUNT + poiId, "");
	}

	public static void setDealDiscount(String poiId, String dealDiscount) {
		checkStatePreference(SelviFenApplication.getAppContext());

		editor.putString(DEAL_DISCOUNT + poiId, dealDiscount);

		editor.commit();
	}

	public static String getDealDiscountPrice(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_DISCOUNT_PRICE + poiId, "");
	}

	public static void setDealDiscountPrice(String poiId, String dealPrice) {
		checkStatePreference(SelviFenApplication.getAppContext());

		editor.putString(DEAL_DISCOUNT_PRICE + poiId, dealPrice);

		editor.commit();
	}

	public static String getDealTerms(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_TERMS + poiId, "");
	}

	public static void setDealTerms(String poiId, String dealTerms) {
		checkStatePreference(SelviFenApplication.getAppContext());

		editor.putString(DEAL_TERMS + poiId, dealTerms);

		editor.commit();
	}

	/**
	 * Reads the same key as getDealCodes, so both methods return the same value.
	 */
	public static String getDealKeyMap(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_CODES + poiId, "");
	}

	
	public static String getDealCodes(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		return mySharedPreferences.getString(DEAL_CODES + poiId, "");
	}
	
	static String[] data = {};
	private static String stripped = "";
	private static String vouchers = "";
	
	/**
	 * An empty dealCodes does nothing. Otherwise dealCodes must be at least three characters long,
	 * since the substring drops the first character and the last two. Stores the raw codes, plus a
	 * copy of the POI's title, description, discount, discount price and terms, under dealId, then
	 * records dealId in the POI's code entry.
	 */
	public static void setDealCodes(String poiId, String dealCodes, String dealId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		
		if (dealCodes.length() > 0) {
			stripped = dealCodes.substring(1, dealCodes.length() - 2);
			stripped = stripped.replace("\"", "");
			vouchers = stripped.replace("\"", "");
			editor.putString(DEAL_CODES + dealId, dealCodes);
			
			// These getters read committed values, so they copy the POI's details as saved before
			// this call, not anything pending on the editor.
			editor.putString(DEAL_TITLE + dealId, getDealTitle(poiId));
			editor.putString(DEAL_DESCRIPTION + dealId, getDealDescription(poiId));
			editor.putString(DEAL_DISCOUNT + dealId, getDealDiscount(poiId));
			editor.putString(DEAL_DISCOUNT_PRICE + dealId, getDealDiscountPrice(poiId));
			editor.putString(DEAL_TERMS + dealId, getDealTerms(poiId));
			
			// Example: the POI entry holds 7 and dealId is 9, so the entry becomes 9`7. Newer ids
			// go first, and any literal DEAL_CODES text is removed from the old value.
			if (checkForExistingDeal(poiId)) {
				String existingDealKey = getDealCodes(poiId);
				Log.i("", "Existing key deal " + getDealCodes(poiId));
				editor.putString(DEAL_CODES + poiId, dealId + "`" + existingDealKey.replaceAll(DEAL_CODES, ""));	
			} else {
				// For the first deal on this POI, the entry holds only the deal id.
				editor.putString(DEAL_CODES + poiId, dealId);
			}

			editor.commit();
		}
		
	}
	
	/**
	 * Stores the raw codes under a key made of the prefix, the POI id and the codes with their
	 * outer characters and quotes removed. Example: ["A","B"] becomes "A","B and then A,B, so the
	 * key is DEAL_CODES plus poiId plus A,B. The same length rule as setDealCodes applies.
	 */
	public static void setDealCodesForRecurringPoi(String poiId, String dealCodes) {
		checkStatePreference(SelviFenApplication.getAppContext());
		
		if (dealCodes.length() > 0) {
			stripped = dealCodes.substring(1, dealCodes.length() - 2);
			stripped = stripped.replace("\"", "");
			vouchers = stripped.replace("\"", "");
			editor.putString(DEAL_CODES + poiId + vouchers, dealCodes);

			editor.commit();
		}
		
	}
	
	/**
	 * Checks committed contents only, so a put still pending on the shared editor is not seen.
	 */
	public static boolean checkForExistingDeal(String poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		Log.i("", "mySharedPreferences.contains(DEAL_CODES + poiId ) "+DEAL_CODES + poiId +" = "+mySharedPreferences.contains(DEAL_CODES + poiId));
		return mySharedPreferences.contains(DEAL_CODES + poiId);
	}

	/**
	 * Splits the stored comma list into ids: 5,8 gives [5, 8], and a missing entry gives an empty
	 * list. A token that is not a number makes Long.parseLong throw NumberFormatException.
	 */
	public static List<Long> getClaimedDealIds(long poiId) {
		checkStatePreference(SelviFenApplication.getAppContext());
		
		String[] tokens = mySharedPreferences.getString(DEAL_IDS + poiId, "").split("[,]");

        List<Long> dealIds = new ArrayList<Long>();
        for (int i = 0; i < tokens.length; i++) {
            // nothing stored yet yields a single empty token
            if (tokens[i].length() > 0) {
                dealIds.add(Long.parseLong(tokens[i]));
            }
        }
		
		return dealIds;
	}
	
	/**
	 * Adds each id only once. With 5,8 stored, id 9 stores 5,8,9, and id 8 returns without
	 * writing. When the list is empty the id is stored alone, so the string never starts with a
	 * comma.
	 */
	public static void setClaimedDealIds(long poiId, long id) {
		checkStatePreference(SelviFenApplication.getAppContext());

		for (long dealid : getClaimedDealIds(poiId)) {
			if(dealid == id) {
				return;
			}
		}
		
		if(getClaimedDealIds(poiId).size() > 0) {
			editor.putString(DEAL_IDS + poiId, mySharedPreferences.getString(DEAL_IDS + poiId, "") + "," + id);
		} else {
			editor.putString(DEAL_IDS + poiId, String.valueOf(id));
		}
		
		editor.commit();
	}
	
	/**
	 * Clears the deal details stored under the POI id; the claimed codes and ids stay.
	 */
	public static void clearDeal(long poiId) {
		// The long id is written out in decimal, so these keys match the ones written by the
		// String-id setters for the same id.
		checkStatePreference(SelviFenApplication.getAppContext());
		// All five removals are queued on the shared editor and applied by the single commit
		// below.
		editor.remove(DEAL_TITLE + poiId).remove(DEAL_DESCRIPTION + poiId).remove(DEAL_DISCOUNT + poiId)
				.remove(DEAL_DISCOUNT_PRICE + poiId).remove(DEAL_TERMS + poiId);
		editor.commit();
	}

}
