/*
 * Collects car photos into four fixed base slots (front, edge, inside and behind drawables)
 * followed by extra tiles, using the camera, the gallery or a crop of an existing path. The
 * adapter holds the paths in two lists: base paths for positions 0–3 and extra paths for positions
 * 4 and above. The fragment passes it the tapped position through addImagePath, addImagePaths and
 * replace. restoreData loads both lists from UploadCarController, and backupData stores the
 * adapter's lists back after each successful result or adapter change. Every activity starts from
 * the parent fragment, so this fragment needs one. Camera and crop results use the path that
 * createImageFile stores in mCurrentPhotoPath.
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
import java.util.ArrayList;
import java.util.Date;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.adapters.UploadImageAdapter;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.crop.CropImageActivity;
import masd.mobi.excar.gallery.GalleryActivity;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.ImageUpload;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class AddStep2Fragment extends BaseFragment implements DataReturnListener {
    public static final int REQUEST_PICK_PICTURES = 291;
    public static final int REQUEST_PICK_PICTURE = 292;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
    public static final int REQUEST_PIC_CROP = 333;

    private GridView gridView;
    private String mCurrentPhotoPath;
    /**
     * The four base slot tiles built in onActivityCreated.
     */
    private ArrayList<ImageUpload> imageUploads;
    private UploadCarController uploadCarController;
    private UploadImageAdapter adapter;
    /**
     * Tapped position. Results use it to choose the slot or the extra index that receives the
     * image.
     */
    private int mCurrentPhotoPathIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        uploadCarController = UploadCarController.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_step_2, null);
        findViews(root);
        return root;
    }

    private void findViews(View root) {
        gridView = (GridView) root.findViewById(R.id.grid_gallery);
        // A new adapter is made with each view, so onActivityCreated fills it again.
        adapter = new UploadImageAdapter(context, R.layout.item_upload_image);

        gridView.setAdapter(adapter);
        adapter.setActionButtonListerner(new UploadImageAdapter.ActionButtonListerner() {
            @Override
            public void doClickButtonListerner(int position, boolean more, int action) {
                mCurrentPhotoPathIndex = position;
                if (action == 0) {
                    showDialogPicture(more);
                } else {
                    // Positions 0–3 read the base list, and higher positions read the extra list
                    // shifted by 4. Example: position 6 uses getImageMorePaths().get(2).
                    if (position < 4) {
                        String path = adapter.getImageBasePaths().get(position);
                        cropAndRotate(position, path);
                    } else {
                        String path = adapter.getImageMorePaths().get(position - 4);
                        cropAndRotate(position, path);
                    }
                }
            }

            @Override
            public void dataChanged() {
                backupData();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tiles 0–3 are the fixed base slots, in the order they are added here.
        imageUploads = new ArrayList<>();
        imageUploads.add(new ImageUpload(R.drawable.ic_car_front));
        imageUploads.add(new ImageUpload(R.drawable.ic_car_edge));
        imageUploads.add(new ImageUpload(R.drawable.ic_car_inside));
        imageUploads.add(new ImageUpload(R.drawable.ic_car_behind));
        adapter.addAll(imageUploads);
        restoreData();
    }

    private void restoreData() {
        // The adapter gets the saved path lists before any extra tiles are added.
        adapter.setImageBasePaths(uploadCarController.imageBasePaths);
        adapter.setImageMorePaths(uploadCarController.images);
        if (uploadCarController.images != null && uploadCarController.images.size() > 0) {
            // Adds one divider tile per saved extra path, plus one trailing tile. Example: two
            // saved extras give 4 + 3 = 7 tiles. With no saved extras, only the four base tiles
            // remain.
            for (String item : uploadCarController.images) {
                adapter.add(new ImageUpload(R.color.divider));
            }
            adapter.add(new ImageUpload(R.color.divider));
        }

        // Redraws so the tiles show the path lists just set.
        adapter.notifyDataSetChanged();
    }

    public void backupData() {
        // Writes the adapter's current lists into the controller fields that restoreData reads
        // later.
        uploadCarController.imageBasePaths = adapter.getImageBasePaths();
        uploadCarController.images = adapter.getImageMorePaths();
    }

    public void chooseImagesFromGallery() {
        Intent i = new Intent(context, GalleryActivity.class);
        i.setAction("ACTION_MULTIPLE_PICK");
        // Started through the parent fragment, so getParentFragment must not be null.
        getParentFragment().startActivityForResult(i, REQUEST_PICK_PICTURES);
    }

    public void chooseImageFromGallery() {
        Intent i = new Intent(context, GalleryActivity.class);
        i.setAction("ACTION_PICK");
        getParentFragment().startActivityForResult(i, REQUEST_PICK_PICTURE);
    }

    public void cropAndRotate(int position, String file) {
        Logs.log(TAG, "cropAndRotate: " + file);
        // The crop result replaces the path at this position.
        mCurrentPhotoPathIndex = position;
        Intent cropIntent = new Intent(context, CropImageActivity.class);
        cropIntent.putExtra("aspect_x", Constants.ASPECT_X);
        cropIntent.putExtra("aspect_y", Constants.ASPECT_Y);
        cropIntent.setData(Uri.fromFile(new File(file)));
        // createImageFile sets mCurrentPhotoPath, which the crop result writes into slot
        // mCurrentPhotoPathIndex. Without that file (picture directory not writable) the crop does
        // not start, as with the camera.
        File photoFile = createImageFile();
        // If the Pictures directory cannot take a new file, the crop does not start.
        if (photoFile != null) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            getParentFragment().startActivityForResult(cropIntent, REQUEST_PIC_CROP);
        }
    }

    private File createImageFile() {
        // Create an image file name
        File image = null;
        try {
            // The name is "JPEG_" + yyyyMMdd_HHmmss + "_" plus the random digits createTempFile
            // adds, with a .jpg suffix. On any exception it returns null and keeps the previous
            // mCurrentPhotoPath.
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
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                getParentFragment().startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PICTURE);
            }
        }
    }

    public void showDialogPicture(final boolean more) {
        new MaterialDialog.Builder(context)
                .items(R.array.pictures)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is the camera and 1 is the gallery. With `more` the gallery
                        // allows several picks.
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
            // Cancelled results change nothing. Exceptions are logged, and backupData is then
            // skipped.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_PICK_PICTURES) {
                    String[] imagePaths = data.getStringArrayExtra("all_path");
                    // The tapped index lets the adapter decide which slot or extra position
                    // receives the picked paths.
                    adapter.addImagePaths(mCurrentPhotoPathIndex, imagePaths);
                } else if (requestCode == REQUEST_PICK_PICTURE) {
                    String imagePath = data.getStringExtra("single_path");
                    // An empty or missing path adds nothing.
                    if (!TextUtils.isEmpty(imagePath)) {
                        adapter.addImagePath(mCurrentPhotoPathIndex, imagePath);
                    }
                } else if (requestCode == REQUEST_CAPTURE_PICTURE) {
                    // The camera wrote into the file whose path createImageFile stored.
                    adapter.addImagePath(mCurrentPhotoPathIndex, mCurrentPhotoPath);
                } else if (requestCode == REQUEST_PIC_CROP) {
                    // The cropped file's path replaces the path at the tapped position.
                    adapter.replace(mCurrentPhotoPathIndex, mCurrentPhotoPath);
                }
                // Runs after each successful result so the controller matches the adapter.
                backupData();
            }
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    /**
     * The DataReturnListener callbacks do nothing here.
     */
    @Override
    public void getDataSuccess(String url, JSONObject root, String action, Object[] data) {

    }

    @Override
    public void onError(JSONObject root) {

    }
}
