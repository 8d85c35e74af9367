/*
 * Holds column-name constants for the category table and reads the table's actual columns from the
 * live database schema.
 */
package nz.co.selvifen.poi.tables;

import android.database.Cursor;
import android.util.Log;

import nz.co.selvifen.db.DataManager;

public class Table_category {
	/**
	 * Not final, so getValues builds its query from whatever value this holds at call time.
	 */
	public static String TABLE_NAME = "cat";
	
	public static String ID          = "_id";
    public static final String CAT_IMAGE     = "cat_image";
    public static final String PARENT_ID     = "parent__id";
    public static final String CAT_ADD       = "cat_add";
    public static final String ICON_ID       = "icon__id";
    public static final String CUSTOM        = "custom";
    public static final String DISPLAY       = "display";
    public static final String DISPLAY_FULL  = "display_full";
    public static final String DISPLAY_FULL_ZH = "display_full_zh";
    public static final String SUBTITLE      = "subtitle";
    public static final String SUBTITLE_ZH   = "subtitle_zh";
    public static final String COEF          = "coef";
    public static final String ACTION        = "action";
    public static final String FLAGS         = "flags";

	private final String sqlColumn;
	private final String jsonKey;

	//Getter
	public String getSQLColumn () {
		return this.sqlColumn;
	}

	public String getJSONKey () {
		return this.jsonKey;
	}

	//Constructor
	Table_category (String sqlColumn, String jsonKey) {
		this.sqlColumn = sqlColumn;
		this.jsonKey = jsonKey;
	}

    // Reads the column names of the table from the database schema.
    public static String[] getValues() {
        Cursor c = DataManager.GetInstance().doRawQuery("PRAGMA table_info(" + TABLE_NAME + ")");
        String [] columns = new String [c.getCount()];
        int counter = 0;

        if (c.moveToFirst()) {
            do {
                Log.i("","Extractor cat table cols "+c.getString(1));
                columns[counter] = c.getString(1);
                counter++;
            } while (c.moveToNext());
        }
        c.close();
        return columns;
    }
}
