/*
 * Lists the images in the device's external MediaStore as a grid and returns the chosen file paths
 * to the caller. onCreate reads the intent action once into multiple, which decides whether the OK
 * button and checkboxes are shown and what a tap does. In single mode a tap ends the screen with
 * that path; in multiple mode it toggles the item, and the OK button collects the ticked ones.
 * Each GalleryItem's isSeleted flag is the only record of the selection.
 */
package masd.mobi.excar.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.utils.Logs;

/**
 * Picks images from the device's MediaStore. ACTION_PICK returns the tapped image's path as
 * "single_path"; ACTION_MULTIPLE_PICK lets the user tick images and returns their paths as the
 * String[] "all_path".
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridGallery;
    private Button buttonOk;
    private TextView lblNoMedia;
    private GalleryAdapter adapter;
    /**
     * Fixed for the life of the screen; any action other than ACTION_MULTIPLE_PICK, including
     * none, means single pick.
     */
    private boolean multiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        multiple = GalleryAction.ACTION_MULTIPLE_PICK.equals(getIntent().getAction());
        gridGallery = (GridView) findViewById(R.id.gridview);
        buttonOk = (Button) findViewById(R.id.button_ok);
        lblNoMedia = (TextView) findViewById(R.id.lbl_no_media);
        buttonOk.setVisibility(multiple ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, but a gone view takes no taps, so
        // onClick runs only in multiple mode.
        buttonOk.setOnClickListener(this);

        adapter = new GalleryAdapter(context, multiple);
        adapter.addAll(getGalleryPhotos());
        // Computed once from the first query; the list is not reloaded later.
        lblNoMedia.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryItem item = adapter.getItem(position);
                if (multiple) {
                    // Only the item's flag changes; notifyDataSetChanged redraws the grid so
                    // getView copies it into the checkbox.
                    item.isSeleted = !item.isSeleted;
                    adapter.notifyDataSetChanged();
                } else {
                    // Returns the absolute file path from the DATA column, not a content Uri.
                    setResult(RESULT_OK, new Intent().putExtra("single_path", item.sdcardPath));
                    finish();
                }
            }
        });
    }

    /**
     * Newest first. A device without a media provider, or without the read permission, gives an
     * empty list.
     */
    private ArrayList<GalleryItem> getGalleryPhotos() {
        ArrayList<GalleryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, which is why the loop reads column 0; sorting by
            // _ID descending lists the most recently added images first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
            // A null cursor ends the loop at once and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                GalleryItem item = new GalleryItem();
                item.sdcardPath = cursor.getString(0);
                // The thumbnail is the full image file itself; the image loader scales it down for
                // the grid.
                item.thumbPath = item.sdcardPath;
                items.add(item);
            }
        } catch (Exception e) {
            Logs.log(e);
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) cursor.close();
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Paths come out in grid order, newest first, not in the order they were ticked.
            if (adapter.getItem(i).isSeleted) paths.add(adapter.getItem(i).sdcardPath);
        }
        // With nothing ticked this still returns RESULT_OK, with an empty array.
        setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[paths.size()])));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so none falls through to the default handling.
        return true;
    }

    private static class GalleryAdapter extends ArrayAdapter<GalleryItem> {
        private LayoutInflater mInflater;
        private DisplayImageOptions options;
        private boolean multiple;

        GalleryAdapter(Context context, boolean multiple) {
            // Resource id 0 is passed because getView inflates item_gallery itself and never uses
            // ArrayAdapter's own row inflation.
            super(context, 0);
            this.multiple = multiple;
            mInflater = LayoutInflater.from(context);
            // The placeholder shows while loading and on failure, each view is cleared before a
            // load so a recycled cell never shows an earlier image, and RGB_565 stores two bytes
            // per pixel instead of four.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_image_holder)
                    .showImageOnFail(R.drawable.ic_image_holder)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the grid offers one, so every field below is set on
            // each bind and not only on first inflation.
            View rowView = convertView != null ? convertView : mInflater.inflate(R.layout.item_gallery, parent, false);
            GalleryItem item = getItem(position);
            ImageLoader.getInstance().displayImage("file://" + item.thumbPath, (ImageView) rowView.findViewById(R.id.image), options);
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
            checkBox.setVisibility(multiple ? View.VISIBLE : View.GONE);
            // Set on every bind because a reused row keeps the previous item's check state.
            checkBox.setChecked(item.isSeleted);
            return rowView;
        }
    }
}
