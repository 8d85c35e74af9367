/*
 * Opens the app's SQLite database and rebuilds it by copying a prepared file of the same name from
 * the app assets over the database path. onCreate and onUpgrade create or migrate nothing, so
 * tables come only from that copy. After a copy the helper's version is stored in preferences.
 * isUpToDate compares the stored value with that version to decide whether a rebuild is due.
 */
package nz.co.selvifen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;

public class DataSQLManager extends SQLiteOpenHelper {

	/**
	 * Raising this makes isUpToDate false on existing installs until createOrReplaceDB runs and
	 * stores the new value.
	 */
	private static final int DATABASE_VERSION = 74;
	private static final String TAG = DataSQLManager.class.getName();
	/**
	 * Names both the database file and the asset it is copied from.
	 */
	public static String DATABASE_NAME = "jucy.db";
	
	public DataSQLManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Only logs, so a version change leaves the schema and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		LogSelviFen.d(TAG, "DATABASE Upgrade database version " + DATABASE_VERSION);
		
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogSelviFen.d(TAG, "DATABASE Upgrade database version " + DATABASE_VERSION);
		
	}
	
	/**
	 * Runs each non-blank string as its own statement.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql)
	{  
		for( String s : sql )  
	        if (s.trim().length()>0)
	            db.execSQL(s);
	}  
	
	/**
	 * Streams the asset in 1024-byte chunks until read returns -1. It returns true whenever it
	 * finishes, and any read or write failure comes out as IOException.
	 */
	private static boolean copyDatabase(Context context, File databaseFile) throws IOException {
		LogSelviFen.d(TAG, "DATABASE update  in progress stage 4");
		InputStream is = context.getAssets().open(DATABASE_NAME);
		OutputStream os = new FileOutputStream(databaseFile);
		byte[] buffer = new byte[1024];
		while (true) {
			int len = is.read(buffer);
			if (len == -1) {
				break;
			}
			os.write(buffer, 0, len);
		}
		os.flush();
		os.close();
		is.close();
		LogSelviFen.d(TAG, "DATABASE update  in progress stage 5");
		return true;
	}
	
	//destroy and rebuild the database
	public static boolean createOrReplaceDB(Context context) {
		boolean isSuccessful = false;
		File databaseFile;
		databaseFile = context.getDatabasePath(DATABASE_NAME);
		LogSelviFen.d(TAG, "db size before: "+databaseFile.length());
		LogSelviFen.d(TAG, "DATABASE update  in progress stage 3");
		LogSelviFen.w(DataSQLManager.class.getName(), "DB location " + databaseFile.getAbsolutePath());
		//check if the file exists
    	if (databaseFile.exists()){
    		//Attempt to delete it
    		context.deleteDatabase(DATABASE_NAME);
    	}
        
    	//open an empty database so the database folder exists before the copy
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DATABASE_NAME, null,1) {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				
			}
		};
		
		//close it again right away so the file can be overwritten
		helper.getReadableDatabase().close();
		
		//try copy our database from assets to the mobiles place with assets manager
    	try {
    		isSuccessful = copyDatabase(context, databaseFile);
    		if(isSuccessful){
    			databaseFile = context.getDatabasePath(DATABASE_NAME);
    			LogSelviFen.d(TAG, "db size after: "+databaseFile.length());
    			LogSelviFen.d(TAG, "DATABASE update  in progress stage 6");
    			// The version is stored only after the copy completes, so a failed copy leaves
    			// isUpToDate false.
    			SelviFenPreferences.setDatabaseVersion(context, DATABASE_VERSION);
    		}else {
    			LogSelviFen.d(TAG, "DATABASE update  in progress stage 6 error");
    		}
    		
		} catch (IOException ioe) {
			ErrorReporter.GetInstance().report(ioe, TAG);
			LogSelviFen.d(TAG, "DATABASE update  in progress stage 4 error");
			ioe.printStackTrace();
			// A copy failure is reported and rethrown unchecked, so callers get an exception
			// rather than false.
			throw new RuntimeException("Error creating source database", ioe);
		}
		
		return isSuccessful;

	}
	
	public static boolean isUpToDate(Context context) {
		boolean isUpToDate = false;
		Log.d(TAG, "DATABASE checking update status ");
		Log.d(TAG, "DATABASE current version" + SelviFenPreferences.getInstance().getDatabaseVersion(context));
		Log.d(TAG, "DATABASE new version " + DATABASE_VERSION);
		// Any stored value other than the current version, higher or lower, counts as out of date.
		if(SelviFenPreferences.getInstance().getDatabaseVersion(context) == DATABASE_VERSION) {
			isUpToDate = true;
		}
		
		return isUpToDate;
	}
	
}
