/*
 * Robolectric tests of HomeActivity: the home page's tiles and buttons, every drawer entry, the
 * drawer header's signed-in state, the More page, and recovery after a fair list fails to import.
 * A page shown in the activity is read as the fragment tagged "FRAGMENT". Pages kept in the view
 * pager are checked by its current item, with no tagged fragment. Entries that open another screen
 * are checked through the intents the shadow records. Signing in changes what the drawer and
 * buttons lead to, so several tests sign in and then hand a RESULT_OK back to the activity.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import io.realm.Realm;
import java.util.HashMap;
import java.util.Map;
import masd.mobi.excar.activity.DetailInfoActivity;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.activity.SendContactActivity;
import masd.mobi.excar.adapters.MenuItemAdapter;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.fragments.AffiliatesFragment;
import masd.mobi.excar.fragments.AppreciateFragment;
import masd.mobi.excar.fragments.AssessmentRequirementFragment;
import masd.mobi.excar.fragments.BankFragment;
import masd.mobi.excar.fragments.CalInsuranceFragment;
import masd.mobi.excar.fragments.ExpertFragment;
import masd.mobi.excar.fragments.FairFutureFragment;
import masd.mobi.excar.fragments.FairPastFragment;
import masd.mobi.excar.fragments.FindDealerFragment;
import masd.mobi.excar.fragments.HomeFragment;
import masd.mobi.excar.fragments.MoreFragment;
import masd.mobi.excar.fragments.NewsFragment;
import masd.mobi.excar.fragments.SearchAgencyFragment;
import masd.mobi.excar.fragments.TestDriveFragment;
import masd.mobi.excar.fragments.VideoGuideFragment;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.ECSharePreferences;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * walkMenu compares this marker by identity, so only this very constant means "opens the login
     * screen".
     */
    private static final String LOGIN = "login";

    private static HomeActivity home() throws Exception {
        // Creates, starts and resumes the activity, then settles so its first loads finish.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return a;
    }

    private static Fragment page(HomeActivity a) {
        // Returns null when no page holds the tag. walkMenu and the button test read that as the
        // view pager being shown instead.
        return a.getSupportFragmentManager().findFragmentByTag("FRAGMENT");
    }

    /** The drawer's list (the pages may hold lists of the same id). */
    private static ListView menu(HomeActivity a) {
        // The page's lists can share the drawer's list id, so the search starts at the drawer
        // fragment's own view.
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left).getView().findViewById(R.id.listview);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Idles through idleUntil with a condition that already holds.
        idleUntil(() -> true);
    }

    /** Chooses every drawer entry (or those listed) in turn and checks the page each one shows. */
    private static void walkMenu(HomeActivity a, Map<Integer, Object> pages) throws Exception {
        // Each value in pages decides the check. A Class means that fragment must be the visible
        // page. An Integer means no tagged page and the view pager at that index. LOGIN means the
        // login screen was started. Anything else is compared with the started intent's data URI.
        // Titles missing from pages are skipped.
        ListView list = menu(a);
        MenuItemAdapter adapter = (MenuItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            int title = adapter.getItem(i).title;
            if (!pages.containsKey(title)) continue;
            Object want = pages.get(title);
            // Passes a freshly built row view, and the position as the row id, to the item click.
            list.performItemClick(adapter.getView(i, null, list), i, i);
            idleUntil(() -> true);
            String entry = a.getString(title);
            // The started intent is taken on every round, so an entry's launch cannot be seen by a
            // later entry.
            Intent started = shadowOf(a).getNextStartedActivity();
            if (want instanceof Class) {
                assertEquals(entry, want, page(a).getClass());
                assertTrue(entry, page(a).isVisible());
            } else if (want instanceof Integer) {
                assertNull(entry, page(a));
                assertEquals(entry, want, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
            } else if (want == LOGIN) {
                assertEquals(entry, LoginActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(entry, want, started.getData().toString());
            }
        }
    }

    @Test
    public void homeShowsTheServersTilesWhichOpenTheirDetails() throws Exception {
        // Home data is fetched straight from the server so each tile can be checked against it.
        JSONObject data = call("home", "{}", null).getJSONObject("response");
        HomeActivity a = home();
        // Waits until the expert tile has text, taken as the sign that the home data has reached
        // the screen.
        idleUntil(() -> text(a, R.id.lbl_name_expert).length() > 0);
        JSONArray fairs = data.getJSONArray("fairs"), articles = data.getJSONArray("articles");
        // Each row holds the tile to tap, its label, the server item, the field the label shows,
        // and the TYPE extra expected. A null type means a fair, which opens FairDetailActivity.
        // The others open DetailInfoActivity.
        Object[][] tiles = {
                {R.id.layout_fair1, R.id.lbl_name_fair1, fairs.getJSONObject(0), "name", null},
                {R.id.layout_fair2, R.id.lbl_name_fair2, fairs.getJSONObject(1), "name", null},
                {R.id.layout_new1, R.id.lbl_name_new1, articles.getJSONObject(0), "title", TopicTypeEnum.ARTICLE},
                {R.id.layout_new2, R.id.lbl_name_new2, articles.getJSONObject(1), "title", TopicTypeEnum.ARTICLE},
                {R.id.layout_appreciate, R.id.lbl_name_appreciate, data.getJSONArray("evaluations").getJSONObject(0), "title", TopicTypeEnum.EVALUATION},
                {R.id.layout_expert, R.id.lbl_name_expert, data.getJSONArray("experts").getJSONObject(0), "title", TopicTypeEnum.EXPERTS}};
        for (Object[] tile : tiles) {
            JSONObject item = (JSONObject) tile[2];
            assertEquals(item.getString((String) tile[3]), text(a, (Integer) tile[1]));
            click(a, (Integer) tile[0]);
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals((tile[4] == null ? FairDetailActivity.class : DetailInfoActivity.class).getName(),
                    detail.getComponent().getClassName());
            // The detail receives the item as JSON in "DATA", and ids are compared.
            assertEquals(item.getString("id"), new JSONObject(detail.getStringExtra("DATA")).getString("id"));
            assertEquals(tile[4], detail.getSerializableExtra("TYPE"));
        }
    }

    @Test
    public void aFairListThatFailsToImportLeavesTheStoreWritable() throws Exception {
        // A copy of the first fair whose location is a plain string instead of an object is put
        // first in the list. Changes to the server's lists are made under the server object's
        // lock.
        JsonObject odd = server.fairs.get(0).deepCopy();
        odd.addProperty("id", "odd");
        odd.addProperty("location", "To be announced");
        synchronized (server) {
            server.fairs.add(0, odd);
        }
        // The finally block removes the odd fair even when starting the activity throws, so the
        // second start and other tests see the normal list.
        try {
            home();
        } finally {
            synchronized (server) {
                server.fairs.remove(odd);
            }
        }
        home();
        // After the second start, the Realm store must hold one FairDB row per server fair. This
        // shows the failed import did not block later writes.
        idleUntil(() -> Realm.getDefaultInstance().where(FairDB.class).count() == server.fairs.size());
    }

    @Test
    public void homeButtonsOpenTheirPages() throws Exception {
        HomeActivity a = home();
        // A null page for the buy button means no tagged fragment, with the view pager shown.
        // Selling logged out expects HomeFragment to stay.
        Object[][] buttons = {{R.id.button_fair, FairFutureFragment.class}, {R.id.button_new, NewsFragment.class},
                {R.id.button_appreciate, AppreciateFragment.class}, {R.id.button_expert, ExpertFragment.class},
                {R.id.button_find_dealer, FindDealerFragment.class}, {R.id.button_test_drive, TestDriveFragment.class},
                {R.id.button_search_agency, SearchAgencyFragment.class}, {R.id.button_bank, BankFragment.class},
                {R.id.button_sell, HomeFragment.class}, {R.id.button_buy, null}};
        for (Object[] button : buttons) {
            // Each button is tried from a freshly shown home page.
            a.navigateHomePage();
            idleUntil(() -> page(a) instanceof HomeFragment && page(a).isVisible());
            click(a, (Integer) button[0]);
            // Selling needs an account: logged out, the home page stays.
            assertEquals(button[1], page(a) == null ? null : page(a).getClass());
        }
        // The buy button left the pager on its first item.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        signIn("home.sell@x.test");
        a.navigateHomePage();
        idleUntil(() -> page(a) instanceof HomeFragment);
        click(a, R.id.button_sell);
        // Signed in, selling removes the tagged page and turns the pager to item 1.
        assertNull(page(a));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void everyDrawerEntryOpensItsPage() throws Exception {
        HomeActivity a = home();
        Map<Integer, Object> pages = new HashMap<>();
        // Title and expected page alternate in this flat array, and the loop below pairs them.
        // Some titles share a page: support and insurance calculation both open
        // CalInsuranceFragment, expert and expert news both open ExpertFragment, and buy and
        // search both show pager item 0.
        Object[] all = {R.string.tab_home, HomeFragment.class, R.string.tab_buy_car, 0, R.string.tab_search, 0,
                R.string.tab_search_agency, SearchAgencyFragment.class, R.string.tab_find_dealer, FindDealerFragment.class,
                R.string.tab_sale_car, LOGIN, R.string.tab_future, FairFutureFragment.class, R.string.tab_past, FairPastFragment.class,
                R.string.tab_support, CalInsuranceFragment.class, R.string.tab_test_drive, TestDriveFragment.class,
                R.string.tab_bank, BankFragment.class, R.string.tab_cal_insurance, CalInsuranceFragment.class,
                R.string.tab_assessment_requirements, AssessmentRequirementFragment.class, R.string.tab_expert, ExpertFragment.class,
                R.string.tab_expert_news, ExpertFragment.class, R.string.tab_appreciate, AppreciateFragment.class,
                R.string.tab_guide, VideoGuideFragment.class, R.string.tab_affiliates, AffiliatesFragment.class,
                R.string.tab_news, NewsFragment.class, R.string.tab_more, MoreFragment.class,
                R.string.tab_rate, "market://details?id=masd.mobi.excar"};
        for (int i = 0; i < all.length; i += 2) pages.put((Integer) all[i], all[i + 1]);
        walkMenu(a, pages);
        // Signed out, the drawer holds 21 entries.
        assertEquals(21, menu(a).getCount());
        // Signed in, the menu adds saved searches and the garage, and selling opens the sell page.
        signIn("home.menu@x.test");
        a.findViewById(R.id.button_login).performClick();
        // Delivering the login result makes the activity rebuild the drawer for the signed-in
        // user.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        pages.clear();
        // Signed in, saved searches, the garage and selling are pager items 2, 3 and 1.
        pages.put(R.string.tab_save_search, 2);
        pages.put(R.string.tab_gara, 3);
        pages.put(R.string.tab_sale_car, 1);
        walkMenu(a, pages);
    }

    @Test
    public void drawerShowsLoginPromptThenTheUserUntilTheSessionExpires() throws Exception {
        HomeActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_info).getVisibility());
        click(a, R.id.button_login);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        UserAccount user = signIn("home.header@x.test");
        // The user's details are saved before the result is delivered, so the header reads these
        // values when it refreshes.
        user.firstName = "Ann";
        user.lastName = "Lee";
        user.avatar = "logo-honda.png";
        StoredInfoData.getInstance(a).saveUserInfo(user);
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(View.GONE, a.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
        assertEquals("Ann Lee", text(a, R.id.lbl_name));
        assertEquals("home.header@x.test", text(a, R.id.lbl_email));
        // The avatar file name is turned into a full image URL. The wait ends once that image sits
        // in the loader's memory cache.
        idleUntil(() -> !MemoryCacheUtils.findCacheKeysForImageUri("https://backend.example:4433/public/img/logo-honda.png",
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // Signed in, there are two more entries than the 21 shown signed out: saved searches and
        // the garage.
        assertEquals(23, menu(a).getCount());
        // The server forgets the session: the next call that needs it logs the app out.
        synchronized (server) {
            // With the session gone on the server, opening saved searches makes a request that
            // needs it. The app must then log out and shrink the drawer back.
            server.sessions.remove(user.sessionId);
        }
        a.onNavigationDrawerItemSelected(R.string.tab_save_search);
        idleUntil(() -> a.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.layout_info).getVisibility());
        assertEquals(21, menu(a).getCount());
    }

    @Test
    public void morePageOpensItsLinksAndLogsOut() throws Exception {
        signIn("home.more@x.test");
        HomeActivity a = home();
        a.onNavigationDrawerItemSelected(R.string.tab_more);
        idleUntil(() -> page(a) instanceof MoreFragment);
        // The version label shows the installed package's versionName.
        assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, text(a, R.id.lbl_version));
        // The terms open the operating rules page, the privacy link the privacy policy page.
        click(a, R.id.layout_term_service);
        assertEquals("http://portal.example/quy-che-hoat-dong.html", shadowOf(a).getNextStartedActivity().getData().toString());
        click(a, R.id.layout_privacy);
        assertEquals("http://portal.example/chinh-sach-bao-mat.html", shadowOf(a).getNextStartedActivity().getData().toString());
        click(a, R.id.layout_connect);
        // The connect row starts a chooser, and the share intent inside it carries the store link
        // as its text.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=masd.mobi.excar", share.getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.layout_help);
        // Consumes the contact screen's launch so the logout check below reads its own intent.
        next(a, SendContactActivity.class);
        click(a, R.id.layout_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> true);
        Intent started = shadowOf(a).peekNextStartedActivity();
        // The flags must be exactly clear-task plus new-task, so the login screen replaces every
        // earlier screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        next(a, LoginActivity.class);
        // Logging out must clear the stored session and user id and leave the app signed out.
        assertNull(ECSharePreferences.getSession(a));
        assertNull(ECSharePreferences.getUserId(a));
        assertFalse(StoredInfoData.getInstance(a).isLoggedIn());
    }
}
