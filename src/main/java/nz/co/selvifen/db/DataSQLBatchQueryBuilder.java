/*
 * Turns lists of row maps, each marked with an "action", into SQL text that replaces or deletes
 * rows in the POI, category and POI-to-category tables. buildPoiBatchQueries and
 * buildCatBatchQueries append column headers, value tuples and id lists to instance strings, set a
 * flag for each kind of statement that got a row, and close the statements. getBatchQuery then
 * joins the flagged ones. The strings only grow, so a second call to a build method would append a
 * second column header; each build method runs once per instance, before getBatchQuery.
 */
package nz.co.selvifen.db;

import android.util.Log;

import java.util.HashMap;

import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POIs;
import nz.co.selvifen.poi.tables.Table;
import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.poi.tables.Table_poi;
import nz.co.selvifen.poi.tables.Table_poi_to_cat;

public class DataSQLBatchQueryBuilder {
	
	/**
	 * The replace strings gain a column header and then one tuple per row; the delete strings stay
	 * open after "in (" until a build method appends ");".
	 */
	String poiReplaceBatchQuery = "replace into " + Table.POI.getName() + " ";
	String poiDeleteBatchQuery = "delete from " + Table.POI.getName() + " where _id in (";
	String catReplaceBatchQuery = "replace into " + Table.CATEGORY.getName() + " ";
	String catDeleteBatchQuery = "delete from " + Table.CATEGORY.getName() + " where _id in (";
	String poicatReplaceBatchQuery = "replace into " + Table.POI_TO_CATEGORY.getName() + " ";
	/**
	 * A POI's category links are matched by the POI id column, named by its JSON key.
	 */
	String poicatDeleteBatchQuery = "delete from " + Table.POI_TO_CATEGORY.getName() + " where " + Table_poi_to_cat.POI__ID.getJSONKey() + " in (";
	/**
	 * Each flag turns true with the first row of its kind, and getBatchQuery emits only flagged
	 * statements, so fragments for untouched tables never reach the output.
	 */
	boolean haveAddedCats = false;
	boolean haveDeletedCats = false;
	boolean haveAddedPois = false;
	boolean haveDeletedPois = false;
	boolean haveAddedPoiCats = false;
	boolean haveDeletedPoiCats = false;
	
	int DELETE_LENGTH_INSERT = 2;
	
	int commaWatch = 0;

	public String buildPoiBatchQueries(POIs pois) {
		commaWatch = 0;
		String columns = "(";
		// Builds "(a,b,c)": the first name goes in bare and later names get a leading comma.
		for(String column:Table_poi.getValuesForQuery()) {
			if(columns.length() > 2)
				columns+=","+column;
			else
				columns+=column;
			
		}
		columns+=")";
		poiReplaceBatchQuery+=columns+" VALUES ";
		
		String poicatcolumns = "(";
		for(String column:Table_poi_to_cat.getValuesForQuery()) {
			if(poicatcolumns.length() > 2)
				poicatcolumns+=","+column;
			else
				poicatcolumns+=column;
			
		}
		poicatcolumns+=")";
		poicatReplaceBatchQuery+=poicatcolumns+" VALUES ";
		
		Log.i("", "poiDeleteBatchQuery len " + poiDeleteBatchQuery.length());
		
		// Maps without "action", or with any other action, are skipped; "update", "insert" and
		// "new" all become replace rows.
		for (HashMap<String, Object> poi:pois) {
			Log.i("", "PROCESSING  poi "+poi + "\n");
			if(poi.containsKey("action")) {
				if(poi.get("action").equals("update") || poi.get("action").equals("insert")|| poi.get("action").equals("new")) {
					addPoiToInsertAndReplaceQuery(poi);
				}
				if(poi.get("action").equals("delete")){
					addPoiToDeleteQuery(""+poi.get("_id"));
				}	
			}
		}
		
		// strip the trailing ", " / "," left by the last appended row
		poiReplaceBatchQuery = poiReplaceBatchQuery.substring(0,poiReplaceBatchQuery.length()-2);
		poiReplaceBatchQuery+=";";
		poiDeleteBatchQuery+=");"; 
		// Category-link tuples end with "," and no space, so one character is cut here instead of
		// two.
		poicatReplaceBatchQuery = poicatReplaceBatchQuery.substring(0,poicatReplaceBatchQuery.length()-1);
		poicatReplaceBatchQuery+=";";
		poicatDeleteBatchQuery+=");"; 
		// The return value is always empty; the built SQL is read through getBatchQuery.
		return "";
	}

