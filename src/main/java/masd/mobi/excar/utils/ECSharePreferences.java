package masd.mobi.excar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import masd.mobi.excar.R;

/**
 * @Description: Manage preferences
 */
public class ECSharePreferences {

    /**
     * These keys are the names stored on disk; renaming one makes existing stored values
     * unreadable.
     */
    private final static String TAG_USERID = "UserID";
    private final static String TAG_USER_INFO = "UserInfo";
    private final static String TAG_VERSION = "Version";
    private final static String TAG_EMAIL = "Email";
    private final static String TAG_SESSION = "SessionId";
    private final static String TAG_ACCOUNT_TYPE = "AccountType";
    private final static String TAG_HOT_BRAND = "HotBrand";
    private final static String TAG_DB_VERSION = "DBVersion";
    private final static String TAG_SORT = "Sort";


    private static SharedPreferences mAppPreferences;
    private static SharedPreferences.Editor mEditor;

    /**
     * Initialised once per process from the first context passed in. The file name comes from
     * R.string.app_name, so stored values are found only while that string resolves to the same
     * text.
     */
    private static void initPrefs(Context context) {
        if (mAppPreferences == null) {
            mAppPreferences = context.getSharedPreferences(context.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
        }
    }


    /**
     * @param context
     * @param session
     * @Description: Set session
     */
    public static void setSession(Context context, String session) {
        initPrefs(context);
        // Each setter makes a fresh editor and commits synchronously on the calling thread; the
        // boolean result of commit is ignored.
        mEditor = mAppPreferences.edit();
        // Passing null removes the key, so a later getSession returns null.
        mEditor.putString(TAG_SESSION, session);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get session
     */
    public static String getSession(Context context) {
        initPrefs(context);
        // All string getters return null when the key was never set.
        return mAppPreferences.getString(TAG_SESSION, null);
    }


    /**
     * @param context
     * @param version
     * @Description: Set database version
     */
    public static void setDBVersion(Context context, int version) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putInt(TAG_DB_VERSION, version);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get database version
     */
    public static int getDBVersion(Context context) {
        initPrefs(context);
        // Returns 0 when no database version was ever stored.
        return mAppPreferences.getInt(TAG_DB_VERSION, 0);
    }


    /**
     * @param context
     * @param email
     * @Description: Set email
     */
    public static void setEmail(Context context, String email) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_EMAIL, email);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get email
     */
    public static String getEmail(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_EMAIL, null);
    }

    /**
     * @param context
     * @param userId
     * @Description: Set user ID
     */
    public static void setUserId(Context context, String userId) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_USERID, userId);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get user ID
     */
    public static String getUserId(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_USERID, null);
    }

    /**
     * @param context
     * @param userInfos
     * @Description: Set user info josn text
     */
    public static void setUserInfo(Context context, String userInfos) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_USER_INFO, userInfos);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get use info josn text
     */
    public static String getUserInfo(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_USER_INFO, null);
    }


    /**
     * @param context
     * @param version
     * @Description: Set preferences version
     */
    public static void setVersion(Context context, String version) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_VERSION, version);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get preferences version
     */
    public static String getVersion(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_VERSION, null);
    }

    /**
     * @param context
     * @param type
     * @Description: Set type login: 1 -> FB, 2 -> GG
     */
    public static void setAccountType(Context context, int type) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putInt(TAG_ACCOUNT_TYPE, type);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get type account login
     */
    public static int getAccountType(Context context) {
        initPrefs(context);
        // Returns -1 when never set; otherwise 1 or 2, as in Constants.LOGIN_TYPE_FB and
        // LOGIN_TYPE_GG.
        return mAppPreferences.getInt(TAG_ACCOUNT_TYPE, -1);
    }


    /**
     * @param context
     * @param hotrand
     * @Description: Set hot brand
     */
    public static void setHotBrand(Context context, String hotrand) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_HOT_BRAND, hotrand);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get hot brand
     */
    public static String getHotBrand(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_HOT_BRAND, null);
    }


    /**
     * @param context
     * @param sort
     * @Description: Set sort
     */
    public static void setSort(Context context, String sort) {
        initPrefs(context);
        mEditor = mAppPreferences.edit();
        mEditor.putString(TAG_SORT, sort);

        mEditor.commit();
    }

    /**
     * @param context
     * @return
     * @Description: Get sort
     */
    public static String getSort(Context context) {
        initPrefs(context);
        return mAppPreferences.getString(TAG_SORT, null);
    }

}
