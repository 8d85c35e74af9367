/*
 * Reads JSONObject fields without failing on missing keys or JSON null. In those cases each method
 * returns a default: null, false or zero. Otherwise it reads the value as a string and converts
 * it, so a number and a numeric string both work. Text that does not parse as a number throws
 * NumberFormatException.
 */
package nz.co.selvifen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	
	public static String getStringSafe(JSONObject j, String key)
			throws JSONException {
		String result = null;

		if (!j.isNull(key)) {
			result = j.getString(key);
		}

		return result;
	}

	public static JSONArray getArraySafe(JSONObject j, String key)
			throws JSONException {
		JSONArray result = null;

		if (!j.isNull(key)) {
			result = j.getJSONArray(key);
		}

		return result;
	}

	public static boolean getBooleanSafe(JSONObject j, String key)
			throws JSONException {
		boolean result = false;

		if (!j.isNull(key)) {
			// Any non-zero integer counts as true; a JSON true or "yes" is not an integer and
			// throws.
			result = getIntSafe(j, key) != 0;
		}

		return result;
	}

	public static Date getDateTimeSafe(JSONObject j, String key)
			throws JSONException {
		Date result = null;

		if (!j.isNull(key)) {
			// Parses timestamps to the second in GMT; text that fails to parse is printed and
			// gives null rather than throwing.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				result = simpleDateFormat.parse(j.getString(key));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static int getIntSafe(JSONObject j, String key)
			throws NumberFormatException, JSONException {
		int result = 0;

		if (!j.isNull(key)) {
			// Decimal text such as "2.5" is rejected here rather than truncated.
			result = Integer.parseInt(j.getString(key));
		}

		return result;
	}

	public static long getLongSafe(JSONObject j, String key)
			throws NumberFormatException, JSONException {
		long result = 0;

		if (!j.isNull(key)) {
			result = Long.parseLong(j.getString(key));
		}

		return result;
	}

	public static float getFloatSafe(JSONObject j, String key)
			throws NumberFormatException, JSONException {
		float result = 0;

		if (!j.isNull(key)) {
			result = Float.parseFloat(j.getString(key));
		}

		return result;
	}

	public static double getDoubleSafe(JSONObject j, String key)
			throws NumberFormatException, JSONException {
		double result = 0;

		if (!j.isNull(key)) {
			result = Double.parseDouble(j.getString(key));
		}

		return result;
	}
	
}
