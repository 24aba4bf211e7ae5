/*
 * Lets an Activity or support Fragment take a gallery image or camera photo, send it through the
 * system crop activity at 4:3 and 400x300, and hand the cropped bitmap to a listener and an
 * ImageView. choose starts the pick or capture, using the request code as the type. The host
 * forwards its results to submit, which starts the crop on the picked Uri or the capture file,
 * then on the crop result delivers the "data" bitmap. filePathOriginalUri carries the capture file
 * from takePicture to submit. ProcessingImageAsync separately shrinks an image file and reports
 * the new path through onProcessedImage or onError.
 */
package masd.mobi.excar.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import masd.mobi.excar.R;

public class ImageChooseManager {


    /**
     * Each code serves three roles: the type passed to choose, the request code for
     * startActivityForResult, and the case that submit switches on.
     */
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
    public static final int REQUEST_PIC_CROP = 333;
    /**
     * This value is static and writable, so changing it changes the resize limit used by
     * ProcessingImageAsync for every instance.
     */
    public static int WIDTH_IMAGE_CAPTURE = 800;

    private Activity activity;
    private Fragment fragment;
    private int type;
    private ImageChooserListener listener;
    private ImageView imageView;
    private String TAG;
    /**
     * Names the subfolder of the public Pictures directory used by getOutputMediaFile. Only the
     * two-argument constructors set it.
     */
    private String foldername;
    /**
     * Holds the file Uri that the camera was told to write. It lives only in this instance, so the
     * same manager must receive the capture result in submit.
     */
    private Uri filePathOriginalUri;
    private String selectedImage;
    /**
     * When set, these extras are merged into both the pick intent and the capture intent.
     */
    private Bundle extras;

    public ImageChooseManager(Activity context) {
        this.activity = context;
        TAG = getClass().getSimpleName();
    }

    public ImageChooseManager(Fragment context) {
        this.fragment = context;
        TAG = getClass().getSimpleName();
    }

    public ImageChooseManager(Activity context, String folderName) {
        this.activity = context;
        this.foldername = folderName;
        TAG = getClass().getSimpleName();
    }

    public ImageChooseManager(Fragment context, String folderName) {
        this.fragment = context;
        this.foldername = folderName;
        TAG = getClass().getSimpleName();
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Only RESULT_OK is handled, and intent must then be non-null except for a capture. Pick and
     * capture results both go on to the cropper, a capture with the file the camera wrote, and the
     * cropper's bitmap is read from the "data" extra.
     */
    public void submit(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PICTURE:
                case REQUEST_CAPTURE_PICTURE:
                    // A capture uses the stored file Uri because the camera wrote to EXTRA_OUTPUT
                    // rather than returning data. A pick uses the Uri carried in the result
                    // intent.
                    performCrop(requestCode == REQUEST_CAPTURE_PICTURE ? filePathOriginalUri : intent.getData());
                    break;
                case REQUEST_PIC_CROP:
                    // Depends on the "return-data" extra set in performCrop; the cropper places
                    // its bitmap under "data".
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    if (bitmap != null) {
                        Logs.log(TAG, "bitmap created successful");
                        // The listener and the ImageView are both optional; either or both receive
                        // the bitmap.
                        if ((listener != null))
                            listener.onBitmapReturn(bitmap);

                        if (imageView != null) {
                            imageView.setTag(R.string.app_name, bitmap);
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void processImageFromGallery(Intent imageResultReturnData) {
        // If the selection didn't work
        if (imageResultReturnData != null && imageResultReturnData.getDataString() != null) {

            // Get the URI of the selected file
            final Uri uri = getImageUri(imageResultReturnData);
            if (uri != null) {
                filePathOriginalUri = uri;
                performCrop(imageResultReturnData.getData());
            } else {
                onError("File localStorage was null");
            }
        } else {
            onError("Image Uri was null!");
        }
    }
    /**
     * Any type other than the pick or capture code starts nothing, though the ImageView and type
     * are still stored.
     */
    public void choose(final int type, ImageView imageView) throws Exception {
        this.imageView = imageView;
        this.type = type;
        switch (type) {
            case REQUEST_PICK_PICTURE:
                choosePicture();
                break;

            case REQUEST_CAPTURE_PICTURE:
                takePicture();
                break;
        }
    }

    private void choosePicture() throws Exception {
        try {
            // When no picker app exists, the ActivityNotFoundException is rethrown as a plain
            // Exception with the message "Activity not found".
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            if (extras != null)
                intent.putExtras(extras);
            startActivity(intent, type);

        } catch (ActivityNotFoundException e) {
            throw new Exception("Activity not found");
        }
    }

    /**
     * Each constructor sets only one host, so at most one branch runs. When neither host is set,
     * nothing starts.
     */
    private void startActivity(Intent intent, int type) {
        if (activity != null)
            activity.startActivityForResult(intent, type);
        else if (fragment != null)
            fragment.startActivityForResult(intent, type);
    }


    private void takePicture() throws Exception {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getOutputMediaFile deletes any existing file with the same name, so the camera
            // always writes to a fresh path.
            filePathOriginalUri = Uri.fromFile(getOutputMediaFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, filePathOriginalUri);
            if (extras != null)
                intent.putExtras(extras);
            startActivity(intent, type);

        } catch (ActivityNotFoundException e) {
            throw new Exception("Activity not found");
        }
    }


    /**
     * @param imageLink
     * @Description: Return Image link after processed
     */
    public void onProcessedImage(String imageLink) {
        // Called from ProcessingImageAsync.onPostExecute on the UI thread with the path of the
        // resized file.
        Logs.log("i", TAG, "onProcessedImage: " + imageLink);
        if (listener != null)
            listener.onImageChosen(imageView, imageLink);
    }

    /**
     * @param reason
     * @Description: Return error reason
     */
    public void onError(String reason) {
        Logs.log("w", TAG, "onProcessedImageError: " + reason);
        if (listener != null)
            listener.onError(reason);
    }


    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }



    public interface ImageChooserListener {
        void onImageChosen(ImageView imageView, String imageLink);
        void onBitmapReturn(Bitmap bm);
        void onError(String reason);
    }

    /**
     * The file name is the current time in milliseconds plus ".jpeg". Two calls in the same
     * millisecond yield the same name, and the second call deletes the file the first one
     * returned.
     */
    public File getOutputMediaFile() {
        String sCurrentTime = String.valueOf(new Date().getTime());
        String filename = sCurrentTime + ".jpeg";

        File diskCacheDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), foldername);

        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }

