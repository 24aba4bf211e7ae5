package masd.mobi.excar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.fragments.FairListCarFragment;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Store;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the in-process server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Store server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.store();
        // The app's singletons live as long as the class loader, which Robolectric keeps across tests.
        for (Class<?> c : new Class<?>[]{StoredInfoData.class, StoreBaseData.class, DataBridge.class,
                UploadCarController.class, ECSharePreferences.class}) {
            Field f = c.getDeclaredField(c == ECSharePreferences.class ? "mAppPreferences" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // So is Picasso, whose stats thread dies when the reset between tests drops a message it awaits.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // An installed package is signed; LoginActivity reads the signature.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("masd.mobi.excar");
        info.signatures = new Signature[]{new Signature("0123")};
    }

    /** Idles the main looper while Volley's threads reach the server, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending replies arrive when nothing on screen tells that they did. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** The text of the message dialog the screen shows once it is up. */
    public static String alert() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Opens a fair's detail screen as the fair lists do, once its reply is shown. */
    public static FairDetailActivity openFair(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FairDetailActivity.class).putExtra("DATA", "{\"id\":\"" + id + "\"}");
        FairDetailActivity detail = Robolectric.buildActivity(FairDetailActivity.class, intent).setup().get();
        idleUntil(() -> text(detail, R.id.lbl_name).length() > 0);
        settle();
        return detail;
    }

    /** Opens the fair's Cars tab and returns its grid. */
    public static AdapterView<?> fairCars(FairDetailActivity detail) {
        detail.findViewById(R.id.tab_cars).performClick();
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof FairListCarFragment) return (AdapterView<?>) f.getView().findViewById(R.id.gridview);
        throw new AssertionError("no Cars page");
    }

    /** Asks the server directly, as a second client of it would. */
    public static JSONObject call(String api, String json, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example:4433/api/v2.0/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) c.setRequestProperty("sessionId", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Signs an account in on the server and stores it the way the app does after its login. */
    public static UserAccount signIn(String email) throws Exception {
        JSONObject reply = call("user/login", new JSONObject().put("socialType", 1).put("accessToken", "t")
                .put("email", email).put("name", email.substring(0, email.indexOf('@'))).toString(), null);
        UserAccount user = UserAccount.initFromJson(reply.getJSONObject("response").toString());
        StoredInfoData.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }
}
