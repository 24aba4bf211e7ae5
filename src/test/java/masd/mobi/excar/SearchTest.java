/*
 * Tests the search screens against the test server that the call helper reaches. Cars are posted
 * through the upload endpoint, and each expected count comes from the server's own search endpoint
 * with the same filter, not from a fixed number. The test then compares the count button's text,
 * the results grid and the saved-search list with those replies. Each test reaches the home
 * activity from the splash screen, drives material dialogs opened from the search fragment, and
 * waits with idleUntil for replies that arrive asynchronously. Result adapters put a header at
 * position 0, so car rows start at 1.
 */
package masd.mobi.excar;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.ArrayList;
import java.util.List;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.SearchListActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.fragments.SavingSearchFragment;
import masd.mobi.excar.fragments.SearchFragment;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.views.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /** Posts a car as the app's sell flow sends it and returns its id. */
    private static String car(String session, String brand, String model, int fuel, int year, long price) throws Exception {
        // The arguments fill brand, model, a name made of year and model, price, a kilometer
        // figure of price / 1000, year, and the fuel id twice. For example, price 300000000 gives
        // kilometer 300000. Parsing with JSONObject and calling toString turns this single-quoted
        // form into strict JSON.
        String json = String.format("{brandID:'%s',modelID:'%s',name:'%d car %s',price:'%d',kilometer:'%d',year:'%d',"
                + "fuel:{id:'%d',name:'Fuel %d'},gear:{id:'41',name:'Manual'},status:{id:'2',name:'Used'},color:{id:'16',name:'Grey'},"
                + "customer:{name:'Seller',mobile:['0900000001']}}", brand, model, year, model, price, price / 1000, year, fuel, fuel);
        // The id the server assigned is read from response.id of the reply.
        return call("car/uploadCar", new JSONObject(json).toString(), session).getJSONObject("response").getString("id");
    }

    private static int total(String request) throws Exception {
        // Sent with no session, the same way the app counts before a search.
        return call("car/search", request, null).getJSONObject("response").getInt("total");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The search button's label; found(3) gives "3 cars found".
     */
    private static String found(int n) {
        return n + " cars found";
    }

    private HomeActivity home() throws Exception {
        // The splash screen starts the next screen on its own once it is done, so the test waits
        // for that Intent and then builds the activity from it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, HomeActivity.class);
    }

    private static <T> T fragment(HomeActivity home, Class<T> type) {
        // Looks only at the home activity's top-level fragments and returns the first one of the
        // type.
        for (Object f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static MaterialDialog dialog() {
        // Always the most recently shown dialog, so each caller reads it straight after the tap
        // that opens it.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row of a dialog's list as the user does. */
    private static void tick(ListView list, int position) {
        // A real row view from the adapter is passed so that click listeners that read the view
        // get one; the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void ok(MaterialDialog d) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static List<String> ids(Adapter adapter) {
        List<String> ids = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < adapter.getCount(); i++) ids.add(((Car) adapter.getItem(i)).id);
        return ids;
    }

    @Test
    public void filtersCountTheMatchesAndTheButtonOpensThem() throws Exception {
        // The three cars differ only in fuel or model, so only the first one matches both the
        // model filter and the fuel filter below.
        String session = signIn("search-filters@cars.example").sessionId;
        String electric = car(session, "5", "501", 54, 2022, 300000000L);
        String petrol = car(session, "5", "501", 51, 2022, 300000000L);
        String seltos = car(session, "5", "502", 54, 2022, 300000000L);
        HomeActivity home = home();
        View screen = fragment(home, SearchFragment.class).getView();

        screen.findViewById(R.id.layout_brand).performClick();
        MaterialDialog brands = dialog();
        ListView brandList = brands.getCustomView().findViewById(R.id.listview);
        // The brand row is found by its name, not by a fixed index, because the list's order comes
        // from the data.
        int kia = 0;
        while (!((Brand) brandList.getAdapter().getItem(kia)).name.equals("Kia")) kia++;
        tick(brandList, kia);
        // The model picker opens at once; its search box narrows the list before the pick.
        MaterialDialog models = dialog();
        ListView modelList = models.getCustomView().findViewById(R.id.listview);
        // Typing filters the model list asynchronously, so the next line waits until one row is
        // left instead of reading the list at once.
        type(models.getCustomView(), R.id.actv_search, "mor");
        idleUntil(() -> modelList.getAdapter().getCount() == 1);
        tick(modelList, 0);
        // The model dialog is stacked on the brand dialog, so it is confirmed first.
        ok(models);
        ok(brands);
        // Cancelling the year picker leaves the year unset, which keeps the count request free of
        // year bounds.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick(); // the year picker that follows
        // The label shows the brand followed by the model in parentheses.
        assertEquals("Kia(Morning)", text(screen, R.id.lbl_brand));
        int morning = total("{idBrand:[{id:'5',idModel:[501]}]}");
        // The label changes only when the count reply arrives, so the test polls until it matches
        // the server's own figure.
        idleUntil(() -> text(screen, R.id.button_search).equals(found(morning)));

        screen.findViewById(R.id.layout_fuel).performClick();
        MaterialDialog fuels = dialog();
        tick(fuels.getListView(), 4); // Electric
        ok(fuels);
        // The same filter with the fuel added, as the screen now sends it.
        int expected = total("{idBrand:[{id:'5',idModel:[501]}],idFuel:[54]}");
        idleUntil(() -> text(screen, R.id.button_search).equals(found(expected)));

        screen.findViewById(R.id.button_search).performClick();
        SearchListActivity list = next(home, SearchListActivity.class);
        Adapter results = ((AdapterView<?>) list.findViewById(R.id.gridview)).getAdapter();
        // One more than the count because of the header row.
        assertEquals(expected + 1, results.getCount());
        assertTrue(ids(results).contains(electric));
        // Neither the car with the other fuel nor the car with the other model is shown.
        assertFalse(ids(results).contains(petrol) || ids(results).contains(seltos));
    }

    @Test
    public void aPriceRangeCountsAndFindsTheCarsInIt() throws Exception {
        String session = signIn("search-prices@cars.example").sessionId;
        // The two cars lie either side of the upper bound set below: 500,000,000 is inside and
        // 700,000,000 is outside.
        String inRange = car(session, "1", "102", 51, 2021, 500000000L);
        String dearer = car(session, "1", "102", 51, 2021, 700000000L);
        HomeActivity home = home();
        View screen = fragment(home, SearchFragment.class).getView();
        screen.findViewById(R.id.layout_price).performClick();
        RangeSeekBar<Integer> bar = dialog().getCustomView().findViewById(R.id.range_seekbar);
        // The seek bar's values are indexes into its price steps; the comments give the bounds
        // they stand for, and the count request below uses the same bounds.
        bar.setSelectedMinValue(2); // 400,000,000
        bar.setSelectedMaxValue(3); // 600,000,000
        ok(dialog());
        int expected = total("{fromPrice:400000000,toPrice:600000000}");
        idleUntil(() -> text(screen, R.id.button_search).equals(found(expected)));

        screen.findViewById(R.id.button_search).performClick();
        SearchListActivity list = next(home, SearchListActivity.class);
        List<String> shown = ids(((AdapterView<?>) list.findViewById(R.id.gridview)).getAdapter());
        assertTrue(shown.contains(inRange));
        assertFalse(shown.contains(dearer));
    }

    @Test
    public void yearFromAfterToSnapsBackAndAnyDropsTheBounds() throws Exception {
        String session = signIn("search-years@cars.example").sessionId;
        car(session, "4", "401", 51, 2015, 250000000L);
        car(session, "4", "402", 51, 2020, 450000000L);
        HomeActivity home = home();
        View screen = fragment(home, SearchFragment.class).getView();

        screen.findViewById(R.id.layout_year).performClick();
        MaterialDialog years = dialog();
        NumberPicker from = years.getCustomView().findViewById(R.id.np_from), to = years.getCustomView().findViewById(R.id.np_to);
        // From is set later than to on purpose, to trigger the screen's check on the order.
        from.setValue(6); // 2024
        to.setValue(2); // 2015
        ok(years);
        // When from is later than to, OK leaves the dialog open and sets from back to to's value,
        // so the second OK below sends 2015 to 2015.
        assertTrue("the dialog stays open", years.isShowing());
        assertEquals(2, from.getValue());
        ok(years);
        int in2015 = total("{fromYear:2015,toYear:2015}");
        idleUntil(() -> text(screen, R.id.button_search).equals(found(in2015)));

        screen.findViewById(R.id.layout_year).performClick();
        years = dialog();
        ((NumberPicker) years.getCustomView().findViewById(R.id.np_from)).setValue(7);
        ((NumberPicker) years.getCustomView().findViewById(R.id.np_to)).setValue(7);
        ok(years);
        int all = total("{}");
        // Checks that dropping the bounds really widens the result, so the wait below can't pass
        // on the old count.
        assertTrue(all > in2015);
        idleUntil(() -> text(screen, R.id.button_search).equals(found(all)));
        assertEquals("Any", text(screen, R.id.lbl_year));
    }

    @Test
    public void anyTickedInOneDialogClearsItsOwnChoice() throws Exception {
        HomeActivity home = home();
        View screen = fragment(home, SearchFragment.class).getView();
        screen.findViewById(R.id.layout_status).performClick();
        // Row 2 is chosen. The gear dialog that follows is confirmed untouched, so gear stays on
        // Any.
        tick(dialog().getListView(), 2); // Used
        ok(dialog());
        screen.findViewById(R.id.layout_gear).performClick();
        ok(dialog()); // a first gear dialog, left on Any
        settle();

        screen.findViewById(R.id.layout_status).performClick();
        // Row 0 is Any. Ticking it clears only the status choice, and because gear is also Any,
        // the count returns to the unfiltered total.
        tick(dialog().getListView(), 0);
        ok(dialog());
        assertEquals("Any", text(screen, R.id.lbl_status));
        idleUntil(() -> text(screen, R.id.button_search).equals(found(total("{}"))));
    }

    @Test
    public void resultsShowTheCountPageOnScrollSortAndSave() throws Exception {
        UserAccount user = signIn("search-results@cars.example");
        // Eighteen cars with distinct prices from 100000003 to 1800000003, enough for two pages
        // and with a single dearest car once sorted.
        for (int i = 0; i < 18; i++) car(user.sessionId, "3", "302", 52, 2018, 100000000L * (i + 1) + 3);
        String request = "{idBrand:[{id:'3',idModel:[302]}],idFuel:[52],fromYear:2018,toYear:2018}";
        int expected = total(request);
        // The results screen is opened directly, with the request passed as a JSON string under
        // "SearchRequest".
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, new Intent()
                .putExtra("SearchRequest", new JSONObject(request).toString())).setup().get();
        GridView grid = list.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter().getCount() > 1);
        // 11 rows: the header plus a first page of ten cars.
        assertEquals(11, grid.getAdapter().getCount());
        assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite).isVisible());
        View header = grid.getAdapter().getView(0, null, grid);
        assertEquals(found(expected), text(header, R.id.lbl_header));

        // A page whose reply never comes (it times out) is asked for again on the next scroll.
        View progress = list.findViewById(R.id.progressBar);
        // The next page is asked for while the test holds the server object's monitor. The spinner
        // is expected to show and then hide with no rows added.
        synchronized (server) {
            grid.setSelection(10);
            idleUntil(() -> progress.getVisibility() == View.VISIBLE);
            idleUntil(() -> progress.getVisibility() == View.GONE);
        }
        // Still 11, so the failed page added nothing and is still owed.
        assertEquals(11, grid.getAdapter().getCount());
        grid.setSelection(10);
        // The second scroll asks for the page again: with 18 matches, 1 + min(18, 20) = 19 rows.
        idleUntil(() -> grid.getAdapter().getCount() == 1 + Math.min(expected, 20));

        shadowOf(list).clickMenuItem(R.id.action_sort);
        MaterialDialog sort = dialog();
        ((RadioGroup) sort.getCustomView().findViewById(R.id.group_field)).check(R.id.radio_price);
        ((RadioGroup) sort.getCustomView().findViewById(R.id.group_order)).check(R.id.radio_dec);
        ok(sort);
        // The same request with a descending price sort; the first car in the server's reply is
        // the one the grid must show first.
        JSONObject sorted = new JSONObject(request).put("sort", new JSONArray("[{field:'price',type:'desc'}]"));
        String dearest = call("car/search", sorted.toString(), null).getJSONObject("response").getJSONArray("data").getJSONObject(0).getString("id");
        // A new sort reloads from the first page, so the count drops back to 11.
        idleUntil(() -> grid.getAdapter().getCount() == 11);
        assertEquals(dearest, ((Car) grid.getAdapter().getItem(1)).id);
        // The sorted list pages through all the matches again.
        grid.setSelection(10);
        // Paging still works after the sort.
        idleUntil(() -> grid.getAdapter().getCount() == 1 + Math.min(expected, 20));

        shadowOf(list).clickMenuItem(R.id.action_favorite);
        // The favourite action saves the search asynchronously, so the test polls the server store
        // for a search owned by this user.
        idleUntil(() -> server.searches.stream().anyMatch(s -> s.userId.equals(user.id)));
        Store.Search saved = server.searches.stream().filter(s -> s.userId.equals(user.id)).findFirst().get();
        // The saved request keeps both the chosen sort and the model filter.
        assertEquals("price", saved.request.getAsJsonArray("sort").get(0).getAsJsonObject().get("field").getAsString());
        assertEquals("302", saved.request.getAsJsonArray("idBrand").get(0).getAsJsonObject().getAsJsonArray("idModel").get(0).getAsString());
    }

    @Test
    public void savedSearchesListOpenAndDeleteAfterConfirming() throws Exception {
        UserAccount user = signIn("search-saved@cars.example");
        car(user.sessionId, "2", "203", 53, 2020, 900000000L);
        // Two searches are saved straight through the server. The list shows the newest first, so
        // this one ends up in row 1.
        call("car/saveSearch", new JSONObject("{idBrand:[{id:'2',idModel:[203]}]}").toString(), user.sessionId);
        call("car/saveSearch", new JSONObject("{idBrand:[{id:'1',idModel:[103]}]}").toString(), user.sessionId);
        HomeActivity home = home();
        // The drawer selection swaps in the saved-search fragment.
        home.onNavigationDrawerItemSelected(R.string.tab_save_search);
        ListView saved = fragment(home, SavingSearchFragment.class).getView().findViewById(R.id.listview);
        idleUntil(() -> saved.getAdapter().getCount() == 2);
        View newest = saved.getAdapter().getView(0, null, saved), older = saved.getAdapter().getView(1, null, saved);
        // Each row's keyword is made from the brand and model names of its request.
        assertEquals("Toyota Fortuner", text(newest, R.id.lbl_keyword));
        assertEquals("Honda CR-V", text(older, R.id.lbl_keyword));

        // Tapping the older row opens the results for its saved request, whose brand 2, model 203
        // matches the car posted above.
        older.performClick();
        SearchListActivity list = next(home, SearchListActivity.class);
        GridView grid = list.findViewById(R.id.gridview);
        int expected = total("{idBrand:[{id:'2',idModel:[203]}]}");
        // The expected total plus the header row.
        idleUntil(() -> grid.getAdapter().getCount() == expected + 1);

        // The delete button opens a confirm dialog; the search is removed only when OK is pressed.
        newest.findViewById(R.id.button_delete).performClick();
        ok(dialog());
        idleUntil(() -> saved.getAdapter().getCount() == 1);
        // Exactly one search is left for this user, and it is the older one.
        assertEquals(1, server.searches.stream().filter(s -> s.userId.equals(user.id)).count());
        assertEquals("Honda CR-V", server.searches.stream().filter(s -> s.userId.equals(user.id)).findFirst().get().keyword);
    }
}