        File photoFile = new File(diskCacheDir, filename);
        if( photoFile.exists() )
            photoFile.delete();

        return photoFile;
    }

    /**
     * Uses the same 4:3 ratio and 400x300 output as CropPictureChooser, written here as literals.
     * The result comes back under REQUEST_PIC_CROP.
     */
    private void performCrop(Uri picUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 4);
        cropIntent.putExtra("aspectY", 3);
        cropIntent.putExtra("outputX", 400);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("return-data", true);
        startActivity(cropIntent, REQUEST_PIC_CROP);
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
     * Takes a file Uri as params[0] and reads it through getPath, so content Uris are not read
     * here. The work runs off the UI thread; the result path or null reaches onPostExecute.
     */
    public class ProcessingImageAsync extends AsyncTask<Object, Void, String> {

        private Uri uri = null;
        private File photoFIle;

        @Override
        protected String doInBackground(Object... params) {
            try {
                uri = (Uri) params[0];
                photoFIle = new File(uri.getPath());

                Logs.log("v", "ProcessingImageAsync", "before resize for " + photoFIle.length());
                byte[] dataImage = Utils.loadFile(photoFIle);
                InputStream is = new ByteArrayInputStream(dataImage);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                // Scale so the shorter side is at most WIDTH_IMAGE_CAPTURE
                int w = 0, h = 0;
                // The shorter side is capped at WIDTH_IMAGE_CAPTURE and the aspect ratio is kept.
                // A 3200x2400 image gives h = 800 and w = 800*3200/2400 = 1066 after integer
                // division. A 600x900 image is narrower than the limit, so it keeps its size.
                if (bmp.getWidth() >= bmp.getHeight()) {

                    if (bmp.getHeight() > WIDTH_IMAGE_CAPTURE) {
                        h = WIDTH_IMAGE_CAPTURE;
                        // Multiplying before dividing keeps integer precision; dividing first
                        // would truncate the ratio to a whole number.
                        w = WIDTH_IMAGE_CAPTURE * bmp.getWidth() / bmp.getHeight();
                    } else {
                        w = bmp.getWidth();
                        h = bmp.getHeight();
                    }

                } else {

                    if (bmp.getWidth() > WIDTH_IMAGE_CAPTURE) {
                        w = WIDTH_IMAGE_CAPTURE;
                        h = WIDTH_IMAGE_CAPTURE * bmp.getHeight() / bmp.getWidth();
                    } else {
                        w = bmp.getWidth();
                        h = bmp.getHeight();
                    }
                }

                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 90, even when no scaling was needed.
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                byte[] byteArray = stream.toByteArray();
                // The result goes to a new timestamped file in foldername, separate from the
                // source file.
                File output = getOutputMediaFile();
                FileOutputStream fos = new FileOutputStream(output);
                try {
                    fos.write(byteArray);
                } finally {
                    fos.close();
                }
                bmp.recycle();
                scaleBitmap.recycle();
                Logs.log("v", "ProcessingImageAsync", "after resize: " + output.length());
                return output.getAbsolutePath();
            } catch (Exception e) {
                Logs.log(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // Runs on the UI thread, so listener callbacks reached through onProcessedImage or
            // onError may touch views.
            if (filePath != null)
                onProcessedImage(filePath);
            else
                onError("Compress Image Failed!");

        }
    }
    private Uri getImageUri(Intent data) {
        Uri result = null;
        Uri uri = data.getData();
        Cursor cursor;
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (columnIndex == -1) {
                int columnIndexOfFileName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (columnIndexOfFileName == -1) {
                    uri = null;
                }
            } else {
                String filePath = cursor.getString(columnIndex);

                if (filePath != null)
                    uri = Uri.parse(filePath);
            }
            cursor.close();
            result = uri;
        }
        return result;
    }
    private String sanitizeURI(String mUri) {
        String uri = mUri;
        if (!uri.matches("https?://\\w+\\.googleusercontent\\.com/.+"))
            if (uri.startsWith("file://"))
                uri = uri.substring(7);
            else
                uri = null;
        return uri;

    }
}
