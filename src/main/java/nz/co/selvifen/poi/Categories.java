/*
 * Holds categories as a list of maps keyed by column names, filled either by typed add overloads
 * or by copying fields out of JSON. The add overloads store ids and icons as boxed numbers. The
 * JSON loaders copy only the keys named by Table_category.getValues() and store each value as a
 * string, so one key may hold either type depending on how the entry arrived. The two JSON-array
 * loaders split entries by their action field: one takes only "new" entries, the other takes the
 * rest.
 */
package nz.co.selvifen.poi;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.poi.tables.Table_poi_to_cat;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends ArrayList<HashMap<String, Object>>
{
	private static final long serialVersionUID = 1L;

	public static final String JSON_OBJECT_NAME = "categories";
	public static final String TAG = Categories.class.getName();
	public static final String JSON_VALUE_UPDATE = "update";
	public static final String JSON_VALUE_INSERT = "new";
	public static final String JSON_KEY_ACTION = "action";
	public static final int NONE = -1;

	/**
	 * Needed only to open asset files; the private constructor leaves it null.
	 */
	public Context mContext;

	private Categories()
	{
	};

	public Categories(Context ctx)
	{
		mContext = ctx;
	}

	public boolean add(final long id, long id_parent, final int marker_id, final String marker_icon, final String display,
			final String subtitle, final int major, final int hidelanguage)
	{
		// Keeps id, parent, icon and display, and stores the subtitle under display_full rather
		// than subtitle.
		HashMap<String, Object> category = new HashMap<String, Object>();
		category.put(Table_category.ID, id);
		category.put("parent__id", id_parent);
		category.put("icon__id", marker_id);

		category.put("display", display);
		category.put("display_full", subtitle);
		return add(category);
	}

	/**
	 * is_major is stored under the MAJOR column name.
	 */
	public boolean add(long _id, int marker_id, String display, boolean is_major, String custom)
	{
		HashMap<String, Object> category = new HashMap<String, Object>();
		category.put(Table_category.ID, _id);
		category.put("icon__id", marker_id);

		category.put("display", display);
		// Stored as a Boolean under the MAJOR name.
		category.put(Table_poi_to_cat.MAJOR.toString(), is_major);
		category.put("custom", custom);

		return add(category);
	}

	public boolean add(long id, int marker_id, String display, long parent_id)
	{
		HashMap<String, Object> category = new HashMap<String, Object>();
		category.put(Table_category.ID, id);
		category.put("icon__id", marker_id);

		category.put("display", display);
		category.put("parent__id", parent_id);
		return add(category);
	}

	public boolean add(long id, int marker_id, String display, String subtitle, float coef)
	{
		HashMap<String, Object> category = new HashMap<String, Object>();
		category.put(Table_category.ID, id);
		category.put("icon__id", marker_id);

		category.put("display", display);
		// This overload is the one that fills subtitle and coef.
		category.put("subtitle", subtitle);
		category.put("coef", coef);
		return add(category);

	}

	
	public boolean extractContentFromAsset(String localfile)
	{
		try
		{
			// get the content of file
			String json = getJsonFromAssetFile(localfile);

			// transform to json
			JSONObject poisjson = new JSONObject(json);
			// A file without a categories array returns false without error. After an error, any
			// entries added before the failure stay in the list.
			if (poisjson.has(JSON_OBJECT_NAME))
			{
				JSONArray array = poisjson.getJSONArray(JSON_OBJECT_NAME);

				LogSelviFen.d(TAG, "Found " + array.length());

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject category = array.getJSONObject(i);

					// HashMap
					HashMap<String, Object> categoryConverted = new HashMap<String, Object>();
					for (String key : Table_category.getValues())
					{
						if (category.has(key))
						{
							// getString turns numbers into text, so an id of 7 is stored as "7".
							categoryConverted.put(key, category.getString(key));
						}
					}

					add(categoryConverted);
				}
				return true;
			}
		} catch (IOException e)
		{
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} catch (JSONException e)
		{
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}
		return false;
	}

	private String getJsonFromAssetFile(String localfile) throws IOException
	{
		// read the file
		InputStream is = mContext.getAssets().open(localfile);
		// Sizes the buffer from available() and reads it in a single call, then decodes with the
		// platform's default charset.
		int size = is.available();

		// read all char
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		// load as a string
		return new String(buffer);
	}

	public boolean extractContentFromJsonToInsert(JSONArray array)
	{
		try
		{
			int size = array.length();

			LogSelviFen.d(TAG, "Found " + array.length());

			for (int i = 0; i < size; i++)
			{
				// Flag for action new
				boolean isNewInsert = false;
				JSONObject category = array.getJSONObject(i);

				// HashMap
				HashMap<String, Object> categoryConverted = new HashMap<String, Object>();

				// validate is new insert
				if (category.has(JSON_KEY_ACTION))
				{

					// Only an action of exactly "new" is taken; entries with no action or any
					// other value are skipped. Example: {"action":"new"} is added, while
					// {"action":"update"} and {} are not.
					if (category.getString(JSON_KEY_ACTION).equals(JSON_VALUE_INSERT))
						isNewInsert = true;

				}

				if (isNewInsert)
				{
					// convert to hashmap
					for (String key : Table_category.getValues())
					{
						if (category.has(key))
						{
							categoryConverted.put(key, category.getString(key));
						}
					}

					// Insert
					add(categoryConverted);

				}
			}
			// True even when no entry qualified. A JSON error gives false, with earlier entries
			// kept.
			return true;

		} catch (JSONException e)
		{
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}

		return false;

	}

	public boolean extractContentFromJsonToUpdate(JSONArray array)
	{
		try
		{
			int size = array.length();

			LogSelviFen.d(TAG, "Found " + array.length());

			for (int i = 0; i < size; i++)
			{
				// Flag for action new
				boolean isNewInsert = false;
				JSONObject category = array.getJSONObject(i);

				// HashMap
				HashMap<String, Object> categoryConverted = new HashMap<String, Object>();

				// validate is new insert
				if (!category.isNull(JSON_KEY_ACTION))
				{

					// isNull is also true for a missing key, so entries with no action, or a JSON
					// null, skip this test and count as updates.
					if (category.getString(JSON_KEY_ACTION).equals(JSON_VALUE_INSERT))
						isNewInsert = true;

				}

				// Anything not marked "new" is added, including "update" and unknown actions, so
				// on the same array this loader takes the entries the insert loader skips.
				if (!isNewInsert)
				{
					// convert to hashmap
					for (String key : Table_category.getValues())
					{

						if (category.has(key))
						{
							categoryConverted.put(key, category.getString(key));
						}
					}

					// Insert
					add(categoryConverted);

				}
			}
			return true;

		} catch (Exception e)
		{
			// Catches any exception, not only JSON ones, and returns false with earlier entries
			// kept.
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}

		return false;

	}
}
