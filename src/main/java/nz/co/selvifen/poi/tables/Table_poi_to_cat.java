/*
 * Enumerates the POI-to-category link columns, pairing each SQL column with its JSON key;
 * getValues returns every constant for parsing.
 */
package nz.co.selvifen.poi.tables;

public enum Table_poi_to_cat {

	ID     ("_id", "_id"),
	MAJOR  ("major", "major"),
	POI__ID("poi__id", "poi__id"),	
	CAT__ID("cat__id", "cat__id");
	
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
	Table_poi_to_cat (String sqlColumn, String jsonKey) {		
		this.sqlColumn = sqlColumn;
		this.jsonKey = jsonKey;
	}
	
	public static Table_poi_to_cat[] getValues() {
	    return Table_poi_to_cat.values();
	}

    public static String[] getValuesForQuery() {
        // Uses the JSON keys, which equal the SQL columns for every constant, and leaves out ID.
        String[] columns = {MAJOR.jsonKey, POI__ID.jsonKey, CAT__ID.jsonKey};
        return columns;
    }
}
