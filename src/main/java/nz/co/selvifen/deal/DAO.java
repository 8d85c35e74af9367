/*
 * Converts between entity field values and SQLite storage: the get methods read a named column
 * from the cursor's current row, and the put methods turn a value into the form stored in
 * ContentValues. Subclasses pair them so that a value written with a put method reads back with
 * the matching get method. Booleans are kept as 1 or 0, and dates are kept as text in one shared
 * pattern.
 */
package nz.co.selvifen.deal;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DAO {

  protected Integer getInt(Cursor result, final String column) {
    return result.getInt(result.getColumnIndex(column));
  }

  protected Integer putInt(final Integer value) {
    return value;
  }

  protected String getString(final Cursor result, final String column) {
    return result.getString(result.getColumnIndex(column));
  }

  protected Integer putBoolean(final boolean value) {
    return value ? 1 : 0;
  }

  protected String putDate(final Date value) {
    String date = null;
    if (value != null) {
      // Uses the same pattern and locale as getDate, so the stored text parses back, and
      // Locale.ENGLISH keeps the formatting independent of the device locale.
      final SimpleDateFormat sdf = new SimpleDateFormat(
          "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
      date = sdf.format(value);
    }
    return date;
  }

  protected Boolean getBoolean(final Cursor result, final String column) {
    // Only a stored 1 gives true; 0 or any other number gives false.
    return getInt(result, column) == 1;
  }

  protected Date getDate(final Cursor result,
      final String column) {
    final String value = getString(result, column);
    if (value != null) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.parse(value);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  protected Long putLong(final Long value) {
    return value;
  }

  protected Long getLong(final Cursor result, final String column) {
    return result.getLong(result.getColumnIndex(column));
  }

  protected Double getDouble(final Cursor result, final String column) {
    return result.getDouble(result.getColumnIndex(column));
  }

  protected Double putDouble(final double value) {
    return value;
  }

  protected Float putFloat(final Float value) {
    return value;
  }

  protected Float getFloat(final Cursor result, final String column) {
    return result.getFloat(result.getColumnIndex(column));
  }

  protected JSONObject getJSONObject(Cursor result, String column) {
    final String rawJson = getString(result, column);
    JSONObject json = null;
    try {
      json = new JSONObject(rawJson);
    } catch (final JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

}
