/*
 * Exercises DetailCarActivity end to end under Robolectric against the in-process server. Each
 * test signs accounts in, posts a car straight to the server with car(), opens the detail screen,
 * and checks what it shows, what it starts and what the server holds afterwards. Steps that must
 * happen before a reply is delivered run inside a synchronized block on the Store. Server state is
 * read through stored() and the Store's lists.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.activity.EditAddActivity;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.activity.SearchListActivity;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.views.TouchImageView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarDetailTest extends AppTestBase {

    /** Posts a car for the first upcoming fair, with one photo, as the sell flow does; returns its JSON. */
    private static JSONObject car(String session, String model) throws Exception {
        // Fair dates are compared in seconds, hence the division by 1000. The loop stops at the
        // first fair still to come, so upcoming holds at most one fair, and none if every fair has
        // passed.
        JSONArray fairs = call("car/getListFair", "{}", null).getJSONArray("response"), upcoming = new JSONArray();
        for (int i = 0; i < fairs.length() && upcoming.length() == 0; i++)
            if (fairs.getJSONObject(i).getLong("datecreate") > System.currentTimeMillis() / 1000) upcoming.put(fairs.getJSONObject(i));
        // Written in the lenient single-quoted form JSONObject accepts. modelID 102 goes with
        // Camry and 101 with any other model, which lets the first test's search for idModel 102
        // find a Camry.
        JSONObject car = new JSONObject("{brandID:'1',name:'2020 Toyota " + model + "',price:'1234000000',kilometer:'15000',year:'2020',"
                + "fuel:{id:'51',name:'Petrol'},gear:{id:'42',name:'Automatic'},status:{id:'2',name:'Used'},color:{id:'11',name:'White'},"
                + "door:{id:'33',name:'4'},engine:'2.5',power:'178',video:'https://www.youtube.com/watch?v=Cam20Video1',description:'One owner',"
                + "customer:{name:'Lan',email:'lan@cars.example',mobile:['0912345678'],address:'12 Hang Bai, Ha Noi'}}")
                .put("modelID", model.equals("Camry") ? "102" : "101").put("fairs", upcoming);
        // Posting needs the seller's session; the returned id keys every later call about the car.
        String id = call("car/uploadCar", car.toString(), session).getJSONObject("response").getString("id");
        // The photo goes up as a hand-built multipart body with boundary XB, holding one idCar
        // field and one image part.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example:4433/api/v2.0/car/uploadImage").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
        c.setRequestProperty("sessionId", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XB\r\nContent-Disposition: form-data; name=\"idCar\"\r\n\r\n" + id + "\r\n--XB\r\nContent-Disposition: form-data;"
                    + " name=\"image\"; filename=\"front.jpg\"\r\n\r\nJPEGDATA\r\n--XB--\r\n").getBytes("UTF-8"));
        }
        // getResponseCode waits for the upload's reply; 200 confirms the photo was taken before
        // the detail is fetched.
        assertEquals(200, c.getResponseCode());
        // Returns the server's detail JSON for the car, which open() passes to the screen as DATA.
        return call("car/getDetailCar", new JSONObject().put("idCar", id).toString(), null).getJSONObject("response");
    }

    private Store.Car stored(String id) {
        // Reads the server's own record, so a test sees changes made through the app; get() throws
        // when no car has the id.
        return server.cars.stream().filter(c -> c.id.equals(id)).findFirst().get();
    }

    private static DetailCarActivity open(JSONObject car) throws Exception {
        DetailCarActivity detail = Robolectric.buildActivity(DetailCarActivity.class,
                new Intent().putExtra("DATA", car.toString())).setup().get();
        // Waits until the description reads as posted in car() before handing the screen back.
        idleUntil(() -> text(detail, R.id.lbl_description).equals("One owner"));
        return detail;
    }

    private static MenuItem menu(Activity a, int id) {
        // Null until the toolbar menu is inflated, hence the null checks in the waits that use it.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static Intent started(Activity a, int button) {
        a.findViewById(button).performClick();
        // Null when the click started nothing, which the early-tap test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void resultOpensPhotosVideoSpecsAndSeller() throws Exception {
        String id = car(signIn("detail-view@cars.example").sessionId, "Camry").getString("id");
        // Signed out, the car is seen by a visitor: the owner's status panel is hidden and
        // register shows.
        StoredInfoData.getInstance(RuntimeEnvironment.getApplication()).logout();
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, new Intent()
                .putExtra("SearchRequest", "{\"idBrand\":[{\"id\":\"1\",\"idModel\":[102]}],\"idColor\":[11]}")).setup().get();
        GridView grid = list.findViewById(R.id.gridview);
        // Waits for more than one item, then scans from position 1 to the posted car; clicking it
        // opens the detail as the list would.
        idleUntil(() -> grid.getAdapter().getCount() > 1);
        int at = 1;
        while (!((Car) grid.getAdapter().getItem(at)).id.equals(id)) at++;
        grid.performItemClick(null, at, at);
        DetailCarActivity detail = next(list, DetailCarActivity.class);
        idleUntil(() -> text(detail, R.id.lbl_description).equals("One owner"));

        assertEquals("2020 Toyota Camry", text(detail, R.id.lbl_name));
        // 1234000000 is shown with comma grouping and a VND suffix.
        assertEquals("1,234,000,000 VND", text(detail, R.id.lbl_price));
        LinearLayout specs = detail.findViewById(R.id.container_detail);
        // Nine spec rows; row 1 holds the gear name.
        assertEquals(9, specs.getChildCount());
        assertEquals("Automatic", ((TextView) specs.getChildAt(1).findViewById(R.id.lbl_values)).getText().toString());
        assertEquals("Lan", text(detail, R.id.lbl_firstname));
        assertEquals("0912345678", text(detail, R.id.lbl_phone));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_status).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_register).getVisibility());
        // Opening the detail counted a view on the server.
        assertTrue(stored(id).views > 0);

        String photo = ((SliderLayout) detail.findViewById(R.id.photo_slider)).getCurrentSlider().getUrl();
        // Slider images are the stored gallery file names under the service's public image path.
        assertEquals("https://service.example:4433/public/img/" + stored(id).gallery.get(0), photo);
        detail.findViewById(R.id.icon_zoom).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image) instanceof TouchImageView);

        detail.findViewById(R.id.icon_video).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.youtube_container).getVisibility());
        // The video id is the v parameter of the posted watch URL.
        assertEquals("Cam20Video1", ((TextView) detail.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView()).getText().toString());
    }

    @Test
    public void likeAfterLoginThenFavouriteShareContactAndRegister() throws Exception {
        JSONObject car = car(signIn("detail-seller@cars.example").sessionId, "Vios");
        String id = car.getString("id");
        StoredInfoData.getInstance(RuntimeEnvironment.getApplication()).logout();
        DetailCarActivity detail = open(car);
        // Signed out, the server refuses the registration, and the screen must not claim success.
        detail.findViewById(R.id.button_register).performClick();
        // alert() waits for the message dialog; any text but the success string passes.
        assertNotEquals(detail.getString(R.string.message_register_fair_success), alert());

        detail.findViewById(R.id.layout_like).performClick();
        // Liking while signed out starts LoginActivity for a result.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        UserAccount viewer = signIn("detail-viewer@cars.example");
        // Returning RESULT_OK with the viewer now signed in completes the login; the screen then
        // shows the add-favourite item.
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        idleUntil(() -> menu(detail, R.id.action_favorite_add) != null && menu(detail, R.id.action_favorite_add).isVisible());

        detail.findViewById(R.id.layout_like).performClick();
        // Each tap toggles the like, both on screen and on the server.
        idleUntil(() -> text(detail, R.id.lbl_like).equals("1"));
        assertTrue(server.likes.stream().anyMatch(m -> m.userId.equals(viewer.id) && m.carId.equals(id)));
        detail.findViewById(R.id.layout_like).performClick();
        idleUntil(() -> text(detail, R.id.lbl_like).equals("0"));

        shadowOf(detail).clickMenuItem(R.id.action_favorite_add);
        idleUntil(() -> menu(detail, R.id.action_favorite_remove).isVisible());
        assertTrue(server.favourites.stream().anyMatch(m -> m.userId.equals(viewer.id) && m.carId.equals(id)));
        shadowOf(detail).clickMenuItem(R.id.action_favorite_remove);
        idleUntil(() -> server.favourites.stream().noneMatch(m -> m.userId.equals(viewer.id) && m.carId.equals(id)));

        // Share starts a chooser; the shared text, the car's page URL, sits in the chooser's
        // EXTRA_INTENT.
        Intent share = started(detail, R.id.button_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://cars.example/mua-xe/detail/" + id, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("tel:0912345678", started(detail, R.id.button_phone).getDataString());
        assertEquals("mailto:lan@cars.example", started(detail, R.id.button_email).getDataString());
        // The address is URL-encoded in the geo query: spaces become %20 and the comma %2C.
        assertEquals("geo:0,0?q=12%20Hang%20Bai%2C%20Ha%20Noi", started(detail, R.id.button_location).getDataString());

        // Registration uses the car's first fair, the upcoming one picked by car().
        String fair = car.getJSONArray("fairs").getJSONObject(0).getString("id");
        detail.findViewById(R.id.button_register).performClick();
        idleUntil(() -> server.registrations.stream().anyMatch(r -> id.equals(r.carId) && r.userId.equals(viewer.id) && r.fairId.equals(fair)));
    }

    @Test
    public void buttonsTappedBeforeTheDetailArrivesDoNothing() throws Exception {
        JSONObject car = car(signIn("detail-early@cars.example").sessionId, "Vios");
        // The taps run right after setup, inside the block on the store; none of them may start an
        // activity.
        synchronized (server) {
            DetailCarActivity detail = Robolectric.buildActivity(DetailCarActivity.class,
                    new Intent().putExtra("DATA", car.toString())).setup().get();
            for (int button : new int[]{R.id.button_share, R.id.button_phone, R.id.button_email, R.id.button_location, R.id.button_register})
                assertNull(started(detail, button));
        }
    }

    @Test
    public void loadingDialogCancelsOnlyTheCallItIsShownFor() throws Exception {
        // No screen asks for ApiProcess's loading dialog today, so the car page's own calls are made with it here.
        JSONObject car = car(signIn("detail-dialog-seller@cars.example").sessionId, "Vios");
        String api = "https://service.example:4433/api/v2.0/car/", body = new JSONObject().put("idCar", car.getString("id")).toString();
        signIn("detail-dialog@cars.example");
        DetailCarActivity detail = open(car);
        // The like ends normally while the favourite call shown after it is still waiting: the favourite goes on.
        detail.callApi(1, api + "like", body, true);
        Thread.sleep(1000); // the like's reply now waits on the main thread
        synchronized (server) {
            // Idling here delivers the like's queued reply while the favourite call is still
            // outstanding; the wait below shows the favourite still completes.
            detail.callApi(1, api + "addFavorite", body, true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idleUntil(() -> menu(detail, R.id.action_favorite_remove).isVisible());
        // The user's back press on the dialog drops the reply of the call it is shown for.
        synchronized (server) {
            detail.callApi(1, api + "deleteFavorite", body, true);
            // Cancels the dialog as a back press would while deleteFavorite is still unanswered.
            detail.materialDialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        // The remove item still shows after the reply had time to arrive, so the cancelled call's
        // reply was not applied to the screen.
        assertTrue(menu(detail, R.id.action_favorite_remove).isVisible());
    }

    @Test
    public void ownerMarksSoldOpensTheEditScreenAndDeletes() throws Exception {
        UserAccount owner = signIn("detail-owner@cars.example");
        JSONObject car = car(owner.sessionId, "Camry");
        Store.Car stored = stored(car.getString("id"));
        DetailCarActivity detail = open(car);
        // The owner sees the status panel and no register button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_status).getVisibility());
        assertEquals("Active", text(detail, R.id.lbl_post_status));
        assertEquals(View.GONE, detail.findViewById(R.id.button_register).getVisibility());

        // A change whose reply never comes (it times out) takes the loading dialog down again.
        detail.findViewById(R.id.button_status_edit).performClick();
        ListView statuses = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        synchronized (server) {
            // Item 1 is picked inside the block: the loading dialog is up at once, and the wait
            // lasts until it goes away without a reply.
            statuses.performItemClick(statuses.getAdapter().getView(1, null, statuses), 1, 1);
            assertTrue(detail.materialDialog.isShowing());
            idleUntil(() -> !detail.materialDialog.isShowing());
        }

        detail.findViewById(R.id.button_status_edit).performClick();
        statuses = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        statuses.performItemClick(statuses.getAdapter().getView(2, null, statuses), 2, 2);
        idleUntil(() -> text(detail, R.id.lbl_post_status).equals("Sold"));
        // stored is the server's own object, so it shows the change.
        assertEquals("SOLD", stored.postedStatus);

        idleUntil(() -> menu(detail, R.id.action_edit) != null);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditAddActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit screen gets the car as DATA with the same id.
        assertEquals(car.getString("id"), Car.fromJSON(edit.intent.getStringExtra("DATA")).id);

        detail.findViewById(R.id.button_status_edit).performClick();
        statuses = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        statuses.performItemClick(statuses.getAdapter().getView(0, null, statuses), 0, 0);
        // Item 0 deletes the post: the screen finishes with RESULT_OK and the server marks the car
        // DELETE.
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("DELETE", stored.postedStatus);
    }
}
