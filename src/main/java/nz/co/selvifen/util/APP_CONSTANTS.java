/*
 * Holds app-wide keys, request codes, endpoints and timing values as static fields for other
 * classes to read. Most are final; CUSTOM_ID, POLL_TIME, POLL_TIME_DEV, REPOLL_TIME and
 * FIRST_CHECK are not, so any code can change them and every reader then sees the new value.
 */
package nz.co.selvifen.util;

import android.text.format.DateUtils;

public class APP_CONSTANTS {
	public static final String KEY_UPDATE_ID = "update_id";
	public static final String KEY_USER_ID = "user_id";
	
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	
	public static final String KEY_MAX_ICON_ID = "max_icon_id";
	
	public static final String KEY_MAX_RADIUS = "max_radius";
	
	public static final String KEY_TIMESTAMP = "timestamp";
	
	public static final String KEY_POI =  "poi";
	
	/**
	 * From the base 1323241 this is 1323242, the same value REQUEST_CODE_LOCATION_SLIGHTLY_WRONG
	 * gets below.
	 */
	public static final int REQUEST_CODE_REPORT_PROBLEM = 1323241+1;
    public static final int REQUEST_CODE_ADD_INFORMATION = 1323241;
    public static final int REQUEST_CODE_GET_CATEGORY = 1232;
    
    
    /**
     * Worked offsets from 1323241: SLIGHTLY_WRONG 1323242, DOES_NOT_APPEAR_TO_BE_HERE 1323241,
     * ITS_MORE_COMPLICATED 1323243, CHANE_LOCATION 2323241, ITS_WRONG 1323244.
     */
    public static final int REQUEST_CODE_LOCATION_SLIGHTLY_WRONG = 1323241+1;
    public static final int REQUEST_CODE_DOES_NOT_APPEAR_TO_BE_HERE = 1323241;
    public static final int REQUEST_CODE_ITS_MORE_COMPLICATED = 1323241+2;
    public static final int REQUEST_CODE_CHANE_LOCATION = 1323241+1000000;
    public static final int REQUEST_CODE_ITS_WRONG = 1323241+3;

    public static final int REQUEST_CODE_ADD_POI = 1230;
    
  /**
   * Evaluates to 1323243, equal to REQUEST_CODE_ITS_MORE_COMPLICATED.
   */
  public static final int REQUEST_CODE_COMMENT = 1323241+2;

	
	
	/**
	 * String comparison is case-sensitive: the deal types start lower-case and the suggestion
	 * types start upper-case.
	 */
	public static final String notificationTypeDealNotification = "dealNotification";
	public static final String notificationTypeDealPopup = "dealPopup";
	public static final String notificationTypeSuggestionNotification = "SuggestionNotification";
	public static final String notificationTypeSuggestionPopup = "SuggestionPopup";
	public static final String notificationType = "notificationType";
	
	public static final String USER_ID = "USER_ID";
	public static final String PROBLEM_NOT_HERE = "not_here";
	public static final String PROBLEM_CHANGE_LOCATION = "change_location";
	public static final String PROBLEM_MORE_COMPLICATED = "complicated";
	
	public static final String POI_ID = "poi_id";
	
	public static final String IMAGE_DOWNLOAD_URL = "https://v1.app-dev.example/api-v1/photos/";
	/**
	 * Same path as IMAGE_DOWNLOAD_URL with "upload/" appended.
	 */
	public static final String IMAGE_UPLOAD_URL = "https://v1.app-dev.example/api-v1/photos/upload/";

	 public static final int IMAGE_UPLOADED = 982653; 
	 
	 public final static String PREVIEWER_IMAGE_PATH = "PREVIEWER_IMAGE_PATH";
	 
	 public static final int HOSTEL_LIST_VIEW = 1434;
	 public static final int HOSTEL_LIST_VIEW_CANCELLED = 1435;
	 
	 public static final String NOTIFICATION = "NOTIFICATION";
	 
