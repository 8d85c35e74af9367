package nz.co.selvifen.poi.tables;

/**
 * Column names of the status table.
 */
public class Table_status {
	/**
	 * These names are not final, so assigning to them changes the column used everywhere.
	 */
	public static String STATUS = "status";
	public static String UPDATE_ID = "update_id";
	public static String DB_VERSION = "db_version";
}
