/*
 * Reads points of interest from the SQLite database into POI objects. getResultFromRow maps one
 * cursor row, decoding coordinates and text through Cypher when its doCycpher flag is set. poiById
 * runs a join to supply the category columns that the row mapping also reads. poiExists only
 * checks that a row with the id is present.
 */
package nz.co.selvifen.poi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.deal.DAO;
import nz.co.selvifen.util.Cypher;

public class POIDAO extends DAO {

	public Cypher cypher;

	public POIDAO() {
		cypher =new  Cypher(SelviFenApplication.getAppContext());
	}

	public POI getResultFromRow(Cursor row)
	{
		POI p = new POI();
		p.setID(getLong(row,"_id"));
		p.setPriority(getFloat(row,"priority"));
		// When set, latitude and longitude come from geo_decipher, and name, address and image are
		// passed with the row id to cipher_it. Otherwise the DAO helpers read them as stored.
		if (cypher.doCycpher)
		{			
			p.setLatitude(cypher.geo_decipher(row
					.getString( row
							.getColumnIndex("latitude"))));
			p.setLongitude(cypher.geo_decipher(row
					.getString(row
							.getColumnIndex("longitude"))));
					
					p.setName(cypher.cipher_it(row.getString( row
							.getColumnIndex("name")),
							row.getLong(row
									.getColumnIndex("_id")), true));
					p.setAddress(cypher.cipher_it(row.getString(row
							.getColumnIndex("address")),
							row.getLong(row
									.getColumnIndex("_id")), true));
					
					p.setImage(cypher.cipher_it(row.getString(row
							.getColumnIndex("image")),
							row.getLong(row
									.getColumnIndex("_id")), true));
					
		}else
		{
			p.setLatitude(getDouble(row,"latitude"));
			p.setLongitude(getDouble(row,"longitude"));
			p.setName(getString(row,"name"));
			p.setAddress(getString(row,"address"));
			p.setImage(getString(row,"image"));
		}
		
		// Exact match: flags 2048 uses the POI's own icon column, while 2049 or 0 uses the
		// category's icon__id.
		if (getInt(row,"flags")==2048) {
			p.setIcon(getString(row,"icon"));
		}
		else {
			p.setIcon(getString(row,"icon__id"));
		}
		
		return p;
	}

	public POI poiById(SQLiteDatabase db, long id)
	{

		// Gives one row per category of the POI, ordered by priority. Only the first row is
		// mapped, so icon__id and flags come from that row.
		String query = "select p._id"
				+ ", p.name"
				+ " , p.latitude"
				+ ", p.longitude"
				+ ",p.priority"
				+ ",p.address"
				+ ", p.icon"
				+ " ,p.image"
				+ ",c.icon__id"
				+ ",c.flags  from "
				+ "poi as p " + " inner join "
				+ "poicat as pc on p."
				+ "_id = pc.poi__id "
				+ " inner join cat as c on c."
				+ "_id = pc."
				+ "cat__id "
				+ " where p._id"
				+" = "+id +" order by "
				+"priority ;";

		Cursor c = db.rawQuery(query, null);
		POI poi = new POI();

		// No match returns an empty POI, never null.
		if (c != null && c.getCount() != 0)
		{
			c.moveToFirst();
			poi = getResultFromRow(c);
		}
		if (c != null)
			c.close();
		return poi;
	}

	/**
	 * Check if a POI exists
	 */
	public static boolean poiExists(SQLiteDatabase db, long id)
	{
		
		String query = "select _id from "
				+ "poi"
				+ " where _id"
				+ " = "+id +";";
		Cursor c = db.rawQuery(query, null);

		if (c != null && c.getCount() > 0)
     	{
			c.close();
			return true;
			
		}else
		{
			if (c != null)
				c.close();
			return false;
		}
		
	}
}
