/*
 * Lets a Fragment or Activity get a 400x300, 4:3 picture from the gallery or the camera and show
 * it in an ImageView. execute keeps the ImageView, creates an empty camera file whose path goes
 * into mCurrentPhotoPath, and opens a chooser that offers a picker carrying crop extras and a
 * capture that writes into that file. The host passes its onActivityResult arguments to
 * getResultBitmap, which reads the bitmap from the result. For a capture that returns no bitmap,
 * it starts the crop activity on the stored file, and the cropped bitmap arrives in a second call
 * under REQUEST_CROP_PICTURE.
 */
package masd.mobi.excar.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import masd.mobi.excar.R;

public class CropPictureChooser {
    /**
     * The host must forward results with these codes to getResultBitmap. 294 is also the value of
     * ImageChooseManager.REQUEST_CAPTURE_PICTURE, so a host using both classes cannot tell them
     * apart by code alone.
     */
    public static final int REQUEST_CAPTURE_PICTURE = 294;
    public static final int REQUEST_CROP_PICTURE = 298;
    private static final String TAG = CropPictureChooser.class.getSimpleName();

    private Fragment fragment;
    private Activity activity;
    /**
     * Set only by createImageFile and read by performCrop. It stays null until execute has created
     * a file, and it survives between the two activity results.
     */
    private String mCurrentPhotoPath;
    private ImageView imageView;

    /**
     * These values feed setCropScale. Only OUTPUT_WIDTH is also the target size when
     * getResultBitmap decodes a returned Uri.
     */
    private static final int ASPECT_X = 4;
    private static final int ASPECT_Y = 3;
    private static final int OUTPUT_WIDTH = 400;
    private static final int OUTPUT_HEIGHT = 300;


    public CropPictureChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    public CropPictureChooser(Activity activity) {
        this.activity = activity;
    }


    /**
     * @Description: Execute crop image.
     */
    public void execute(ImageView imageView) {
        // Kept for getResultBitmap, which runs later from the host's onActivityResult.
        this.imageView = imageView;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app resolves, no chooser is shown. The crop activity is started straight
        // away on the file in mCurrentPhotoPath, or with no data Uri if none exists.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            try {
                File photoFile = createImageFile();
                if (photoFile == null) {
                    performCrop(false);
                } else {
                    // The camera writes its full-size image into this file, which createTempFile
                    // has already created empty.
                    Uri uri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    Intent pickIntent = new Intent();
                    pickIntent.setType("image/*");
                    // The picker gets the same crop extras, so a gallery app that honours them can
                    // return a cropped bitmap directly.
                    setCropScale(pickIntent);
                    pickIntent.putExtra("scaleUpIfNeeded", true);
                    // Below KitKat a GET_CONTENT picker is used; from KitKat on, PICK is used on
                    // the external MediaStore images.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    else {
                        pickIntent.setAction(Intent.ACTION_PICK);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    }
                    String pickTitle = "Select or take a new Picture"; // Or get from strings.xml
                    Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                    // EXTRA_INITIAL_INTENTS adds the camera capture as an extra entry next to the
                    // picker apps in one chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
                    // Whichever host the constructor set receives the result in its own
                    // onActivityResult. Only one of the two is ever non-null.
                    if (fragment != null) {
                        fragment.startActivityForResult(chooserIntent, REQUEST_CAPTURE_PICTURE);
                    } else if (activity != null) {
                        activity.startActivityForResult(chooserIntent, REQUEST_CAPTURE_PICTURE);
                    }
                }
            } catch (IOException ex) {
                Logs.log(ex);
            }
        } else {
            performCrop(false);
        }
    }


    /**
     * Returns the application context of the activity, or of the fragment's activity, or null when
     * neither is set.
     */
    private Context getContext() {
        Context context = null;
        if (activity != null)
            context = activity.getApplicationContext();
        else if (fragment != null)
            context = fragment.getActivity().getApplicationContext();
        return context;
    }


    /**
     * Puts the 400x300 output size, the 4:3 ratio and scaling into the intent as extras for the
     * crop-capable app.
     */
    private void setCropScale(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", OUTPUT_WIDTH);
        intent.putExtra("outputY", OUTPUT_HEIGHT);
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        intent.putExtra("scale", true);
    }


    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". It is placed in the public
     * Pictures directory under ImageUtils.FOLDER_IMAGE, and the directory is created when it is
     * missing.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File diskCacheDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ImageUtils.FOLDER_IMAGE);

        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }

        // createTempFile appends a unique suffix and creates the file, so two calls within the
        // same second still get distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", diskCacheDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns the most recent camera file path, or null before execute has created one.
     */
    public String getPhotoPath() {
        return mCurrentPhotoPath;
    }


    /**
     * With expectCameraFile true, a missing file only logs a warning and no crop starts. With
     * false, the crop starts even when the Uri is null.
     */
    private void performCrop(boolean expectCameraFile) {
        Uri uri = null;
        File f = mCurrentPhotoPath != null ? new File(mCurrentPhotoPath) : null;

        if (f != null && f.exists()) {
            uri = Uri.fromFile(f);
        }

        if (uri == null && expectCameraFile) {
            Log.w(TAG, "Something went wrong, expected camera file but cannot find it");
        } else {

            Intent intent = getCropIntent(uri);
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CROP_PICTURE);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CROP_PICTURE);
            }
        }
    }


    private Intent getCropIntent(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        setCropScale(cropIntent);
        // Asks the cropper to return the bitmap in the "data" extra, which is where
        // getResultBitmap looks first.
        cropIntent.putExtra("return-data", true);
        return cropIntent;
    }


    /**
     * @Description:  Get avatar image after crop
     */
    public Bitmap getResultBitmap(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Both codes are handled alike. A bitmap in the "data" extra is used first, then a content
        // Uri decoded near OUTPUT_WIDTH. If neither gives a bitmap for a capture, the camera file
        // goes to the cropper and null is returned now; the cropped bitmap comes back later under
        // REQUEST_CROP_PICTURE.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE_PICTURE:
                case REQUEST_CROP_PICTURE:
                    try {
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            // When the extras hold no "data" bitmap, the Uri is decoded instead.
                            if (extras != null)
                                bitmap = (Bitmap) extras.get("data");
                            if (bitmap == null && data.getData() != null) {
                                try {
                                    bitmap = CropPictureChooser.decodeUri(getContext(), data.getData(), OUTPUT_WIDTH);
                                } catch (IOException e) {
                                    Logs.log(e);
                                }
                            }
                        }
                        if (bitmap == null && requestCode == REQUEST_CAPTURE_PICTURE)
                            performCrop(true);
                    } catch (Exception e) {
                        Logs.log(e);
                    }
                    break;
                default:
                    break;
            }
        }

        // A bitmap goes into the ImageView both as its image and as the tag keyed by
        // R.string.app_name, the same key ImageChooseManager uses.
        if (bitmap != null) {
            Logs.log(TAG, "bitmap created successful");
            if (imageView != null) {
                imageView.setTag(R.string.app_name, bitmap);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return bitmap;
    }

    /**
     * Decodes the image in two passes. The first reads only the bounds. The second uses a
     * power-of-two inSampleSize, which keeps halving while both halves stay at or above
     * requiredSize. For example, 1600x1200 with requiredSize 400 halves once to 800x600, then
     * stops because 300 < 400, so the scale is 2.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws IOException {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The stream is opened a second time below because the bounds pass has already consumed
        // this one.
        InputStream in = c.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, o);
        in.close();

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = c.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
        in.close();
        return bitmap;

    }
}
