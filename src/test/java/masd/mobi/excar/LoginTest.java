/*
 * Drives sign-up, email login, activation, password reset, social login, session expiry and
 * profile editing through the real screens against the test server. It then checks both the
 * server's user records and what the app kept in its preferences. The helpers read field errors
 * and the latest MaterialDialog, and register creates accounts straight through the server API.
 * assertSignedIn links the stored session back to the server's session table. Replies come back
 * asynchronously, so most steps click and then wait with idleUntil for a dialog text, a finishing
 * screen or a server-side change before asserting.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.activity.ProfileActivity;
import masd.mobi.excar.activity.SignupActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.fragments.ProfileFragment;
import masd.mobi.excar.models.MenuItem;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Context used to read the stored account and session from preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Gives null when the field shows no error, so a test can tell "no error" apart from an empty
     * message.
     */
    private static String err(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null unless the latest dialog is still showing and has a content text. A dismissed
     * dialog, or one with only a custom view, therefore reads as null; callers compare with
     * constant.equals(shown()) for this reason.
     */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                ? ((MaterialDialog) d).getContentView().getText().toString() : null;
    }

    private static void press(MaterialDialog d, DialogAction action) {
        d.getActionButton(action).performClick();
    }

    /** Picks the named row of a single-choice dialog and confirms it. */
    private static void pick(MaterialDialog d, String name) {
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks each row whose text matches. If no row matches, OK is still pressed with
            // whatever choice the dialog already held.
            if (name.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        press(d, DialogAction.POSITIVE);
    }

    private Store.User user(String email) {
        // Linear search over the server's accounts; gives null when no account has this email.
        for (Store.User u : server.users) if (email.equals(u.email)) return u;
        return null;
    }

    /** Registers an account on the server, as another phone of the user would. */
    private Store.User register(String email, String phone, boolean active) throws Exception {
        // The password is sent as the MD5 of "secret1", the same form the app sends. Logins with
        // "secret1" therefore match this account.
        call("user/register", new JSONObject().put("email", email).put("password", Utils.md5("secret1"))
                .put("mobile", new JSONArray().put(phone)).put("firstName", "Ann").put("lastName", "Lee").toString(), null);
        Store.User u = user(email);
        // Activation is set directly on the server's object, which lets a test start from an
        // inactive account without going through the code flow.
        u.active = active;
        return u;
    }

    /**
     * Only types the credentials; the caller decides when to press sign in.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.input_email, email);
        type(login.getWindow().getDecorView(), R.id.input_password, password);
        return login;
    }

    /**
     * Checks that the screen closed with RESULT_OK and that preferences hold this email and social
     * type. It also checks that the stored session id maps to this user's id on the server. The
     * tests pass 0 after an email login, 1 after Facebook and 2 after Google.
     */
    private void assertSignedIn(Activity screen, String email, int socialType) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserAccount stored = UserAccount.initFromJson(ECSharePreferences.getUserInfo(app));
        assertEquals(email, stored.email);
        assertEquals(socialType, stored.socialType);
        assertEquals(user(email).id, server.sessions.get(ECSharePreferences.getSession(app)));
    }

    @Test
    public void signUpRefusesEmptyFieldsAndShortPasswordThenSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_sign_up).performClick();
        // The sign-up screen is whatever LoginActivity started from that click.
        SignupActivity signup = next(login, SignupActivity.class);
        View root = signup.getWindow().getDecorView();
        // With every field empty, the first error shown is on the first-name field.
        signup.findViewById(R.id.button_sign_up).performClick();
        assertEquals(signup.getString(R.string.er_textfield_empty), err(signup, R.id.input_firstname));
        type(root, R.id.input_firstname, "Binh");
        type(root, R.id.input_lastname, "Tran");
        type(root, R.id.input_email, "signup@example.com");
        type(root, R.id.input_phone, "0901000001");
        // Five characters: one short of the six-character password accepted further down.
        type(root, R.id.input_password, "12345");
        signup.findViewById(R.id.button_sign_up).performClick();
        assertEquals(signup.getString(R.string.er_pass_length), err(signup, R.id.input_password));
        settle();
        // After letting pending work run, the server still has no such account, so the short
        // password was refused on the phone.
        assertNull(user("signup@example.com"));

        type(root, R.id.input_password, "123456");
        signup.findViewById(R.id.button_sign_up).performClick();
        // Sign-up is asynchronous; wait for its success dialog before reading the server.
        idleUntil(() -> signup.getString(R.string.signup_success).equals(shown()));
        // The server stores the MD5 of the password, not the text itself.
        assertEquals(Utils.md5("123456"), user("signup@example.com").password);
        press(dialog(), DialogAction.POSITIVE);
        // Confirming the success dialog leaves the user signed in as an email account.
        assertSignedIn(signup, "signup@example.com", 0);
        assertEquals("0901000001", user("signup@example.com").mobile.get(0));
        // Passing the result back to LoginActivity makes it close as well, so both screens leave
        // the stack.
        shadowOf(login).receiveResult(signup.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginChecksFieldsShowsServerErrorAndFillsMenuHeader() throws Exception {
        register("ann@example.com", "0902000001", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left).getView();
        // While signed out, the drawer header shows the login block.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_login).getVisibility());
        menu.findViewById(R.id.button_login).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // Each row holds the email typed, the password typed and the error string expected.
        Object[][] refused = {{"", "secret1", R.string.er_textfield_empty}, {"ann.example.com", "secret1", R.string.er_invalid_email},
                {"ann@example.com", "", R.string.er_textfield_empty}, {"ann@example.com", "12345", R.string.er_pass_length}};
        for (Object[] c : refused) {
            type(root, R.id.input_email, (String) c[0]);
            type(root, R.id.input_password, (String) c[1]);
            login.findViewById(R.id.button_sign_in).performClick();
            int field = ((String) c[0]).contains("@") ? R.id.input_password : R.id.input_email;
            assertEquals(login.getString((Integer) c[2]), err(login, field));
        }
        type(root, R.id.input_password, "wrong-password");
        login.findViewById(R.id.button_sign_in).performClick();
        // A wrong password passes the local checks, and the server's message is shown as it was
        // sent.
        idleUntil(() -> "Wrong email or password".equals(shown()));
        // A refused login keeps the screen open for another try.
        assertFalse(login.isFinishing());

        type(root, R.id.input_password, "secret1");
        login.findViewById(R.id.button_sign_in).performClick();
        idleUntil(login::isFinishing);
        assertSignedIn(login, "ann@example.com", 0);
        // Once home receives the result, the drawer header switches to the account block with full
        // name and email.
        shadowOf(home).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_info).getVisibility());
        assertEquals("Ann Lee", ((TextView) menu.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) menu.findViewById(R.id.lbl_email)).getText().toString());
    }

    @Test
    public void activationCodeFromServerActivatesAndResendAsksForANewCode() throws Exception {
        // The account exists with the right password but is inactive, so the login ends in the
        // activation dialog.
        Store.User u = register("idle@example.com", "0903000001", false);
        LoginActivity login = login("idle@example.com", "secret1");
        login.findViewById(R.id.button_sign_in).performClick();
        // Waits for the activation dialog specifically: showing, with a custom view that holds the
        // code field.
        idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().getCustomView() != null
                && dialog().getCustomView().findViewById(R.id.edit_code) != null);
        MaterialDialog codeDialog = dialog();
        EditText code = codeDialog.getCustomView().findViewById(R.id.edit_code);
        code.setText("123");
        press(codeDialog, DialogAction.POSITIVE);
        // A wrong code is refused on the code field, and the dialog stays open for the next steps.
        assertEquals(login.getString(R.string.er_invalid_code), code.getError().toString());

        // The neutral button opens a second dialog that asks for the phone number a new code
        // should go to.
        press(codeDialog, DialogAction.NEUTRAL);
        MaterialDialog phoneDialog = dialog();
        type(phoneDialog.getCustomView(), R.id.edit_phone, "0903000002");
        press(phoneDialog, DialogAction.POSITIVE);
        // The server has issued a code for the new number, which tells the test the resend went
        // through.
        idleUntil(() -> server.codes.containsKey("0903000002"));
        // The resend also replaced the account's first mobile number on the server.
        assertEquals("0903000002", u.mobile.get(0));

        // Typed into the first code dialog, which is still open underneath.
        code.setText(server.codes.get("0903000002"));
        press(codeDialog, DialogAction.POSITIVE);
        idleUntil(login::isFinishing);
        assertTrue(u.active);
        assertSignedIn(login, "idle@example.com", 0);
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTheServersAnswer() throws Exception {
        Store.User u = register("forgot@example.com", "0904000001", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the email typed and the text expected after OK. A null text means the
        // email is refused on the phone, with no request sent.
        String[][] cases = {{"forgot", null}, {"nobody@example.com", "No account with this email"},
                {"forgot@example.com", login.getString(R.string.request_success)}};
        for (String[] c : cases) {
            // Each round opens a new forgot-password dialog from the label.
            login.findViewById(R.id.label_forgot_password).performClick();
            MaterialDialog d = dialog();
            EditText email = d.getCustomView().findViewById(R.id.input_email);
            email.setText(c[0]);
            press(d, DialogAction.POSITIVE);
            if (c[1] == null) {
                assertEquals(login.getString(R.string.er_invalid_email), email.getError().toString());
                // A locally refused dialog stays open, so it is closed before the next round.
                d.dismiss();
            } else {
                idleUntil(() -> c[1].equals(shown()));
            }
        }
        // The reset sets the account's password to the MD5 of the code the server issued for that
        // email.
        assertEquals(Utils.md5(server.codes.get("forgot@example.com")), u.password);
    }

    @Test
    public void facebookAndGoogleLoginSendTheTokenAndStoreTheAccount() throws Exception {
        try {
            // Set before the screen is built and cleared in finally, so no later test sees them.
            System.setProperty("stub.facebook.email", "fb@example.com");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.button_login_facebook).performClick();
            idleUntil(login::isFinishing);
            assertSignedIn(login, "fb@example.com", 1);

            System.setProperty("stub.google.email", "gplus@example.com");
            LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Lets pending work from building the screen run before the Google button is pressed.
            settle();
            google.findViewById(R.id.button_login_google).performClick();
            idleUntil(google::isFinishing);
            assertSignedIn(google, "gplus@example.com", 2);
        } finally {
            System.clearProperty("stub.facebook.email");
            System.clearProperty("stub.google.email");
        }
    }

    @Test
    public void expiredSessionLogsOutAndDrawerShowsLoginAgain() throws Exception {
        UserAccount signed = signIn("expire@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_info).getVisibility());
        // Dropping the session on the server alone makes the app's next authenticated request
        // fail.
        server.sessions.remove(signed.sessionId);

        ListView list = menu.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).title == R.string.tab_save_search) {
                // Opening saved searches sends such a request with the dead session.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idleUntil(() -> menu.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.layout_info).getVisibility());
        assertNull(ECSharePreferences.getSession(app));
        // The app clears its stored session and its logged-in flag as well as switching the
        // drawer.
        assertFalse(StoredInfoData.getInstance(app).isLoggedIn());
    }

    @Test
    public void profileFromMenuHeaderStoresTheEditsAndRefreshesTheHeader() throws Exception {
        UserAccount me = signIn("profile@example.com");
        me.socialType = 0;
        // Saves the account locally again with social type 0, so the profile screen treats it as
        // an email account.
        StoredInfoData.getInstance(app).saveUserInfo(me);
        user("profile@example.com").avatar = "logo-kia.png";
        // Splash fills the place data that the city and district pickers list.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View menu = controller.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame_left).getView();
        // A tap on the drawer's email label opens the profile screen.
        menu.findViewById(R.id.lbl_email).performClick();
        ProfileActivity profile = next(controller.get(), ProfileActivity.class);
        View root = profile.getWindow().getDecorView();
        type(root, R.id.input_firstname, "Chi");
        type(root, R.id.input_lastname, "Pham");
        type(root, R.id.input_phone, "0905000001");
        type(root, R.id.input_address, "1 Tran Phu");
        type(root, R.id.input_password, "newpass1");
        profile.findViewById(R.id.layout_city).performClick();
        pick(dialog(), "Da Nang");
        profile.findViewById(R.id.layout_district).performClick();
        pick(dialog(), "Son Tra");
        shadowOf(profile).clickMenuItem(R.id.action_update);
        idleUntil(() -> profile.getString(R.string.update_profile_success).equals(shown()));
        Store.User u = user("profile@example.com");
        // Picking Da Nang and then Son Tra stores province 3 and district 302 on the server.
        assertEquals("Chi Pham 0905000001 1 Tran Phu 3 302", u.firstName + " " + u.lastName + " " + u.mobile.get(0)
                + " " + u.address + " " + u.province + " " + u.district);
        assertEquals(Utils.md5("newpass1"), u.password);
        // Back from the profile screen, the header loads the account's avatar.
        shadowOf(controller.get()).receiveResult(profile.getIntent(), Activity.RESULT_OK, null);
        // Waits until the image loader's memory cache holds the avatar, whose address is the
        // backend image path followed by the server's avatar file name.
        idleUntil(() -> !MemoryCacheUtils.findCacheKeysForImageUri("https://backend.example:4433/public/img/logo-kia.png",
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // Pausing and resuming makes the drawer rebind the header, which now shows the saved name.
        controller.pause().resume();
        assertEquals("Chi Pham", ((TextView) menu.findViewById(R.id.lbl_name)).getText().toString());

        // A save answered with -11 signs out without telling of success.
        dialog().dismiss();
        // Ends the session on the server, so the next save is answered with -11.
        server.sessions.remove(ECSharePreferences.getSession(app));
        shadowOf(profile).clickMenuItem(R.id.action_update);
        idleUntil(() -> !StoredInfoData.getInstance(app).isLoggedIn());
        // The earlier dialog was dismissed, so null here means no new dialog with a text was
        // shown.
        assertNull(shown());
    }

    @Test
    public void profilePageOpensWithoutPlaceRowsSavesThePasswordAndANewCityDropsTheDistrict() throws Exception {
        register("page@example.com", "0906000001", true);
        // Gets a logged-in account straight from the server's login reply, without going through a
        // screen.
        UserAccount me = UserAccount.initFromJson(call("user/login", new JSONObject().put("email", "page@example.com")
                .put("password", Utils.md5("secret1")).toString(), null).getJSONObject("response").toString());
        me.province = 3;
        me.district = 302;
        // Stores province 3 and district 302 locally before any place rows exist.
        StoredInfoData.getInstance(app).saveUserInfo(me);
        // Before the places are loaded the stored ids have no rows; the city list still opens.
        View page = profilePage();
        page.findViewById(R.id.layout_city).performClick();
        // The city list opened even though it is empty; it is closed before the next step.
        dialog().dismiss();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        View loaded = profilePage();
        // With place data loaded, the stored district id 302 shows as its name.
        assertEquals("Son Tra", ((TextView) loaded.findViewById(R.id.lbl_district)).getText().toString());
        loaded.findViewById(R.id.layout_city).performClick();
        pick(dialog(), "Ha Noi");
        // Choosing another city empties the district label instead of keeping a district from the
        // old city.
        assertEquals("", ((TextView) loaded.findViewById(R.id.lbl_district)).getText().toString());
        type(loaded, R.id.input_password, "newpass1");
        loaded.findViewById(R.id.button_save).performClick();
        idleUntil(() -> Utils.md5("newpass1").equals(user("page@example.com").password));
        settle();
        UserAccount stored = UserAccount.initFromJson(ECSharePreferences.getUserInfo(app));
        // After the save, the stored account holds Ha Noi's id 1 and no district.
        assertEquals(1, (int) stored.province);
        assertNull(stored.district);
        // The email kept in preferences survives the save.
        assertEquals("page@example.com", ECSharePreferences.getEmail(app));
    }

    /**
     * Hosts a ProfileFragment in a plain FragmentActivity, away from the profile screen. commitNow
     * makes the fragment's views exist at once, and the root is reached through a child view known
     * to be in its layout.
     */
    private static View profilePage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commitNow();
        return host.findViewById(R.id.layout_city).getRootView();
    }
}