	private void addPoiToInsertAndReplaceQuery(
			HashMap<String, Object> poi) {
		haveAddedPois = true;
		String out ="(";
		Log.i("", "PROCESSING  insert " +poi + "\n");
		for(String key:Table_poi.getValues()) {
			// The major category becomes its own link row with a leading 1 rather than a POI table
			// value; other categories get 0.
			if(key.equalsIgnoreCase("category_major")) {
				Log.i("", "PROCESSING  adding major " + key + "  "+poi.get(key) + "\n");
				poicatReplaceBatchQuery+="(1,"+sqlValue(poi.get("_id"))+","+sqlValue(poi.get(key))+"),";
				haveAddedPoiCats = true;
			}else if(key.equalsIgnoreCase("category_others")) {
				if(poi.get(key) != null)
					processOtherCatsQuery(""+poi.get(key), ""+poi.get("_id"));
			}else {
				// A missing or null value is written as null, so the tuple keeps one value per column.
				if(!key.equalsIgnoreCase("action")){
					// Only the first value goes through sqlValue and its single quotes. Example:
					// _id 5 then name Ann's "Inn" gives (5,"Ann's ""Inn""".
					if(out.length() > 1) {
						if(poi.get(key)!= null) {
							if(poi.get(key).toString().length() > 0) {
								try {
									// Whatever Double.parseDouble accepts, such as "-2" or "3.5",
									// counts as numeric and is written unquoted.
									Double.parseDouble(poi.get(key).toString());
									out += ","+poi.get(key);
								}
								catch (Exception e)
								{
									// not numeric: quote it, doubling embedded quotes
									out += ",\""+poi.get(key).toString().replace("\"", "\"\"")+"\"";
								}
							}else {
								out += ",\"\"";
							}
						}else
							out += ",null";
					}else 
						out +=sqlValue(poi.get(key));
						
				}
			}
		}
		out+="), ";
		Log.i("", "PROCESSING  insert out" + out + " ");
		poiReplaceBatchQuery+=out;
	}

	/**
	 * A deleted POI's id joins both the POI id list and the link list, so its category links are
	 * deleted too; the flags decide whether a comma goes before it.
	 */
	private void addPoiToDeleteQuery(String poiId) {
		poiId = sqlValue(poiId);
		
		if(haveDeletedPois){
			poiDeleteBatchQuery+=","+poiId;
		}else {
			haveDeletedPois = true;
			poiDeleteBatchQuery+=poiId;
		}
		
		if(haveDeletedPoiCats){
			poicatDeleteBatchQuery+=","+poiId;
		}else {
			haveDeletedPoiCats = true;
			poicatDeleteBatchQuery+=poiId;
		}
	}

	/**
	 * The list text must be at least two characters long, or substring throws. Example: "[3, 4]"
	 * for POI 5 splits into "3" and " 4", which both parse as numbers and are trimmed by sqlValue,
	 * so "(0,5,3),(0,5,4)," is appended. "[]" leaves one empty piece, which adds nothing.
	 */
	private void processOtherCatsQuery(String catString, String poiId) {
		// strip the surrounding brackets of the list
		catString=catString.substring(1, catString.length()-1);
		String[] cats = catString.split(",");
		if(cats!=null && cats.length > 0) {
			for(String cat:cats) {
				if(cat.length() > 0){
					poicatReplaceBatchQuery+="(0,"+sqlValue(poiId)+","+sqlValue(cat)+"),";
					haveAddedPoiCats = true;
				}
			}
		}
		
	}

