/*
 * Keeps the signed-in user's account both in memory and in shared preferences via
 * ECSharePreferences. saveUserInfo writes the user to both places. getUser rebuilds the in-memory
 * copy from the stored JSON when it is missing, and logout clears both. Login state is judged only
 * by the stored session, not by the in-memory user. It also holds two in-memory values for other
 * screens: a profile-changed flag and the home screen JSON.
 */
package masd.mobi.excar.controller;

import android.content.Context;
import android.text.TextUtils;

import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;

import org.json.JSONObject;

/**
 * Holds the logged-in user's data, backed by the shared preferences.
 */
public class StoredInfoData {
    private static StoredInfoData instance = null;
    private String TAG = this.getClass().getSimpleName();
    private UserAccount user;
    private boolean hasChangeProfile;

    private Context context;

    /**
     * dùng để lưu JSON dữ liệu cho màn hình chính.
     */
    private JSONObject jsonDataHome;

    /**
     * The first caller's Context is stored and reused for every later preference read and write.
     */
    public static StoredInfoData getInstance(Context context) {
        if (instance == null) {
            instance = new StoredInfoData(context);
        }
        return instance;
    }

    private StoredInfoData(Context context) {
        this.context = context;
    }

    public void restoreData() {
        // Replaces the in-memory user with one parsed from the stored user JSON, discarding any
        // unsaved in-memory changes.
        user = UserAccount.initFromJson(ECSharePreferences.getUserInfo(context));
    }

    public void saveUserInfo(UserAccount user) {
        this.user = user;
        // An empty session id is skipped, so a session already stored stays in place. Email, id,
        // account type and the full JSON are always overwritten.
        if (!TextUtils.isEmpty(user.sessionId))
            ECSharePreferences.setSession(context, user.sessionId);
        ECSharePreferences.setEmail(context, user.email);
        ECSharePreferences.setUserId(context, user.id);
        ECSharePreferences.setAccountType(context, user.socialType);
        ECSharePreferences.setUserInfo(context, user.toJSON());
    }

    public boolean isLoggedIn() {
        // Reads preferences on each call, so it tracks saveUserInfo and logout even when the
        // in-memory user is null.
        return !TextUtils.isEmpty(ECSharePreferences.getSession(context));
    }

    public void logout() {
        this.user = null;
        ECSharePreferences.setSession(context, null);
        ECSharePreferences.setUserId(context, null);
        // The account type is reset to -1 rather than null because it is stored as a number.
        ECSharePreferences.setAccountType(context, -1);
        ECSharePreferences.setUserInfo(context, null);
    }

    public UserAccount getUser() {
        // Restores from preferences lazily, only when nothing is in memory and stored user JSON
        // exists; otherwise it returns null after logout.
        if (user == null && ECSharePreferences.getUserInfo(context) != null) {
            restoreData();
        }
        return user;
    }

    public boolean isHasChangeProfile() {
        return hasChangeProfile;
    }

    public void setHasChangeProfile(boolean hasChangeProfile) {
        this.hasChangeProfile = hasChangeProfile;
    }

    public JSONObject getJsonDataHome() {
        return jsonDataHome;
    }

    /**
     * The JSON lives only in memory and is not written to preferences.
     */
    public void setJsonDataHome(JSONObject jsonDataHome) {
        this.jsonDataHome = jsonDataHome;
    }
}
