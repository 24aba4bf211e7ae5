/*
 * Loads the picked image scaled down to at most 2048 pixels on its longer side, shows the centre
 * crop for the requested ratio, and lets the user turn it in 90 degree steps before saving. source
 * keeps the decoded image unchanged, and each showCrop call rebuilds the rotated and cropped
 * bitmaps from it using degrees. The crop button writes whatever cropped holds at that moment.
 */
package masd.mobi.excar.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.utils.Logs;

/**
 * Crops the image given as the intent data to the centre "aspect_x":"aspect_y" box, optionally
 * rotated in quarter turns, and writes it as a JPEG to the MediaStore.EXTRA_OUTPUT Uri. The result
 * is RESULT_OK only once the file is written.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Upper bound for the longer side after decoding; decode reaches it only through powers of
     * two.
     */
    private static final int MAX_SIZE = 2048;

    private ImageView image;
    private Bitmap source;
    /**
     * The bitmap shown and later saved; it is replaced on each rotation.
     */
    private Bitmap cropped;
    /**
     * Only ever 0, 90, 180 or 270.
     */
    private int degrees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        image = (ImageView) findViewById(R.id.image);
        findViewById(R.id.button_rotate).setOnClickListener(this);
        findViewById(R.id.button_crop).setOnClickListener(this);
        try {
            source = decode(getIntent().getData());
            showCrop();
        } catch (Exception e) {
            Logs.log(e);
            // A failed decode ends the screen at once, with no result set.
            finish();
        }
    }

    /**
     * Halves the decoded size until its longer side is at most MAX_SIZE.
     */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and a
        // second stream is opened because this one has been read.
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        // For a 5000x3000 image, 5000/1 and 5000/2 exceed 2048 but 5000/4 = 1250 does not, so
        // inSampleSize ends at 4 and the decoded image is about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private void showCrop() {
        Matrix matrix = new Matrix();
        // Rotating the untouched source each time keeps turns from compounding, so four taps bring
        // back the first view.
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int aspectX = getIntent().getIntExtra("aspect_x", 0);
        int aspectY = getIntent().getIntExtra("aspect_y", 0);
        int width = rotated.getWidth();
        int height = rotated.getHeight();
        // Without a ratio the whole image is kept.
        if (aspectX > 0 && aspectY > 0) {
            // Integer maths: a 1200x1600 image at 4:3 gives width = min(1200, 2133) = 1200, then
            // height = min(1600, 900) = 900, and the box starts at (0, 350), centred vertically.
            width = Math.min(width, height * aspectX / aspectY);
            height = Math.min(height, width * aspectY / aspectX);
        }
        cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - width) / 2, (rotated.getHeight() - height) / 2, width, height);
        image.setImageBitmap(cropped);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_rotate:
                degrees = (degrees + 90) % 360;
                showCrop();
                break;
            case R.id.button_crop:
                try {
                    OutputStream out = getContentResolver().openOutputStream((Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // Reached only after compress and close succeed; on an exception no result is
                    // set and the caller gets the default cancelled result.
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    Logs.log(e);
                }
                // Finishes on both success and failure, so the user never stays on the screen
                // after tapping crop.
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
