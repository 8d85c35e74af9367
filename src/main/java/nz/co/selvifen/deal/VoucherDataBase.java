/*
 * Keeps a local SQLite store of vouchers, messages and claimed vouchers, and answers queries that
 * combine it with the POI database reached through DataManager. GetInstance hands out one shared
 * helper; onCreate builds the three tables, and any schema version change, up or down, drops and
 * rebuilds them, so stored rows do not survive it. Most lookups run SQL against the three tables
 * and copy cursor columns into arrays. getMyVouchers and getClosestDeal take IDs found here and
 * fetch POI rows from the other store, decoding fields through Cypher. The deal methods hand an
 * open database to DealDAO or DealManager instead of querying directly.
 */
package nz.co.selvifen.deal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.poi.POIDAO;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.util.Cypher;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.Utilities;

public class VoucherDataBase extends SQLiteOpenHelper
{

	/**
	 * Passes the fixed name and version to SQLiteOpenHelper, which only opens or creates the file
	 * on the first getReadableDatabase or getWritableDatabase call. The Cypher built here is later
	 * used to decode POI fields read from the other database.
	 */
	public VoucherDataBase(Context context)
	{

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		cypher = new Cypher(context);
	}
	
	/**
	 * Changing this number makes the next open drop and recreate all three tables, through
	 * onUpgrade or onDowngrade.
	 */
	public static final int DATABASE_VERSION = 7;

	public static final String DATABASE_NAME = "voucher.db";

	/**
	 * Set together with dataBase, so later GetInstance calls return the first helper whatever
	 * Context they pass.
	 */
	private static boolean instantiated = false;

	private static VoucherDataBase dataBase;
	
	private Cypher cypher;

	/**
	 * Synchronized so two threads cannot each build a helper; the Context from the first call is
	 * the one kept.
	 */
	public synchronized static VoucherDataBase GetInstance(Context context)
	{

		if (!instantiated)
		{
			dataBase = new VoucherDataBase(context);
			instantiated = true;
		}
		return dataBase;

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		db.execSQL(VoucherDBConstants.SQL_CREATE_VOUCHER_TABLE);
		db.execSQL(VoucherDBConstants.SQL_CREATE_MESSAGE_TABLE);
		db.execSQL(VoucherDBConstants.SQL_CREATE_CLAIMED_VOUCHER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// IF EXISTS lets this run even when a table was never created; every row in the three
		// tables is discarded before onCreate rebuilds them.
		db.execSQL("DROP TABLE IF EXISTS " + VoucherDBConstants.voucher_table_name);
		db.execSQL("DROP TABLE IF EXISTS " + VoucherDBConstants.message_table_name);
		db.execSQL("DROP TABLE IF EXISTS " + VoucherDBConstants.claimed_voucher_table_name);
		onCreate(db);
		Log.i("", "DB upgraded = ");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		// SQLiteOpenHelper's default onDowngrade throws, so routing downgrades to the same
		// drop-and-rebuild lets an older schema version still open.
		onUpgrade(db, oldVersion, newVersion);
	}

	public SQLiteDatabase getDbRead()
	{

		return this.getReadableDatabase();
	}

	public SQLiteDatabase getDbWrite()
	{

		return this.getWritableDatabase();
	}

	
    /**
     * Looks the name up in sqlite_master with the name bound as a parameter; any matching row
     * means true, and a null cursor gives false.
     */
    public boolean isTableExists(String TableName) {
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?;";
		Cursor cursor = getWritableDatabase().rawQuery(query, new String[] { String.valueOf(TableName) });
		if(cursor!=null) {
			if(cursor.getCount()>0)
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

    /**
     * Only the value is bound; table and uniqueIdentifier are spliced into the SQL text, so they
     * must be real table and column names. The helper is closed afterwards, and later calls reopen
     * it lazily.
     */
    public boolean exists(String dataToCheck, String table, String uniqueIdentifier)
	{

		boolean success = false;
		String query = "SELECT * FROM " + table + " WHERE " + uniqueIdentifier + " = ?;";
		Cursor cursor = getWritableDatabase().rawQuery(query, new String[] { String.valueOf(dataToCheck) });
		if (cursor.getCount() > 0)
		{
			success = true;
		}

		cursor.close();
		Log.i("VoucherDataBase","DB exists = "+success);
		close();
		return success;
	}

	public long insert(String table, ContentValues cv)
	{

		long row = -1;

		// The voucher_id in the values, if any, is the duplicate key. When a row with it already
		// exists nothing is written and -1 is returned.
		String id = cv.getAsString(VoucherDBConstants.voucher_id);
		boolean exists = id != null && exists(id, table, VoucherDBConstants.voucher_id);
		if (!exists)
		{

			// Values without a voucher_id skip the duplicate check and go straight to this insert.
			row = getWritableDatabase().insertOrThrow(table, "", cv);
			close();
		}
		return row;
	}

	public long update(String table, long id, ContentValues cv)
	{

		Log.i("DB", "DB update table = " + table + " ");

		// Matches _id as quoted text and returns the number of rows changed; for example id 42
		// gives the clause _id = '42'.
		long row = getWritableDatabase().update(table, cv, "_id = '" + id + "';", null);
		close();
		return row;
	}

	/**
	 * Returns an empty array when the message table has no rows, otherwise one entry per row in
	 * cursor order.
	 */
	public String[] getMessages()
	{
		String[] messages = new String[0];
		String query = "select " + VoucherDBConstants.messageContent + " from " + VoucherDBConstants.message_table_name + ";";
		Cursor cursor = getDbRead().rawQuery(query, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				messages = new String[cursor.getCount()];
				int i = 0;
				// The loop is bounded by the counter rather than by moveToNext's result, so
				// exactly getCount rows are read.
				for(cursor.moveToFirst();i < messages.length ; cursor.moveToNext())
				{
					messages[i] = cursor.getString(0);
					Log.i("","Voucher db messages "+cursor.getString(0));
					i++;
				}
			}

		}

		return messages;
	}

	/**
	 * Reads the vouchers column of every claimed row whose poiIdForDeal equals the argument; two
	 * claims for POI 7 give a two-element array.
	 */
	public String[] getCodesForClaimedDeal(long POIidForDeal)
	{
		String[] vouchers = new String[0];
		String query = "select " + VoucherDBConstants.vouchers + " from " + VoucherDBConstants.claimed_voucher_table_name + " WHERE " + VoucherDBConstants.poiIdForDeal + " = " + POIidForDeal +";";
		Cursor cursor = getDbRead().rawQuery(query, null);

		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				vouchers = new String[cursor.getCount()];
				int i = 0;
				for (cursor.moveToFirst() ; i < vouchers.length; cursor.moveToNext())
				{
					vouchers[i] = cursor.getString(0);
					Log.i("","Voucher db vouchers "+cursor.getString(0));
					i++;
				}

			}
		}

		return vouchers;
	}

