/*
 * Robolectric tests of the garage's three tabs: cars suggested from other users, the user's
 * favourites, and the user's own posted cars. Each test first builds server state through direct
 * requests, using session() for extra users and post() for their cars. It then opens the garage
 * from the side menu and compares the car ids in the tab's StaggeredGridView with what it set up.
 * Position 0 of each grid is not a car, so expected counts are cars plus one and ids() starts at
 * 1. The favourite and posted tests also hand an activity result back to HomeActivity, which must
 * reload the tab.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import com.etsy.android.grid.StaggeredGridView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.fragments.GaraFavoriteFragment;
import masd.mobi.excar.fragments.GaraFragment;
import masd.mobi.excar.fragments.GaraPostedFragment;
import masd.mobi.excar.fragments.GaraSuggestFragment;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.MenuItem;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GarageTest extends AppTestBase {

    @Test
    public void suggestedCarsAreAllOthersCarsAtOnceAndOpenTheirDetail() throws Exception {
        // Only "me" signs in through the app, so the app holds that session. "other" exists only
        // on the server.
        String me = signIn(unique("me")).sessionId, other = session(unique("other"));
        String mine = post(me, "my own car");
        // loaded() checks the exact count without any scrolling, so all eleven must come in the
        // first load.
        for (int i = 0; i < 11; i++) post(other, "suggested " + i);
        Set<String> expected = new HashSet<>();
        // The expected set is read from the whole shared server: every active car not owned by the
        // signed-in user, including cars left by other tests.
        for (Store.Car car : server.cars) if (!car.owner.equals(server.sessions.get(me)) && "ACTIVE".equals(car.postedStatus)) expected.add(car.id);
        HomeActivity home = openGarage(R.id.tab_suggest);
        StaggeredGridView grid = grid(home, GaraSuggestFragment.class);
        loaded(grid, expected.size() + 1);
        assertEquals(expected, ids(grid));
        assertFalse(ids(grid).contains(mine));

        // Position 1 is the first car after the header row.
        grid.performItemClick(null, 1, 0);
        DetailCarActivity detail = next(home, DetailCarActivity.class);
        idleUntil(() -> text(detail, R.id.lbl_name).equals(((Car) grid.getAdapter().getItem(1)).name));
    }

    @Test
    public void favouriteCarsComeAtOnceAndReloadAfterTheDetailUnfavours() throws Exception {
        String me = signIn(unique("me")).sessionId, other = session(unique("other"));
        List<String> favoured = new ArrayList<>();
        for (int i = 0; i < 11; i++) favoured.add(post(other, "favoured " + i));
        // The body is lenient JSON with single quotes, as the other garage requests also use.
        for (String id : favoured) call("car/addFavorite", "{idCar:'" + id + "'}", me);
        String othersFavourite = post(other, "favoured by another");
        // A third user's favourite must not appear in this user's list.
        call("car/addFavorite", "{idCar:'" + othersFavourite + "'}", session(unique("third")));
        HomeActivity home = openGarage(R.id.tab_favorite);
        StaggeredGridView grid = grid(home, GaraFavoriteFragment.class);
        loaded(grid, 12);
        assertEquals(new HashSet<>(favoured), ids(grid));

        // Unfavoured in the detail screen, the car leaves the list when the user comes back.
        grid.performItemClick(null, 1, 0);
        // Peeking leaves the intent queued for next(), while keeping it to pass to receiveResult
        // later.
        Intent opened = shadowOf(home).peekNextStartedActivity();
        DetailCarActivity detail = next(home, DetailCarActivity.class);
        String shown = ((Car) grid.getAdapter().getItem(1)).id;
        // The remove action becomes visible once the detail knows the car is a favourite.
        // Selecting it earlier could act on a screen that has not loaded.
        idleUntil(() -> shadowOf(detail).getOptionsMenu() != null && shadowOf(detail).getOptionsMenu().findItem(R.id.action_favorite_remove).isVisible());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite_remove));
        idleUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // Robolectric does not pass results between activities by itself. The test gives home the
        // detail's RESULT_OK for the intent it started.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, null);
        idleUntil(() -> !ids(grid).contains(shown));
        // Header plus the ten cars still favoured.
        assertEquals(11, grid.getAdapter().getCount());

        // A reload that finds no favourites left empties the list.
        for (String id : favoured) call("car/deleteFavorite", "{idCar:'" + id + "'}", me);
        grid.performItemClick(null, 1, 0);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        idleUntil(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void postedCarsComeAtOnceRefreshOnPullAndReloadAfterTheDetail() throws Exception {
        String me = signIn(unique("me")).sessionId;
        List<String> posted = new ArrayList<>();
        for (int i = 0; i < 11; i++) posted.add(post(me, "posted " + i));
        post(session(unique("other")), "someone else's");
        HomeActivity home = openGarage(R.id.tab_posted);
        StaggeredGridView grid = grid(home, GaraPostedFragment.class);
        loaded(grid, 12);
        assertEquals(new HashSet<>(posted), ids(grid));

        grid.performItemClick(null, 1, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The detail receives the tapped car as JSON in the "DATA" extra.
        assertEquals(((Car) grid.getAdapter().getItem(1)).id, Car.fromJSON(opened.getStringExtra("DATA")).id);
        // Marking every posted car DELETE before the result arrives means the reload must come
        // back empty.
        for (String id : posted) call("car/changeStatus", "{id:'" + id + "',status:'DELETE'}", me);
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, null);
        idleUntil(() -> grid.getAdapter().getCount() == 1);

        // A pull on the emptied list still stops its spinner.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        swipe.setRefreshing(true);
        // The refresh listener is a private field of SwipeRefreshLayout. Reflection calls
        // onRefresh directly, as a finished pull would, after setting the spinner running.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        // The refresh must still hold only the header row and must stop the spinner.
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static String unique(String who) {
        // nanoTime keeps emails unique across tests that share one server.
        return "garage-" + who + System.nanoTime() + "@example.com";
    }

    private static String session(String email) throws Exception {
        // Logs in on the server only, with social type 1 and a dummy token, and returns the new
        // session id. The app never learns this session.
        return call("user/login", new JSONObject().put("socialType", 1).put("accessToken", "t").put("email", email).toString(), null)
                .getJSONObject("response").getString("sessionId");
    }

    private static String post(String session, String name) throws Exception {
        // Uploads a car with fixed brand, model, price and kilometre values and returns the id the
        // server gives it.
        return call("car/uploadCar", new JSONObject().put("brandID", "1").put("modelID", "101").put("name", name)
                .put("price", "300000000").put("kilometer", "1000").toString(), session).getJSONObject("response").getString("id");
    }

    /** Opens the garage from the menu and picks its tab, as the user does. */
    private static HomeActivity openGarage(int tab) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
        ListView items = (ListView) menu.getView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).title == R.string.tab_gara) items.performItemClick(null, i, 0);
        // The tab views exist only after the garage page is laid out, so the clock is pumped until
        // the requested tab appears.
        pump(() -> home.findViewById(tab) != null);
        home.findViewById(tab).performClick();
        return home;
    }

    /**
     * Finds the garage fragment among the activity's fragments, then the child page of the given
     * type. It fails the test when that page is absent.
     */
    private static StaggeredGridView grid(HomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof GaraFragment)) continue;
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (page.isInstance(child)) return (StaggeredGridView) child.getView().findViewById(R.id.gridview);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The garage's lists come whole: with no scroll, the grid holds the header and all the cars. */
    private static void loaded(StaggeredGridView grid, int rows) throws Exception {
        // Waits for at least the expected rows, then settles and checks the count exactly, so late
        // extra rows also fail.
        pump(() -> grid.getAdapter().getCount() >= rows);
        settle();
        assertEquals(rows, grid.getAdapter().getCount());
    }

    private static Set<String> ids(StaggeredGridView grid) {
        Set<String> ids = new HashSet<>();
        for (int i = 1; i < grid.getAdapter().getCount(); i++) ids.add(((Car) grid.getAdapter().getItem(i)).id);
        return ids;
    }

    /** Idles with the clock moving, so layout passes (and the scroll events they bring) run. */
    private static void pump(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock by 20 ms before checking the condition.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }
}
