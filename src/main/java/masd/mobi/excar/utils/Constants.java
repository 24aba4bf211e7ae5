package masd.mobi.excar.utils;

/**
 * @Description: Some constant value variables.
 */
public class Constants {
    public static final String REST_API_BASIC_AUTH_USER = "YOUR_API_USER";
    public static final String REST_API_BASIC_AUTH_PASS = "YOUR_API_PASSWORD";

    // Facebook
    public static final String FACEBOOK_SHORT_LINK = "https://fb.me/YOUR_APP_LINK_ID";

//    Login request/ result code
    public static final int REQUEST_LOGIN = 110;
//    Add car request/ result code
    public static final int REQUEST_ADD = 111;
//    Edit car request/ result code
    public static final int REQUEST_EDIT = 112;
//    Filter car request/ result code
    public static final int REQUEST_FILTER = 113;

//    Request code for edit account info
    public static final int REQUEST_EDIT_PROFILE = 222;
//    Request code for show dialog share
    public static final int REQUEST_SHARE = 3;
//    Request to custom setting
    public static final int REQUEST_CUSTOM = 114;
//    Review car
    public static final int REQUEST_REVIEW = 115;

    
    /**
     * Bundle
     */
    public static final String PARAM_TYPE = "TYPE";
    /**
     * Sender and reader must use these same constants; the key is the literal text, so it is
     * matched exactly as spelled.
     */
    public static final String PARAM_TRANFER = "TRANFER";
    public static final String PARAM_DATA = "DATA";
    public static final String PARAM_SEARCH_REQUEST = "SearchRequest";
    public static final String PARAM_SEARCH_RESULT = "SearchResult";
    public static final String PARAM_ID = "ID";

//    Login type
    public static int LOGIN_TYPE_FB = 1;
    /**
     * These match what ECSharePreferences.setAccountType stores; getAccountType returns -1 when
     * nothing was stored. Not final, so they can be reassigned at runtime.
     */
    public static int LOGIN_TYPE_GG = 2;

//    Mindate year
    public static int MIN_YEAR = 1985;

//    One day in millis
    public static long DAY = 24 * 60 * 60 * 1000;


//    Sort request
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    
    /**
     * Date format
     */
    public static final String DATE_N = "hh:mm dd-MM-yyyy";
    /**
     * In these patterns "hh" is the 12-hour clock and "HH" the 24-hour clock.
     */
    public static final String DATE_S = "dd-MM-yyyy";
    public static final String DATE_NORMAL = "MMM d,yyyy";
    public static final String DATE_FULL = "EEEE, MMMM dd,yyyy hh:mm a";

    public static final String TIME_12HOUR = "hh:mm a";
    public static final String TIME_24HOUR = "HH:mm";
    
    //Ratio for crop
    public static final int ASPECT_X = 4;
    /**
     * The image steps ask the cropper for this 4:3. CropPictureChooser keeps its own private
     * ratio and 400x300 output, so changing it does not change what that chooser asks for.
     */
    public static final int ASPECT_Y = 3;
    
    /**
     * Attr of car handle single choice
     */
    public static final String ATTR_COLOR = "6";
    public static final String ATTR_SALE_FORM = "7";
    public static final String ATTR_STATUS = "5";
    public static final String ATTR_DOOR = "8";
    public static final String ATTR_GEAR = "9";
    public static final String ATTR_FUEL = "10";
    public static final String ATTR_KM = "14";
    public static final String ATTR_PRICE = "16";
    public static final String ATTR_YEAR = "15";
    
    /**
     * Attr of car handle multi choice
     */
    public static final String ATTR_INTERIOR = "23";
    public static final String ATTR_EXTERIOR = "24";
    public static final String ATTR_EQUIPMENT = "25";
    public static final String ATTR_ENGINE = "21";
    
    public static String BUY = "BUY";
    public static String SELL = "SELL";
    public static String VISITOR = "VISITOR";
	
}
