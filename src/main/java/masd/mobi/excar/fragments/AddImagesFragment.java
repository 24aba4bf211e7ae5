/*
 * Lets the user build a grid of car photos, each taken with the camera, picked from a gallery (one
 * or many), or made by cropping a tile's local file, and mirrors that list into the shared
 * UploadCarController's images list. The code keeps a placeholder tile (defaultImageUpload) last:
 * each insertion removes the last tile, appends the new images, then appends the placeholder
 * again. Activities start from the parent fragment when there is one, and results come back to
 * onActivityResult by request code. Camera and crop return their output through mCurrentPhotoPath,
 * which createImageFile sets, and the crop result goes to the tile in mCurrentPhotoPathIndex.
 * After each successful result, backupData rewrites the controller list from every tile except the
 * last.
 */
package masd.mobi.excar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.UploadImagesAdapter;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.crop.CropImageActivity;
import masd.mobi.excar.gallery.GalleryActivity;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.ImageUpload;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class AddImagesFragment extends BaseFragment implements DataReturnListener {
    /**
     * Request codes that tell onActivityResult which of the four flows returned.
     */
    public static final int REQUEST_PICK_PICTURES = 291;
    public static final int REQUEST_PICK_PICTURE = 292;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
    public static final int REQUEST_PIC_CROP = 333;

    private GridView gridView;
    /**
     * Path of the file most recently made by createImageFile. The camera and crop result branches
     * read it, so a second createImageFile call before a result arrives overwrites the path that
     * result will use.
     */
    private String mCurrentPhotoPath;
    private UploadCarController uploadCarController;
    private ImageUpload defaultImageUpload;
    private UploadImagesAdapter adapter;
    /**
     * Index of the tile last tapped. The crop result replaces the image at this index.
     */
    private int mCurrentPhotoPathIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        // The controller is shared storage, so its images list outlives this fragment's views and
        // is the source restoreData reads.
        uploadCarController = UploadCarController.getInstance(context);
        // The adapter is created once in onCreate and reused across views, which is why
        // onActivityCreated clears it first.
        adapter = new UploadImagesAdapter(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters on the root of the XML are not applied.
        View root = inflater.inflate(R.layout.fragment_add_step_2, null);
        findViews(root);
        return root;
    }

    private void findViews(View root) {
        gridView = (GridView) root.findViewById(R.id.grid_gallery);
        gridView.setAdapter(adapter);
        adapter.setActionButtonListerner(new UploadImagesAdapter.ActionButtonListerner() {
            @Override
            public void doClickButtonListerner(int position, boolean more, int action) {
                mCurrentPhotoPathIndex = position;
                // Action 0 opens the source dialog, and `more` picks multi- or single-select
                // gallery. Any other action crops the tile, but only tiles with a localStorage
                // path are cropped, so tiles shown from a URL are ignored.
                if (action == 0) {
                    showDialogPicture(more);
                } else {
                    if (!TextUtils.isEmpty(adapter.getItem(position).localStorage)) {
                        cropAndRotate(position, adapter.getItem(position).localStorage);
                    }
                }
            }

            @Override
            public void dataChanged() {
                // Keeps the controller in step whenever the adapter reports a change to its tiles.
                backupData();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The placeholder tile is drawn with the divider color resource.
        defaultImageUpload = new ImageUpload(R.color.divider);
        // A new view rebuilds the grid from the controller, so tiles of an earlier view are
        // dropped. The placeholder tile goes in first; restoreData moves it behind the saved images.
        adapter.clear();
        adapter.add(defaultImageUpload);
        restoreData();
    }

    private void restoreData() {
        // With no saved images the grid holds just the placeholder.
        if (uploadCarController.images != null && uploadCarController.images.size() > 0) {
            // Removes the placeholder, which is the only tile at this point, so it can be re-added
            // after the saved entries.
            adapter.remove(adapter.getItem(adapter.getCount() - 1));
            for (String item : uploadCarController.images) {
                Logs.log("restoreData", item);
                ImageUpload imageUpload = new ImageUpload();
                // Entries starting with the fixed server image prefix are remote and shown through
                // imageURL. Anything else is treated as a local file path, for example a JPEG
                // written by createImageFile.
                if (item.startsWith("https://api.example:4433/public/img/")) {
                    imageUpload.imageURL = item;
                } else {
                    imageUpload.localStorage = item;
                }

                adapter.add(imageUpload);
            }
            adapter.add(defaultImageUpload);
        }
    }

    public void backupData() {
        // Rebuilds the list from scratch so removed tiles also disappear from the controller. It
        // needs images to be non-null.
        uploadCarController.images.clear();
        // A count of 1 means only the placeholder is present. The loop stops before the last index
        // so the placeholder is skipped. A local path wins over a URL, and tiles with neither are
        // dropped. Example: [local A, url B, placeholder] gives images = [A, B].
        if (adapter.getCount() > 1) {
            for (int i = 0; i < adapter.getCount() - 1; i++) {
                if (!TextUtils.isEmpty(adapter.getItem(i).localStorage)) {
                    uploadCarController.images.add(adapter.getItem(i).localStorage);
                } else if (!TextUtils.isEmpty(adapter.getItem(i).imageURL)) {
                    uploadCarController.images.add(adapter.getItem(i).imageURL);
                }
            }
        }
    }

    /**
     * Multi-select gallery. Its result comes back as the "all_path" string array under
     * REQUEST_PICK_PICTURES.
     */
    public void chooseImagesFromGallery() {
        Intent i = new Intent(context, GalleryActivity.class);
        i.setAction("ACTION_MULTIPLE_PICK");
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(i, REQUEST_PICK_PICTURES);
        } else {
            startActivityForResult(i, REQUEST_PICK_PICTURES);
        }
    }

    /**
     * Single-select gallery. Its result is the "single_path" string under REQUEST_PICK_PICTURE.
     */
    public void chooseImageFromGallery() {
        Intent i = new Intent(context, GalleryActivity.class);
        i.setAction("ACTION_PICK");
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(i, REQUEST_PICK_PICTURE);
        } else {
            startActivityForResult(i, REQUEST_PICK_PICTURE);
        }
    }

    public void cropAndRotate(int position, String file) {
        Logs.log(TAG, "cropAndRotate: " + file);
        mCurrentPhotoPathIndex = position;
        Intent cropIntent = new Intent(context, CropImageActivity.class);
        // The crop activity gets the fixed aspect ratio from Constants and the tile's local file
        // as its source URI.
        cropIntent.putExtra("aspect_x", Constants.ASPECT_X);
        cropIntent.putExtra("aspect_y", Constants.ASPECT_Y);
        cropIntent.setData(Uri.fromFile(new File(file)));
        // The crop writes to a fresh file. createImageFile also stores its path in
        // mCurrentPhotoPath, which the REQUEST_PIC_CROP result uses. Without that file (picture
        // directory not writable) the crop does not start, as with the camera.
        File photoFile = createImageFile();
        if (photoFile != null) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            (getParentFragment() != null ? getParentFragment() : this).startActivityForResult(cropIntent, REQUEST_PIC_CROP);
        }
    }

    /**
     * Creates an empty file in the public Pictures directory named "JPEG_" + yyyyMMdd_HHmmss + "_"
     * + the random digits createTempFile adds + ".jpg". On any exception it logs, returns null and
     * leaves mCurrentPhotoPath unchanged.
     */
    private File createImageFile() {
        // Create an image file name
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );

            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (Exception ex) {
            // Error occurred while creating the File
            Logs.log(ex);
        }


        return image;
    }

    private void dispatchTakePictureIntent() {
        // If no activity handles image capture, resolveActivity returns null and nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                (getParentFragment() != null ? getParentFragment() : this).startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PICTURE);
            }
        }
    }

    public void showDialogPicture(final boolean more) {
        new MaterialDialog.Builder(context)
                .items(R.array.pictures)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Items come from R.array.pictures: position 0 is the camera, 1 is the
                        // gallery, and any other position does nothing.
                        switch (position) {
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                if (more) {
                                    chooseImagesFromGallery();
                                } else {
                                    chooseImageFromGallery();
                                }
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled results leave the grid alone. Any exception, such as a missing extra, is
            // logged and the rest is skipped, including backupData.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_PICK_PICTURES) {
                    String[] imagePaths = data.getStringArrayExtra("all_path");
                    // Example: tiles [A, placeholder] with picks {B, C} become [A, B, C,
                    // placeholder].
                    adapter.remove(adapter.getItem(adapter.getCount() - 1));
                    for (int i = 0; i < imagePaths.length; i++) {
                        adapter.add(new ImageUpload(imagePaths[i]));
                    }
                    adapter.add(defaultImageUpload);
                } else if (requestCode == REQUEST_PICK_PICTURE) {
                    String imagePath = data.getStringExtra("single_path");
                    // An empty or missing path adds nothing.
                    if (!TextUtils.isEmpty(imagePath)) {
                        adapter.remove(adapter.getItem(adapter.getCount() - 1));
                        adapter.add(new ImageUpload(imagePath));
                        adapter.add(defaultImageUpload);
                    }
                } else if (requestCode == REQUEST_CAPTURE_PICTURE) {
                    adapter.remove(adapter.getItem(adapter.getCount() - 1));
                    // The camera wrote into the file whose path createImageFile stored in
                    // mCurrentPhotoPath.
                    adapter.add(new ImageUpload(mCurrentPhotoPath));
                    adapter.add(defaultImageUpload);
                } else if (requestCode == REQUEST_PIC_CROP) {
                    // The cropped output file replaces the image of the tile that was tapped.
                    adapter.replace(mCurrentPhotoPathIndex, mCurrentPhotoPath);
                }
                // Runs for every successful result so the controller matches the grid.
                backupData();
            }
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    /**
     * The DataReturnListener callbacks do nothing in this fragment.
     */
    @Override
    public void getDataSuccess(String url, JSONObject root, String action, Object[] data) {

    }

    @Override
    public void onError(JSONObject root) {

    }
}
