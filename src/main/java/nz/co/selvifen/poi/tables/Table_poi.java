/*
 * Column names of the POI table, used as HashMap keys in POIs and as JSON keys when parsing.
 * getValues lists every column read from JSON; getValuesForQuery lists the subset that is queried.
 */
package nz.co.selvifen.poi.tables;

public class Table_poi {
    /*
     * Keys in Java HashMap instances
     */
    public static final String ID                      = "_id";
    public static final String NAME                    = "name";
    public static final String COORDINATE_LATITUDE     = "latitude";
    public static final String COORDINATE_LONGITUDE    = "longitude";
    public static final String PRIORITY                = "priority";
    public static final String ADDRESS                 = "address";
    public static final String CONTACT                 = "contact";
    public static final String DIRECTIONS              = "directions";
    public static final String COMMENT                 = "comment";
    public static final String FEES                    = "fees";
    public static final String HOURS                   = "hours";
    public static final String WEBSITE                 = "website";
    /**
     * ICON and ICON_ID share the text "icon", so both address the same map entry and JSON field.
     */
    public static final String ICON                    = "icon";
    public static final String IMAGE                   = "image";
    public static final String RATING                  = "rating";
    public static final String STATUS                  = "status";
    public static final String BEGINS                  = "begins";
    public static final String ENDS                    = "ends";
    public static final String EXPIRES                 = "expires";
    /**
     * POIs skips both category keys when reading assets, but reads them from a JSONArray, the
     * major one as an int.
     */
    public static final String MAJOR_CATEGORY          = "category_major";
    public static final String OTHER_CATEGORIES        = "category_others";
    public static final String ICON_ID				   = "icon";
    public static final String ACTION                  = "action";
    public static final String DETAILS_EN              = "details_en";
    public static final String DETAILS_DE              = "details_de";
    public static final String DETAILS_ZH              = "details_zh";
    public static final String DETAILS_FR              = "details_fr";
    public static final String SHOW_BOOKING_LINK       = "show_booking_link";

    /**
     * Set only by the constructor; the static key lists do not use them.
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
    Table_poi (String sqlColumn, String jsonKey) {
        this.sqlColumn = sqlColumn;
        this.jsonKey = jsonKey;
    }

    /**
     * Returns 27 names in a new array each call; this order is the key order that the POIs
     * extraction loops follow.
     */
    public static String[] getValues() {
        String[] columns = {ID, COORDINATE_LATITUDE, COORDINATE_LONGITUDE, PRIORITY, NAME, CONTACT, ADDRESS, HOURS, FEES, DETAILS_EN, DETAILS_DE, DETAILS_ZH, DETAILS_FR, DIRECTIONS, COMMENT, WEBSITE, IMAGE, RATING, STATUS, BEGINS, ENDS, EXPIRES, MAJOR_CATEGORY, ICON_ID, ACTION, OTHER_CATEGORIES, SHOW_BOOKING_LINK};
        return columns;
    }

    /**
     * Returns 24 names: the getValues list minus MAJOR_CATEGORY, ACTION and OTHER_CATEGORIES.
     */
    public static String[] getValuesForQuery() {
        String[] columns = {ID, COORDINATE_LATITUDE, COORDINATE_LONGITUDE, PRIORITY, NAME, CONTACT, ADDRESS, HOURS, FEES, DETAILS_EN, DETAILS_DE, DETAILS_ZH, DETAILS_FR, DIRECTIONS, COMMENT, WEBSITE, IMAGE, RATING, STATUS, BEGINS, ENDS, EXPIRES, ICON_ID, SHOW_BOOKING_LINK};
        return columns;
    }
}
