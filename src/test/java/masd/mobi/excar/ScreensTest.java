/*
 * Drives two picker screens in Robolectric and checks what each hands back. The gallery screen is
 * fed photos inserted through the application's MediaStore content resolver. It is checked for the
 * paths it returns in multi-pick and single-pick modes. The crop screen is fed a generated
 * portrait PNG and checked for the size and format of the JPEG it writes to the output Uri. Both
 * tests build the activity from an Intent, tap its views and read the result through the
 * activity's shadow.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import masd.mobi.excar.crop.CropImageActivity;
import masd.mobi.excar.gallery.GalleryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens of issue 7; its upcoming fairs list and fair detail are tested in FairsTest. */
public class ScreensTest extends AppTestBase {
    /**
     * Shared by both tests: its content resolver holds the inserted photos, and its cache
     * directory holds the source image and the crop outputs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryReturnsTheTickedImagesOrTheTappedOne() {
        // The device's photos, in its MediaStore; the screen lists the newest first.
        List<String> photos = new ArrayList<>();
        // After this loop photos is [c, b, a]: each new path goes to index 0, so the list matches
        // the grid's newest-first order and photos.get(0) is c.jpg's path.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
            // Queries the Uri the insert returned, so the cursor holds only that photo;
            // moveToFirst is needed before getString can read the DATA path the resolver assigned.
            try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                photos.add(0, row.getString(0));
            }
        }
        // In this mode a tap toggles a tick instead of finishing, and the screen returns only when
        // its OK button is pressed.
        GalleryActivity gallery = gallery("ACTION_MULTIPLE_PICK");
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // Ticks three, then unticks the second.
        grid.performItemClick(null, 0, 0);
        // Positions 0, 1 and 2 are ticked, and then 1 is tapped again and unticked, which leaves
        // positions 0 and 2.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The "all_path" extra is a String array in grid order, so the expected value is the
        // newest and the oldest path.
        assertArrayEquals(new String[]{photos.get(0), photos.get(2)}, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));

        // A fresh activity in single-pick mode: one tap finishes it, with no OK button pressed.
        gallery = gallery("ACTION_PICK");
        ((GridView) gallery.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Position 1 is b.jpg, returned as a single String under "single_path".
        assertEquals(photos.get(1), shadowOf(gallery).getResultIntent().getStringExtra("single_path"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropWritesA4To3JpegToTheGivenUriTurnedWhenAsked() throws Exception {
        // A portrait photo: cropped as it is, or turned a quarter first so it fills the frame.
        File photo = new File(app.getCacheDir(), "photo.png");
        // The pixels are left blank because only the size of the output matters.
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Unturned, a 4:3 frame across the 300-wide portrait is 300 by 300*3/4 = 225. Turned, the
        // image is 400 by 300, and the frame fills all of it.
        assertArrayEquals(new int[]{300, 225}, crop(photo, false));
        assertArrayEquals(new int[]{400, 300}, crop(photo, true));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * test clicks them.
     */
    private GalleryActivity gallery(String action) {
        return Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).setAction(action)).setup().get();
    }

    /** Crops as AddImagesFragment asks, and returns the size of the JPEG written. */
    private int[] crop(File photo, boolean turn) throws Exception {
        // The file name differs by flag, so the turned and unturned crops never share an output
        // Uri or stream.
        Uri out = Uri.fromFile(new File(app.getCacheDir(), "crop" + turn + ".jpg"));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // When the activity opens out for writing, the shadow resolver hands it this in-memory
        // stream, so the test can read the written bytes back.
        shadowOf(app.getContentResolver()).registerOutputStream(out, written);
        Intent intent = new Intent(app, CropImageActivity.class).setData(Uri.fromFile(photo))
                .putExtra("aspect_x", 4).putExtra("aspect_y", 3).putExtra(MediaStore.EXTRA_OUTPUT, out);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The rotate tap must come before the crop tap so the turn applies to the saved image.
        if (turn) crop.findViewById(R.id.button_rotate).performClick();
        crop.findViewById(R.id.button_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(written.toByteArray()))) {
            // The reader is picked by sniffing the bytes, so this checks that the output is a JPEG
            // even though the input was a PNG.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            assertEquals("jpeg", reader.getFormatName().toLowerCase());
            reader.setInput(in);
            // Reads only the size of the first image in the stream.
            return new int[]{reader.getWidth(0), reader.getHeight(0)};
        }
    }
}
