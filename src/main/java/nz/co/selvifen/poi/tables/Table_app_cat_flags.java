/*
 * Names the columns of the app category flags table as string constants. getValues returns a new
 * array of them each call, in the order ID, APP_ID, CAT_ID, FLAGS.
 */
package nz.co.selvifen.poi.tables;

public class Table_app_cat_flags {
    public static final String ID                   = "_id";
    public static final String APP_ID               = "app_id";
    public static final String CAT_ID               = "cat_id";
    public static final String FLAGS                = "flags";

    /**
     * Set only by the package-private constructor; the static constants and getValues do not use
     * them.
     */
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
    Table_app_cat_flags (String sqlColumn, String jsonKey) {
        this.sqlColumn = sqlColumn;
        this.jsonKey = jsonKey;
    }

    public static String[] getValues() {
        String[] columns = {ID, APP_ID, CAT_ID, FLAGS};
        return columns;
    }
}
