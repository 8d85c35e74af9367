package nz.co.selvifen.poi.tables;

import android.database.Cursor;
import android.util.Log;

import nz.co.selvifen.db.DataManager;

public class Table_user_comment {
	public static String TABLE_NAME = "user_comment";

	public static String ID = "_id";

	/**
	 * Package-private and unused here; the class is accessed only through its static members.
	 */
	Table_user_comment() {}

	// Reads the column names of the table from the database schema.
	public static String[] getValues() {
        Cursor c = DataManager.GetInstance().doRawQuery("PRAGMA table_info(" + TABLE_NAME + ")");
        String [] columns = new String [c.getCount()];
        int counter =0;

        if (c.moveToFirst()) {
            do {
                Log.i("","Extractor comment table cols "+c.getString(1));
                columns[counter]=c.getString(1);
                counter++;
            } while (c.moveToNext());
        }
        c.close();
        return columns;
    }
}
