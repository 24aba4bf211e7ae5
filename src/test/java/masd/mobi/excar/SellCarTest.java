/*
 * Runs the sell wizard and its helpers against the test server. A signed-in user reaches the home
 * activity through the splash screen and fills the four wizard steps through dialogs, gallery
 * picks and crop results handed back through shadows. The user then confirms, and the test checks
 * the stored car, the images the server returns and the screens that list the car. Other tests
 * cover editing a posted car, required-field checks that keep the pager on its step, rows reused
 * by adapters, and the photo choosers. Helpers at the end wrap the recurring moves: reading the
 * latest dialog, confirming it and idling the main looper, pressing Next, and handing activity
 * results back to the host.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.imageio.ImageIO;
import masd.mobi.excar.activity.ConfirmPostCarActivity;
import masd.mobi.excar.activity.DetailCarActivity;
import masd.mobi.excar.activity.EditAddActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.activity.SplashActivity;
import masd.mobi.excar.adapters.BrandDialogAdapter;
import masd.mobi.excar.adapters.BrandMultyDialogAdapter;
import masd.mobi.excar.adapters.UploadImageAdapter;
import masd.mobi.excar.adapters.UploadImagesAdapter;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.crop.CropImageActivity;
import masd.mobi.excar.fragments.AddFragment;
import masd.mobi.excar.fragments.GaraFragment;
import masd.mobi.excar.fragments.GaraPostedFragment;
import masd.mobi.excar.gallery.GalleryActivity;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.ImageUpload;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.CropPictureChooser;
import masd.mobi.excar.utils.ImageChooseManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SellCarTest extends AppTestBase {

    @Test
    public void postsACarWithTwoPhotos() throws Exception {
        UserAccount user = signIn("poster@sell.example");
        // The drawer selection adds the sell fragment, and the idle runs the fragment transaction
        // so wizard() can find it.
        HomeActivity home = home();
        home.onNavigationDrawerItemSelected(R.string.tab_sale_car);
        idle();
        View root = wizard(home);

        // Step 1: the brand is found through the search box, so its row differs from its place in the full list.
        root.findViewById(R.id.layout_brand).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.actv_search)).setText("hyun");
        // The search box filters the brand list asynchronously, so the test waits until one row is
        // left before tapping row 0.
        ListView brands = dialog().getCustomView().findViewById(R.id.listview);
        idleUntil(() -> brands.getAdapter().getCount() == 1);
        tap(brands, 0);
        ok();
        // Confirming a brand opens the model dialog at once.
        tap(dialog().getCustomView().findViewById(R.id.listview), 1); // Tucson
        ok();
        NumberPicker year = dialog().getCustomView().findViewById(R.id.np);
        // The confirm screen later shows the current year minus three, so the picker's top value
        // is the current year.
        year.setValue(year.getMaxValue() - 3);
        ok();
        pick(1); // status Used
        pick(1); // gear Automatic
        pick(0); // fuel Petrol
        // The seller dialog allows several choices, so it is set by indices; the stored
        // sellingMode id for this row is checked as 23 further down.
        dialog().setSelectedIndices(new Integer[]{3}); // seller: row 0 is "any", row 3 the third mode
        ok();
        tap(dialog().getListView(), 1); // colour Black
        ok();
        type(root, R.id.edit_price, "350000000");
        // The price field inserts thousands separators as the user types, while the stored price
        // keeps the bare digits.
        assertEquals("350,000,000", ((TextView) root.findViewById(R.id.edit_price)).getText().toString());
        next(root);

        // Step 2: two photos from the gallery, the first cropped to 4:3.
        addPhotos(home, root, photo("front.jpg", 800, 300), photo("side.jpg", 640, 480));
        // The first photo is 800 by 300 and the second 640 by 480. Only the first is cropped, to
        // 4:3.
        crop(home, root, 0);
        // Three tiles: the two photos plus the trailing add tile.
        assertEquals(3, ((GridView) root.findViewById(R.id.grid_gallery)).getAdapter().getCount());
        next(root);

        // Step 3: description, the dialogs from interior to equipment; step 4: at a fair, the first fair's first morning only.
        type(root, R.id.edit_description, "One owner, full service history");
        // Each multi-choice dialog here opens the next when confirmed, as the inline comments say.
        root.findViewById(R.id.layout_interior).performClick();
        dialog().setSelectedIndices(new Integer[]{0, 1});
        ok(); // then the exterior
        dialog().setSelectedIndices(new Integer[]{2});
        ok(); // then the doors
        pick(2); // 4 doors, then the equipment dialog follows
        dialog().setSelectedIndices(new Integer[]{0, 2});
        ok();
        // The form's choices live on this shared controller, so the test reads the chosen ids from
        // it instead of from the views.
        UploadCarController form = UploadCarController.getInstance(home);
        assertEquals("[91, 92] [103] [111, 113]", form.interiorSelected.ids + " " + form.exteriorSelected.ids + " " + form.equipmentSelected.ids);
        next(root);
        // This view is found by the literal id 12, not by a resource id.
        root.findViewById(12).performClick();
        // The day rows of the first location.
        ViewGroup days = ((ViewGroup) root.findViewById(R.id.layout_location_date)).getChildAt(0).findViewById(R.id.layout_container);
        // The first day is ticked and its afternoon radio tapped. The second day is ticked and
        // then unticked, so it ends unchosen.
        days.getChildAt(0).findViewById(R.id.cb_date).performClick();
        days.getChildAt(0).findViewById(R.id.radio_afternoon).performClick();
        days.getChildAt(1).findViewById(R.id.cb_date).performClick();
        days.getChildAt(1).findViewById(R.id.cb_date).performClick();
        next(root);

        // Confirming posts the car; the helper waits for that and returns the confirm screen.
        ConfirmPostCarActivity confirm = confirmed(home);
        // The name is the year, the brand and then the model.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 3) + " Hyundai Tucson", text(confirm, R.id.lbl_name));

        Store.Car car = carOf(user);
        JSONObject data = new JSONObject(car.data.toString());
        assertEquals("402", data.getString("modelID"));
        assertEquals("350000000", data.getString("price"));
        assertEquals("23", data.getJSONArray("sellingMode").getJSONObject(0).getString("id"));
        assertEquals("33", data.getJSONObject("door").getString("id"));
        assertEquals("poster", data.getJSONObject("customer").getString("name"));
        // No city was chosen, so the province is stored as null.
        assertTrue(data.getJSONObject("customer").isNull("province"));
        StringBuilder sessions = new StringBuilder();
        // Two digits are written for each date across all fairs: morning then afternoon, 1 for
        // true.
        for (int f = 0; f < data.getJSONArray("fairs").length(); f++) {
            JSONArray dates = data.getJSONArray("fairs").getJSONObject(f).getJSONArray("date");
            for (int d = 0; d < dates.length(); d++) {
                JSONObject session = dates.getJSONObject(d).getJSONObject("session");
                sessions.append(session.getBoolean("morning") ? 1 : 0).append(session.getBoolean("afternoon") ? 1 : 0).append(' ');
            }
        }
        // Four dates in all, and only the first has its morning set.
        assertEquals("10 00 00 00 ", sessions.toString());
        // The ticked session registers the car for that fair: its Cars page lists it.
        AdapterView<?> fairCars = fairCars(openFair(data.getJSONArray("fairs").getJSONObject(0).getString("id")));
        idleUntil(() -> {
            fairCars.setSelection(fairCars.getCount() - 1);
            for (int i = 1; i < fairCars.getCount(); i++) if (car.id.equals(((masd.mobi.excar.models.Car) fairCars.getItemAtPosition(i)).id)) return true;
            return false;
        });
        // The first photo was 800 by 300. The 4:3 frame across its full height of 300 is 300*4/3 =
        // 400 wide, hence 400 by 300. The second photo was not cropped and keeps its width of 640.
        assertEquals(2, car.gallery.size());
        BufferedImage cropped = served(car.gallery.get(0));
        assertEquals(400, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertEquals(640, served(car.gallery.get(1)).getWidth());

        // The confirm result takes the user to the garage, whose posted list now holds the car.
        GaraPostedFragment posted = posted(home);
        // Two rows: the header plus the one car.
        idleUntil(() -> ((GridView) posted.getView().findViewById(R.id.gridview)).getAdapter().getCount() == 2);
        assertEquals(car.id, ((masd.mobi.excar.models.Car) ((GridView) posted.getView().findViewById(R.id.gridview)).getAdapter().getItem(1)).id);
    }

    @Test
    public void editsPriceAndAddsAPhoto() throws Exception {
        UserAccount user = signIn("editor@sell.example");
        // The car is posted straight to the server with sellingMode 22, which the edit screen is
        // expected to show as "Dealer".
        String id = call("car/uploadCar", "{brandID:'2',modelID:'202',name:'2019 Honda Civic',year:'2019',price:'500000000',"
                + "status:{id:'2'},gear:{id:'42'},fuel:{id:'51'},color:{id:'12'},door:{id:'33'},sellingMode:[{id:'22'}],"
                + "sellingType:{id:'121'},description:'Civic',customer:{name:'Ed',mobile:['0901']}}", user.sessionId)
                .getJSONObject("response").getString("id");
        String first = "car" + id + "-front.jpg";
        // The image store and the car's gallery change together while the server's lock is held.
        synchronized (server) {
            server.images.put(first, Files.readAllBytes(photo("first.jpg", 640, 480).toPath()));
            carOf(user).gallery.add(first);
        }
        // The image count before the edit; at the end exactly one more image must be stored.
        int stored = server.images.size();
        home();

        DetailCarActivity detail = Robolectric.buildActivity(DetailCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailCarActivity.class).putExtra("DATA", "{id:'" + id + "'}")).setup().get();
        // The edit action is used only after the detail screen has loaded the car.
        idleUntil(() -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // The edit screen is built from the Intent the detail screen started, so it gets the same
        // extras.
        IntentForResult editing = shadowOf(detail).getNextStartedActivityForResult();
        EditAddActivity edit = Robolectric.buildActivity(EditAddActivity.class, editing.intent).setup().get();
        View root = edit.getWindow().getDecorView();
        assertEquals("Honda", text(edit, R.id.lbl_brand));
        assertEquals("Dealer", text(edit, R.id.lbl_seller));

        type(root, R.id.edit_price, "420000000");
        next(root);
        GridView grid = root.findViewById(R.id.grid_gallery);
        // A tile for a photo already on the server has no crop button.
        assertEquals(View.GONE, tile(grid, 0).findViewById(R.id.button_crop).getVisibility()); // shown from the server
        // The empty file's upload is refused; the car is saved with the photos that went up.
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.jpg");
        // A zero-byte file whose upload the server refuses.
        empty.createNewFile();
        addPhotos(edit, root, photo("new.jpg", 800, 300), empty);
        // Tile 1 is new.jpg, the first photo added in this edit.
        crop(edit, root, 1);
        // With no writable picture directory the crop screen does not open, and the cropped photo stays.
        ShadowEnvironment.setExternalStoragePublicDirectory(photo("no-dir", 1, 1).toPath());
        // Clears earlier starts so that the null check below sees only what this tap started.
        shadowOf(edit).clearNextStartedActivities();
        tile(grid, 1).findViewById(R.id.button_crop).performClick();
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        next(root);
        // A district chosen, then another city: the district no longer holds.
        root.findViewById(R.id.layout_city).performClick();
        pick(0); // Ha Noi
        root.findViewById(R.id.layout_district).performClick();
        pick(1); // Hoan Kiem
        root.findViewById(R.id.layout_city).performClick();
        pick(1); // Ho Chi Minh
        // Changing the city clears the district chosen for the previous city.
        assertEquals("", text(edit, R.id.lbl_district));
        next(root);
        // Step 4 is passed unchanged, which starts the confirm screen.
        next(root);
        confirmed(edit);
        // The confirm result finishes the edit screen.
        assertTrue(edit.isFinishing());

        Store.Car car = carOf(user);
        JSONObject data = new JSONObject(car.data.toString());
        assertEquals("420000000", data.getString("price"));
        assertEquals("22", data.getJSONArray("sellingMode").getJSONObject(0).getString("id"));
        // The second city's province id is stored, and the district is stored as null.
        assertEquals("4", data.getJSONObject("customer").getString("province"));
        assertTrue(data.getJSONObject("customer").isNull("district"));
        // The server photo stays first. The new photo, cropped from 800 by 300, is 400 by 300. The
        // empty file is left out.
        assertEquals(2, car.gallery.size());
        assertEquals(first, car.gallery.get(0));
        assertEquals(300, served(car.gallery.get(1)).getHeight());
        // Only the cropped photo was stored; the refused empty file added nothing.
        assertEquals(stored + 1, server.images.size());
    }

    @Test
    public void stepsStopOnAnEmptyRequiredField() throws Exception {
        signIn("checker@sell.example");
        HomeActivity home = home();
        home.onNavigationDrawerItemSelected(R.string.tab_sale_car);
        idle();
        View root = wizard(home);
        String required = home.getString(R.string.er_required_field);

        next(root);
        assertEquals(required, ((TextView) root.findViewById(R.id.lbl_brand)).getError());
        assertEquals(0, pager(root));

        root.findViewById(R.id.ic_step_3).performClick();
        idle();
        next(root);
        assertEquals(required, ((TextView) root.findViewById(R.id.edit_description)).getError());
        type(root, R.id.edit_description, "Clean");
        // Opening the door list and cancelling it leaves no door chosen.
        root.findViewById(R.id.lbl_door).performClick();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        next(root);
        assertEquals(required, ((TextView) root.findViewById(R.id.lbl_door)).getError());
        assertEquals(2, pager(root));

        root.findViewById(R.id.ic_step_4).performClick();
        idle();
        next(root);
        assertEquals(home.getString(R.string.validate_step4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(context);
        // One brand has a logo and the other has none.
        Brand toyota = new Brand(), plain = new Brand();
        toyota.id = "1";
        toyota.logo = "logo-toyota.png";
        plain.id = "9";
        ArrayList<Brand> brands = new ArrayList<>(Arrays.asList(toyota, plain));
        // A brand without a logo, bound to the row that showed a logo, shows none then or later.
        for (ArrayAdapter<Brand> adapter : Arrays.<ArrayAdapter<Brand>>asList(new BrandDialogAdapter(context, brands), new BrandMultyDialogAdapter(context, brands))) {
            // getView(1, row0) binds the logo-less brand to the reused row of the first brand,
            // whose logo load may still be running.
            ImageView logo = adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.image_logo);
            // Lets that load finish, so a late image would show up in the reused row if it were
            // not dropped.
            passTime();
            assertNull(logo.getDrawable());
        }
        // The add tile, bound to the tile whose photo is still loading, keeps its colour.
        UploadImagesAdapter tiles = new UploadImagesAdapter(context);
        tiles.add(new ImageUpload(photo("loading.jpg", 640, 480).getAbsolutePath()));
        tiles.add(new ImageUpload());
        // The add tile is bound to the reused view of a tile whose photo load has started.
        ImageView tile = tiles.getView(1, tiles.getView(0, null, parent), parent).findViewById(R.id.image_logo);
        passTime();
        // The ColorDrawable means the late photo did not replace the add tile's colour.
        assertTrue(tile.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void retakingABasePhotoKeepsOneAddTile() {
        UploadImageAdapter grid = new UploadImageAdapter(RuntimeEnvironment.getApplication(), R.layout.item_upload_image);
        // Four base slots, each showing a drawable.
        for (int i = 0; i < 4; i++) grid.add(new ImageUpload(R.drawable.ic_car_front));
        for (int i = 0; i < 4; i++) grid.addImagePath(i, "/photos/" + i + ".jpg");
        // Filling all four slots adds one add tile: 4 + 1 = 5.
        assertEquals(5, grid.getCount());
        grid.removeImagePath(2);
        grid.addImagePath(2, "/photos/again.jpg");
        // Removing and retaking slot 2 leaves the count at 5, with no second add tile.
        assertEquals(5, grid.getCount());
    }

    @Test
    public void capturedAndPickedPhotosReachTheCropper() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageChooseManager chooser = new ImageChooseManager(host, "excar");
        chooser.choose(ImageChooseManager.REQUEST_CAPTURE_PICTURE, new ImageView(host));
        // The output Uri the camera Intent was given, under MediaStore.EXTRA_OUTPUT.
        Uri output = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the file it was given and returns no intent.
        chooser.submit(ImageChooseManager.REQUEST_CAPTURE_PICTURE, Activity.RESULT_OK, null);
        // With a null result Intent, the chooser sends the cropper the file it gave the camera.
        assertEquals(output, shadowOf(host).getNextStartedActivityForResult().intent.getData());

        // A gallery returns the picked picture's Uri along with extras of its own.
        Intent picked = new Intent().setData(Uri.fromFile(photo("picked.jpg", 800, 600))).putExtra("source", "gallery");
        // The picked Intent carries an extra besides its data Uri, and the bitmap is still loaded
        // from that Uri, 800 wide.
        Bitmap bitmap = new CropPictureChooser(host).getResultBitmap(CropPictureChooser.REQUEST_CAPTURE_PICTURE, Activity.RESULT_OK, picked);
        assertEquals(800, bitmap.getWidth());
    }

    // ---- helpers

    private static HomeActivity home() throws Exception {
        // Waits for the splash screen to start its next activity and builds the home activity from
        // that Intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, HomeActivity.class);
    }

    /**
     * Looks only at the home activity's top-level fragments.
     */
    private static View wizard(HomeActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof AddFragment) return f.getView();
        throw new AssertionError("no sell wizard");
    }

    /**
     * The posted list is a child of the garage fragment, so the search goes one fragment manager
     * deeper.
     */
    private static GaraPostedFragment posted(HomeActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof GaraFragment)
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof GaraPostedFragment) return (GaraPostedFragment) c;
        throw new AssertionError("the garage is not shown");
    }

    /** Lets image loads finish; their threads wait on the clock, which only the test moves on. */
    private static void passTime() throws Exception {
        // Each of the 20 rounds moves the main looper clock 200 ms and then sleeps 150 ms of real
        // time so background threads can run: 4 s on the clock, about 3 s of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(150);
        }
    }

    private static int pager(View root) {
        return ((android.support.v4.view.ViewPager) root.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets a dialog opened by the confirmation show before the next
     * dialog() call reads it.
     */
    private static void ok() throws Exception {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a row of the latest single-choice dialog and confirms it. */
    private static void pick(int row) throws Exception {
        // Sets the choice on the latest single-choice dialog, then confirms it.
        dialog().setSelectedIndex(row);
        ok();
    }

    private static void next(View root) throws Exception {
        // The idle lets the pager move, or the validation run, before the test checks the result.
        root.findViewById(R.id.button_next).performClick();
        idle();
    }

    /** Taps a row of a list as the user does. */
    private static void tap(ListView list, int row) {
        // A real row view is passed so that click listeners that read it get one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static View tile(GridView grid, int position) {
        // Builds a fresh view for the position, not the one on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** A small JPEG in the app's storage, as a gallery would list it. */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The format name "jpg" makes ImageIO write a JPEG with blank pixels.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the add tile, chooses the gallery and returns its pick of the given files. */
    private static void addPhotos(Activity host, View root, File... files) throws Exception {
        GridView grid = root.findViewById(R.id.grid_gallery);
        // The add tile is always the last one in the grid.
        tile(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.button_take_picture).performClick();
        // Row 1 of the source dialog is the gallery, as the class check below confirms.
        tap(dialog().getListView(), 1);
        IntentForResult picking = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), picking.intent.getComponent().getClassName());
        List<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        // Delivers the paths under "all_path", as the gallery screen returns them in multi-pick
        // mode.
        shadowOf(host).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[0])));
    }

    /** Crops a tile's photo on the crop screen the wizard opens, and hands its result back. */
    private static void crop(Activity host, View root, int position) {
        tile(root.findViewById(R.id.grid_gallery), position).findViewById(R.id.button_crop).performClick();
        IntentForResult cropping = shadowOf(host).getNextStartedActivityForResult();
        // The wizard always asks for a 4:3 crop.
        assertEquals(4, cropping.intent.getIntExtra("aspect_x", 0));
        assertEquals(3, cropping.intent.getIntExtra("aspect_y", 0));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        // No rotation; the crop screen writes to the Uri the wizard gave it.
        crop.findViewById(R.id.button_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen's own result Intent is handed back, so the wizard gets what a real crop
        // returns.
        shadowOf(host).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Confirms the car on the screen the host started, and hands its result back. */
    private static ConfirmPostCarActivity confirmed(Activity host) throws Exception {
        IntentForResult confirming = shadowOf(host).getNextStartedActivityForResult();
        ConfirmPostCarActivity confirm = Robolectric.buildActivity(ConfirmPostCarActivity.class, confirming.intent).setup().get();
        confirm.findViewById(R.id.button_confirm).performClick();
        // The confirm screen finishes only after the server replies, so the test polls instead of
        // idling once.
        idleUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The host receives OK with no data, as the confirm screen returns it.
        shadowOf(host).receiveResult(confirming.intent, Activity.RESULT_OK, null);
        // Lets the host act on the result, for example by opening the garage or finishing.
        idle();
        return confirm;
    }

    private Store.Car carOf(UserAccount user) {
        // Returns the first stored car whose owner is this user.
        for (Store.Car car : server.cars) if (car.owner.equals(user.id)) return car;
        throw new AssertionError("no car of " + user.email);
    }

    private static BufferedImage served(String name) throws Exception {
        // Fetches the stored image from the test server's public image path.
        try (InputStream in = new URL("https://api.example:4433/public/img/" + name).openStream()) {
            return ImageIO.read(in);
        }
    }
}
