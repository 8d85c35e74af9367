/*
 * Wraps one writable SQLite database behind a lazily built singleton and holds the reads and
 * writes on points of interest (poi), categories (cat), their links (poicat), user comments and a
 * queue of user inputs. Bulk writes (insert, update, handleComments) and user actions (addNewPOI,
 * reportProblem, addComment, addPhoto) go through beginTransaction, which raises the shared
 * dbInUse flag that each caller lowers again after endTransaction. The cypher object decides
 * through doCycpher whether coordinates and text are stored ciphered, and the readers that check
 * it decipher with the poi or comment id. Map, list and search queries share
 * getListleavesIDQueryPart, which rebuilds the category tree from cat and turns the leaves under a
 * category into an SQL OR condition. The static user-input methods use the static db field, so
 * GetInstance must have run first.
 */
package nz.co.selvifen.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.Category;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.poi.POIs;
import nz.co.selvifen.poi.POIsToCats;
import nz.co.selvifen.poi.tables.Table;
import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.poi.tables.Table_poi;
import nz.co.selvifen.poi.tables.Table_poi_to_cat;
import nz.co.selvifen.poi.tables.Table_status;
import nz.co.selvifen.poi.tables.Table_user_comment;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.Cypher;
import nz.co.selvifen.util.DatabaseFlags;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FileWrite;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.Time;
import nz.co.selvifen.util.Translator;
import nz.co.selvifen.util.Utilities;
import nz.co.welrolor.UserInput;
import nz.co.welrolor.UserInputDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single point of contact with the SQLite database
 */
public class DataManager {
	/**
	 * Static handle opened once by the private constructor and shared by every method, including
	 * the static user-input methods; until GetInstance has been called it is null, so those static
	 * methods cannot be the first use of this class.
	 */
	private static SQLiteDatabase db;
	private static final String TAG = DataManager.class.getName();
	/**
	 * Helper that opens the database; getDatabase asks it for the writable database again instead
	 * of returning the cached db field.
	 */
	private static DataSQLManager sqlManager;
	/**
	 * The single instance handed out by GetInstance; instantiated records that it has been built
	 * so later calls reuse it.
	 */
	private static DataManager dataService = null;
	private static boolean instantiated = false;
	/**
	 * Set to true by beginTransaction and back to false by each caller right after endTransaction;
	 * it is a plain flag read through isDbInUse, and nothing in this class waits on it.
	 */
	private static boolean dbInUse = false;
	/**
	 * Its doCycpher field switches storage between plain and ciphered form: coordinates go through
	 * geo_cipher and geo_decipher, text through cipher_it with the row id, called with false when
	 * writing and true when reading.
	 */
	public Cypher cypher;
	/**
	 * Date format for yyyy-MM-dd, pinned to UTC in the constructor so its output does not depend
	 * on the device time zone.
	 */
	SimpleDateFormat sdf;

	/**
	 * Opens the writable database through DataSQLManager with the application context and builds
	 * the cipher helper. Write-ahead logging is switched on from API 11, which lets reads run
	 * while a write transaction is open; the lint suppression covers that version-guarded call.
	 */
	@SuppressLint("NewApi")
	private DataManager() {
		sqlManager = new DataSQLManager(SelviFenApplication.getAppContext());
		cypher = new Cypher(SelviFenApplication.getAppContext());
		db = sqlManager.getWritableDatabase();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    db.enableWriteAheadLogging();
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Returns what the helper reports as its writable database at call time, rather than the db
	 * field cached by the constructor.
	 */
	public SQLiteDatabase getDatabase(){
		return sqlManager.getWritableDatabase();
	}


	/**
	 * Builds the instance on the first call only; synchronized on the class so two threads
	 * arriving together cannot both run the constructor.
	 */
	public static synchronized DataManager GetInstance() {
		if (instantiated == false) {
			dataService = new DataManager();
			instantiated = true;
		}
		return dataService;
	}

	/**
	 * Starts a transaction on dbw and raises dbInUse. From API 11 it uses
	 * beginTransactionNonExclusive, an IMMEDIATE transaction, so readers can still proceed under
	 * write-ahead logging; older devices get an exclusive one. Each caller must end the
	 * transaction in a finally block and reset dbInUse, otherwise the connection stays inside the
	 * transaction.
	 */
	@SuppressLint("NewApi")
	private static void beginTransaction(SQLiteDatabase dbw){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    dbw.beginTransactionNonExclusive();
		}else {
			dbw.beginTransaction();
		}
		dbInUse = true;
	}
	
