/*
 * Shows a read-only preview of a car listing passed in as JSON and, on confirm, sends it to the
 * server as a new post or as an edit. The car parsed in bindFirstData feeds every show method,
 * each filling one section of the layout with inflated key/value rows. Saving runs as a chain of
 * callbacks. A new post calls the create endpoint, whose reply in getDataSuccess supplies the car
 * id; gallery entries that are local file paths are then uploaded one at a time through
 * UploadImageAsync, and once the counted uploads finish, updateCarAsync puts the returned links
 * into the gallery and calls the edit endpoint, whose reply closes the screen with RESULT_OK.
 * Edits skip the create step and begin with the uploads.
 */
package masd.mobi.excar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.ECApplication;
import masd.mobi.excar.R;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.AttributeValue;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.Fair;
import masd.mobi.excar.models.FairDate;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.webservices.MultipartRequest;
import masd.mobi.excar.webservices.VolleyMultypartAsyncTask;

import org.json.JSONObject;

/**
 * Acts as its own request listener, registered in onCreate, so every callApi reply lands in
 * getDataSuccess or onError, and as the click listener for the share and confirm buttons.
 */
public class ConfirmPostCarActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {

    /**
     * Section containers that receive inflated rows; containerFair gets one view per fair
     * location, while layoutFair is the wrapper whose visibility showFairInfo switches.
     */
    private LinearLayout containerDetail, containerInterior, containerExterior, containerEquipment, containerFair, containerMore;
    private LinearLayout layoutFair;
    private TextView lblName, lblPrice, lblDate;
    private Button buttonShare, buttonConfirm;
    private ImageView icDetail, icInterior, icDescription, icDateLocation;
    private TextView lblDescription;
    private SliderLayout photoSlider;
    private TextView lblFirstname, lblEmail, lblPhone, lblAddress;
    /**
     * The car being previewed; save, getDataSuccess and updateCarAsync change its id and gallery
     * in place before it is sent again as JSON.
     */
    private Car carDetailResponse;
    private ProgressBar progressBar;
    private LayoutInflater layoutInflater;
    private MaterialDialog progressDialog ;
    /**
     * totalImagesNeedUpload grows by one per local-file slide added; totalImagesUpload grows by
     * one per finished upload attempt, successful or not, and the two being equal is what triggers
     * the final edit call.
     */
    private int totalImagesUpload,totalImagesNeedUpload;
    /**
     * The queue holds the local paths still to send, its head being the one in flight; the stored
     * list collects the links returned by successful uploads, in upload order.
     */
    private ArrayList<String> imageUploadPathQueue = new ArrayList<>(), imageUploadedStored = new ArrayList<>();
    /**
     * Car id sent with each image upload: taken from the intent data in edit mode, or from the
     * create reply for a new post.
     */
    private String carUploadId ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_posted_car);
        // Registered before any request is made, so replies reach getDataSuccess and onError.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        findViews();
        // Created before bindFirstData, because every row and fair builder inflates through it.
        layoutInflater = LayoutInflater.from(context);
        bindFirstData();
    }

    private void findViews() {
        photoSlider = (SliderLayout)findViewById(R.id.photo_slider);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        lblName = (TextView)findViewById(R.id.lbl_name);
        lblPrice = (TextView)findViewById(R.id.lbl_price);
        lblDate = (TextView)findViewById(R.id.lbl_date);
        buttonShare = (Button)findViewById(R.id.button_share);
        buttonConfirm = (Button)findViewById(R.id.button_confirm);
        icDetail = (ImageView)findViewById(R.id.ic_detail);
        icInterior = (ImageView)findViewById(R.id.ic_interior);
        containerDetail = (LinearLayout)findViewById(R.id.container_detail);
        containerInterior = (LinearLayout)findViewById(R.id.container_interior);
        containerExterior = (LinearLayout)findViewById(R.id.container_exterior);
        containerEquipment = (LinearLayout)findViewById(R.id.container_equiqment);
        containerFair = (LinearLayout)findViewById(R.id.layout_location_date);
        containerMore = (LinearLayout)findViewById(R.id.container_more);
        layoutFair = (LinearLayout)findViewById(R.id.layout_fair);
        icDescription = (ImageView)findViewById(R.id.ic_description);
        lblDescription = (TextView)findViewById(R.id.lbl_description);
        icDateLocation = (ImageView)findViewById(R.id.ic_date_location);
        lblFirstname = (TextView)findViewById(R.id.lbl_firstname);
        lblEmail = (TextView)findViewById(R.id.lbl_email);
        lblPhone = (TextView)findViewById(R.id.lbl_phone);
        lblAddress = (TextView)findViewById(R.id.lbl_address);
        buttonShare.setOnClickListener(this);
        buttonConfirm.setOnClickListener(this);
        // Sized only after photoSlider has been looked up, since it reads that view's layout
        // params.
        setupPhotoSlider();
    }


    private void setupPhotoSlider() {
        int width = Utils.getScreenWidthSize(this);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photoSlider.getLayoutParams();
        // Keeps the slider at a fixed aspect ratio relative to the screen width; multiplying
        // before dividing keeps precision in the integer division.
        param.height = width * Constants.ASPECT_Y / Constants.ASPECT_X;
        photoSlider.setLayoutParams(param);
        photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        photoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        photoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Slides change only by swiping; the page listener below does nothing.
        photoSlider.stopAutoCycle();
        photoSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * True when the car passed in already has an id, meaning an existing listing is being edited
     * rather than posted.
     */
    private boolean EDIT_MODE;

    private void bindFirstData() {
        try {
            Bundle bundle = getIntent().getExtras();
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // caught below and the screen stays unfilled.
            if (bundle.containsKey("DATA")) {
                carDetailResponse = Car.fromJSON(bundle.getString("DATA", ""));
                EDIT_MODE = !TextUtils.isEmpty(carDetailResponse.id);
                // set car id to edit mode
                if (EDIT_MODE) {
                    carUploadId = carDetailResponse.id;
                    buttonConfirm.setText(R.string.edit);
                }
                showFullInfo();
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showFullInfo() {
        try {
            lblName.setText(carDetailResponse.name);
            if (!TextUtils.isEmpty(carDetailResponse.price)) {
                lblPrice.setText(Utils.priceWithDecimal(carDetailResponse.price) + " " + context.getString(R.string.VND));
            }
            // The creation time is scaled by 1000 before formatting; the long literal keeps that
            // product in long arithmetic.
            lblDate.setText(String.format(getString(R.string.format_date_upload), Utils.formatTimeStampToString(carDetailResponse.datecreate * 1000L, "dd-MM-yyyy")));
            lblDescription.setText(carDetailResponse.description);
            // show image
            showImages();
            // show info detail
            showDetailInfo();
            // show interior info
            showInteriorInfo();
            // show exterior info
            showExteriorInfo();
            // show equipment
            showEquipmentInfo();
            // show seller info
            showSellerInfo();
            // show fair
            showFairInfo();
            // show more info
            showMoreInfo();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showFairInfo() {
        try {
            // A null or empty fair list hides the whole fair section.
            if (carDetailResponse.fairs != null && carDetailResponse.fairs.size() > 0) {
                layoutFair.setVisibility(View.VISIBLE);
                setUpListFair(carDetailResponse.fairs);
            } else {
                layoutFair.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void setUpListFair(ArrayList<Fair> fairs) {
        try {
            for (Fair fair : fairs) {
                View locationView = createLocation(fair);
                containerFair.addView(locationView);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private View createLocation(final Fair fair) {
        View view = layoutInflater.inflate(R.layout.item_fair_location, null);
        TextView locationName = (TextView) view.findViewById(R.id.lbl_location);
        final ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_container);
        locationName.setText(fair.location.address);
        for (FairDate fairDate : fair.date) {
            // Dates with neither a morning nor an afternoon session get no row.
            if (fairDate.session.afternoon || fairDate.session.morning) {
                container.addView(createDateView(fairDate));
            }
        }
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the date list; the icon is then chosen from the visibility just set, so
                // a collapsed list shows the plain arrow and an expanded one the down arrow.
                container.setVisibility(container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                arrowImage.setImageResource(container.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
            }
        });
        return view;
    }

    private View createDateView(FairDate fairDate) {
        View view = layoutInflater.inflate(R.layout.item_fair_date, null);
        TextView locationDate = (TextView) view.findViewById(R.id.lbl_date);
        TextView morningCB = (TextView) view.findViewById(R.id.radio_morning);
        TextView afternoonCB = (TextView) view.findViewById(R.id.radio_afternoon);
        morningCB.setVisibility(fairDate.session.morning ? View.VISIBLE : View.GONE);
        afternoonCB.setVisibility(fairDate.session.afternoon ? View.VISIBLE : View.GONE);
        locationDate.setText(Utils.formatTimeStampToString(fairDate.date * 1000L, "dd-MM-yyyy"));
        return view;
    }

    private void showSellerInfo() {
        try {
            lblFirstname.setText(carDetailResponse.customer.name);
            lblEmail.setText(carDetailResponse.customer.email);
            // Only the first mobile number is shown; with none, the label is cleared.
            if (carDetailResponse.customer.mobile != null && carDetailResponse.customer.mobile.size() > 0) {
                lblPhone.setText(carDetailResponse.customer.mobile.get(0));
            } else {
                lblPhone.setText("");
            }
            lblAddress.setText(carDetailResponse.customer.address);
        } catch (Exception e) {
            Logs.log(e);
        }
    }


    private void showImages() {
        try {
            // Adding each slide also counts local-file entries into totalImagesNeedUpload, which
            // the upload flow relies on.
            for (String s : carDetailResponse.images.gallery) {
                addPhotoToSlider(s);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }


    /**
     * Rows are added only for fields that are present, always in this fixed order.
     */
    private void showDetailInfo() {
        try {
            if (carDetailResponse.status != null)
                containerDetail.addView(createRowView(R.string.status, carDetailResponse.status.name));
            if (carDetailResponse.gear != null)
                containerDetail.addView(createRowView(R.string.gear, carDetailResponse.gear.name));
            if (!TextUtils.isEmpty(carDetailResponse.kilometer)) {
                containerDetail.addView(createRowView(R.string.distance, carDetailResponse.kilometer));
            }
            if (carDetailResponse.fuel != null) {
                containerDetail.addView(createRowView(R.string.fuel, carDetailResponse.fuel.name));
            }
            if (carDetailResponse.color != null) {
                containerDetail.addView(createRowView(R.string.color, carDetailResponse.color.name));
            }
            if (!TextUtils.isEmpty(carDetailResponse.year)) {
                containerDetail.addView(createRowView(R.string.year_manufacture, carDetailResponse.year));
            }
            if (carDetailResponse.door != null) {
                containerDetail.addView(createRowView(R.string.door, carDetailResponse.door.name));
            }
            if (!TextUtils.isEmpty(carDetailResponse.engine)) {
                containerDetail.addView(createRowView(R.string.engine, carDetailResponse.engine));
            }
            if (!TextUtils.isEmpty(carDetailResponse.power)) {
                containerDetail.addView(createRowView(R.string.power, carDetailResponse.power));
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showInteriorInfo() {
        try {
            if (carDetailResponse.interior != null) {
                for (AttributeValue value : carDetailResponse.interior) {
                    // Interior, exterior and equipment rows show only the attribute name, with an
                    // empty value column.
                    containerInterior.addView(createRowView(value.name, ""));
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showExteriorInfo() {
        try {
            if (carDetailResponse.exterior != null) {
                for (AttributeValue value : carDetailResponse.exterior) {
                    containerExterior.addView(createRowView(value.name, ""));
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showEquipmentInfo() {
        try {
            if (carDetailResponse.equipment != null) {
                for (AttributeValue value : carDetailResponse.equipment) {
                    containerEquipment.addView(createRowView(value.name, ""));
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showMoreInfo() {
        // Not wrapped in its own try, so an exception here is caught by showFullInfo's handler.
        if (carDetailResponse.sellingType != null) {
            containerMore.addView(createRowView(getString(R.string.option), carDetailResponse.sellingType.name));
        }
        if (carDetailResponse.accreditation != null) {
            // Accreditation type 0 maps to the accept text, 1 to the deny text and any other value
            // to the checked text.
            String accreditation = getString(carDetailResponse.accreditation.type == 0 ? R.string.accreditation_accept : carDetailResponse.accreditation.type == 1 ? R.string.accreditation_deny : R.string.accreditation_checked);
            containerMore.addView(createRowView(getString(R.string.accreditation_excar), accreditation));
        }
    }


    /**
     * The int overload takes a string resource id, which setText resolves to its text.
     */
    private View createRowView(int key, String value) {
        View view = layoutInflater.inflate(R.layout.item_key_value, null);
        TextView lblKey = (TextView) view.findViewById(R.id.lbl_key);
        TextView lblValue = (TextView) view.findViewById(R.id.lbl_values);
        lblKey.setText(key);
        lblValue.setText(value);
        return view;
    }

    private View createRowView(String key, String value) {
        View view = layoutInflater.inflate(R.layout.item_key_value, null);
        TextView lblKey = (TextView) view.findViewById(R.id.lbl_key);
        TextView lblValue = (TextView) view.findViewById(R.id.lbl_values);
        lblKey.setText(key);
        lblValue.setText(value);
        return view;
    }


    private void addPhotoToSlider(String path) {
        TextSliderView textSliderView = new TextSliderView(context);
        // if image type upload, not count.
        if (path.startsWith("https://api.example:4433/public/img/")) {
            textSliderView.image(path)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .empty(R.drawable.ic_image_holder)
                    .error(R.drawable.ic_image_holder);
        } else {
            totalImagesNeedUpload ++;
            // Any other path is treated as a local file, counted as needing upload and shown from
            // disk.
            textSliderView.image(new File(path))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .empty(R.drawable.ic_image_holder)
                    .error(R.drawable.ic_image_holder);
        }
        textSliderView.bundle(new Bundle());
        textSliderView.getBundle().putString("extra", "extra");
        photoSlider.addSlider(textSliderView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Reports every menu item as handled, not only the home button.
        return true;
    }

    @Override
    public void getDataSuccess(final String url, JSONObject result, final String jsonParam, Object[] objects) {
        try {
            switch (url) {
                // Reply to a new post; the created car's id is copied back so the later edit call
                // targets it.
                case "https://api.example:4433/api/v2.0/car/uploadCar":
                    JSONObject jsonObject = result.getJSONObject("response");
                    Car newCarResponse = Car.fromJSON(jsonObject.toString());
                    // post completed.
                    carDetailResponse.id = newCarResponse.id ;
                    // Images are uploaded only when the server returned an id and at least one
                    // local image was counted; otherwise the post is complete and the screen
                    // closes.
                    if(!TextUtils.isEmpty(newCarResponse.id) && totalImagesNeedUpload > 0) {
                        carUploadId = newCarResponse.id ;
                        uploadImages();
                    } else {
                        hideProgressDialog();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                case "https://api.example:4433/api/v2.0/car/editCar":
                    // post completed
                    hideProgressDialog();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
        // Runs after the switch whatever the URL, and even when parsing failed.
        progressBar.setVisibility(View.GONE);
    }

    private void uploadImages() {
        try {
            // Rebuilt from the gallery on each call, so the queue holds exactly the local paths.
            imageUploadPathQueue.clear();
            for (String  s : carDetailResponse.images.gallery) {
                if (!s.startsWith("https://api.example:4433/public/img/")) {
                    imageUploadPathQueue.add(s);
                }
            }
            if(imageUploadPathQueue.size() > 0) {
                startUploadImages();
            } else {
                hideProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }


    private void startUploadImages() {
        if(imageUploadPathQueue != null && imageUploadPathQueue.size() > 0) {
            // The dialog is built once per screen, with its maximum set to totalImagesNeedUpload;
            // later calls only advance it.
            if(progressDialog == null) {
                progressDialog =  new MaterialDialog.Builder(this)
                        .title(R.string.upload_image)
                        .content(R.string.uploading)
                        .progress(false, totalImagesNeedUpload, true)
                        .progressNumberFormat("%1d/%2d")
                        .progressPercentFormat(NumberFormat.getPercentInstance())
                        .show();
            }
            // Advanced before each upload starts, so with three images it reads 1/3 while the
            // first one is in flight.
            progressDialog.incrementProgress(1);
            // Only the queue head is sent; onPostSuccessExecute removes it and calls back here,
            // which keeps uploads sequential.
            uploadImagesAsync("image",new File(imageUploadPathQueue.get(0)),carUploadId);
        }
    }

    private void uploadImagesAsync(String partName, File file, String id) {
        Map<String, String> mStringPart = new HashMap<>();
        // Each image is tied to its car through this form field.
        mStringPart.put("idCar", id);
        UploadImageAsync uploadImageAsync = new UploadImageAsync(context, ECApplication.getInstance().getRequestQueue(), Request.Method.POST, "https://api.example:4433/api/v2.0/car/uploadImage", partName, file, mStringPart);
        uploadImageAsync.execute(false);
    }


    @Override
    public void onError(JSONObject result) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                save();
                break;
        }
    }

    private void save() {
        try {
            showProgressDialog(null);
            if(!EDIT_MODE) {
                // A new post sends the car JSON to the create endpoint; uploads follow from
                // getDataSuccess once an id comes back.
                callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/uploadCar", carDetailResponse.toJSON(), false);
            } else {
                // Edits already have carUploadId from the intent, so they can go straight to
                // uploads.
                edit();
            }
        } catch (Exception  e){
            Logs.log(e);
        }
    }

    private void edit() {
        // check images has upload
        imageUploadPathQueue.clear();
        for (String  s : carDetailResponse.images.gallery) {
            if (!s.startsWith("https://api.example:4433/public/img/")) {
                imageUploadPathQueue.add(s);
            }
        }
        // With local images, the edit call is deferred until all uploads finish and updateCarAsync
        // sends it with the new links; otherwise the car is sent at once.
        if(imageUploadPathQueue.size() > 0) {
            startUploadImages();
        } else {
            showProgressDialog(null);
            callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/editCar", carDetailResponse.toJSON(), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops slide cycling whenever the screen leaves the foreground.
        photoSlider.stopAutoCycle();
    }

    /**
     * Upload task for one image; only the success callback does work, driving the queue and the
     * final update.
     */
    private class UploadImageAsync extends VolleyMultypartAsyncTask {

        public UploadImageAsync(Context context, RequestQueue request_queue, int method, String url, String partName, File imageFile, Map<String, String> m_map) {
            super(context, request_queue, method, url, partName, imageFile, m_map);
        }

        @Override
        public void onPreExecute(RequestQueue queue, ArrayList<MultipartRequest> arrayRequest, int position) {

        }

        @Override
        public void onErrorBeforeRun(RequestQueue queue, ArrayList<MultipartRequest> arrayRequest, int position) {

        }

        @Override
        public void onPostSuccessExecute(RequestQueue queue, ArrayList<MultipartRequest> arrayRequest, int position, String result) {
            Logs.log("v",TAG, result);
            try {
                JSONObject response = new JSONObject(result);
                // Only a reply whose code matches SUCCESS contributes a link; any other reply or a
                // parse failure leaves no link for this image.
                if (response.optInt("code",0) == ResponseEnum.SUCCESS.getValue()) {
                    String imageLink = response.getJSONObject("response").getString("link");
                    imageUploadedStored.add(imageLink);
                }
            } catch (Exception e ) {
                Logs.log(e);
            }
            // The counter and queue advance even when the upload yielded no link, so one failed
            // image does not stall the rest.
            totalImagesUpload++;
            imageUploadPathQueue.remove(0);
            // Starts the next upload while paths remain; after the last one the queue is empty and
            // nothing starts.
            if(imageUploadPathQueue != null && imageUploadPathQueue.size() > 0 ) {
                startUploadImages();
            }
            // With three local images the counter reaches 3 only after the third reply, and only
            // then is the car updated and sent.
            if(totalImagesUpload == totalImagesNeedUpload) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                hideProgressDialog();
                updateCarAsync();
            }
        }
    }

    private void updateCarAsync() {
        if(!EDIT_MODE) {
            // A new post replaces the whole gallery with the uploaded links, in upload order.
            carDetailResponse.images.gallery = imageUploadedStored ;
        } else {
            if(imageUploadedStored.size() > 0) {
                // i walks the gallery and j walks the uploaded links. Each local entry is swapped
                // in place for the next link, so remote entries keep their positions. Example:
                // [remoteA, local1, local2] with links [B, C] becomes [remoteA, B, C]. A failed
                // upload leaves fewer links than local entries; the local entries left over once
                // the links run out are dropped.
                for (int i = 0 ,j = 0 ; i < carDetailResponse.images.gallery.size() ; i ++) {
                    if(!carDetailResponse.images.gallery.get(i).startsWith("https://api.example:4433/public/img/")) {
                        carDetailResponse.images.gallery.remove(i);
                        if (j < imageUploadedStored.size()) {
                            carDetailResponse.images.gallery.add(i, imageUploadedStored.get(j));
                            j ++;
                        } else {
                            i --;
                        }
                    }
                }
            }
        }
        // Both new posts and edits end with the edit endpoint, whose reply in getDataSuccess
        // closes the screen.
        showProgressDialog(null);
        callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/editCar", carDetailResponse.toJSON(), false);
    }
}