	public void buildCatBatchQueries(Categories categories) {
		String columns = "(";
		for(String column:Table_category.getValues()) {
			if(columns.length() > 2)
				columns+=","+column;
			else
				columns+=column;
		}
		columns+=")";
		catReplaceBatchQuery+=columns+" VALUES ";
		Log.i("", "poicatDeleteBatchQuery len " + poiDeleteBatchQuery.length());
		
		for (HashMap<String, Object> cat:categories) {
			if(cat.containsKey("action")) {
				// Unlike POIs, only "update" and "insert" become replace rows here; "new" is
				// ignored.
				if(cat.get("action").equals("update") || cat.get("action").equals("insert")) {
					addCatToInsertAndReplaceQuery(cat);
				}
				if(cat.get("action").equals("delete")){
					addCatToDeleteQuery(""+cat.get(Table_category.ID));
				}	
			}
		}
		// strip the trailing ", " left by the last appended row
		catReplaceBatchQuery = catReplaceBatchQuery.substring(0,catReplaceBatchQuery.length()-2);
		catReplaceBatchQuery+=";";
		catDeleteBatchQuery+=");";
	}

	/**
	 * One tuple in Table_category.getValues() order. A missing key is written as null.
	 */
	private void addCatToInsertAndReplaceQuery(HashMap<String, Object> cat) {
		String out ="(";
		haveAddedCats = true;
		for(String key:Table_category.getValues()) {
			if(cat.containsKey(key)){
				if(out.length() > 1) {
					// Values go through sqlValue, so category tuples put all text in single
					// quotes, unlike POI tuples after their first value.
					out += ","+sqlValue(cat.get(key));
				}else 
					out +=sqlValue(cat.get(key));
			}else{
				if(out.length() > 1) {
					out += ",null";
				}else 
					out +="null";
			}
		}
		out+="), ";
		catReplaceBatchQuery+=out;
	}

	private void addCatToDeleteQuery(String catId) {
		catId = sqlValue(catId);
		if(haveDeletedCats){
			catDeleteBatchQuery+=","+catId;
		}else {
			haveDeletedCats = true;
			catDeleteBatchQuery+=catId;
		}
	}

	
	/**
	 * The order is link replaces, link deletes, category replaces, category deletes, POI replaces,
	 * then POI deletes, each joined with a space. Example: only a delete of POI 7 gives " delete
	 * from <links> where ... in (7); delete from <pois> where _id in (7);".
	 */
	public String getBatchQuery() {
		
		String sql = "";
		
		if(haveAddedPoiCats)
			sql += poicatReplaceBatchQuery;
		
		if(haveDeletedPoiCats)
			sql += " "+poicatDeleteBatchQuery;
		
		if(haveAddedCats)
			sql += " "+catReplaceBatchQuery;
				
		if(haveDeletedCats)
			sql += " "+catDeleteBatchQuery;
		
		if(haveAddedPois)
			sql += " "+poiReplaceBatchQuery;
		
		if(haveDeletedPois)
			sql += " "+poiDeleteBatchQuery;
		
				
		Log.i("", "PROCESSING  sql " + sql + "\n");
		
		return sql;
	}
	
	/**
	 * A null becomes the bare word null, and numeric text is trimmed and left bare. Anything else
	 * is single-quoted with its quotes doubled, so O'Hara becomes 'O''Hara'.
	 */
	private String sqlValue(Object value) {
		if(value == null)
			return "null";
		String text = value.toString();
		if(isANumber(text))
			return text.trim();
		return "'" + text.replace("'", "''") + "'";
	}
	
	public boolean isANumber(String toTest) {
		
		boolean out = false;
		try
		{
			Double.parseDouble(toTest);
			out = true;
		}
		catch (Exception e)
		{
				
		}
		return out;
	}

}
