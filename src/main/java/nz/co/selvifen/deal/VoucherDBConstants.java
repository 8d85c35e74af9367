/*
 * Collects the table names, column names and SQL type fragments for the voucher, claimed_voucher
 * and message tables, and concatenates them into the CREATE TABLE statement for each table. The
 * name and type fields are public static but not final. The three statements are final and are
 * built once, when the class initializes. Assigning a new value to a name field afterwards
 * therefore changes later reads of that field but not the statements already built.
 */
package nz.co.selvifen.deal;

public class VoucherDBConstants {
    /**
     * Column names for the voucher table; its longitude, latitude and redemption_type columns have
     * no field here and are written as literals inside SQL_CREATE_VOUCHER_TABLE.
     */
    public static String voucher_table_name = "voucher";
    public static String voucher_id = "voucher_id";
    public static String poi_id = "poi_id";
    public static String association_id = "association_id";
    public static String title = "title";
    public static String description = "description";
    public static String terms_and_conditions = "terms_and_conditions";
    public static String price = "price";
    public static String discount = "discount";
    public static String fee = "fee";
    public static String starts_at = "starts_at";
    public static String ends_at = "ends_at";
    public static String claimed_count = "claimed_count";
    public static String redemptions = "redemptions";
    public static String maximum_redemptions = "maximum_redemptions";
    public static String maximum_redemptions_per_user = "maximum_redemptions_per_user";
    public static String radius = "radius";
    public static String active = "active";
    public static String poi_icon = "poi_icon";
    public static String distance = "distance";


    /**
     * The claimed_voucher table makes dealId its primary key, so it holds at most one row per deal
     * id, and a second insert with the same id violates that key.
     */
    public static String claimed_voucher_table_name= "claimed_voucher";
    public static String dealId = "dealId";
    public static String poiIdForDeal = "poiIdForDeal";
    public static String vouchers = "vouchers";

    //table for messages
    public static String message_table_name="message";
    /**
     * messageID is declared INTEGER PRIMARY KEY AUTOINCREMENT, so an insert can leave it out and
     * let the database assign it.
     */
    public static String messageID="messageID";
    public static String messageContent="messageContent";
    //data types

    public static String TEXT_TYPE =" TEXT ";
    /**
     * Each type fragment is padded with spaces so that plain concatenation separates it from its
     * neighbours; for example voucher_id + INTEGER_TYPE + "  PRIMARY KEY " + COMMA_SEP yields
     * "voucher_id INTEGER   PRIMARY KEY  , ".
     */
    public static String INTEGER_TYPE =" INTEGER ";
    public static String FLOAT_TYPE =" FLOAT ";
    public static String DECIMAL_TYPE =" NUMERIC ";
    public static String DATE_TYPE =" DATETIME ";
    /**
     * Each statement puts COMMA_SEP only between columns; the last column is followed by " )"
     * instead.
     */
    public static String COMMA_SEP =" , ";

    //query to create table
    public static final String SQL_CREATE_VOUCHER_TABLE =
            "CREATE TABLE " + voucher_table_name + " (" +
                    voucher_id + INTEGER_TYPE + "  PRIMARY KEY " + COMMA_SEP +
                    poi_id + INTEGER_TYPE + COMMA_SEP +
                    association_id + INTEGER_TYPE + COMMA_SEP +
                    title + TEXT_TYPE + COMMA_SEP +
                    description + TEXT_TYPE + COMMA_SEP +
                    terms_and_conditions + TEXT_TYPE + COMMA_SEP +
                    price + INTEGER_TYPE + COMMA_SEP +
                    discount + FLOAT_TYPE + COMMA_SEP +
                    fee + INTEGER_TYPE + COMMA_SEP +
                    starts_at + TEXT_TYPE + COMMA_SEP +//Check the data type
                    ends_at + TEXT_TYPE + COMMA_SEP +//Check the data type
                    claimed_count + INTEGER_TYPE + COMMA_SEP +
                    redemptions + INTEGER_TYPE + COMMA_SEP +
                    maximum_redemptions + INTEGER_TYPE + COMMA_SEP +
                    maximum_redemptions_per_user + INTEGER_TYPE + COMMA_SEP +
                    radius + FLOAT_TYPE + COMMA_SEP +
                    active + INTEGER_TYPE + COMMA_SEP +
                    "longitude" + DECIMAL_TYPE + COMMA_SEP +
                    "latitude" + DECIMAL_TYPE + COMMA_SEP +
                    distance + DECIMAL_TYPE + COMMA_SEP +
                    poi_icon + INTEGER_TYPE + COMMA_SEP +
                    "redemption_type" + TEXT_TYPE +
                    " )";

    //claimed voucher table create
    public static final String SQL_CREATE_CLAIMED_VOUCHER_TABLE =
            "CREATE TABLE " + claimed_voucher_table_name + " (" +
                    VoucherDBConstants.dealId + VoucherDBConstants.INTEGER_TYPE + "  PRIMARY KEY " + VoucherDBConstants.COMMA_SEP +
                    VoucherDBConstants.poiIdForDeal + VoucherDBConstants.INTEGER_TYPE + COMMA_SEP +
                    VoucherDBConstants.vouchers + VoucherDBConstants.TEXT_TYPE + " )";


    //create messages table
    public static final String SQL_CREATE_MESSAGE_TABLE =
            "CREATE TABLE " + message_table_name + " (" +
                VoucherDBConstants.messageID + VoucherDBConstants.INTEGER_TYPE + "  PRIMARY KEY AUTOINCREMENT" + VoucherDBConstants.COMMA_SEP +
                VoucherDBConstants.messageContent + VoucherDBConstants.TEXT_TYPE +" )";


}
