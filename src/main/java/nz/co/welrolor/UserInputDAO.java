/*
 * Reads and writes user input rows in the USER_INPUT table. save serialises the JSON into the
 * content column, marks the row as unsent and records its type before inserting it through the
 * shared database. getResultFromRow maps a cursor row back into a UserInput using the DAO column
 * getters.
 */
package nz.co.welrolor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.DAO;
import nz.co.selvifen.poi.tables.Table;

import org.json.JSONObject;

public class UserInputDAO extends DAO {
	
	public UserInput getResultFromRow(Cursor cursor) {
		UserInput userInput = new UserInput();
		userInput.setId(getLong(cursor, "_id"));
		userInput.setUserInput(getJSONObject(cursor, "content"));
		userInput.setSent(getBoolean(cursor, "isSent"));
		userInput.setType(getString(cursor, "type"));
		return userInput;	
	}
	
	public ContentValues buildContentValues(JSONObject value, String type){
		ContentValues values = new ContentValues();		
		values.put("content", value.toString());
		// New rows always start unsent; the boolean is stored through putBoolean.
		values.put("isSent", putBoolean(false));
		values.put("type", type);
		return values;		
	}
	
	public static boolean save(JSONObject userInputJson, String userInputType){
		
		boolean result = true;
		SQLiteDatabase sqliteDatabase = DataManager.GetInstance().getDatabase();
		
		// enableWriteAheadLogging exists only from Honeycomb on, so older devices skip it; on
		// newer ones it is requested again on every save.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sqliteDatabase.enableWriteAheadLogging();
		}
		
		try{
			UserInputDAO userInputDAO = new UserInputDAO();
			ContentValues values = userInputDAO.buildContentValues(userInputJson, userInputType);
			sqliteDatabase.insert(Table.USER_INPUT.getName(), null, values);
		}
		catch(Exception e){
			result = false;
		}
		
		return result;
	}

}
