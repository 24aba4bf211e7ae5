/*
 * Holds the fixed addresses the app talks to: REST endpoints under one versioned API base, image
 * folders on the same host, and static web pages on a separate host. Each value is a string
 * constant built by joining constants declared above it, so changing HOST or VERSION moves every
 * derived address at once. These are compile-time constant expressions, so the Java compiler
 * copies their values into the classes that read them, and those classes must be recompiled after
 * any change here.
 */
package masd.mobi.excar.webservices;

public class WebService {
    /**
     * Ends with a slash, which both BASE_URL and PREFIX_IMAGE rely on when they append their path
     * directly.
     */
    public final static String HOST = "https://api.example:4433/";
    public final static String VERSION = "/v2.0";

    public final static String BASE_URL = HOST + "api" + VERSION;
    public final static String PREFIX_IMAGE = HOST + "public/img/";
    /**
     * Image prefixes end with a slash so a caller can append a file name directly, as in
     * PREFIX_AVATAR plus a name giving .../public/img/avatar/ followed by that name.
     */
    public final static String PREFIX_LOGO = PREFIX_IMAGE + "logo/";
    public final static String PREFIX_AVATAR = PREFIX_IMAGE + "avatar/";
    public final static String PREFIX_THUMB = PREFIX_IMAGE + "car/thumb/";
    /**
     * Web pages come from a different host and scheme than the API and carry no version segment.
     */
    public final static String URL_WEB = "http://web.example/";
    public final static String URL_TERM_SERVICES = URL_WEB + "quy-che-hoat-dong.html";
    public final static String URL_PRIVACY = URL_WEB + "chinh-sach-bao-mat.html";

    /* ----- API ----- */
    public final static String URL_PROFILE_SIGNUP = BASE_URL + "/user/register";
    public final static String URL_PROFILE_LOGIN = BASE_URL + "/user/login";
    public final static String URL_PROFILE_SEND_SMS = BASE_URL + "/user/sendSMSActive";
    public static final String URL_PROFILE_ACTIVE = BASE_URL + "/user/active";
    public static final String URL_FORGOT_PASSWORD = BASE_URL + "/user/forgotPassword";
    public static final String URL_PROFILE = BASE_URL + "/user/info";
    public static final String URL_PROFILE_EDIT = BASE_URL + "/user/edit";

    public final static String URL_HOME = BASE_URL + "/home";

    public static final String URL_CAR_ATTRIBUTE = BASE_URL + "/car/getAttribute";
    public static final String URL_CAR_LIST = BASE_URL + "/car/getList";
    public static final String URL_CAR_HOT_BRAND = BASE_URL + "/car/getHotBrand";
    public static final String URL_CAR_SEARCH = BASE_URL + "/car/search";
    public static final String URL_CAR_GET_SUGGEST = BASE_URL + "/car/getSuggestCar";
    public static final String URL_CAR_GET_FAVORITE = BASE_URL + "/car/getFavoriteCar";
    public static final String URL_CAR_SEARCH_SAVE = BASE_URL + "/car/saveSearch";
    public static final String URL_CAR_SEARCH_GET = BASE_URL + "/car/getSearch";
    public static final String URL_CAR_SEARCH_DELETE = BASE_URL + "/car/deleteSearch";
    public static final String URL_CAR_DETAIL = BASE_URL + "/car/getDetailCar";
    public static final String URL_CAR_ADD_FAVORITE = BASE_URL + "/car/addFavorite";
    public static final String URL_CAR_REMOVE_FAVORITE = BASE_URL + "/car/deleteFavorite";
    public static final String URL_SEND_CONTACT = BASE_URL + "/car/sendContact";
    public static final String URL_SEND_REQUEST = BASE_URL + "/car/sendRequest";
    public static final String URL_CAR_UPLOAD = BASE_URL + "/car/uploadCar";
    public static final String URL_CAR_UPLOAD_IMAGES = BASE_URL + "/car/uploadImage";

    public static final String URL_TOPIC_LIST = BASE_URL + "/topic/getList";
    public static final String URL_TOPIC_DETAIL = BASE_URL + "/topic/getDetail";
    /**
     * URL_LIKE and URL_RATE are grouped with topics but use the /car path.
     */
    public static final String URL_LIKE = BASE_URL + "/car/like";
    public static final String URL_RATE = BASE_URL + "/car/rate";

    public static final String URL_CAR_GET_POSTED = BASE_URL + "/car/getPostedCar";
    public static final String URL_CAR_EDIT = BASE_URL + "/car/editCar";
    public static final String URL_CAR_CHANGE_STATUS = BASE_URL + "/car/changeStatus";

    /**
     * Fair listing and registration use /car paths, while the fair affiliate, list and detail
     * lookups below use /session.
     */
    public static final String URL_FAIR = BASE_URL + "/car/getListFair";
    public static final String URL_FAIR_REGISTER = BASE_URL + "/car/registerFair";

    public static final String URL_FAIR_AFFILIATE = BASE_URL + "/session/getAffiliates";
    public static final String URL_FAIR_LIST = BASE_URL + "/session/getList";
    public static final String URL_FAIR_DETAIL = BASE_URL + "/session/getDetail";
}