	/**
	 * create random data in the database. 
	 * CAREFUL : generates 100000 inserts
	 */
	public void generateRandomInsert(){
		// All 100000 rows go into one transaction and are written in a single commit. The fixed
		// seed 200 makes every run produce the same sequence; each value is nextDouble()*200, a
		// number in [0, 200), and the name is "number " followed by such a value.
		beginTransaction(db);
		try {
			Random r = new Random(200l) ; 
			for(long i = 0; i < (100000); i++){
				ContentValues values = new ContentValues();
				values.put("name", "number " + (r.nextDouble()*200 ));
				values.put("latitude", (r.nextDouble()*200 ));
				values.put("longitude", (r.nextDouble()*200 ));
				db.insert("poi", null, values);
			}
			// db.insert reports a failed row by returning -1 instead of throwing, so reaching this
			// line does not mean every row was stored.
			db.setTransactionSuccessful();
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally{
			// endTransaction commits when setTransactionSuccessful was reached and rolls back
			// otherwise.
			db.endTransaction();
			dbInUse = false;
		}
	}
	 
	/**
	 * Runs sql exactly as given with no bound arguments; the caller owns the returned cursor and
	 * must close it.
	 */
	public Cursor doRawQuery(String sql){
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Insert new poi
	 * @param data
	 * @return the number of inserted poi
	 * @throws JSONException
	 */
	public int insert(POIs data) throws JSONException {
		// Counts each entry handled, including deletions, updates and inserts; inserts and updates
		// that throw are not counted.
		int nbInserted = 0;
		if (data != null && data.size() != 0) {
			// The whole batch shares one transaction. Insert and update failures are caught per
			// entry and the loop goes on, but an SQLException from a delete or link update reaches
			// the outer catch and the batch rolls back, while JSON, number-parsing and cast
			// exceptions leave the method after the finally block rolls back.
			beginTransaction(db);
			try {
				for (HashMap<String, Object> poi : data) {
					boolean update = false;
					boolean remove = false;
					ContentValues values = new ContentValues();
					// An entry's action is "update" or "delete"; a missing or other action means a
					// plain insert.
					if(poi.containsKey("action")){
						if(poi.get("action").equals("update"))
							update = true;
						if(poi.get("action").equals("delete"))
							remove = true;
						LogSelviFen.d(TAG, " EXTRACTOR poi.get(Table_poi.ACTION):" + poi.get("action") );
					}
					
					// Deletion removes the poicat links before the poi row, then counts the entry
					// and skips the column copying and category linking below.
					if(remove){
						int linksRemoved = db.delete(Table.POI_TO_CATEGORY.getName(), Table_poi_to_cat.POI__ID.getSQLColumn()+"=?", new String[]{poi.get("_id")+""});
						int poisRemoved = db.delete(Table.POI.getName(), "_id=?", new String[]{poi.get("_id")+""});
						ErrorReporter.GetInstance().report("POi with id " + poi.get("_id") + "remove poi cat from " + poi.get(Table.POI_TO_CATEGORY) +" success = "+linksRemoved +" remove poi from  " + Table.POI.getName() + " success = "+poisRemoved) ;
						nbInserted++;
						continue;
					}
					
					// Copies each listed column that the entry carries into values;
					// category_major, category_others and action are handled separately below and
					// are kept out of the poi row.
					for (String key : Table_poi.getValuesForQuery()) {
						// _id must be present as a String holding a whole number for every
						// non-deleted entry; a missing or non-numeric _id makes Long.parseLong
						// throw NumberFormatException, which the outer catch does not handle.
						long id = Long.parseLong((String)poi.get("_id"));
						if (key != "category_major"
								&& key != "category_others"
								&& key != "action") {
							// For an update the _id column stays out of values, so the UPDATE does
							// not rewrite the key; it is put back only if the update falls back to
							// an insert.
							if(!update || key != "_id"){

								if(poi.containsKey(key)){
									// With ciphering on, latitude and longitude are parsed as
									// doubles and passed through geo_cipher, icon, priority and
									// show_booking_link stay plain, _id is stored as a number, and
									// every other column goes through cipher_it with the poi id,
									// matching the reads in get and getPOIInformation.
									if (cypher.doCycpher){
										if(!key.equalsIgnoreCase("_id")){
											if(key.equalsIgnoreCase("latitude") || key.equalsIgnoreCase("longitude")){
												values.put(key, cypher.geo_cipher(Double.parseDouble((String)poi.get(key))));
											}else{
												if(key.equalsIgnoreCase("icon") || key.equalsIgnoreCase("priority") || key.equalsIgnoreCase("show_booking_link")){
													values.put(key, (String)poi.get(key));
												}else{
													values.put(key, cypher.cipher_it((String)poi.get(key), id, false));
												}
											}
										}else{
											values.put(key, id);
										}
									}else{
										// Without ciphering every value is stored as the String
										// received, except _id, which is stored as the parsed
										// long.
										if(!key.equalsIgnoreCase("_id")){
											values.put(key, (String)poi.get(key));
										}else{
											values.put(key, id);
										}
									}
								}
							}
						}
					}
					
					// An update that matches no row falls back to inserting the poi with its _id,
					// so an update for an unknown poi still creates it: for _id "42" missing from
					// the table, update returns 0 and the row is inserted with _id 42.
					if(update){
						try {
							long insertResult = db.update(Table.POI.getName(), values, "_id = ?", new String[]{poi.get("_id")+""});
							if (insertResult <= 0){
								 values.put("_id", Long.parseLong((String)poi.get("_id")));
								 insertResult = db.insertOrThrow(Table.POI.getName(), null, values);
								 ErrorReporter.GetInstance().report("POI inserted with insertResult " + insertResult);
							}
							// Counted whether the row was updated or inserted by the fallback; any
							// exception is reported and the entry is not counted, but the loop and
							// the transaction go on.
							nbInserted++;
						} catch (Exception e) {
							ErrorReporter.GetInstance().report(e, TAG);
						}
					}else{
						try {
							// insertOrThrow throws on a constraint conflict such as an _id that
							// already exists; the entry is then reported and left uncounted.
							long insertResult = db.insertOrThrow(Table.POI.getName(), null, values);
							ErrorReporter.GetInstance().report("POI inserted with insertResult " + insertResult);
							nbInserted++;
						} catch (Exception e) {
							ErrorReporter.GetInstance().report(e, TAG);
						}
					}
					
					// On update all existing links of the poi are dropped first, so the major and
					// other categories that follow replace the old set instead of adding to it.
					if(update)
						db.delete(Table.POI_TO_CATEGORY.getName(), Table_poi_to_cat.POI__ID.getSQLColumn()+"=?", new String[]{poi.get("_id")+""});

					// category_major must hold an Integer because it is cast, while the link
					// stores the poi id as the String from the entry; the link is written with
					// major 1.
					if (poi.containsKey("category_major")) {
						String poi_id = (String) poi.get("_id");
						int cat_id = (Integer) poi.get("category_major");
						int major = 1;
						ContentValues values_major = new ContentValues();
						values_major.put(Table_poi_to_cat.CAT__ID.getSQLColumn(), cat_id); 
																											
						values_major.put(Table_poi_to_cat.POI__ID.getSQLColumn(), poi_id);
						values_major.put(Table_poi_to_cat.MAJOR.getSQLColumn(), major); 
																						
						
						/*
						 * Insert first; if the row already exists, only update its major flag.
						 */
						try {
							db.insertOrThrow(Table.POI_TO_CATEGORY.getName(), null,	values_major);
						}catch (Exception e){
							ErrorReporter.GetInstance().report(e, TAG);
							// Any insert failure, not only a duplicate, leads to this update,
							// which touches zero rows when no link for that category and poi
							// exists.
							ContentValues values_major2 = new ContentValues();
							values_major2.put(Table_poi_to_cat.MAJOR.getSQLColumn(), major);
							db.update(	Table.POI_TO_CATEGORY.getName(), values_major2, Table_poi_to_cat.CAT__ID.getSQLColumn() + " = ? and " +Table_poi_to_cat.POI__ID.getSQLColumn() + " = ?", new String[]{String.valueOf(cat_id), poi_id});
						}
					}else {
						if (LogSelviFen.SHOW_DEBUG)
							LogSelviFen.d(TAG," EXTRACTOR no major update found for " + poi.get("_id"));
					}
					
					
					// category_others arrives as JSON array text, for example ["3","7"]; each
					// element is read as a string and turned into an Integer, giving categories 3
					// and 7, and a non-numeric element throws NumberFormatException out of insert.
					if(poi.containsKey("category_others")){
						String catString = (String)poi.get("category_others");
						JSONArray categories =  new JSONArray(catString); 
						if(categories != null && categories.length() > 0){
							Integer[] poi_to_cat = new Integer[categories.length()];
							for (int i = 0; i < categories.length(); i++) { 
								poi_to_cat[i] = Integer.valueOf(categories.getString(i));
							}

							// Secondary links use major 0. When the insert for a category fails,
							// for instance because a link for it already exists such as the major
							// one added above, the fallback update writes the whole values_major,
							// including major 0, onto that link.
							int major = 0;
							for (Integer cat_id : poi_to_cat) {  
								String poi_id = (String) poi.get("_id");
								ContentValues values_major = new ContentValues();
								values_major.put(Table_poi_to_cat.CAT__ID.getSQLColumn(), cat_id);
								values_major.put(Table_poi_to_cat.POI__ID.getSQLColumn(), poi_id);
								values_major.put(Table_poi_to_cat.MAJOR.getSQLColumn(), major);
								
								try {
									db.insertOrThrow(Table.POI_TO_CATEGORY.getName(), null, values_major);
								}catch (Exception e){
									ErrorReporter.GetInstance().report(e, TAG);
									db.update(Table.POI_TO_CATEGORY.getName(), values_major, Table_poi_to_cat.CAT__ID.getSQLColumn() + " = ? and " +Table_poi_to_cat.POI__ID.getSQLColumn() + " = ?", new String[]{String.valueOf(cat_id), poi_id});
								}
							}
						}
					}else {
						if (LogSelviFen.SHOW_DEBUG)
							LogSelviFen.d(TAG," EXTRACTOR no other cats update found for " + poi.get("_id"));
					}		
				}
				// Reached only when the loop finishes; nbInserted is returned even after a
				// rollback, and then it counts entries that were not kept.
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
			} finally{
				db.endTransaction();
				dbInUse = false;
			}
		} else {
			LogSelviFen.d(TAG, "Size null");
		}
		return nbInserted;
	}
	
	public int insert(Categories data){
		int nbInserted = 0;
		// All categories go into one transaction; each copies the String values of the
		// Table_category columns it contains, so a non-String value throws ClassCastException,
		// which is caught for that category alone.
		if (data != null && data.size() != 0) {
			beginTransaction(db);
			try {
				for (HashMap<String,Object> category : data) {
					ContentValues values = new ContentValues();
					try {
						for (String key : Table_category.getValues()) {
							if(category.containsKey(key))
								values.put(key, (String)category.get(key));
						}
						// db.insert returns -1 on a conflict instead of throwing, so nbInserted
						// counts attempted rows rather than stored ones.
						db.insert(Table.CATEGORY.getName(), null, values);
						nbInserted++;
					}catch (Exception e){
						ErrorReporter.GetInstance().report(e, TAG);
					}
				}
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
			} finally{
				db.endTransaction();
				dbInUse = false;
			}
		}else{
			LogSelviFen.d(TAG, "Size null");
		}
		return nbInserted;
	}
	
	public int update(Categories data){
		int nbInserted = 0;
		if (data != null && data.size() != 0) {
			beginTransaction(db);
			try {
				for (HashMap<String,Object> category : data) {
					ContentValues values = new ContentValues();
					try {
						for (String key : Table_category.getValues()) {
							// The id column is left out of the SET part and used only in the WHERE
							// part; a category without an id is matched against the text "null",
							// which updates nothing while still being counted.
							if(key!= Table_category.ID && category.containsKey(key))
								values.put(key, (String)category.get(key));
						}
						db.update(Table.CATEGORY.getName(), values, Table_category.ID + " = ?", new String[]{String.valueOf(category.get(Table_category.ID))});
						nbInserted++;
					}catch (Exception e){
						ErrorReporter.GetInstance().report(e, TAG);
					}
				}
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
			} finally{
				db.endTransaction();
				dbInUse = false;
			}
		}else{
			LogSelviFen.d(TAG, " EXTRACTOR Size null");
		}
		return nbInserted;
	}

	public int insert(POIsToCats data){
		int nbInserted = 0;
		if (data != null && data.size() != 0) {
			beginTransaction(db);
			try {
				for (HashMap< Enum<Table_poi_to_cat>, Object> poitocat : data) {
					ContentValues values = new ContentValues();
					try {
						// Keys are Table_poi_to_cat constants mapped to column names through
						// getSQLColumn; their values must be Strings.
						for (Table_poi_to_cat key : Table_poi_to_cat.getValues()) {
							if(poitocat.containsKey(key))
								values.put(key.getSQLColumn(), (String)poitocat.get(key));
						}
						// As in the other inserts, a row that db.insert rejects returns -1 and is
						// still counted.
						db.insert(Table.POI_TO_CATEGORY.getName(), null, values);
						nbInserted++;
					}catch (Exception e){
						ErrorReporter.GetInstance().report(e, TAG);
					}
				}
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
			} finally{
				db.endTransaction();
				dbInUse = false;
			}
		}else{
			LogSelviFen.d(TAG, " EXTRACTOR Size null");
		}
		return nbInserted;
	}

	/**
	 * get poi around the mapview bounds, and from the category id
	 * @param coordinates must a be a double array of length 4 containing bounds of the mapview
	 * @param limit number max of poi return by the request
	 * @param categoryId category of the poi
	 * @return array of POI , abundant of information
	 */
	public POI[] get(Double[] coordinates, int limit, Long categoryId) {
 		POI[] out = null;


		// categoryId is unboxed here, so it must not be null. MY_VOUCHERS and NEARBY_DEALS skip the
		// poi query: they return VoucherDataBase's getMyVouchers() and getNearByDealsPOI() respectively.
		if(categoryId == APP_CONSTANTS.MY_VOUCHERS){
			LogSelviFen.d("", "MY VOUCHERS doing my vouchers ");
			out = VoucherDataBase.GetInstance(SelviFenApplication.getAppContext()).getMyVouchers();
		}else if(categoryId == APP_CONSTANTS.NEARBY_DEALS){
			LogSelviFen.d("", "MY VOUCHERS doing NEARBY_DEALS ");
			 out = VoucherDataBase.GetInstance(SelviFenApplication.getAppContext()).getNearByDealsPOI();
		}else{
		
			Cursor cursor = null;
			POI[] pois = new POI[0];
			try {
				// Language suffix that picks the localized details column; the language column
				// returns the suffix when details plus suffix is set and 'en' otherwise, so with
				// "_en" the CASE tests p.details_en.
				String locale = Translator.getLanguageSuffix(SelviFenApplication.getAppContext());
				String query;
				// coordinates holds minimum longitude, maximum longitude, minimum latitude and
				// maximum latitude, all compared strictly. Category 0 takes its condition from
				// getEverything, any other id the leaf categories below it; rows come in priority
				// order, capped at limit. The ciphered branch compares ciphered bounds with the
				// stored ciphered values.
				if(!cypher.doCycpher)
					query = "select p._id, p.name , p.latitude, p.longitude,p.priority,p.address, p.icon as icon ,p.image,c.icon__id,c.flags,  CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END as language"
						+" from poi as p "
						+" inner join poicat as pc on p._id = pc.poi__id "
						+" inner join cat as c on c._id = pc.cat__id "
						+" where longitude >  '"+coordinates[0]+"' "
							+" and longitude < '"+coordinates[1]+"' "
							+" and latitude > '"+coordinates[2]+"' "
							+" and latitude < '"+coordinates[3]+"' "
							+" and "+(categoryId == 0?getEverything():getListleavesIDQueryPart(categoryId))
								+" order by priority "
								+" limit "+(limit)+";";
				else
					query = "select p._id, p.name , p.latitude, p.longitude,p.priority,p.address, p.icon as icon ,p.image,c.icon__id,c.flags, CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END as language"
							+" from poi as p "
							+" inner join poicat as pc on p._id = pc.poi__id "
							+" inner join cat as c on c._id = pc.cat__id "
							+" where longitude >  '"+cypher.geo_cipher(coordinates[0])+"' "
								+" and longitude < '"+cypher.geo_cipher(coordinates[1])+"' "
								+" and latitude > '"+cypher.geo_cipher(coordinates[2])+"' "
								+" and latitude < '"+cypher.geo_cipher(coordinates[3])+"' "
								+" and "+(categoryId == 0?getEverything():getListleavesIDQueryPart(categoryId))
									+" order by priority "
									+" limit "+(limit)+";";
				// A failing query is caught below and leaves pois empty, so this branch returns an
				// empty array rather than null.
				cursor = db.rawQuery(query, null);
				// Flags of the requested category, or -1 when no cat row has that id; -1 has every
				// bit set, so such a request takes the category icon__id column below.
				final int flags = getFlagsForCat(categoryId);
				if (cursor != null && cursor.getCount() != 0) {
					int cursorIndex = 0;
					// The joins are not DISTINCT, so a poi linked to several matching categories
					// is returned once per link.
					pois = new POI[cursor.getCount()];
					cursor.moveToFirst();
					do {	
						// With bit 0x800 of the requested category's flags set, the icon comes
						// from the category's icon__id, otherwise from the poi's own icon. With
						// ciphering on, coordinates are deciphered from text and name, address and
						// image are deciphered with the poi id, while priority, icon and language
						// are read as stored.
						if(!cypher.doCycpher)
							pois[cursorIndex] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cursor.getDouble(cursor.getColumnIndex("latitude")), 
									cursor.getDouble(cursor.getColumnIndex("longitude")),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cursor.getString(cursor.getColumnIndex("name")),
									cursor.getString(cursor.getColumnIndex("address")),
									cursor.getString(((flags & 0x800) == 0) ? cursor.getColumnIndex("icon"):cursor.getColumnIndex("icon__id")),
									cursor.getString(cursor.getColumnIndex("image")),
									cursor.getString(cursor.getColumnIndex("language"))
									);
						else
							pois[cursorIndex] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString(((flags & 0x800) == 0) ? cursor.getColumnIndex("icon"):cursor.getColumnIndex("icon__id")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("image")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString(cursor.getColumnIndex("language"))
								);
							
						cursorIndex++;
					} while (cursor.moveToNext());
				}else {
					LogSelviFen.d(TAG, "nothing found there so to check there");
				}
			} catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
				LogSelviFen.w(TAG, "", e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			out = new POI[pois.length];
			//SPECIAL CASE FOR CUSTOM THINGS. see if we need to get custom pins and copy the array
			if(categoryId == 0 && APP_CONSTANTS.CUSTOM_ID != 0){
				POI[] customs = getCustomForEverythingCat(coordinates,  APP_CONSTANTS.NB_LIMIT_QUERY);
				if(customs != null  && customs.length > 0)
					out = new POI[pois.length +customs.length];
				else
					out = new POI[pois.length];
				int index = 0;
				for (POI p : pois) {
					out[index] = p;
					index++;
				}
				for (POI p : customs) {
					out[index] = p;
					index++;
				} 
			}else{
				int index = 0;
				for (POI p : pois) {
					out[index] = p;
					index++;
				}
			}
		}
		return out;
	}
	
	/**
	 * search in the pois category database
	 * @param categoryId
	 * @return flags for this category
	 */
	private int getFlagsForCat(Long categoryId) {
		// Returns the flags of the first matching category, or -1 when categoryId has no row.
		String sql = "select flags from cat where _id = " + categoryId;
		int out = -1;
		Cursor cursor = null;
		cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			out = cursor.getInt(0);
		}
		return out;
	}
	/*
	 * Loads the POIs of the custom category inside the given bounds.
	 */
	public POI[] getCustomForEverythingCat(Double[] coordinates, int limit) {
		// Reads app_settings.json and looks up custom_title; a missing key only logs an error and
		// the method carries on.
		JSONObject settings = new JSONFormatter().JSONObjectify("app_settings.json", SelviFenApplication.getAppContext());
		try {
			settings.getString("custom_title");
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(),"MENU JSON object failed");
			e.printStackTrace();
		}
		
		Cursor cursor = null;
		POI[] pois = new POI[0];
		try {
			cursor = db.rawQuery("select count(name) from poi;", null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
			}
			long start = System.currentTimeMillis();
			String locale = Translator.getLanguageSuffix(SelviFenApplication.getAppContext());
			// Same bounds and language column as get, restricted to the category CUSTOM_ID and
			// ordered by priority, without a row limit in the SQL.
			String query =  "select p._id, p.name , p.latitude, p.longitude,p.priority,p.address, p.icon ,p.image,c.icon__id,c.flags,  CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END as language"+
			" from poi as p "+
			" inner join poicat as pc on p._id = pc.poi__id "+
			" inner join cat as c on c._id = pc.cat__id "+
			" where longitude >  '"+(cypher.doCycpher ? cypher.geo_cipher(coordinates[0]) : coordinates[0])+"' "+
				" and longitude < '"+(cypher.doCycpher ? cypher.geo_cipher(coordinates[1]) : coordinates[1])+"' "+
				" and latitude > '"+(cypher.doCycpher ? cypher.geo_cipher(coordinates[2]) : coordinates[2])+"' "+
				" and latitude < '"+(cypher.doCycpher ? cypher.geo_cipher(coordinates[3]) : coordinates[3])+"' "+
				" and c._id = "+ APP_CONSTANTS.CUSTOM_ID+
				" order by priority ;";
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			int index = 0;
			// The cursor starts before the first row, so moveToNext in the loops below visits each
			// row once and index ends at the row count.
			if (cursor != null && cursor.getCount() != 0) {
				pois = new POI[cursor.getCount()];
				
				
				// For CUSTOM_ID 116 the plain branch gives every pin the fixed icon id "69"; the
				// ciphered branch reads each row's own flags and uses the poi icon only when they
				// equal 2048 exactly, otherwise the category icon__id.
				if(APP_CONSTANTS.CUSTOM_ID == 116){
					while (cursor.moveToNext()) {
						final int flags = cursor.getInt(cursor.getColumnIndex("flags"));
						if(!cypher.doCycpher)
							pois[index] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cursor.getDouble(cursor.getColumnIndex("latitude")), 
									cursor.getDouble(cursor.getColumnIndex("longitude")),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cursor.getString(cursor.getColumnIndex("name")),
									cursor.getString(cursor.getColumnIndex("address")),
									"69",// the custom title is text, not an icon id, so a fixed icon id is used
									cursor.getString(cursor.getColumnIndex("image")),
									cursor.getString(cursor.getColumnIndex("language"))
									);
						else
							pois[index] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString((flags == 2048) ? cursor.getColumnIndex("icon"):cursor.getColumnIndex("icon__id")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("image")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString(cursor.getColumnIndex("language"))
								);
						index++;
					} 
				}else{
					while (cursor.moveToNext()) {						
						if(!cypher.doCycpher)
							pois[index] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cursor.getDouble(cursor.getColumnIndex("latitude")), 
									cursor.getDouble(cursor.getColumnIndex("longitude")),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cursor.getString(cursor.getColumnIndex("name")),
									cursor.getString(cursor.getColumnIndex("address")),
									cursor.getString(cursor.getColumnIndex("icon")),
									cursor.getString(cursor.getColumnIndex("image")),
									cursor.getString(cursor.getColumnIndex("language"))
									);
						else
							pois[index] = new POI(
									cursor.getLong(cursor.getColumnIndex("_id")), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))), 
									cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))),
									cursor.getFloat(cursor.getColumnIndex("priority")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString(cursor.getColumnIndex("icon")),
									cypher.cipher_it(cursor.getString(cursor.getColumnIndex("image")), cursor.getLong(cursor.getColumnIndex("_id")), true),
									cursor.getString(cursor.getColumnIndex("language"))
								);
							
						index++;
					}
				} 
			}else {
				LogSelviFen.d(TAG, " custom nothing found there so to check there");
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return pois;
	}

	// builds the category condition for every category shown on the menu
	private String getEverything(){
		String query = "";
		// Collects the ids of every category whose flags include SHOW_ON_MENU.
		Cursor cursor = db.rawQuery("select c._id from cat as c where c.flags & "+DatabaseFlags.SHOW_ON_MENU.getValue()+";", null);
		int index = 0;
		final String[] parentCats = new String[cursor.getCount()];
		while (cursor != null && cursor.moveToNext()) {
			parentCats[index] = cursor.getString(0);
			index++;
		}
		int counter =0;
		// Each menu category contributes its leaf condition from getListleavesIDQueryPart, joined
		// to the others with OR.
		for (final String cat : parentCats) {
			query  += (counter>0? " OR " : "") +getListleavesIDQueryPart(Long.parseLong(cat));
			counter++;
		}
		// All brackets are stripped and one pair put around the whole, flattening the parts into
		// one OR list: "( c._id = 3 OR c._id = 4 ) OR ( c._id = 9 )" becomes "( c._id = 3 OR c._id
		// = 4 OR c._id = 9 )". With no menu categories the result is "()", and the query built
		// from it fails and is caught in get.
		String queryIds = query.replaceAll("[(]+", "");
		queryIds = queryIds.replaceAll("[)]+", "");
		query = "("+queryIds+")";
		return query;
	}
	
	/**
	 * build a query in a tree fashion to search for all thoses categorie. 
	 * @param categoryID
	 * @return query to dig into request
	 */
	private String getListleavesIDQueryPart(long categoryID) {
		StringBuilder result = new StringBuilder();
		// The whole category table is reloaded on every call, ordered by parent id.
		Categories cats = getCategoriesListOrderByParents();
		if (cats != null) {
			// Root node with id 0; a category is attached once its parent id can be found in the
			// tree.
			Category categoryTree = new Category(0, 1, "parent", 0);
			int i = 0;
			// Scans the list repeatedly, attaching each category whose parent is already in the
			// tree and removing it from the list. For rows (5, parent 9) then (9, parent 0), 5 is
			// skipped, 9 goes under the root, and after wrapping 5 goes under 9. Every parent
			// chain must reach id 0, since a category whose parent never appears keeps this loop
			// running.
			while (cats.size() != 0) {
				int parent_id = Integer.valueOf(cats.get(i)
						.get("parent__id").toString());
				Category parent = categoryTree.get(parent_id);
				if (parent != null) {
					Category newCat = new Category(Integer.valueOf(cats.get(i)
							.get(Table_category.ID).toString()), Integer.valueOf(cats.get(
							i).get("icon__id").toString()), cats.get(i).get(
							"display").toString(), 0); 
					parent.addChild(parent_id, newCat);
					cats.remove(i);
				} else
					i++;

				// After a removal i already points at the next row; once the list is empty this
				// resets i and the while test ends the loop.
				if (i >= cats.size())
					i = 0;
			}
			categoryTree.print("");
			// Leaves below categoryID; null means the id is not in the tree and yields an empty
			// condition, returned before the menu flag test further down.
			ArrayList<Category> lastChildreFound = categoryTree
					.getListLastChildrenFrom(new ArrayList<Category>(),
							categoryID); 
			if (lastChildreFound == null)
				return "";
			if (lastChildreFound.size() != 0) {
				// Builds an OR list of leaf ids; for leaves 3 and 4 the text is "  ( c._id = 3  OR
				// c._id = 4 ) ".
				result.append("  (");
				//HACK TO SHOW CUSTOM CATEGORY
				if(categoryID == 0){
					result.append(" c._id = " + APP_CONSTANTS.CUSTOM_ID +" OR ");
				}

				int counter = 0;
				for (Category cat : lastChildreFound) {
					result.append(" c._id = ").append(cat._id).append(" ");
					if ((counter + 1) < lastChildreFound.size()) {
						result.append(" OR ");
					}
					counter++;
				}
				result.append(") ");
			}
		}
		// For the everything case the rows must also belong to a category flagged SHOW_ON_MENU.
		if(categoryID == 0)
			result.append(" and (c.flags & "+DatabaseFlags.SHOW_ON_MENU.getValue()+")  ");
		return result.toString(); 
	} 
 
	private String getListleavesIDQueryPartTristan(long categoryID) {
	    String query = "SELECT _id FROM "+Table_category.TABLE_NAME+ " WHERE ";

	    return query;
	}

	public ArrayList<Category> getListleavesQueryPart(long categoryID) {
		// Public counterpart that returns the leaf Category objects instead of SQL text.
		Categories cats = getCategoriesListOrderByParents();
		if (cats != null) {
			Category categoryTree = new Category(0, 1, "parent", 0);
			// Unlike getListleavesIDQueryPart this attaches categories in a single pass in the
			// query's parent-id order and leaves the placement of each child to Category.addChild.
			for (int i = 0; i < cats.size(); i++) {	
				Category newCat = new Category(Integer.valueOf(cats.get(i)
						.get(Table_category.ID).toString()), Integer.valueOf(cats.get(
						i).get("icon__id").toString()), cats.get(i).get(
						"display").toString(), 0);
				categoryTree.addChild( Integer.valueOf(cats.get(i).get("parent__id").toString()),
						newCat);
			}
			categoryTree.print("");
			ArrayList<Category> lastChildreFound = categoryTree
					.getListLastChildrenFrom(new ArrayList<Category>(),
							categoryID);
			return lastChildreFound;
		}else{
			return null;
		}
	}

	/**
	 * Get all categories flagged as CATEGORY_OTHERS
	 * @param context
	 * @return 
	 */
	public ArrayList<Category> getCategories(Context context) {
		// An English suffix maps to the base column, so "_en" reads c.display_full and any other
		// suffix reads display_full with that suffix appended.
		String locale = Translator.getLanguageSuffix(context);
		if(locale.equalsIgnoreCase("_en"))
			locale = "";

		Cursor cursor = null;
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			String sql = "select c._id, c.icon__id, c.display_full"+locale+",c.flags "
					+" from cat as c "
					+" where (c.flags & "+DatabaseFlags.CATEGORY_OTHERS.getValue()+") "
					+";";
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				// Each Category gets the id, icon id and localized name, with 0 as its last
				// argument.
				categories.add(new Category((int) cursor.getLong(0), cursor.getInt(1), cursor.getString(2),0));
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return categories;
	}
	
	public ArrayList<Category> getFacilities(){
		Cursor cursor = null;
		ArrayList<Category> facilities = new ArrayList<Category>();
		try {
			// Categories whose flags match the FACILITY value, named by the unlocalized
			// display_full column.
			String query = "select c._id, c.icon__id, c.display_full,c.flags "
					+" from cat as c "
					+" where (c.flags & "+DatabaseFlags.FACILITY+") "
					+";";
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				facilities.add(new Category((int) cursor.getLong(0), cursor.getInt(1), cursor.getString(2 ),0));
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return facilities;
	}
	
	/**
	 * Get complete information on the selected item
	 * 
	 * @param id
	 *            poi id
	 * @return
	 */
	public POI getPOIInformation(Context context, long id) {
		// Details fall back to details_en when the localized column is NULL.
		String locale = Translator.getLanguageSuffix(context);
		
		Cursor cursor = null;
		POI poi = null;
		// The joins repeat the poi once per category link; only the first row is read, so its
		// category supplies major, custom and cat.
		String query = "select p._id,latitude,longitude,priority,address,name,contact,hours,fees,ifnull(details"+locale+", details_en) as details,directions,comment,website,rating,status,p.icon,c.display_full,c.custom,c._id,p.image"
			+" from poi as p "
			+" inner join poicat as pc on p._id = pc.poi__id "
			+" inner join cat as c on c._id = pc.cat__id "
			+"where p._id  = "+id+" ;";								
		try{
			long state = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			if (cursor != null && cursor.moveToFirst()) {
				poi = new POI(id,false);
				// Values are read exactly as stored, without the deciphering that the
				// three-argument overload applies when ciphering is on.
				poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
				poi.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				poi.setName(cursor.getString(cursor.getColumnIndex("name")));
				poi.setContact(cursor.getString(cursor.getColumnIndex("contact")));
				poi.setHours(cursor.getString(cursor.getColumnIndex("hours")));
				poi.setFees(cursor.getString(cursor.getColumnIndex("fees")));
				poi.setDetails(cursor.getString(cursor.getColumnIndex("details")));
				poi.setDirections(cursor.getString(cursor.getColumnIndex("directions")));
				poi.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				poi.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
				poi.setRating(cursor.getString(cursor.getColumnIndex("rating")));
				poi.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				poi.setImage(cursor.getString(cursor.getColumnIndex("image")));
				poi.setPriority(cursor.getFloat(cursor.getColumnIndex("priority")));
				poi.setMajor(cursor.getString(cursor.getColumnIndex("display_full")));
				poi.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				poi.setCustom(cursor.getString(cursor.getColumnIndex("c.custom")));
				poi.setCat(cursor.getLong(cursor.getColumnIndex("c._id")));

			}else{
				LogSelviFen.d(TAG, "nothing found there so to check there");
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return poi;
	}
	

	
	/**
	 * Get complete information on the selected item
	 * 
	 * @param id
	 *            poi id
	 * @param parent_id
	 *            not used
	 * @return
	 */
	public POI getPOIInformation(Context c, long id, long parent_id) {
		String locale = Translator.getLanguageSuffix(c);
		
		Cursor cursor = null;
		POI poi = null;
		// The category id is aliased to catId so it does not clash with p._id; parent_id does not
		// enter the query.
		String query = "select p._id,latitude,longitude,priority,address,name,contact,hours,fees,ifnull(details"+locale+", details_en) as details,directions,comment,website,rating,status,p.icon,c.display_full,c.custom,c._id as catId,image, p.show_booking_link,  CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END as language"
			+" from poi as p "
			+" inner join poicat as pc on p._id = pc.poi__id "
			+" inner join cat as c on c._id = pc.cat__id "
			+"where p._id  = "+id+" ;";								
		try{
			long state = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			if (cursor != null && cursor.moveToFirst()) {
				Long currentPoiId = cursor.getLong(cursor.getColumnIndex("_id"));
				// The POI is built from the row's _id, which equals the requested id, and only the
				// first row is read.
				poi = new POI(currentPoiId,false);
				poi.setPriority(cursor.getFloat(cursor.getColumnIndex("priority")));
				poi.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				poi.setMajor(cursor.getString(cursor.getColumnIndex("display_full")));
				poi.setCustom(cursor.getString(cursor.getColumnIndex("custom")));
				poi.setCat(cursor.getLong(cursor.getColumnIndex("catId")));
				// show_booking_link is read as an int, and any nonzero value enables the booking
				// link.
				final int showLinl = cursor.getInt(cursor.getColumnIndex("show_booking_link"));
				poi.setHasBookingLink(showLinl != 0);
				poi.setDiplayLanguage(cursor.getString(cursor.getColumnIndex("language")));
				// When ciphering is on, coordinates are deciphered from their stored text and each
				// text field is deciphered with the poi id, mirroring how insert(POIs) stored
				// them.
				if(cypher.doCycpher){
					poi.setLatitude(cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))+""));
					poi.setLongitude(cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))+""));
					poi.setAddress(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")), currentPoiId, true));
					poi.setName(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")), currentPoiId, true));
					poi.setContact(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("contact")), currentPoiId, true));
					poi.setHours(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("hours")), currentPoiId, true));
					poi.setFees(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("fees")), currentPoiId, true));
					poi.setDetails(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("details")), currentPoiId, true));
					poi.setDirections(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("directions")), currentPoiId, true));
					poi.setComment(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("comment")), currentPoiId, true));
					poi.setWebsite(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("website")), currentPoiId, true));
					poi.setRating(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("rating")), currentPoiId, true));
					poi.setStatus(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("status")), currentPoiId, true));
					poi.setImage(cypher.cipher_it(cursor.getString(cursor.getColumnIndex("image")), currentPoiId, true));
				}else{
					poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
					poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
					poi.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					poi.setName(cursor.getString(cursor.getColumnIndex("name")));
					poi.setContact(cursor.getString(cursor.getColumnIndex("contact")));
					poi.setHours(cursor.getString(cursor.getColumnIndex("hours")));
					poi.setFees(cursor.getString(cursor.getColumnIndex("fees")));
					poi.setDetails(cursor.getString(cursor.getColumnIndex("details")));
					poi.setDirections(cursor.getString(cursor.getColumnIndex("directions")));
					poi.setComment(cursor.getString(cursor.getColumnIndex("comment")));
					poi.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
					poi.setRating(cursor.getString(cursor.getColumnIndex("rating")));
					poi.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					poi.setImage(cursor.getString(cursor.getColumnIndex("image")));
				}
			}else{
				LogSelviFen.d(TAG, "nothing found there so to check there");
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return poi;
	}
	/**
	 * 
	 * Get complete information on the selected item, for a deal
	 * 
	 * @param id
	 *            poi id
	 * @return
	 */
	public POI getPOIInformationForDeal(Context c, long id) {
		String locale = Translator.getLanguageSuffix(c);
		
		Cursor cursor = null;
		POI poi = null;
		// No category join, so a poi without any category link is still found; this query selects
		// no image column and the image stays unset.
		String query = "select p._id,latitude,longitude,priority,address,name,contact,hours,fees,ifnull(details"+locale+", details_en) as details,directions,comment,website,rating,status,p.icon, p.show_booking_link,  CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END as language"
			+" from poi as p"
			+" where p._id  = "+id+" ;";								
		try{
			long state = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			if (cursor != null && cursor.moveToFirst()) {
				poi = new POI(cursor.getLong(cursor.getColumnIndex("_id")),false);
				poi.setDiplayLanguage(cursor.getString(cursor.getColumnIndex("language")));
				// Like getPOIInformation, the stored values are deciphered only when ciphering is on.
				poi.setLatitude(cypher.doCycpher ? cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))) : cursor.getDouble(cursor.getColumnIndex("latitude")));
				poi.setLongitude(cypher.doCycpher ? cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))) : cursor.getDouble(cursor.getColumnIndex("longitude")));
				poi.setPriority(cursor.getFloat(cursor.getColumnIndex("priority")));
				poi.setAddress(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("address")));
				poi.setName(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("name")));
				poi.setContact(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("contact")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("contact")));
				poi.setHours(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("hours")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("hours")));
				poi.setFees(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("fees")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("fees")));
				poi.setDetails(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("details")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("details")));
				poi.setDirections(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("directions")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("directions")));
				poi.setComment(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("comment")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("comment")));
				poi.setWebsite(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("website")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("website")));
				poi.setRating(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("rating")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("rating")));
				poi.setStatus(cypher.doCycpher ? cypher.cipher_it(cursor.getString(cursor.getColumnIndex("status")), poi.getID(), true) : cursor.getString(cursor.getColumnIndex("status")));
				poi.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				
				final int showLinl = cursor.getInt(cursor.getColumnIndex("show_booking_link"));
				poi.setHasBookingLink(showLinl != 0);
			}else{
				LogSelviFen.d(TAG, "nothing found there so to check there");
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return poi;
	}

	
	/**
	 * get latitude longitude of the poi 
	 * @param poi Id
	 * @return one and only one set of coordinates ( should contain size of 2)
	 */
	public double[] getPOILatLon(long id) {
		Cursor cursor = null;
		// Stays {0, 0} when the poi is missing or the query fails; values are read with getDouble
		// exactly as stored.
		double[] coords = new double[2];
		String query = "select latitude,longitude from poi as p where p._id  = "+id+" ;";
		try {
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()){
				coords[0] = cursor.getDouble(cursor.getColumnIndex("latitude"));
				coords[1] = cursor.getDouble(cursor.getColumnIndex("longitude"));
			}
		} catch (SQLException e) {
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return coords;
	}
	
	/**
	 * Checks whether one of the poi categories has flag 512 set
	 * @param context
	 * @param id : POI id
	 * @return true if the user can add information, false if not
	 */
	public boolean canAddInformation(final Context context, final long id) {
		Cursor cursor = null;
		// Matches when any category linked to the poi has flag bit 512 set; context does not enter
		// the query.
		final String query = "select c.flags  from poi as p "
			+ " inner join poicat as pc on p._id = pc.poi__id "
			+ " inner join cat as c on c._id = pc.cat__id "
			+ " where p._id = " + id + " and c.flags & 512;";

		final String s = "select c.add_info  from poi as p "
				   + " inner join poicat as pc on p._id = pc.poi__id "
				   + " inner join cat as c on c._id = pc.cat__id "
				   + " where p._id = " + id + " and major is 1;";

		try {
			cursor = db.rawQuery(query, null);

			if (cursor == null)
				return false;

			// True as soon as one row exists; the finally block closes the cursor after the result
			// is taken.
			return cursor.moveToNext();

		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * get category name using id
	 * @param context
	 * @param catid must be valid for this to work
	 * @return
	 */
	public String getCategoryName(final Context context, final long catid) {
		Cursor cursor = null;
		String name = "";
		try {
			cursor = db.rawQuery("select display_full, subtitle from cat "
					+ " where _id = " + catid + ";", null);

			// The last row would win if several came back, and "" is returned when the id is
			// missing. A non-empty subtitle is appended after a colon, so "Food" with "Cafe"
			// becomes "Food:Cafe"; a NULL subtitle throws NullPointerException, which this method
			// does not catch.
			while (cursor != null && cursor.moveToNext()) {
				name = cursor.getString(0);
				final String sub = cursor.getString(1);
				if (sub.length() > 0) {
					name += ":" + sub;
				}
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return name;
	}

	/**
	 * get the categories list of a poi
	 * @param context
	 * @param id poi id
	 * @return
	 */
	public Categories getPOICategories(Context context, long id) {
		String locale = Translator.getLanguageSuffix(context);
		if(locale.equalsIgnoreCase("_en"))
			locale = "";
		Cursor cursor = null;
		Categories	cateogies = new Categories(context);
		try {
			// DISTINCT removes duplicate links and ordering by major DESC puts the major category
			// first; major becomes a boolean by testing for 1.
			String sql = "select distinct c._id, c.icon__id, c.display_full"+locale+", pc.major, c.custom "
				+" from poi as p "
				+" inner join poicat as pc on p._id = pc.poi__id "
				+" inner join cat as c on c._id = pc.cat__id "
				+" where p._id = "+id +" "
				+" order by pc.major DESC;";
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(sql, null); 
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				cateogies.add(cursor.getLong(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)==1, cursor.getString(4));
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return cateogies;
	}
	
	/**
	 * Get list of all categories, ordered by their parent id
	 * @return 
	 */
	public Categories getCategoriesListOrderByParents() {	
		Cursor cursor = null;
		Categories categories = new Categories(SelviFenApplication.getAppContext());
		try {
			long start = System.currentTimeMillis();
			// Ascending parent ids put categories with parent 0 first; the tree builders read the
			// list in this order.
			String sql = "select c._id, c.icon__id, c.display_full, c.parent__id "
					+" from cat as c "
					+" order by c.parent__id ASC;";
			cursor = db.rawQuery(sql, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				categories.add(cursor.getLong(0), cursor.getInt(1),cursor.getString(2), cursor.getLong(3));
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}	
		return categories;
	}
	
	/**
	 * get category children of an category, order by their parent id
	 * @param id id of the category
	 * @return
	 */
	public ArrayList<Category> getCategoriesListOrderByParents(int id){
		LogSelviFen.d(TAG, "getCategoriesListOrderByParents " +id);
		Cursor cursor = null;
		int parentId = -1; 
		// Looks up the parent of id first; -1 remains when the category does not exist, and the
		// last row would win if several matched.
		String sqlParent = "select parent__id from "+Table.CATEGORY+" where "+Table_category.ID+" = " + id;
		Cursor cursorParent = db.rawQuery(sqlParent, null);
		while (cursorParent != null && cursorParent.moveToNext()) {
			parentId = cursorParent.getInt(0);
		}
		
		// Returns one entry per poi linked to category id under that parent, each carrying the
		// poi's icon, so a category with 5 linked pois yields 5 entries with the same id.
		String sqlChildren = "SELECT c._id, p.icon,c.display_full,c.parent__id "
				+ "FROM poi AS p "
				+ "INNER JOIN poicat AS pc ON p._id = pc.poi__id "
				+ "INNER JOIN cat AS c ON c._id = pc.cat__id "
				+" where c.parent__id = "+parentId + " "
				+" and pc.cat__id = "+id + ";";
		
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(sqlChildren, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				categories.add(new Category((int)cursor.getLong(0), cursor.getInt(1), cursor.getString(2), (int)cursor.getLong(3) ));
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}	
		return categories;
	}
	
	/**
	 * Get list of all category related to at least on poi, order by their priority
	 * @param context not used
	 * @param search part of the name you want to look for in the categories
	 * @return 
	 */
	public ArrayList<Category> getCategoriesListOrderByPriorityList(Context context, String search) {
		Cursor cursor = null;
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			long start = System.currentTimeMillis();
			String sql = "select c._id, c.icon_id, c.display_full, c.parent_id "
					+" from cat as c "
					+ (search!= null? " where c.display_full like ? " : "")
					+" order by c.priority_list DESC, c.parent_id ASC;";
			// The search text is bound as a parameter wrapped in % wildcards, so "caf" matches any
			// display_full containing caf; without search every category is returned.
			cursor = db.rawQuery(sql, search != null ? new String[]{"%" + search + "%"} : null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				LogSelviFen.d(TAG, "id:"+cursor.getLong(0) + ",parent:"+cursor.getLong(3));
				categories.add(new Category(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}	
		return categories;
	}
	
	/**
	 * get the menu categories ordered by coef
	 * @param context
	 * @return
	 */
	public Categories getCategoryListReskin(Context context) {
		Cursor cursor = null;
		Categories categories = new Categories(context);
		String locale = Translator.getLanguageSuffix(context);
		if(locale.equalsIgnoreCase("_en"))
			locale = "";
		try {
			// Menu categories with localized name and subtitle, most used first, since coef is the
			// counter raised by hasSelectedCategory.
			cursor = db.rawQuery("select c._id, c.icon__id, c.display_full"+locale+",c.subtitle"+locale+",c.coef from cat as c where c.flags & "+DatabaseFlags.SHOW_ON_MENU.getValue()+" order by c.coef DESC;", null);
			while (cursor != null && cursor.moveToNext()) {
				categories.add(cursor.getLong(0), cursor.getInt(1), cursor.getString(2),cursor.getString(3),cursor.getFloat(4));
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}	
		return categories;
	}
	
	public Categories getCategoryList(Context context, int nbTopCategories, boolean isMenu) {
		// Delegates with no search text.
		return getCategoryList(context, nbTopCategories, null, isMenu);
	}

	public Categories getCategoryList(Context context, int nbTopCategories, String search, boolean isMenu) {
		Cursor cursor = null;
		Categories categories = new Categories(context);
		try {
			// The read runs inside a transaction; the finally block closes the cursor, marks the
			// transaction successful and ends it whether or not the query failed.
			beginTransaction(db);
			long start = System.currentTimeMillis();
			String sql = "select c._id, c.icon__id, c.display_full "
					+" from cat as c where c.flags & "+DatabaseFlags.SHOW_ON_MENU.getValue()+" ;";
			cursor = db.rawQuery(sql, null );
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				// Menu categories are kept except the one whose display_full equals Hostel,
				// compared without case.
				if (!cursor.getString(2).equalsIgnoreCase("Hostel"))
					categories.add(cursor.getLong(0), cursor.getInt(1),	cursor.getString(2),false,null);
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			dbInUse = false;
		}
		return categories;
	}
		public Categories getCategoryListYHA(Context context, int nbTopCategories, String search, boolean isMenu) {
			Cursor cursor = null;
			Categories categories = new Categories(context);
			try {
				long start = System.currentTimeMillis();
				String sql = "select c._id, c.icon__id, c.display_full "
						+" from cat as c "
						+ (search!= null? (" where c.display_full like '%"+search+"%' " +
								(isMenu? " and c.show_on_menu is 1 and c.display_full <> \"Hostel\" " : " and c.display_full <> \"Hostel\" ") ) 
										: isMenu? " where c.show_on_menu is 1 and c.display_full <> \"Hostel\" " : "and c.display_full <> \"Hostel\" ")
						+" order by c.coef DESC;";
				// This assignment decides the rows: categories flagged CATEGORY_MAJOR, with the
				// Hostel name dropped below.
				sql = "select c._id, c.icon__id, c.display_full "
						+" from cat as c where c.flags & "+ DatabaseFlags.CATEGORY_MAJOR.getValue() + " ;";
				cursor = db.rawQuery(sql, null );
				long end = System.currentTimeMillis();
				while (cursor != null && cursor.moveToNext()) {
					if(!cursor.getString(2).equalsIgnoreCase("Hostel"))
					    categories.add(cursor.getLong(0), cursor.getInt(1),cursor.getString(2),false,null);
				}
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
				LogSelviFen.w(TAG, "", e);
			}finally{
				if(cursor != null)
					cursor.close();
			}
			return categories;
		}
		public Categories getCategoryListMinor(Context context) {
			Cursor cursor = null;
			Categories categories = new Categories(context);
			try {
				// Categories flagged CATEGORY_OTHERS, with no name filter.
				String sql = "select c._id, c.icon__id, c.display_full "
						+" from cat as c where c.flags & "+ DatabaseFlags.CATEGORY_OTHERS.getValue() + " ;";
				cursor = db.rawQuery(sql, null );
				while (cursor != null && cursor.moveToNext()) {
					    categories.add(cursor.getLong(0), cursor.getInt(1),cursor.getString(2),false,null);
				}
			}catch (SQLException e) {
				ErrorReporter.GetInstance().report(e, TAG);
				LogSelviFen.w(TAG, "", e);
			}finally{
				if(cursor != null)
					cursor.close();
			}
			return categories;
		}
	 public Categories getShowOnMenuCategoryList(Context context){
		Cursor cursor = null;
		Categories categories = new Categories(context);		
		try {
			long start = System.currentTimeMillis();
			// WHERE flags holds for any nonzero flags value, so every category with at least one
			// flag bit set is listed, not only menu ones.
			cursor = db.rawQuery("select _id,icon_id,display_full from cat where flags;", null );
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				categories.add(cursor.getLong(0), cursor.getInt(1), cursor.getString(2), false, null);
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}	
		return categories;
	}
	
	public Categories getUserEditableMajorCategoryList(Context context){
		Cursor cursor = null;
		Categories categories = new Categories(context);  	  
		String locale = Translator.getLanguageSuffix(context);
		if(locale.equalsIgnoreCase("_en"))
			locale = "";
		// Major categories a user may pick: CATEGORY_MAJOR set and DO_NOT_SHOW clear, with
		// localized names.
		String query = "select distinct c._id, c.icon__id, c.display_full"+locale
				+"  from cat as c  "
				+" where c.flags & "+DatabaseFlags.CATEGORY_MAJOR.getValue()+" "
				+" and not (c.flags & "+DatabaseFlags.DO_NOT_SHOW.getValue()+") ;"; 
		try {
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				categories.add(cursor.getLong(0), cursor.getInt(1),cursor.getString(2),false,null);
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return categories;
	}

	public Categories getUserEditableMinorCategoryList(Context context, int catIdToNotShow) {
		Cursor cursor = null;
		Categories categories = new Categories(context);
		String locale = Translator.getLanguageSuffix(context);
		if(locale.equalsIgnoreCase("_en"))
			locale = "";
		// Secondary categories a user may pick, leaving out catIdToNotShow and any category
		// flagged DO_NOT_SHOW.
		String query = "select distinct c._id,c.icon__id, c.display_full"+locale+"  "
				+" from cat as c  "
				+" where c._id != "+catIdToNotShow+" "
				+" and (c.flags & "+DatabaseFlags.CATEGORY_OTHERS.getValue()+") "
				+" and not (c.flags & "+DatabaseFlags.DO_NOT_SHOW.getValue()+") ;"; 
		try {
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				categories.add(cursor.getLong(0), cursor.getInt(1),cursor.getString(2),false, null);
			}
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return categories;
	}
	
	public int hasSelectedCategory(long categoryID){
		int nbSeen = -1;
		beginTransaction(db);
		 Cursor cursor= null;
		try {
			ContentValues values = new ContentValues();
			// Reads the current coef and writes it back plus one inside one transaction, so 4
			// becomes 5 and 5 is returned; -1 means the category was not found and nothing
			// changed.
			cursor = db.rawQuery("select coef from "+Table.CATEGORY.getName()+" where "+Table_category.ID+" = " + categoryID+" ", null);
			if(cursor != null && cursor.moveToFirst()){
				nbSeen = cursor.getInt(0) + 1 ;
				values.put("coef", nbSeen);
				db.update(Table.CATEGORY.getName(), values, Table_category.ID+"="+categoryID, null);
			} 
			db.setTransactionSuccessful();
		}catch(SQLException e){
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		}  finally {
			db.endTransaction();
			dbInUse = false;
			if(cursor != null) cursor.close();
		}
		return nbSeen;
	}
	
	/*
	 * USER INPUTS CAlls
	 */

	public static void updatePOICategories(long poi_id, long[] categories) throws JSONException {
		// Builds {poi_id, timestamp, category_others:[...]} and queues it as a user_input row of
		// type poi; a JSONException from building it is thrown before any transaction starts.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("poi_id", poi_id);
		jsonObject.put("timestamp", Time.getCurrentTime());
		JSONArray cats = new JSONArray();
		for (int i = 0; i < categories.length; i++) {
			cats.put(categories[i]);
		}
		jsonObject.put("category_others", cats);
		beginTransaction(db);
		try {
			UserInputDAO uiDAO = new UserInputDAO();
			// UserInputDAO turns the JSON into column values; rows queued this way are read back
			// by getUserInputs while their isSent column is 0.
			ContentValues values = uiDAO.buildContentValues(jsonObject, "poi");

			db.insert(Table.USER_INPUT.getName(), null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
	}

	public static void addNewPOI(String name, double latitude, double longitude, long category_id, List<Integer> others) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("latitude", latitude);
		jsonObject.put("longitude", longitude);
		// The new poi is queued as a user_input row of type poi carrying the major category, the
		// secondary list formatted by JSONFormatter and the current time.
		jsonObject.put("category_others", JSONFormatter.FormatArray(others));
		jsonObject.put("category_major", category_id);
		jsonObject.put("timestamp", Time.getCurrentTime());
		beginTransaction(db);
		try {
			UserInputDAO uiDAO = new UserInputDAO();
			ContentValues values = uiDAO.buildContentValues(jsonObject, "poi");

			db.insert(Table.USER_INPUT.getName(), null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
	}

	/**
	 * add a new poi to the device sqlite to be processed by the extractor
	 * @param name
	 * @param latitude
	 * @param longitude
	 * @param category_id
	 * @param others list of secondary cateogies
	 * @param additional_info any additional details associated of more categories
	 * @throws JSONException
	 */
	public static void addNewPOIVerbose(String name, double latitude, double longitude, long category_id, List<Integer> others,
			Map<String, String> additional_info)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("latitude", latitude);
		jsonObject.put("longitude", longitude);
		// category_others is left out when others is null or empty.
		if(others != null && others.size() > 0){
			jsonObject.put("category_others", JSONFormatter.FormatArray(others));
		}
		jsonObject.put("category_major", category_id);
		jsonObject.put("timestamp", Time.getCurrentTime());
		// additional_info must not be null; its entries are put after the fixed keys, so an entry
		// named name or latitude replaces the value set above.
		for (Map.Entry<String, String> entry : additional_info.entrySet()) {
			jsonObject.put(entry.getKey(), entry.getValue());
		}
		Log.d(TAG, "add poi string is " + jsonObject.toString());

		beginTransaction(db);
		try {
			UserInputDAO uiDAO = new UserInputDAO();
			ContentValues values = uiDAO.buildContentValues(jsonObject, "poi");
			long success = db.insert(Table.USER_INPUT.getName(), null, values);
			Log.d(TAG, " Insert poi string is " + jsonObject.toString()+ " sucess " + success);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}

	}
	public static void reportProblem(long poi_id, String comment,	String problem) throws JSONException {
		// Queued as type problem with a free comment; the overload below sends a position instead.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("poi_id", poi_id);
		jsonObject.put("timestamp", Time.getCurrentTime());
		jsonObject.put("comment", comment);
		jsonObject.put("problem", problem);
		LogSelviFen.d(TAG, "report problem string is " + jsonObject.toString());
		beginTransaction(db);
		try {
			UserInputDAO uiDAO = new UserInputDAO();
			ContentValues values = uiDAO.buildContentValues(jsonObject, "problem");
			db.insert(Table.USER_INPUT.getName(), null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
	}
	public static void reportProblem(long poi_id, double latitude,double longitude, String problem) throws JSONException {
		// Same queue entry, carrying latitude and longitude in place of the comment.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("poi_id", poi_id);
		jsonObject.put("timestamp", Time.getCurrentTime());
		jsonObject.put("latitude", latitude);
		jsonObject.put("longitude", longitude);
		jsonObject.put("problem", problem);
		beginTransaction(db);
		try {
			UserInputDAO uiDAO = new UserInputDAO();
			ContentValues values = uiDAO.buildContentValues(jsonObject, "problem");
			db.insert(Table.USER_INPUT.getName(), null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
	}

	public List<UserInput> getUserInputs(){
		List<UserInput> inputs = new ArrayList<>();

		Cursor cursor = null;

		UserInputDAO inputDAO = new UserInputDAO();

		try {
			// Unsent inputs other than photos are collected first, then unsent photos, so photos
			// come after the rest in the returned list.
			String sql = " SELECT * from user_input where type != ? AND isSent = ?";
			// Type and flag are bound as parameters; isSent is compared with the text 0.
			cursor = db.rawQuery(sql, new String[]{"photo", "0"});
			while (cursor != null && cursor.moveToNext()) {
				UserInput input = inputDAO.getResultFromRow(cursor);
				inputs.add(input);	
			}

			sql = "select * from " + Table.USER_INPUT.getName() + " where type = ? AND isSent = ?";
			cursor = db.rawQuery(sql, new String[]{"photo", "0"});
			while (cursor != null && cursor.moveToNext()) {
				UserInput input = inputDAO.getResultFromRow(cursor);
				inputs.add(input);
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return inputs;
	}

	public void markInputsAsSent(List<UserInput> inputs) {
		beginTransaction(db);
		try {
			// One ContentValues is reused for every row, each matched by its _id; with no catch
			// here an SQLException rolls back every flag and propagates to the caller.
			ContentValues values = new ContentValues();
			for (UserInput input : inputs) {
				values.put("isSent", 1);
				db.update(Table.USER_INPUT.getName(), values,  "_id = ?", new String[] { String.valueOf(input.getId()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
	}

	public int clearSentUserInputs() {
		Cursor cursor = null;
		int nb_deleted = 0;
		try {
			// Deletes every input flagged as sent and returns how many rows went; it runs outside
			// any transaction.
			nb_deleted = db.delete(Table.USER_INPUT.getName(), "isSent = ?", new String[]{String.valueOf(1)});
		}catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nb_deleted;
	}

	public int getNBFAvorites() {
		int nb = 0;
		Cursor cursor = null;
		try {
			// Counts pois whose favorite column is 1.
			final String query = "select count(favorite) from poi where favorite is 1;";
			
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()){
				nb = cursor.getInt(0);
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nb;
	}

	public void setAsFavorite(long poi_id, boolean isFavorite) {
		beginTransaction(db);
		try {
			ContentValues values = new ContentValues();
			// Stored as 1 or 0, the values getNBFAvorites counts.
			values.put("favorite", isFavorite?1:0);
			db.update(Table.POI.getName(), values, "_id = " + poi_id, null);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			dbInUse = false;
		}
	}

	private double getDistance(double lat1, double lon1, double lat2, double lon2){
		// Scales the latitude difference by 111.11 and the longitude difference by 111.111 times
		// the cosine of lat1, then returns the square root of twice their sum; for equal latitudes
		// at the equator and a longitude difference of 0.01 that is sqrt(2 × 1.11111), about 1.49.
		double cos = Math.cos(Math.toRadians(lat1));
		double lat_metres_diff_calc = (lat1 - lat2) * 111.11;
		double long_metres_diff_calc = (lon1 - lon2) * (111.111 * cos);
		double total_dist_calc = (2* lat_metres_diff_calc) + (2 * long_metres_diff_calc);
		return  Math.sqrt(total_dist_calc);
	}

	private int getListViewQueryResultsCount(Context context, long cat, double lat1, double lon1, int radius){
		String locale = Translator.getLanguageSuffix(context);

		// Turns radius into a latitude offset and narrows it by the cosine of the latitude for
		// longitude; dividing by 57.29577951308232 converts degrees to radians. With radius 500 at
		// latitude 60, latdiff is about 0.0045 and londiff about 0.00225.
		double latdiff = radius / 111111.0 ;
		double londiff = Math.abs(Math.cos(lat1 / 57.29577951308232) * latdiff);

		String query;
		// The ciphered query filters in WHERE on ciphered bounds, the plain one adds the same box
		// to the join condition; both group by position, so the count is the number of distinct
		// coordinates rather than of pois.
		if (cypher.doCycpher)
			query = " SELECT  p._id"
					+" FROM poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+" WHERE (latitude BETWEEN '"+cypher.geo_cipher(lat1 - latdiff) +"' AND '"+cypher.geo_cipher(lat1 + latdiff)+"') AND (longitude BETWEEN '"+cypher.geo_cipher(lon1 - londiff)+"' and '"+cypher.geo_cipher(lon1 + londiff)+"') AND "+getListleavesIDQueryPart(cat)+" GROUP By longitude,latitude  ";
		else
			query = " SELECT p._id,p.name,longitude,latitude,ifnull(details"+locale+", details_en) as details,p.image ,c._id "
					+" FROM poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+" AND (latitude BETWEEN " + (lat1 - latdiff) + " AND " + (lat1 + latdiff) + ")"
						+ " AND " +"(longitude BETWEEN "+ (lon1 - londiff) + " and " + (lon1+londiff)+")"
						+ " AND " +getListleavesIDQueryPart(cat)
						+ " GROUP By p.longitude,p.latitude  ";
							
		LogSelviFen.i(TAG, "DATA count query " +  query);
		// Only the row count of this cursor is used.
		Cursor c = db.rawQuery(query, null);
		int count = 0;
		if(c != null && c.getCount() != 0){
			count = c.getCount();
		}
		return count;
	}

	private String getCipherQuery(Context context,long cat, double lat1, double lon1, int radius) {
		String locale = Translator.getLanguageSuffix(context);

		// Same search box as getListViewQueryResultsCount, built from the same radius.
		double latdiff = radius/ 111111.0 ;
		double londiff = Math.abs(Math.cos(lat1 / 57.29577951308232) * latdiff);

		String query;
		// getDetails calls this only when ciphering is on; this branch selects the same eleven
		// columns in the same order as the query in getDetails, so getDetails reads positions 0 to
		// 10 the same way.
		if (cypher.doCycpher)
			query = " SELECT  DISTINCT p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact,p.image,c.icon__id,p._id,c.icon__id,c._id "
					+" FROM poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+" AND (latitude BETWEEN '" + (cypher.geo_cipher(lat1 - latdiff)) + "' AND '" + (cypher.geo_cipher(lat1 + latdiff)) + "') "
						+ "AND (longitude BETWEEN '"+ (cypher.geo_cipher(lon1 - londiff)) + "' and '" + (cypher.geo_cipher(lon1 + londiff)) + "') "
						+ "AND "+getListleavesIDQueryPart(cat)
						+" GROUP By p.longitude,p.latitude  ";
		else
			query = " SELECT p._id,p.name,longitude,latitude,ifnull(details"+locale+", details_en) as details,p.image ,c._id "
					+" FROM poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+" AND (latitude BETWEEN " + (lat1 - latdiff) + " AND " + (lat1 + latdiff) + ") "
						+ "AND (longitude BETWEEN "+ (lon1 - londiff) + " and " + (lon1+londiff) + ") "
						+ "AND "+ getListleavesIDQueryPart(cat)
						+" GROUP By p.longitude,p.latitude  ";
		return query;
	}

	private ArrayList<String> orderByDistance(ArrayList<String> pois, Location userLoc) {
		ArrayList<String> out = new ArrayList<String>();

		// Each pass moves the entry at maxindex to out and removes it from pois, so the input list
		// is empty afterwards. Entries are split on backticks and fields 0 and 1 go to getDistance
		// as latitude and longitude; maxindex becomes the last index whose distance exceeds max.
		int index, maxindex = 0;
		double max = 0;
		while (pois.size() > 0) {
			index = 0;
			for (String poi : pois) {
				String[] poiDetails = poi.split("`");
				double distance = getDistance(userLoc.getLatitude(),userLoc.getLongitude(), Double.parseDouble(poiDetails[0]), Double.parseDouble(poiDetails[1]));
				if (distance > max) {
					maxindex = index;
				}
				index++;
			}
			out.add(pois.get(maxindex));
			pois.remove(maxindex);
		}
		return out;
	}

	public ArrayList<String> getDetails(Context context, Long poiCatId, Location userLocation) {
		Cursor cursor = null;
		String locale = Translator.getLanguageSuffix(context);
		// radius starts at 500 and grows until the count reaches 30.
		int currentResultCount = 0, radius = 500;
		ArrayList<String> data = new ArrayList<String>();
		double userLat = userLocation.getLatitude(), userLon = userLocation.getLongitude();

		try {
			beginTransaction(db);

			// The plain-mode query filters only by the leaf categories of poiCatId and orders by
			// priority; the radius does not reach it.
			final String query = "select DISTINCT p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact,p.image,c.icon__id,p._id,c.icon__id,c._id"
					+" from poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+"WHERE "+ getListleavesIDQueryPart(poiCatId) + " order by priority;";

			// widen the radius step by step until enough results are found
			int radiusCounter = 0;
			// The count is taken before the radius grows, so successive counts use 500, 500, 2500,
			// 12500, 62500, 162500 and then 100000 more each time, and at counter 10 the loop
			// stops with radius 762500. The radius used afterwards is one step past the one that
			// reached 30: if 2500 first gives 30 rows, the query is built with 12500.
			while(currentResultCount < 30) {
				currentResultCount = getListViewQueryResultsCount(context, poiCatId, userLat, userLon, radius);
				LogSelviFen.d(TAG,"LIST COUNT " +getListViewQueryResultsCount(context, poiCatId, userLat, userLon, radius));
				if (radiusCounter == 1) radius = radius + 2000;
				if (radiusCounter == 2) radius = radius + 10000;
				if (radiusCounter == 3) radius = radius + 50000;
				if (radiusCounter >= 4) radius = radius + 100000;
				
				
				if (radiusCounter == 10) break;
				radiusCounter = radiusCounter + 1;
			}
			String query2;
			// Only the ciphered path uses the widened radius, through getCipherQuery.
			if (cypher.doCycpher)
				query2 = getCipherQuery(context, poiCatId, userLat, userLon, radius);
			else
				query2 = query;

			String poiData;
			cursor = db.rawQuery(query2, null);
			while (cursor != null && cursor.moveToNext()) {
				// Each entry joins the eleven selected columns with backticks: longitude,
				// latitude, name, details, website, contact, image, icon__id, poi _id, icon__id
				// and category _id.
				poiData = cursor.getString(0) + "`" + cursor.getString(1) + "`" + cursor.getString(2) + "`" + cursor.getString(3) 
						+  "`" + cursor.getString(4) + "`" + cursor.getString(5)+  "`" + cursor.getString(6) + "`" + cursor.getString(7)+ 
						"`" + cursor.getString(8) + "`" + cursor.getString(9) +  "`" + cursor.getString(10);
				
				// With ciphering on the entry is rebuilt: coordinates deciphered from text, the
				// five text fields deciphered with the poi id from column 8, and the id columns
				// kept as stored.
				if (cypher.doCycpher) {
					long _id = Long.parseLong(cursor.getString(8));
					poiData = cypher.geo_decipher(cursor.getString(0)) 
							+ "`" + cypher.geo_decipher(cursor.getString(1))
							+ "`" + cypher.cipher_it(cursor.getString(2), _id, true)
							+ "`" + cypher.cipher_it(cursor.getString(3), _id, true)
							+ "`" + cypher.cipher_it(cursor.getString(4), _id, true)
							+ "`" + cypher.cipher_it(cursor.getString(5), _id, true) 
							+ "`" + cypher.cipher_it(cursor.getString(6), _id, true) 
							+ "`" + cursor.getString(7) 
							+ "`" + cursor.getString(8) 
							+ "`" + cursor.getString(9)
							+ "`" + cursor.getString(10);
				}
				
				data.add(poiData);
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			// The transaction ends without being marked successful; nothing inside it writes.
			db.endTransaction();
			dbInUse = false;
		}
		return data;
	}

	public String getImageURL( Long poiCatId) {
		Cursor cursor = null;
		String imageURL = "";

		try {
			beginTransaction(db);
			// poiCatId is used as the poi _id; the last matching row wins and "" is returned when
			// none exists.
			final String query = "select image from poi where _id = "+poiCatId;
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				imageURL = cursor.getString(0);
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
			dbInUse = false;
		}
		return imageURL;
	}

	public ArrayList<String> getSearchResults(Context context, Long poiCatId, String name, Location userLocation) {
		Cursor cursor = null;
		String locale = Translator.getLanguageSuffix(context);
		ArrayList<String> data = new ArrayList<String>();
		double userLat = userLocation.getLatitude(), userLon = userLocation.getLongitude();
		double cos = Math.cos(Math.toRadians(userLat));
		// Distance expressions are written into the SQL from the user position; the selected
		// distance is total_dist squared and halved, so a total_dist of 4 gives 8.
		String lat_metres_diff = "("+userLat+" - p.latitude) * 111.111";
		String long_metres_diff = "("+userLon+" - p.longitude) * (111.111 *"+cos+")";
		String total_dist = " ( (2* "+lat_metres_diff+") + (2 * "+long_metres_diff+"))";
		String total_diff_with_ranking = "("+total_dist+" /20 + 20)/2";

		try {
			beginTransaction(db);
			// The category filter joins the ON clause and the name is bound with % wildcards; rows
			// are not sorted, and each entry joins ten columns with backticks, ending with _id and
			// distance.
			final String query = "select DISTINCT p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact,p.image,c.icon_id,p._id,"
					+"( "+ total_dist +" * "+ "("+ total_dist +")"+" * 0.5)"+" as distance "
					+" from poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+" and "+getListleavesIDQueryPart(poiCatId)
					+ " where p.name like ? "
					;

			long start = System.currentTimeMillis();
			final String query2 = "SELECT p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact"
					+" FROM poi AS p"
					+" INNER JOIN poicat AS pc ON p._id = pc.poi__id"
					+" INNER JOIN cat AS c ON c._id = pc.cat__id"
					+" WHERE c._id="+poiCatId+" Limit 30 ";
			cursor = db.rawQuery(query, new String[]{"%" + name + "%"});
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				data.add( cursor.getString(0) + "`" + cursor.getString(1) + "`" + cursor.getString(2) + "`" + cursor.getString(3) +
						"`" + cursor.getString(4) + "`" + cursor.getString(5)+ "`" + cursor.getString(6) + "`" + cursor.getString(7)+ "`" + cursor.getString(8) + "`" + cursor.getString(9));
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
			dbInUse = false;
		}
		return data;
	}

	public ArrayList<String> getYHAPoiDetails( Context context, Long poiId ) {
		Cursor cursor = null;
		ArrayList<String> data = new ArrayList<String>();
		String locale = Translator.getLanguageSuffix(context);

		try {
			beginTransaction(db);
			// One entry per category link, nine fields joined with ~: longitude and latitude read
			// with getLong, then name, details, website, contact, image, icon id and poi id.
			final String query = "select p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact,p.image,c.icon_id,p._id  "
					+" from poi as p "
					+" inner join poicat as pc on p._id = pc.poi__id "
					+" inner join cat as c on c._id = pc.cat__id "
					+"where p._id = "+poiId
					;
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();

			while (cursor != null && cursor.moveToNext()) {
				data.add(cursor.getLong(0) +"~" + cursor.getLong(1) +"~"
						+ cursor.getString(2) +"~"
						+ cursor.getString(3) +"~"
						+ cursor.getString(4) +"~" 
						+ cursor.getString(5) +"~"
						+ cursor.getString(6) +"~" 
						+ cursor.getString(7) +"~" 
						+ cursor.getString(8)
						);
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
			dbInUse = false;
		}
		return data;
	}

	public ArrayList<String> getYHADetailsPOI( Context context, long poi_id ) { 
		Cursor cursor = null;
		ArrayList<String> data = new ArrayList<String>();
		String locale = Translator.getLanguageSuffix(context);
		try {
			// Returns a flat list of eight strings per row; the last is the language, 'en' when
			// the localized details column is NULL and the suffix otherwise.
			String query = "SELECT p.longitude,p.latitude,p.name,ifnull(p.details"+locale+", p.details_en) as details,p.website,p.contact,p.image, CASE   WHEN  p.details"+locale+" IS NULL  THEN 'en' ELSE '"+locale+"' END"
					+" FROM poi AS p"
					+" WHERE p._id ="+poi_id+";";
					
			long start = System.currentTimeMillis();
			cursor = db.rawQuery(query, null);
			long end = System.currentTimeMillis();
			while (cursor != null && cursor.moveToNext()) {
				data.add(cursor.getString(0));				
				data.add(cursor.getString(1));
				data.add(cursor.getString(2)); 
				data.add(cursor.getString(3)); 
				data.add(cursor.getString(4)); 
				data.add(cursor.getString(5)); 
				data.add(cursor.getString(6));
				data.add(cursor.getString(7));
			}
		} catch (SQLException e) {
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.w(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	public void dumpDataBase(Context context){
		Cursor cursor = null;
		String data = " id,name,latitude,longitude,address\n";
		cursor = db.rawQuery("select c._id, c.icon_id, c.display_full, pc.major"
				+"  from poi as p "
				+" inner join poicat as pc on p._id = pc.poi__id "
				+" inner join cat as c on c._id = pc.cat__id "
				+" order by pc.major DESC;", null);
		while (cursor != null && cursor.moveToNext()) {
			data += cursor.getColumnIndex("_id") + ","
					+ cursor.getString(cursor.getColumnIndex("name")) + ","
					+ cursor.getDouble(cursor.getColumnIndex("latitude")) + ","
					+ cursor.getDouble(cursor.getColumnIndex("longitude")) + ","
					+ cursor.getString(cursor.getColumnIndex("address"))
					+ "\n";
		}

		// Writes the accumulated text through FileWrite under the name databasedump.
		new FileWrite("databasedump", data, context);
	}

	/**
	 * Add comment by the user
	 * @param comment
	 * @param user_id
	 * @param poi_id
	 * @param modified
	 * @return
	 */
	public boolean addComment(String comment, int user_id, long poi_id, long modified, int rating) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("user_id", user_id);
			jsonObject.put("poi_id", poi_id);
			jsonObject.put("user_comment", comment);
			jsonObject.put("timestamp", modified);
			jsonObject.put("rating", rating);

			// Putting null removes the key in org.json, so the stored JSON carries no photo_id.
			jsonObject.put("photo_id", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "EXTRACTOR DATABASE add comment string is "+ jsonObject.toString());

		beginTransaction(db);
		try {
			UserInputDAO inputDAO = new UserInputDAO();
			// Queued as type comment; false comes back only when building or inserting the row
			// throws, since db.insert reports failure with -1.
			ContentValues values = inputDAO.buildContentValues(jsonObject, "comment");
			db.insert(Table.USER_INPUT.getName(), null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorReporter.GetInstance().report(e, TAG);
			return false;
		} finally {
			db.endTransaction();
			dbInUse = false;
		}
		return true;
	}

	public long addPhoto(String poiId, String title, long modified) {
		JSONObject jsonObject = new JSONObject();
		JSONArray searchresult = new JSONArray();
		long rowId = -1;

		UserInputDAO inputDAO = new UserInputDAO();

		try {
			jsonObject.put("action", "update");

			jsonObject.put("poi_id", poiId);
			jsonObject.put("photo_title", title);
			jsonObject.put("timestamp", modified);



		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "EXTRACTOR DATABASE add photo string is " + jsonObject.toString());

		beginTransaction(db);
		try {
			ContentValues values = inputDAO.buildContentValues(jsonObject, "photo");
			// Returns the user_input row id, or -1 when db.insert fails or an exception is caught;
			// getUserInputs lists photo rows after the others.
			rowId = db.insert(Table.USER_INPUT.getName(), null, values);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorReporter.GetInstance().report(e, TAG);
			return rowId;
		} finally {
			db.endTransaction();
			dbInUse = false;
		}

		return rowId;
	}
	
	/**
	 * Checks if POI has any comments or not
	 * @param id
	 * @return boolean , true of comments exist else false
	 */
	public boolean poiHasComments(long id){
		// True when any user_comment row refers to the poi.
		String query = "SELECT * FROM user_comment WHERE poi_id = "+id+";";
		Cursor c = db.rawQuery(query, null);
		if(c.getCount() > 0){
			return true;
		}
		else
			return false;
		
	}
	/**
	 * Checks if pOI has comments and if user if part of it
	 * @param poiId
	 * @param userId
	 * @return comment, reply, modified time, rating
	 */
	public String[] userHasCommentedOnPOI(long poiId,long userId, Context context){
		// Without a comment by this user the two-element {"", ""} comes back; otherwise four
		// strings: comment, reply, modified time and rating, so callers must check the length
		// before reading index 2.
		String[] comment = {"",""}; 
		String locale = Translator.getLanguageSuffix(context);
		
		String query = "SELECT ifnull(comment_text"+locale+",comment_text_en),ifnull(reply_text"+locale+",reply_text_en),_id, modified,rating FROM user_comment WHERE poi_id = "+poiId+" AND user_id = "+userId+";";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			comment = new String[4];
			// Ciphered text is deciphered with the comment's own _id and modified is passed
			// through convertUnixTimeStamp; in plain mode modified is returned as stored.
			if (cypher.doCycpher) {
				comment[0] = cypher.cipher_it(c.getString(0), c.getLong(2), true);
				comment[1] = cypher.cipher_it(c.getString(1), c.getLong(2), true);
				comment[2] = new Utilities().convertUnixTimeStamp(c.getLong(3));
			}
			else {
				comment[0] = c.getString(0);
				comment[1] = c.getString(1);
				comment[2] = c.getString(3);
			}
			comment[3] = (c.getString(4) == null ? "" : c.getString(4));

		}
		return comment;
	}

	/**
	 * Gets comments for a particular POI
	 * @param id
	 * @return String array of comments
	 */
	public String[][] getPOIComments(long id, Context context) {
		String locale = Translator.getLanguageSuffix(context);
		String [][] comments = null;
		// Newest first; null when the poi has no comments, else one row of four strings per
		// comment built as in userHasCommentedOnPOI.
		String query = "SELECT ifnull(comment_text"+locale+",comment_text_en),ifnull(reply_text"+locale+",reply_text_en),_id,modified,rating "
				+" FROM user_comment WHERE poi_id = " + id
				+" ORDER BY modified desc;";


		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			comments = new String[c.getCount()][4];
			int i = 0;

			c.moveToFirst();
			do{
				if (cypher.doCycpher) {
					comments[i][0] = cypher.cipher_it(c.getString(0), c.getLong(2), true);
					comments[i][1] = cypher.cipher_it(c.getString(1), c.getLong(2), true);
					comments[i][2] = new Utilities().convertUnixTimeStamp(c.getLong(3));
				}
				else{
					comments[i][0] = c.getString(0);
					comments[i][1] = c.getString(1);
					comments[i][2] = c.getString(3);
				}
				comments[i][3] = (c.getString(4) == null ? "" : c.getString(4));
				i++;
			}while(c.moveToNext());
		}
		return comments;
	}
	/**
	 * Checks if POI has any images or not
	 * @param poiId
	 * @return true if yes is saved with POI
	 */
	public boolean poiHasIMage(Long poiId){
		boolean hasIMage = false;
		String query = "SELECT image FROM poi WHERE _id = "+poiId+";";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			// A NULL or empty image column counts as no image.
			if(c.getString(0) != null && c.getString(0).length() > 0)
				hasIMage = true;
		}
		return hasIMage;
	}
	
	public long getCategroyByPOIId(Long poiId) {
		long catId = 0;
		// Id of the first category linked to the poi with a non-empty custom value, or 0 when
		// there is none.
		String query = "select c._id, c.custom"
		+" from poi as p "
		+" inner join poicat as pc on p._id = pc.poi__id "
		+" inner join cat as c on c._id = pc.cat__id "
		+"where p._id  = "+poiId+ " and length(c.custom) > 0 ;";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			catId = c.getLong(0);
		}
		return catId;
	}
	
	public JSONObject getCategroyCustomFieldByPOIId(Long poiId) {
		JSONObject custom = null;
		String query = "select c.custom"
		+" from poi as p "
		+" inner join poicat as pc on p._id = pc.poi__id "
		+" inner join cat as c on c._id = pc.cat__id "
		+"where p._id  = "+poiId+ " and length(c.custom) > 0 ;";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst(); 
			try {
				// Parses that custom text as JSON; null when no such category exists or the text
				// is not valid JSON.
				custom = new JSONObject(c.getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return custom;
	}
	

	
	public String isPoiInDb(Long poiId){
		String out = "Poi not found";
		
		String query = "select * from poi as p "
		+" where p._id  = "+poiId+ ";";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			out = ""; 
			c.moveToFirst();
			// Joins columns 1 to 6 of the poi row with spaces, so the output follows the table's
			// column order; the fallback text is returned when the id is missing.
			out += c.getString(1) + " "
					+ c.getString(2) + " "
					+ c.getString(3) + " "
					+ c.getString(4) + " "
					+ c.getString(5) + " "
					+ c.getString(6) + " ";
		}
		return out;
	}
	
	public void updatePoiManually(Long poiId){
		ContentValues values = new ContentValues(); 
		// Overwrites the icon of that one poi with the fixed value "48", outside any transaction.
		values.put("icon", "48");
		db.update(Table.POI.getName(), values, "_id = " + poiId, null);	
	}
	
	public boolean hasCustom(Long poiId){
		String query = "select c.custom"
		+" from poi as p "
		+" inner join poicat as pc on p._id = pc.poi__id "
		+" inner join cat as c on c._id = pc.cat__id "
		+"where p._id  = "+poiId+ ";";
		// True when the poi has at least one category link; the selected custom value is not
		// examined.
		Cursor c = db.rawQuery(query, null);
		return c != null && c.getCount() > 0;
	}
	
	public long getParentCat(Long poiId) {
		long catId = 0;
		// Parent id of the first linked category with flag bit 1 set, or 0.
		String query = "select c.parent__id"
		+" from poi as p "
		+" inner join poicat as pc on p._id = pc.poi__id "
		+" inner join cat as c on c._id = pc.cat__id "
		+"where p._id  = "+poiId+ " and flags & 1 ;";
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			catId = c.getLong(0);
		}
		return catId;
	}
	
	public String getDisplayText(long poiId) {
		long forCat = 0;
		String setDisplay = "";
		String unsetDisplay = "";
		String query = "select custom"
		+" from cat "
		+"where length(custom) > 0 ;";
		Cursor c = db.rawQuery(query, null);
		// Walks each category with custom JSON holding for_cats, set_display and unset_display
		// until for_cats equals the poi's parent category from getParentCat, then returns
		// set_display when hasCustom is true and unset_display otherwise; running out of rows
		// returns "". A category whose JSON fails to parse keeps the values read from the previous
		// one.
		if(c != null && c.getCount() > 0){
			do {
				if (!c.moveToNext())
					return "";
				try {
					JSONObject json = new JSONObject(c.getString(c.getColumnIndex("custom")));
					forCat = json.getLong("for_cats");
			        setDisplay = json.getString("set_display");
			        unsetDisplay = json.getString("unset_display");
			        
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}while (getParentCat(poiId) != forCat );
			return (hasCustom(poiId)? setDisplay : unsetDisplay);
		}
		return "";
	}
	
	public boolean userCanComment(long poiId) {
		// True when the category found by getCategroyByPOIId has flag bit 512 set; with no such
		// category the id 0 is looked up.
		String query = "select * from cat where flags & 512 and _id = "+getCategroyByPOIId(poiId)+" ;";
		Cursor c = db.rawQuery(query, null);
		return c != null && c.getCount() > 0;
	}
	
	public boolean hideSomethingWrongButtonForPoi(long iD) {
		// True when any category linked to the poi has flag bit 128 set.
		String query = "select * from poi as p "
		+" inner join poicat as pc on p._id = pc.poi__id "
		+" inner join cat as c on c._id = pc.cat__id "
		+"where p._id  = "+iD+ " and flags & 128 ;";
		Cursor c = db.rawQuery(query, null);
		return c != null && c.getCount() > 0;
	}
	
	public String getSubtitle(long iD) {
		long forCat = 0;
		String setDisplay = "";
		String unsetDisplay = "";
		String mainCatquery = "select * from poicat  where  major = 1 ;";
		Cursor mainCursor = db.rawQuery(mainCatquery, null);
		int[] maincats;
		if(mainCursor != null) {
			maincats = new int[mainCursor.getCount()];
			int i = 0;
			while (mainCursor.moveToNext()) {
				maincats[i] = mainCursor.getInt(0);
				i++;
			}
		}
		String customCatquery = "select custom from cat   where  custom != \"\";";
		String subCatquery = "select cat__id from poicat where poi__id =  "+iD+";";
		int[] subcats = {};
		Cursor customCursor = db.rawQuery(subCatquery, null);
		if(customCursor != null){
			subcats = new int[customCursor.getCount()];
			int i = 0;
			while (customCursor.moveToNext()) {
				subcats[i] = customCursor.getInt(0);
				i++;
			}
		}
	
		Cursor c2 = db.rawQuery(customCatquery, null);
		if(c2 != null){
			int i = 0;
			while (c2.moveToNext()) { 
				try {
					JSONObject json = new JSONObject(c2.getString(c2.getColumnIndex("custom")));
					forCat = json.getLong("for_cats");
			        setDisplay = json.getString("set_display");
			        unsetDisplay = json.getString("unset_display");
			        
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int subCat : subcats) {
					if(subCat == forCat) {
						setDisplay +="\n";
					}	else {
						unsetDisplay+= "\n";
					}
				}
				
				i++;
			}
			return "";
		} 
		return "";
	}
	
	public void handleComments(JSONArray commentArray) {
		JSONObject comment;
		// All comments share one transaction; a failure on one comment is reported and the loop
		// moves on, and the transaction is then marked successful, so the other comments are kept.
		beginTransaction(db); 
		for (int i = 0; i < commentArray.length(); i++) {
			try {
				ContentValues dataToinsert = new ContentValues();
				boolean update = false;
				boolean remove = false;
				boolean insert = false;
				String testString = "";
				comment = commentArray.getJSONObject(i);
			
				// Action new inserts, update replaces and delete removes by id; a missing action
				// does nothing.
				if(!comment.isNull("action")) {
					if(comment.get("action").equals("update"))
						update = true;
					if(comment.get("action").equals("delete"))
						remove = true;
					if(comment.get("action").equals("new"))
						insert = true;
				}
				if(insert || update){
					// The id is copied first, then every known column present in the JSON; _id
					// must be a JSON string, because it is cast to String as the cipher argument
					// when a non-numeric column is ciphered.
					dataToinsert.put(Table_user_comment.ID, ""+comment.get(Table_user_comment.ID));
						for (String column : Table_user_comment.getValues()) {
							if(!comment.isNull(column)) {
								// Numeric values are stored as text without ciphering, so a rating
								// of 4 becomes "4", while text such as a comment is ciphered with
								// the comment id when doCycpher is on.
								if(!isANumber(""+comment.get(column))) {
								  long _id = Long.parseLong((String)comment.get("_id"));
								  if (cypher.doCycpher){
									dataToinsert.put(column, cypher.cipher_it(""+comment.get(column) , _id, false));
									testString += column + ","+cypher.cipher_it(""+comment.get(column) , _id, false)+",";
								  }
								  else {
									dataToinsert.put(column, ""+comment.get(column));
									testString += column + ","+ comment.get(column)+",";
								  }
								}else {
									dataToinsert.put(column,"" + comment.get(column));
									testString += column + ","+ comment.get(column)+",";
								}
							}
						}
					
						if(insert ) {
							// insertOrThrow fails when the id already exists, which is caught for
							// this comment alone.
							long insertstate = db.insertOrThrow(Table_user_comment.TABLE_NAME, "", dataToinsert);
							Log.i("", "Extractor insert = "+ insertstate+" " + testString);
						}
						if(update){
							// replaceOrThrow deletes any row with the same key and inserts the new
							// one, so columns missing from the JSON fall back to their defaults
							// rather than keeping old values.
							long replacestate = db.replaceOrThrow(Table_user_comment.TABLE_NAME, null, dataToinsert);
							Log.i("", "Extractor replace = "+ replacestate);
						}
				}
			if(remove)
				db.delete(Table_user_comment.TABLE_NAME, Table_user_comment.ID+"=?", new String[]{""+comment.get(Table_user_comment.ID)});
			}catch (Exception e){
				Log.e("","Extractor comment error " + e.getMessage());
				ErrorReporter.GetInstance().report(e, getClass().getName());
				e.printStackTrace();
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		dbInUse = false;  
	}
	private boolean isANumber(String toTest) {
		// Whatever Double.parseDouble accepts counts, including "3.5", " 12 ", "NaN" and
		// "Infinity", so such text is stored without ciphering.
		boolean isNumber = false;
		try {
			Double.parseDouble(toTest);
			isNumber = true;
		} catch (Exception e) {

		}
		return isNumber;
	}

	public boolean isDbInUse() {
		// Reports the flag kept by beginTransaction and its callers.
		return dbInUse;
	}

	public void setDbInUse(boolean dbInUse) {
		// Writes the shared static flag, so it affects every user of the singleton.
		DataManager.dbInUse = dbInUse;
	}

	public void initUpdateId() {
		String query = "select update_id from status ;";
		// Copies update_id from the first status row into preferences; nothing is copied when the
		// table is empty.
		Cursor c = db.rawQuery(query, null);
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			SelviFenPreferences.setUpdateID(SelviFenApplication.getAppContext(), c.getLong(0));
		}
	} 

	public void setUpdateId(long updateID) {
		ContentValues updateData = new ContentValues(); 
		updateData.put(Table_status.UPDATE_ID,updateID);
		// No WHERE clause, so every status row gets the new update_id.
		db.update(Table_status.STATUS, updateData , null, null);
	}
	
}
