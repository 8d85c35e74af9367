/*
 * Maps each logical table to its SQL table name, returned by getName; POI_TO_CATEGORY gives
 * "poicat".
 */
package nz.co.selvifen.poi.tables;

public enum Table {
    CATEGORY("cat"),
    POI("poi"),
    USER_INPUT("user_input"),
    POI_TO_CATEGORY("poicat");

    final String table_name;

    private Table (String table_name) {
        this.table_name = table_name;
    }

    public String getName () {
        return this.table_name;
    }
}
