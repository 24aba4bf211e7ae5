/*
 * Fills each request form reached from the drawer as a signed-in user and compares the exact JSON
 * the server stored; it also covers the agency search and the help contact screen. home prepares
 * an account with a last name and phone and runs splash, so the city and brand pickers have data.
 * open, click, choose and brand tap the drawer and list dialogs and idle the main looper
 * afterward, so fragment and dialog changes land before the next step. expected builds the fields
 * every request shares around the choices for one form. stored waits for both the server record
 * and the sent-success dialog.
 */
package masd.mobi.excar;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Collections;
import java.util.List;
import masd.mobi.excar.activity.AgencyListActivity;
import masd.mobi.excar.activity.DetailInfoActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.SendContactActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.models.MenuItem;
import masd.mobi.excar.models.Topic;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RequestFormsTest extends AppTestBase {
    /**
     * The phone given to every test account, and expected in every stored request.
     */
    private static final String PHONE = "0901234567";

    @Test
    public void findDealerSendsPriceRequest() throws Exception {
        HomeActivity home = home("dealer@forms.test");
        View form = open(home, R.string.tab_find_dealer);
        click(form, R.id.layout_brand);
        // The search leaves one brand, so row 0 is that brand.
        brand("for", 0);
        // Row 1 is the second model of the chosen brand: brandID 3 and model row 1 give modelID
        // 302.
        choose(1, true);
        click(form, R.id.button_send);
        assertEquals(expected("PRICING_REQUEST", "dealer", "\"brandID\":3,\"modelID\":302"), stored(server.requests, "dealer@forms.test"));
    }

    @Test
    public void testDriveSendsCityAndTimeFrame() throws Exception {
        HomeActivity home = home("drive@forms.test");
        View form = open(home, R.string.tab_test_drive);
        click(form, R.id.layout_city);
        // A city row is taken on tap, with no OK button. Row 1 gives provinceID 4, so the row
        // index is not the id.
        choose(1, false);
        click(form, R.id.layout_brand);
        brand("hon", 0);
        choose(2, true);
        click(form, R.id.layout_time);
        // Row 5 of the time list is sent as the code in expectedTime.
        choose(5, false);
        click(form, R.id.button_send);
        assertEquals(expected("DRIVING_REGISTRATION", "drive", "\"provinceID\":4,\"brandID\":2,\"modelID\":203,\"expectedTime\":\"ws\""),
                stored(server.requests, "drive@forms.test"));
    }

    @Test
    public void bankSendsHelpRequest() throws Exception {
        HomeActivity home = home("bank@forms.test");
        View form = open(home, R.string.tab_bank);
        // The name comes prefilled as the account's first and last name.
        assertEquals("bank Tran", ((TextView) form.findViewById(R.id.input_name)).getText().toString());
        // The email comes from the account and cannot be edited.
        assertFalse(form.findViewById(R.id.input_email).isEnabled());
        click(form, R.id.layout_city);
        choose(0, false);
        click(form, R.id.layout_brand);
        brand("yun", 0);
        choose(0, true);
        click(form, R.id.button_send);
        assertEquals(expected("BANK_HELP", "bank", "\"provinceID\":1,\"brandID\":4,\"modelID\":401"), stored(server.requests, "bank@forms.test"));
    }

    @Test
    public void insuranceSendsQuoteRequest() throws Exception {
        HomeActivity home = home("insure@forms.test");
        View form = open(home, R.string.tab_cal_insurance);
        click(form, R.id.layout_city);
        choose(4, false);
        // The renewal choice is sent as insurance_type "2".
        click(form, R.id.radio_renewal);
        click(form, R.id.layout_brand);
        brand("kia", 0);
        choose(0, true);
        // The form needs the accept box ticked before it sends.
        click(form, R.id.checkbox_accept);
        click(form, R.id.button_send);
        assertEquals(expected("INSURANCE_CACULATE", "insure", "\"provinceID\":5,\"brandID\":5,\"modelID\":501,\"insurance_type\":\"2\""),
                stored(server.requests, "insure@forms.test"));
    }

    @Test
    public void assessmentSendsAccreditationRequest() throws Exception {
        HomeActivity home = home("assess@forms.test");
        View form = open(home, R.string.tab_assessment_requirements);
        click(form, R.id.layout_city);
        choose(1, false);
        click(form, R.id.layout_brand);
        brand("hon", 0);
        choose(0, true);
        click(form, R.id.button_send);
        assertEquals(expected("ACCREDITATION_REQUEST", "assess", "\"provinceID\":4,\"brandID\":2,\"modelID\":201"), stored(server.requests, "assess@forms.test"));
    }

    @Test
    public void searchAgencyListsTheMatchingAgenciesAndOpensOne() throws Exception {
        HomeActivity home = home("agency@forms.test");
        View form = open(home, R.string.tab_search_agency);
        click(form, R.id.layout_city);
        choose(1, false);
        click(form, R.id.layout_brand);
        brand("hon", 0);
        // Agency search sends no model, only the city and brand.
        click(form, R.id.button_send);
        AgencyListActivity agencies = next(home, AgencyListActivity.class);
        // The list screen is titled with the chosen city.
        assertEquals("Ho Chi Minh", agencies.getSupportActionBar().getTitle());
        ListView list = (ListView) agencies.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Honda Saigon", ((Topic) list.getAdapter().getItem(0)).title);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(agencies).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is told that it shows an agency.
        assertEquals(TopicTypeEnum.AGENCY, detail.getSerializableExtra("TYPE"));
    }

    @Test
    public void helpSendsContactMessage() throws Exception {
        HomeActivity home = home("help@forms.test");
        click(open(home, R.string.tab_more), R.id.layout_help);
        SendContactActivity help = next(home, SendContactActivity.class);
        // The help form is prefilled with the account's phone.
        assertEquals(PHONE, text(help, R.id.input_phone));
        type(help.getWindow().getDecorView(), R.id.input_content, "Where is my car?");
        help.findViewById(R.id.button_save).performClick();
        // Contact messages carry the phone under "mobile", not "phone".
        assertEquals(JsonParser.parseString("{\"email\":\"help@forms.test\",\"mobile\":\"" + PHONE + "\",\"content\":\"Where is my car?\"}"),
                stored(server.contacts, "help@forms.test"));
    }

    @Test
    public void emptyRequiredFieldSendsNothing() throws Exception {
        signIn("empty@forms.test");
        SendContactActivity help = Robolectric.buildActivity(SendContactActivity.class).setup().get();
        type(help.getWindow().getDecorView(), R.id.input_phone, PHONE);
        help.findViewById(R.id.button_save).performClick();
        assertEquals(help.getString(R.string.er_textfield_empty), ((TextView) help.findViewById(R.id.input_content)).getError());
        // Lets any pending work run before checking that no message reached the server.
        settle();
        for (Store.Message m : server.contacts) assertFalse("empty@forms.test".equals(m.data.get("email").getAsString()));
    }

    /** Signs in an account with a last name and a phone, and lets splash fill the local store. */
    private HomeActivity home(String email) throws Exception {
        // The first sign-in creates the account; the server record is then given a last name and
        // phone.
        signIn(email);
        for (Store.User u : server.users) {
            if (email.equals(u.email)) {
                u.lastName = "Tran";
                u.mobile = Collections.singletonList(PHONE);
            }
        }
        // Signing in again stores the account with the last name and phone set above.
        signIn(email);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeks at the start, so that next can still take it and return the home screen.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, HomeActivity.class);
    }

    private static View open(HomeActivity home, int title) {
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
        ListView items = (ListView) menu.getView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Taps the drawer row with this title; the form then shows as the fragment tagged
            // "FRAGMENT".
            if (((MenuItem) items.getAdapter().getItem(i)).title == title) items.performItemClick(null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("FRAGMENT").getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the open list dialog, then OK when the dialog has one. */
    private static void choose(int row, boolean ok) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView l = d.getListView();
        // Passes the row's real view, so the list's click handler gets an item view rather than
        // null.
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        if (ok) d.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Narrows the brand dialog by a search, taps a row of what is left and confirms. */
    private static void brand(String search, int row) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The brand list sits inside the dialog's custom view, next to its search field.
        ListView l = (ListView) d.getCustomView().findViewById(R.id.listview);
        type(d.getCustomView(), R.id.actv_search, search);
        // Waits until the search leaves exactly one row, so callers always pass row 0.
        idleUntil(() -> l.getAdapter().getCount() == 1);
        l.performItemClick(null, row, row);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject expected(String type, String user, String choices) {
        return JsonParser.parseString("{\"type\":\"" + type + "\",\"name\":\"" + user + " Tran\",\"email\":\"" + user
                + "@forms.test\",\"phone\":\"" + PHONE + "\"," + choices + "}").getAsJsonObject();
    }

    /** Waits until the server stored a message from this email and the app showed its success. */
    private static JsonObject stored(List<Store.Message> list, String email) throws Exception {
        // A one-element array, because the wait lambda cannot assign a local variable.
        JsonObject[] found = new JsonObject[1];
        idleUntil(() -> {
            for (int i = 0; i < list.size(); i++) {
                // The last message from this email wins if there is more than one.
                if (email.equals(list.get(i).data.get("email").getAsString())) found[0] = list.get(i).data;
            }
            // The success dialog is required too, so the test does not return before the app has
            // handled the reply.
            return found[0] != null && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(
                    RuntimeEnvironment.getApplication().getString(R.string.message_sent_success));
        });
        return found[0];
    }
}