	  /**
	   * 5 × 60,000 gives 300,000 ms; the debug interval is 20 × 1,000, giving 20,000 ms.
	   */
	  public static final long PUSH_POLL_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 5;
	  public static final long PUSH_POLL_INTERVAL_DEBUG = DateUtils.SECOND_IN_MILLIS * 20;
	
	
	 /**
	  * The user and update keys hold the same strings as KEY_USER_ID and KEY_UPDATE_ID.
	  */
	 public static final String JSON_RESPONSE_KEY_USER_ID = "user_id";
	 public static final String JSON_RESPONSE_KEY_UPDATE_ID = "update_id";
	 public static final String JSON_RESPONSE_KEY_DEALS = "deal";
	 public static final String JSON_RESPONSE_KEY_SUGGESTION = "suggestion";
	 public static final String JSON_RESPONSE_KEY_CATEGORYs = "cat";
	 public static final String JSON_RESPONSE_KEY_POIs = "poi";
	 public static final String JSON_RESPONSE_KEY_COMMENT = "user_comment";
	 public static final String JSON_RESPONSE_KEY_NEARBY_DEALS = "nearby_deals";
	 public static final String JSON_RESPONSE_KEY_BUFFER_FULL = "buffer_full";
	 public static final String JSON_RESPONSE_KEY_MESSAGE = "message";
	
   /**
    * Each endpoint below has a _DEV twin with the same path on a separate test host.
    */
   public static final String URL_POST = "https://business.app-backend.example/appserver/poll.php";
	 public static final String URL_POST_DEV = "http://test.app-dev.example/appserver/poll.php";
	 public static final String URL_POST_CLAIM = "https://business.app-backend.example/api-v1/deals/claim";
	 public static final String URL_POST_CLAIM_DEV = "http://test.app-dev.example/api-v1/deals/claim";
	 public static final String URL_AVAILABILITY_LINK = "https://business.app-backend.example/api-v1/poi/link";
	 public static final String URL_AVAILABILITY_LINK_DEV = "http://test.app-dev.example/api-v1/poi/link";
	 public static final String URL_GET_PHOTOS = "https://business.app-backend.example/api-v1/photos";
	 public static final String URL_GET_PHOTOS_DEV = "http://test.app-dev.example/api-v1/photos";
	 public static final int MY_VOUCHERS = -1000;
		public static final int NEARBY_DEALS = -1001;
		public static final String URL_PHOTOS = "https://business.app-backend.example/photos";
	 public static final String URL_PHOTOS_DEV = "http://test.app-dev.example/photos";
	
	 /**
	  * Starts at 0 and can be reassigned from anywhere because it is not final.
	  */
	 public static int CUSTOM_ID = 0;  		    
	 public static final long SPLASH_DELAY = 2500;
		   
	 public static final int NB_LIMIT_QUERY = 30;
		  
	 /**
	  * Computed in int: 1000 × 60 × 5 is 300,000, matching PUSH_POLL_INTERVAL, and the dev value
	  * 1000 × 60 × 2 is 120,000.
	  */
	 public static int POLL_TIME = 1000*60*5;
	 public static int POLL_TIME_DEV = 1000*60*2;
	 public static int REPOLL_TIME = 2000;
	 public static int FIRST_CHECK = 10000;
	 /**
	  * Both products are computed in int before widening to long: 7,200,000 here and 86,400,000 on
	  * the next line, both well within int range.
	  */
	 public static final long TWO_HOURS = (1000 * 60 * 60 * 2);
	 public static final long FORTY_EIGHT_HOURS = (1000 * 60 * 60 * 24);
	 
	 public static final float NEARBY_DEALS_LIMIT = 20000;
	 public static final int OVERLAYS_MAXIMUM_NUMBER = 40;
	 public static final long OVERLAYS_RELOAD_DELAY = 100;
		  
	 public static final String FROM_WHERE = "FROM WHERE";
	 
	 public static final int TERMS_VERSION_NO = 3;
	 public static final int POI_ADDED = 1215;
}