	/**
	 * Same as getCodesForClaimedDeal but filtered on the dealId column instead of the POI id.
	 */
	public String[] getCodesForClaimedDealByDealID(long dealId)
	{
		String[] vouchers = new String[0];
		String query = "select " + VoucherDBConstants.vouchers + " from " + VoucherDBConstants.claimed_voucher_table_name + " WHERE " + VoucherDBConstants.dealId + " = " + dealId +";";
		Cursor cursor = getDbRead().rawQuery(query, null);

		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				vouchers = new String[cursor.getCount()];
				int i = 0;
				for (cursor.moveToFirst() ; i < vouchers.length; cursor.moveToNext())
				{
					vouchers[i] = cursor.getString(0);
					Log.i("","Voucher db vouchers "+cursor.getString(0));
					i++;
				}

			}
		}

		return vouchers;
	}



	/**
	 * One entry per claimed row, so a deal claimed twice appears twice; an empty table gives an
	 * empty array.
	 */
	public long[] getAllClaimedDeals()
	{
		long[] dealIds = new long[0];
		String query = "select " + VoucherDBConstants.dealId + " from " + VoucherDBConstants.claimed_voucher_table_name +";";
		Cursor cursor = getDbRead().rawQuery(query, null);

		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				dealIds = new long[cursor.getCount()];
				int i = 0;
				for (cursor.moveToFirst() ; i < dealIds.length; cursor.moveToNext())
				{
					dealIds[i] = cursor.getLong(0);
					Log.i("","Voucher db claimed "+cursor.getString(0));
					i++;
				}

			}
		}

		return dealIds;
	}


	/**
	 * Checks the voucher table, not the claimed table, for any row whose poi_id equals id.
	 */
	public boolean hasClaimedDeal(long  id)
	{
		String query = "select * from " + VoucherDBConstants.voucher_table_name + " where poi_id = "+id+";";
		Cursor cursor = getDbRead().rawQuery(query, null);
		if(cursor != null)
		{
			if(cursor.getCount()>0)
			{
				return true;
			}

		}
		return  false;
	}

	/**
	 * The first query only logs the voucher count. The result holds title, description, discount,
	 * price and terms from the first voucher row for the POI; with no match all five slots stay
	 * null.
	 */
	public String[] getDealDataForPoi(long POI_id)
	{
		String countQuery= "select * from " + VoucherDBConstants.voucher_table_name +" ;";
        Cursor  countCursor = getDbRead().rawQuery(countQuery, null);

		if(countCursor != null)
		{
			if(countCursor.getCount() > 0)
			{
				LogSelviFen.d("", " VOUCHER COUNT "+countCursor.getCount());
			}
		}

		String[] dealData = new String[5];
		String query = "select " + VoucherDBConstants.title + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.description + VoucherDBConstants.COMMA_SEP
				+ VoucherDBConstants.discount + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.price + VoucherDBConstants.COMMA_SEP
				+ VoucherDBConstants.terms_and_conditions + " from " + VoucherDBConstants.voucher_table_name + " Where "
				+ VoucherDBConstants.poi_id + " = " + POI_id + ";";
		Cursor cursor = getDbRead().rawQuery(query, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				for (int i = 0; i < dealData.length; i++)
				{
					// Columns are looked up by name here, so their order in the select list does
					// not affect which slot they fill.
					dealData[0] = cursor.getString(cursor.getColumnIndex(VoucherDBConstants.title));
					dealData[1] = cursor.getString(cursor.getColumnIndex(VoucherDBConstants.description));
					dealData[2] = cursor.getString(cursor.getColumnIndex(VoucherDBConstants.discount));
					dealData[3] = cursor.getString(cursor.getColumnIndex(VoucherDBConstants.price));
					dealData[4] = cursor.getString(cursor.getColumnIndex(VoucherDBConstants.terms_and_conditions));

				}

			}
		}

		return dealData;
	}

	/**
	 * Joins claimed rows to voucher rows on poi_id = poiIdForDeal and filters by dealId. Columns
	 * are read by position, so slots 0 to 4 follow the select list order; with no match every slot
	 * is null.
	 */
	public String[] getDealData(long dealId)
	{
		String[] dealData = new String[5];
		String query = "select " + VoucherDBConstants.title + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.description + VoucherDBConstants.COMMA_SEP
				+ VoucherDBConstants.discount + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.price + VoucherDBConstants.COMMA_SEP
				+ VoucherDBConstants.terms_and_conditions + " from " + VoucherDBConstants.claimed_voucher_table_name + " join " + VoucherDBConstants.voucher_table_name +
				" on " + VoucherDBConstants.poi_id + " = "+VoucherDBConstants.poiIdForDeal+" Where " + VoucherDBConstants.dealId + " = " + dealId + ";";

		Cursor cursor = getDbRead().rawQuery(query, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				dealData[0] = cursor.getString(0);
				dealData[1] = cursor.getString(1);
				dealData[2] = cursor.getString(2);
				dealData[3] = cursor.getString(3);
				dealData[4] = cursor.getString(4);
			}

		}

		return dealData;
	}

	/**
	 * Builds a parenthesised SQL IN list of POI ids from the claimed table: rows for POIs 3 and 9
	 * give "(3,9)", and an empty table gives "()". Duplicate ids are kept.
	 */
	public String getClaimedDealPOIidsSQL()
	{
		String poiIdSql = "(";
		String[] poiIds = new String[0];
		String query = "select " + VoucherDBConstants.poiIdForDeal + " from " + VoucherDBConstants.claimed_voucher_table_name + ";";
		Cursor cursor = getDbRead().rawQuery(query, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				poiIds = new String[cursor.getCount()];
				int k = 0;
				for (cursor.moveToFirst() ; k < poiIds.length; k++)
				{
					// A comma goes before every id except the first.
					poiIdSql = poiIdSql + (k > 0 ? ","+cursor.getString(0) : cursor.getString(0));
					poiIds[k] = cursor.getString(0);
					cursor.moveToNext();
				}

			}
		}

		poiIdSql = poiIdSql+")";
		return poiIdSql;
	}

	public void deleteAllMessages()
	{
		String query = "delete " + " from " + VoucherDBConstants.message_table_name + ";";
		LogSelviFen.d("", " MEssages "+query);
		// A where clause of "1" matches every row, so all messages are removed; the later vacuum
		// then rebuilds the file to reclaim the freed space.
		getDbWrite().delete(VoucherDBConstants.message_table_name, "1", null);
		getDbWrite().rawQuery(query, null);
		getDbWrite().execSQL("vacuum");
	}

	/**
	 * Selects POI rows whose _id is in the claimed list, ordered by the longitude column. When
	 * cypher.doCycpher is set, latitude and longitude go through geo_decipher, and name, address
	 * and image go through cipher_it with the POI id; otherwise every field is read as stored. The
	 * icon is never transformed, and no rows give an empty array.
	 */
	public POI[] getMyVouchers()
	{
		POI[] myClaimedPois = new POI[0];
		String query = "SELECT * from poi" + " WHERE " + "_id" + " in " + getClaimedDealPOIidsSQL() +" order by " + "longitude" + ";";
		LogSelviFen.d("", "MY VOUCHERS "+query);

		Cursor cursor = DataManager.GetInstance().doRawQuery(query);

		if (cursor != null)
		{

			if(cursor.getCount() != 0)
			{
				LogSelviFen.d("","MY VOUCHERS cursor.getCount() "+cursor.getCount());
				myClaimedPois = new POI[cursor.getCount()];

				int i = 0;

				// The cursor and the index advance together, so slot i holds the i-th row of the
				// ordered result.
				for (cursor.moveToFirst() ;i < myClaimedPois.length; cursor.moveToNext(), i++)
				{

					if (cypher.doCycpher)
					{

						myClaimedPois[i] = new POI(cursor.getLong(cursor.getColumnIndex("_id")),
								cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("latitude"))),
								cypher.geo_decipher(cursor.getString(cursor.getColumnIndex("longitude"))),
								cursor.getFloat(cursor.getColumnIndex("priority")),
								cypher.cipher_it(cursor.getString(cursor.getColumnIndex("name")),
										cursor.getLong(cursor.getColumnIndex("_id")), true),
								cypher.cipher_it(cursor.getString(cursor.getColumnIndex("address")),
										cursor.getLong(cursor.getColumnIndex("_id")), true),
								cursor.getString(cursor.getColumnIndex("icon")),
								cypher.cipher_it(cursor.getString(cursor.getColumnIndex("image")),
										cursor.getLong(cursor.getColumnIndex("_id")), true), null);
					}
					else
					{
						myClaimedPois[i] = new POI(cursor.getLong(cursor.getColumnIndex("_id")),
								cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor
										.getColumnIndex("longitude")), cursor.getFloat(cursor
										.getColumnIndex("priority")), cursor.getString(cursor
										.getColumnIndex("name")), cursor.getString(cursor
										.getColumnIndex("address")), cursor.getString(cursor
										.getColumnIndex("icon")), cursor.getString(cursor
										.getColumnIndex("image")), null);
					}

					LogSelviFen.d("","MY VOUCHERS"+myClaimedPois[i].getName()+","+myClaimedPois[i].getIcon());
				}
			}

		}

		return myClaimedPois;
	}

	public List<Deal> getDeals()
	{
		return DealManager.GetInstance().getDeals();
	}

	/**
	 * These accessors create a DealDAO and pass it the readable database, or the writable one for
	 * insertVouchers, leaving the SQL to the DAO.
	 */
	public Deal getDeal(long dealId)
	{
		DealDAO dealDAO = new DealDAO();
		return dealDAO.getDeal(getDbRead(), dealId);
	}

	public String[] getDealCodes(long dealid)
	{
		DealDAO dealDAO = new DealDAO();
		return dealDAO.getDealCodes(getDbRead(), dealid);
	}

	public String getVouchers(long dealId)
	{

		DealDAO dealDAO = new DealDAO();
		return dealDAO.getVouchersForDeal(getDbRead(), dealId);
	}

	public long insertVouchers(Voucher vouchers)
	{

		DealDAO dealDAO = new DealDAO();
		return dealDAO.insertVouchers(getDbWrite(), vouchers);
	}

	public String[] getClaimedDealsForPoi(long id)
	{

		DealDAO dealDAO = new DealDAO();
		return dealDAO.getClaimedDealsForPoi(getDbRead(), id);
	}

	public List<Deal> getNearByDeals()
	{
		// Distance is measured from the location stored in preferences, not from a live position
		// fix.
		Location userLocation = SelviFenPreferences.getLocation(SelviFenApplication.getAppContext());

		List<Deal> nearDeals = new ArrayList<Deal>();
		List<Deal> allDeals = getDeals();
		Iterator<Deal> iter = allDeals.iterator();

		while (iter.hasNext())
		{
			Deal d = iter.next();

			// distanceTo gives metres, so the 20000 limit is 20 km: a deal at 19,999 m is kept and
			// one at 20,001 m is dropped.
			float dist = userLocation.distanceTo(d.getLocation());

			// only deals within 20 km of the user
			if (dist <= 20000f)
			{
				nearDeals.add(d);
			}

		}

		return nearDeals;
	}

	/**
	 * Fetches one POI per nearby deal from the DataManager database, so two deals at the same POI
	 * give two entries. The list is sorted with the Utilities distance comparator only when it is
	 * not empty.
	 */
	public POI[] getNearByDealsPOI()
	{

		List<Deal> nearDeals = getNearByDeals();
		List<POI> nearPOIs = new ArrayList<POI>();

		POIDAO dao = new POIDAO();

		for(Deal d : nearDeals){

			POI p = dao.poiById(DataManager.GetInstance().getDatabase(), d.getPoi_id());
			nearPOIs.add(p);

		}

		if (nearDeals.size() > 0)
		{
			Collections.sort(nearPOIs, new Utilities().poiDistanceComparator());
		}

		POI[] result = new POI[nearPOIs.size()];

		// Passing an array of exactly the list's size lets toArray fill and return that same
		// array.
		result = nearPOIs.toArray(result);
		return result;

	}

	/**
	 * Treats id as a POI id; true when at least one claimed row exists for that POI.
	 */
	public boolean checkIfClaimed(long id)
	{
		String[] codes = getCodesForClaimedDeal(id);

		if (codes.length > 0)
		{
			return true;
		}
		return false;
	}

	public boolean hasClaimedVouchers()
	{
		String query = "select " + VoucherDBConstants.poiIdForDeal + " from " + VoucherDBConstants.claimed_voucher_table_name + ";";
		Cursor cursor = getDbRead().rawQuery(query, null);
		// Starts at -1 so that a null or empty cursor leaves count below one and the method
		// returns false.
		int count = -1;
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				count = cursor.getCount();
			}
		}

		if (count > 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Builds one backtick-separated record per claimed POI: longitude, latitude, deal title,
	 * description, website, contact, image, icon and POI id, then two single-space fields, each
	 * followed by a backtick.
	 */
	public ArrayList<String> getDetails(long id)
	{

		ArrayList<String> voucherDetails = new ArrayList<String>();
		POI[] pois = getMyVouchers();
		for (POI p : pois)
		{
			String[] d = getDealDataForPoi(p.getID());
			voucherDetails.add(p.getLongitude() +"`"+ p.getLatitude() +"`"+ d[0] +"`"+ d[1] +"`"+ p.getWebsite() +"`"+ p.getContact() +"`"+ p.getImage() +"`"+ p.getIcon() +"`"+ p.getID() +"`"+ " "+"`"+ " "+"`");
		}

		return voucherDetails;
	}

	/**
	 * Takes the voucher row with the smallest radius (the first one on a tie) as title, radius,
	 * poi_id and description, then swaps the title for the POI's name. Returns null when the
	 * voucher table is empty.
	 */
	public String[] getClosestDeal()
	{
		String[] data = null;
		String query = "select " + VoucherDBConstants.title + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.radius + VoucherDBConstants.COMMA_SEP
				+ VoucherDBConstants.poi_id + VoucherDBConstants.COMMA_SEP + VoucherDBConstants.description + " from " + VoucherDBConstants.voucher_table_name + " where "
				+ VoucherDBConstants.radius + "= (Select min (" + VoucherDBConstants.radius + ") from " + VoucherDBConstants.voucher_table_name + ") ;;";
		Cursor cursor = getDbRead().rawQuery(query, null);
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				data = new String[4];
				cursor.moveToFirst();
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);
				data[3] = cursor.getString(3);
				Log.i("", " VOUCHER CLosest"+data[0]+","+data[1]+","+data[2]+","+data[3]);
			}

		}

			if (data != null)
			{
				// data[2] holds poi_id as text, so it is spliced straight into the query against
				// the POI database.
				query = "SELECT name from poi" + " WHERE " + "_id" + " = " + data[2] +";";

				cursor = DataManager.GetInstance().doRawQuery(query);

				if (cursor != null)
				{
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();

						// Unlike getMyVouchers, the name always goes through cipher_it here, keyed
						// by the POI id parsed from data[2]; when no POI row matches, the voucher
						// title stays in place.
						data[0] = cypher.cipher_it(cursor.getString(0), Long.parseLong(data[2]), true);

					}
				}

			}

		return data;
	}

}
