/*
 * Robolectric tests that drive the fairs screens as a user would: reaching the upcoming or past
 * list through the side menu, opening a fair's detail, registering for it, and paging through the
 * cars registered to it. Expected values come from the test server's state (its fairs and
 * registrations lists) or from requests sent to it with call(). The assertions therefore compare
 * what the screens show with what the server holds. Each test waits with idleUntil or settle
 * before reading views that fill in after a load, and follows started screens with next().
 */
package masd.mobi.excar;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.models.MenuItem;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.views.TouchImageView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class FairsTest extends AppTestBase {

    /** Also issue 7's test of FairFutureFragment and FairDetailActivity. */
    @Test
    public void upcomingFairsListTheServersUpcomingOnesAndOpenTheirDetail() throws Exception {
        // With upcoming set, only fairs whose start lies after now may be listed, and such a fair
        // must offer the Register button.
        FairDetailActivity detail = openFairFromList(R.string.tab_future, true);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_register).getVisibility());
    }

    @Test
    public void pastFairsListTheServersFinishedOnesAndOpenTheirDetail() throws Exception {
        // Past fairs are those whose end lies before now, and their detail must hide the Register
        // button.
        FairDetailActivity detail = openFairFromList(R.string.tab_past, false);
        assertEquals(View.GONE, detail.findViewById(R.id.button_register).getVisibility());
    }

    @Test
    public void fairDetailShowsDatesPlaceOnTheMapGalleryWithZoomAndVideo() throws Exception {
        JsonObject fair = fair("1");
        FairDetailActivity detail = openFair("1");
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy"), hour = new SimpleDateFormat("HH:mm");
        // The server keeps times in seconds, while Date takes milliseconds. For example, a start
        // of 1,700,000,000 becomes 1,700,000,000,000 ms before formatting.
        Date start = new Date(fair.get("start").getAsLong() * 1000), end = new Date(fair.get("end").getAsLong() * 1000);
        assertEquals(day.format(start) + " - " + day.format(end), text(detail, R.id.lbl_date));
        assertEquals(hour.format(start) + " - " + hour.format(end), text(detail, R.id.lbl_time));
        JsonObject place = fair.getAsJsonObject("location");
        assertEquals(place.get("address").getAsString(), text(detail, R.id.lbl_location));
        // In this test setup the map fragment's view is a TextView. Its text must begin with the
        // fair's name and an opening parenthesis and must contain the latitude.
        String map = ((TextView) fragmentView(detail, com.google.android.gms.maps.SupportMapFragment.class)).getText().toString();
        assertTrue(map, map.startsWith(fair.get("name").getAsString() + " (") && map.contains(place.get("latitude").getAsString()));

        SliderLayout slider = (SliderLayout) detail.findViewById(R.id.photo_slider);
        // The slider must open on the fair's first image.
        assertEquals("https://api.example:4433/public/img/fair-1a.jpg", slider.getCurrentSlider().getUrl());
        detail.findViewById(R.id.icon_zoom).performClick();
        TouchImageView zoomed = (TouchImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        // Universal Image Loader keys a view's load by the image URI plus an underscore and the
        // target size, so only that prefix is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(zoomed).startsWith(slider.getCurrentSlider().getUrl() + "_"));

        detail.findViewById(R.id.icon_video).performClick();
        // Tapping the video icon must reveal the player container.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.youtube_container).getVisibility());
        TextView player = (TextView) fragmentView(detail, com.google.android.youtube.player.YouTubePlayerSupportFragment.class);
        // The player fragment's view is likewise a TextView here, holding the video id that was
        // handed to it.
        assertEquals("fairSpring01", player.getText().toString());
    }

    @Test
    public void registeringForAnUpcomingFairIsKeptByTheServer() throws Exception {
        // Signed out: the server refuses, and the screen must not claim success.
        FairDetailActivity detail = openFair("1");
        // Ticks only the buyer row while signed out. The server refuses this, so the test asserts
        // only that the message is not the success text.
        register(detail, 0);
        String refused = alert();
        assertNotEquals(detail.getString(R.string.message_register_fair_success), refused);

        // nanoTime makes the email unique, so registrations left on the shared server by other
        // tests never show up in this user's list.
        UserAccount user = signIn("fair-visitor-" + System.nanoTime() + "@example.com");
        detail = openFair("1");
        // Ticks buyer and visitor. The list assertion below is order-sensitive, so the server must
        // keep BUY before VISITOR.
        register(detail, 0, 2);
        assertEquals(detail.getString(R.string.message_register_fair_success), alert());
        List<String> kept = new ArrayList<>();
        for (Store.Registration r : server.registrations) if (r.userId.equals(user.id)) kept.add(r.fairId + ":" + r.type);
        assertEquals(List.of("1:BUY", "1:VISITOR"), kept);
    }

    @Test
    public void aFairListsItsRegisteredCarsPageByPageAndOpensEach() throws Exception {
        UserAccount seller = signIn("fair-seller-" + System.nanoTime() + "@example.com");
        List<String> mine = new ArrayList<>();
        // Twelve cars exceed the page of ten, which forces the grid to fetch a second page.
        for (int i = 0; i < 12; i++) {
            JSONObject car = call("car/uploadCar", new JSONObject().put("brandID", "1").put("modelID", "101")
                    .put("name", "Vios " + i).put("price", "300000000").put("kilometer", "1000").toString(), seller.sessionId).getJSONObject("response");
            // Ties each new car to session "2" of the fair that is opened below.
            call("car/registerFair", new JSONObject().put("idCar", car.getString("id")).put("idSession", new JSONArray().put("2")).toString(), seller.sessionId);
            mine.add(car.getString("id"));
        }
        FairDetailActivity detail = openFair("2");
        AdapterView<?> grid = fairCars(detail);
        // Position 0 of the grid is not a car, so a count above 1 means the first page has
        // arrived.
        idleUntil(() -> grid.getCount() > 1);
        // Each page holds at most 10; the rest come as the grid is scrolled to its end.
        idleUntil(() -> {
            grid.setSelection(grid.getCount() - 1);
            List<String> shown = new ArrayList<>();
            for (int i = 1; i < grid.getCount(); i++) shown.add(((Car) grid.getItemAtPosition(i)).id);
            return shown.containsAll(mine);
        });

        // A pull at the top of the grid must not leave a spinner that never stops.
        grid.setSelection(0);
        settle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        long t = SystemClock.uptimeMillis();
        // Simulates a finger pressed near the top at y 10, dragged through 60 to 800, then lifted
        // at 800. This long pull is enough to start a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        settle();
        assertFalse(swipe.isRefreshing());

        int last = grid.getCount() - 1;
        // Taps the last car. The shared DataBridge must hold that same Car before the detail
        // screen opens and shows its name.
        grid.performItemClick(null, last, 0);
        Car picked = (Car) grid.getItemAtPosition(last);
        assertEquals(picked, DataBridge.getInstance().getCar());
        DetailCarActivity carScreen = next(detail, DetailCarActivity.class);
        idleUntil(() -> text(carScreen, R.id.lbl_name).equals(picked.name));
    }

    /** Opens the fairs page from the side menu, checks it lists the server's fairs of that kind, then opens one. */
    private FairDetailActivity openFairFromList(int menuTitle, boolean upcoming) throws Exception {
        // Builds a fresh HomeActivity and clicks the menu row whose title matches menuTitle. The
        // page it shows is found by the "FRAGMENT" tag.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
        ListView items = (ListView) menu.getView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).title == menuTitle) items.performItemClick(null, i, 0);
        settle();
        ListView list = (ListView) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT").getView().findViewById(R.id.listview);
        List<String> expected = new ArrayList<>();
        // Now is taken in seconds to match the server's times. A fair that has started but not yet
        // ended belongs to neither list.
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject f : server.fairs)
            if (upcoming ? f.get("start").getAsLong() > now : f.get("end").getAsLong() < now) expected.add(f.get("name").getAsString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((FairInfo) list.getAdapter().getItem(i)).name);
        // The names may appear in any order. The size check catches extra or repeated rows that
        // containsAll alone would let through.
        assertTrue(shown + " " + expected, shown.size() == expected.size() && shown.containsAll(expected));

        // Opens the last listed fair and waits until its detail shows the same name before handing
        // it back.
        int last = shown.size() - 1;
        list.performItemClick(null, last, 0);
        FairDetailActivity detail = next(home, FairDetailActivity.class);
        idleUntil(() -> text(detail, R.id.lbl_name).equals(shown.get(last)));
        return detail;
    }

    /** Taps Register, ticks the given choices (0 buyer, 1 seller, 2 visitor) and confirms. */
    private static void register(FairDetailActivity detail, Integer... choices) throws Exception {
        // Settling after the dialog appears lays out its list rows, so getChildAt finds them. Each
        // item click toggles the choice at that index.
        detail.findViewById(R.id.button_register).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        settle();
        for (int i : choices) {
            View row = dialog.getListView().getChildAt(i);
            dialog.getListView().performItemClick(row, i, i);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Returns null when no server fair has the given id.
     */
    private JsonObject fair(String id) {
        for (JsonObject f : server.fairs) if (f.get("id").getAsString().equals(id)) return f;
        return null;
    }

    /**
     * Searches the child fragments of each top-level fragment and returns the view of the first
     * one of the given type, or null when none matches.
     */
    private static View fragmentView(FairDetailActivity detail, Class<?> type) {
        for (Fragment page : detail.getSupportFragmentManager().getFragments())
            for (Fragment f : page.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }
}
