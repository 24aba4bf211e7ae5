/*
 * Exercises HomeActivity's topic list pages and DetailInfoActivity against the test base's server,
 * comparing what is shown with the server's topic data. open reaches a page by tapping a home tile
 * or a left-menu row. titles builds the expected titles from server.topics, newest first.
 * scrollUntil keeps selecting the last row until the adapter holds at least that many rows, then
 * demands the exact list. Tests that edit server data restore it in finally. Sign-ins use
 * nanoTime-suffixed emails, so each run rates as a new user.
 */
package masd.mobi.excar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import masd.mobi.excar.activity.DetailInfoActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.models.MenuItem;
import masd.mobi.excar.models.Topic;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicsTest extends AppTestBase {

    @Test
    public void newsFromTheHomeTilePageOnScrollAndRefreshOnPull() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Passing a tile id with title 0 takes the home-tile path in open.
        ListView list = open(home, R.id.button_new, 0);
        // Scrolling to the end should page through every ARTICLE topic, in server order.
        scrollUntil(list, titles("ARTICLE"));

        // The cast holds only while the list is the swipe layout's direct child.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The refresh listener is read from the private mListener field and called directly, as a
        // pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first so the wait below has something to end; without it the
        // wait would pass at once.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        // After the refresh the exact comparison in scrollUntil fails if reloaded rows were
        // appended to the old ones.
        scrollUntil(list, titles("ARTICLE"));
    }

    @Test
    public void evaluationsFromTheMenuPageOnScroll() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Button 0 sends open down the menu path, matching the row titled tab_appreciate.
        scrollUntil(open(home, 0, R.string.tab_appreciate), titles("EVALUATION"));
    }

    @Test
    public void expertsAffiliatesAndVideoGuidesListTheirTopics() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each open replaces the page tagged FRAGMENT, so the three lists can be checked in turn
        // in one activity.
        scrollUntil(open(home, R.id.button_expert, 0), titles("EXPERTS"));
        scrollUntil(open(home, 0, R.string.tab_affiliates), titles("AFFILIATE"));
        scrollUntil(open(home, 0, R.string.tab_guide), titles("VIDEO"));
    }

    @Test
    public void topicDetailShowsTheTopicItsPhotosAndVideoAndSharesItsLink() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = open(home, 0, R.string.tab_appreciate);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        Topic topic = (Topic) list.getAdapter().getItem(0);
        // Row 0 is the newest EVALUATION topic, and this title is fixed by the server's data.
        assertEquals("Review: a compact sedan after 100,000 km", topic.title);
        list.performItemClick(null, 0, 0);
        DetailInfoActivity detail = next(home, DetailInfoActivity.class);
        assertEquals(topic.title, text(detail, R.id.lbl_name));
        // datecreate is in seconds, so it is multiplied by 1000 for Date. For example, 86400
        // becomes 86,400,000 ms, shown as 02-01-1970 in a UTC default zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(topic.datecreate * 1000)), text(detail, R.id.lbl_date));
        assertEquals(String.valueOf(topic.view.count), text(detail, R.id.lbl_view));
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The web view is checked once it has become visible, before its loaded data is inspected.
        idleUntil(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>It holds up well.</p>"));
        assertEquals("0.0", text(detail, R.id.lbl_rate));

        SliderLayout photos = (SliderLayout) detail.findViewById(R.id.photo_slider);
        assertTrue(photos.getCurrentSlider().getUrl().endsWith("/public/img/review-51.jpg"));
        detail.findViewById(R.id.icon_zoom).performClick();
        // The zoom dialog is the latest one shown, and its close button must dismiss it.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.image) != null);
        zoom.findViewById(R.id.button_close).performClick();
        assertFalse(zoom.isShowing());
        photos.moveNextPosition(false);
        assertTrue(photos.getCurrentSlider().getUrl().endsWith("/public/img/review-51b.jpg"));
        // This topic has no video, so its video icon is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.icon_video).getVisibility());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The started activity is a chooser, and the share intent sits in its EXTRA_INTENT.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link is the site root plus the topic's slug.
        assertEquals("http://autoportal.example/" + topic.slug, shared.getStringExtra(Intent.EXTRA_TEXT));

        // A video guide plays its own video.
        ListView videos = open(home, 0, R.string.tab_guide);
        idleUntil(() -> videos.getAdapter().getCount() > 0);
        videos.performItemClick(null, 0, 0);
        DetailInfoActivity guide = next(home, DetailInfoActivity.class);
        // settle() runs before the video icon is clicked on the new detail screen.
        settle();
        guide.findViewById(R.id.icon_video).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.youtube_container).getVisibility());
        // In this build the video fragment's view is a TextView, and its text is compared with the
        // topic's embed value.
        assertEquals(((Topic) videos.getAdapter().getItem(0)).videoInfo.embed,
                ((TextView) guide.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView()).getText().toString());
    }

    @Test
    public void articleTextWithPercentAndHashReachesThePageWhole() throws Exception {
        JsonObject article = null;
        // The loop keeps the last topic with id 1. If none exists, the next line throws.
        for (JsonObject t : server.topics) if (t.get("id").getAsString().equals("1")) article = t;
        String content = article.get("content").getAsString();
        synchronized (server) {
            // The changed content holds '%' and '#', the characters that URL-escape handling would
            // alter.
            article.addProperty("content", "<p>Prices fell 5% in week #2.</p>");
        }
        try {
            // DATA carries only the id, so the content on the page must come from the server's
            // edited copy.
            DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DetailInfoActivity.class).putExtra("DATA", "{\"id\":\"1\"}").putExtra("TYPE", TopicTypeEnum.ARTICLE)).setup().get();
            WebView web = (WebView) detail.findViewById(R.id.webview);
            idleUntil(() -> web.getVisibility() == View.VISIBLE);
            // Handed to loadData, '%' and '#' would be read as URL escapes; the page takes the text as it is.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Prices fell 5% in week #2.</p>"));
        } finally {
            synchronized (server) {
                article.addProperty("content", content);
            }
        }
    }

    @Test
    public void ratingATopicAsksForLoginFirstThenShowsTheNewRating() throws Exception {
        // A nanoTime-suffixed email gives a fresh user whose session rates the topic first.
        String other = call("user/login", "{socialType:1,accessToken:'t',email:'topics-rater" + System.nanoTime() + "@example.com'}", null)
                .getJSONObject("response").getString("sessionId");
        // The other user's rating of 2 gives topic 53 a known starting average.
        call("car/rate", "{type:'EVALUATION',id:'53',rate:2}", other);
        // Index 2 on the first EVALUATION page is expected to be topic 53, as the next assertion
        // checks.
        JSONObject row = call("topic/getList", "{type:'EVALUATION',pageNext:0}", null).getJSONObject("response").getJSONArray("data").getJSONObject(2);
        assertEquals("53", row.getString("id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoActivity.class)
                .putExtra("DATA", row.toString()).putExtra("TYPE", TopicTypeEnum.EVALUATION);
        // Signed out (the preferences' cache outlives a test).
        StoredInfoData.getInstance(RuntimeEnvironment.getApplication()).logout();
        DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
        // 2.0 is the other user's single rating.
        idleUntil(() -> text(detail, R.id.lbl_rate).equals("2.0"));

        detail.findViewById(R.id.layout_rate).performClick();
        // A signed-out tap on the rating area starts LoginActivity instead of opening the rating
        // dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        String me = signIn("topics-me" + System.nanoTime() + "@example.com").id;
        detail.findViewById(R.id.layout_rate).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The average of the two ratings, 2 and 4, is 3.0.
        idleUntil(() -> text(detail, R.id.lbl_rate).equals("3.0"));
        boolean stored = false;
        // The |= loop accepts any stored rating that matches this user, topic 53 and the value 4.
        for (server.Store.Rating r : server.ratings) stored |= r.userId.equals(me) && r.topicId.equals("53") && r.rate == 4;
        assertTrue(stored);
    }

    /** Opens a list page from a home tile (button) or from the menu (title), as the user does. */
    private static ListView open(HomeActivity home, int button, int title) {
        // A nonzero button selects the tile path, and title is then ignored.
        if (button != 0) {
            // The page currently shown is the fragment tagged FRAGMENT.
            home.getSupportFragmentManager().findFragmentByTag("FRAGMENT").getView().findViewById(button).performClick();
        } else {
            Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
            // Menu rows are matched by comparing the title resource id with ==. Every matching row
            // is clicked, and if none match, the page stays unchanged.
            ListView items = (ListView) menu.getView().findViewById(R.id.listview);
            for (int i = 0; i < items.getAdapter().getCount(); i++)
                if (((MenuItem) items.getAdapter().getItem(i)).title == title) items.performItemClick(null, i, 0);
        }
        // The page swaps in and lays out; the clock moves past its 50 ms spinner post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // The list is looked up again after idling, because the page tagged FRAGMENT was replaced.
        return (ListView) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT").getView().findViewById(R.id.listview);
    }

    /** The server's topics of a type, newest first. */
    private List<String> titles(String type) {
        List<JsonObject> topics = new ArrayList<>();
        // Only topics whose type field equals the given type are kept.
        for (JsonObject t : server.topics) if (type.equals(t.get("type").getAsString())) topics.add(t);
        // b is compared before a, so larger datecreate values come first. List.sort is stable, so
        // ties keep the server's order.
        topics.sort((a, b) -> Long.compare(b.get("datecreate").getAsLong(), a.get("datecreate").getAsLong()));
        List<String> titles = new ArrayList<>();
        for (JsonObject t : topics) titles.add(t.get("title").getAsString());
        return titles;
    }

    /** Scrolls to the list's end, as the user does, until it shows exactly these topics. */
    private static void scrollUntil(ListView list, List<String> expected) throws Exception {
        idleUntil(() -> {
            // Each try moves the main looper 20 ms, letting posted page loads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Selecting the last row is what triggers loading the next page.
            list.setSelection(list.getAdapter().getCount() - 1);
            // The loop stops at a count of expected.size() or more. Extra rows are caught by the
            // exact comparison below.
            return list.getAdapter().getCount() >= expected.size();
        });
        // settle() runs before the shown titles are read.
        settle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((Topic) list.getAdapter().getItem(i)).title);
        // Equality checks both the order and that no topic is repeated or missing.
        assertEquals(expected, shown);
    }
}
