/*
 * Shows one car listing in two stages: the header is filled at once from the car the caller
 * supplied, and a request for the full detail is sent by car id; when it returns, every section is
 * rebuilt from it. Each request goes through the inherited callApi, and getDataSuccess switches on
 * the endpoint string to update the labels, the menu and the car shared through DataBridge.
 * carDetailResponse stays null until the first detail arrives, so the click handlers and the menu
 * check it before use. A viewer is the owner when signed in with a user id equal to the car's
 * customer id, ignoring case; owners get the status editor and the edit menu, and everyone else
 * gets favourites and fair registration.
 */
package masd.mobi.excar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.DataBridge;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.enums.StatusPostedEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.ActionCount;
import masd.mobi.excar.models.AttributeValue;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.Fair;
import masd.mobi.excar.models.FairDate;
import masd.mobi.excar.models.requests.ChangeStatusRequest;
import masd.mobi.excar.models.requests.DetailCarRequest;
import masd.mobi.excar.models.requests.RegisterFairRequest;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.TouchImageView;

import org.json.JSONObject;

public class DetailCarActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {
    /**
     * Set in onCreate and used by every row and fair builder below to inflate item layouts.
     */
    private LayoutInflater layoutInflater;
    /**
     * Holds the sign-in state and the current user, whose id is compared with the car's customer
     * id to decide owner-only parts.
     */
    private StoredInfoData storedInfoData;


    private TextView lblName, lblPrice, lblLike, lblDescription, lblView, lblPostStatus, lblRegister, lblDate;
    private TextView lblPhone, lblEmail, lblFirstname, lblAddress;
    private LinearLayout containerDetail, containerInterior, containerEquipment, containerExterior, containerFair, layoutCount, layoutStatus;
    private LinearLayout layoutRequired, layoutFair;

    private ProgressBar progressBar;
    private RelativeLayout youtubeContainer;

    private Button buttonPhone, buttonEmail, buttonLocation, buttonShare, buttonRegister, buttonEditStatus;
    private ImageView icZoom, icVideo, icDetail, icInterior, icDescription, icDateLocation;
    private ImageView icDescriptionArrow, icDetailArrow, icInteriorArrow, icExteriorArrow, icEquipmentArrow, icFairsArrow;
    private LinearLayout layoutLike;
    private ImageView iconLike;
    /**
     * True while a like request is in flight; like() ignores taps while it is set, and
     * resetProgressAPI clears it on success or error.
     */
    private boolean lockAPILike;
    /**
     * Built in bindFirstData and holding only the car id; reused as the body for reloading the
     * detail and for adding or removing a favourite.
     */
    private DetailCarRequest detailCarRequest;
    /**
     * Null until the first detail response; replaced with a new object on each reload.
     */
    private Car carDetailResponse;
    private SliderLayout photoSlider;

    private View dividerSeller;
    /**
     * Number of slides added during the current showImages pass; zero hides the zoom icon.
     */
    private int imagesTotal;

    private YouTubePlayerFragment youTubePlayerFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_car);
        // Registers this activity for request results; it must come before bindFirstData sends the
        // first request.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // The views must exist before bindFirstData, which writes to the progress bar and the
        // header labels.
        findViews();

        // The inflater and stored data are needed by showFullInfo and the menu, both of which run
        // only after this point.
        layoutInflater = LayoutInflater.from(context);
        storedInfoData = StoredInfoData.getInstance(context);
        bindFirstData();
    }


    /**
     * Looks up every view the activity writes to, wires the shared click handler, and sets the
     * starting state: the interior, exterior and equipment lists collapsed, the fair section
     * hidden, and the slider sized.
     */
    @SuppressWarnings("ConstantConditions")
    private void findViews() {
        youtubeContainer = (RelativeLayout) findViewById(R.id.youtube_container);
        photoSlider = (SliderLayout) findViewById(R.id.photo_slider);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lblName = (TextView) findViewById(R.id.lbl_name);
        lblPrice = (TextView) findViewById(R.id.lbl_price);

        layoutLike = (LinearLayout) findViewById(R.id.layout_like);
        iconLike = (ImageView) findViewById(R.id.ic_like);
        lblLike = (TextView) findViewById(R.id.lbl_like);

        lblPostStatus = (TextView) findViewById(R.id.lbl_post_status);
        lblView = (TextView) findViewById(R.id.lbl_view);
        lblRegister = (TextView) findViewById(R.id.lbl_register);
        lblDate = (TextView) findViewById(R.id.lbl_date);
        buttonShare = (Button) findViewById(R.id.button_share);
        buttonEditStatus = (Button) findViewById(R.id.button_status_edit);
        icDetail = (ImageView) findViewById(R.id.ic_detail);
        icInterior = (ImageView) findViewById(R.id.ic_interior);
        layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        layoutStatus = (LinearLayout) findViewById(R.id.layout_status);
        containerDetail = (LinearLayout) findViewById(R.id.container_detail);
        containerInterior = (LinearLayout) findViewById(R.id.container_interior);
        containerExterior = (LinearLayout) findViewById(R.id.container_exterior);
        containerEquipment = (LinearLayout) findViewById(R.id.container_equiqment);
        containerFair = (LinearLayout) findViewById(R.id.container_fair);
        layoutFair = (LinearLayout) findViewById(R.id.layout_fair);
        layoutRequired = (LinearLayout) findViewById(R.id.layout_require);
        icDescription = (ImageView) findViewById(R.id.ic_description);
        lblDescription = (TextView) findViewById(R.id.lbl_description);
        icDateLocation = (ImageView) findViewById(R.id.ic_date_location);
        lblFirstname = (TextView) findViewById(R.id.lbl_firstname);
        lblEmail = (TextView) findViewById(R.id.lbl_email);
        lblPhone = (TextView) findViewById(R.id.lbl_phone);
        lblAddress = (TextView) findViewById(R.id.lbl_address);
        buttonPhone = (Button) findViewById(R.id.button_phone);
        buttonEmail = (Button) findViewById(R.id.button_email);
        buttonLocation = (Button) findViewById(R.id.button_location);
        buttonRegister = (Button) findViewById(R.id.button_register);

        dividerSeller = findViewById(R.id.divider_seller);

        icDescriptionArrow = (ImageView) findViewById(R.id.ic_description_arrow);
        icDetailArrow = (ImageView) findViewById(R.id.ic_detail_arrow);
        icInteriorArrow = (ImageView) findViewById(R.id.ic_interior_arrow);
        icExteriorArrow = (ImageView) findViewById(R.id.ic_exterior_arrow);
        icEquipmentArrow = (ImageView) findViewById(R.id.ic_equipment_arrow);
        icFairsArrow = (ImageView) findViewById(R.id.ic_date_location_arrow);


        icVideo = (ImageView) findViewById(R.id.icon_video);
        icZoom = (ImageView) findViewById(R.id.icon_zoom);

        // These three lists start collapsed and are opened by the expand handlers further down.
        containerInterior.setVisibility(View.GONE);
        containerExterior.setVisibility(View.GONE);
        containerEquipment.setVisibility(View.GONE);


        layoutLike.setOnClickListener(this);
        buttonPhone.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);
        buttonLocation.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        buttonEditStatus.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);

        // The fair section stays hidden until showFairInfo sees fairs on a car the viewer does not
        // own.
        showFairLayout(false);
        setupPhotoSlider();
    }

    /**
     * Sizes the slider to a fixed aspect ratio of the screen width and turns off automatic paging.
     */
    private void setupPhotoSlider() {

        int width = Utils.getScreenWidthSize(this);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photoSlider.getLayoutParams();
        // Multiplying before dividing keeps integer precision: with a 1080-pixel width and ratio
        // constants of 3 and 4, 1080 * 3 / 4 gives 810, while 3 / 4 done first would give 0.
        param.height = width * Constants.ASPECT_Y / Constants.ASPECT_X;
        photoSlider.setLayoutParams(param);


        photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        photoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        photoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        // With auto cycle stopped, slides change only when the user swipes.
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
     * Takes the car from one of two extras: "DATA" carries it as JSON, and "TRANFER" means it is
     * read from the DataBridge singleton. Either path shows the summary at once and requests the
     * full detail by id. If the extras bundle is null or the car can't be read, the exception is
     * logged and nothing is shown.
     */
    @SuppressWarnings("ConstantConditions")
    private void bindFirstData() {
        try {

            Bundle bundle = getIntent().getExtras();

            if (bundle.containsKey("DATA")) {
                String carDataRequest = bundle.getString("DATA", "");
                Car carSearchResponse = Car.fromJSON(carDataRequest);
                detailCarRequest = new DetailCarRequest();
                detailCarRequest.idCar = carSearchResponse.id;
                // Stays visible until resetProgressAPI hides it after the detail response or an
                // error.
                progressBar.setVisibility(View.VISIBLE);

                // Only the id is sent; the full listing, including seller, fairs and gallery,
                // comes back in the response.
                callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/getDetailCar", detailCarRequest.toJSON(), false);

                showFastInfo(carSearchResponse);
            }
            if (bundle.containsKey("TRANFER")) {

                // The same object is updated later by the like and favourite handlers, so anything
                // else holding it sees those changes.
                Car carSearchResponse = DataBridge.getInstance().getCar();
                detailCarRequest = new DetailCarRequest();
                detailCarRequest.idCar = carSearchResponse.id;
                progressBar.setVisibility(View.VISIBLE);

                callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/getDetailCar", detailCarRequest.toJSON(), false);

                showFastInfo(carSearchResponse);
            }

        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Fills the header from the summary car. datecreate is in seconds and is multiplied by 1000L
     * to get milliseconds; the long literal keeps the product from overflowing int, since
     * 1,500,000,000 seconds times 1000 is far above the int maximum. Any exception, such as a
     * missing view or like object, is logged and leaves the later labels unset.
     */
    private void showFastInfo(Car carSearchResponse) {
        try {
            lblName.setText(carSearchResponse.name);
            lblPrice.setText(Utils.priceWithDecimal(carSearchResponse.price) + " " + context.getString(R.string.VND));
            lblView.setText(String.valueOf(carSearchResponse.view.count));
            showLikeInfo(carSearchResponse.like);
            lblDate.setText(String.format(getString(R.string.format_date_upload), Utils.formatTimeStampToString(carSearchResponse.datecreate * 1000L, "dd-MM-yyyy")));
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Rebuilds every section from carDetailResponse. Most helpers have their own try, so one
     * failing section does not stop the rest; showStatusMode has none, and its exceptions land in
     * this catch.
     */
    private void showFullInfo() {
        try {
            lblDescription.setText(carDetailResponse.description);
            showImages();
            showDetailInfo();
            showInteriorInfo();
            showExteriorInfo();
            showEquipmentInfo();
            showSellerInfo();
            showFairInfo();
            showStatusMode();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Owner check: signed in, a non-empty customer id on the car, and that id equal to the current
     * user's id ignoring case. Owners see the status row, with an empty label when the post has no
     * status.
     */
    private void showStatusMode() {
        if (storedInfoData.isLoggedIn() && !TextUtils.isEmpty(carDetailResponse.customer.id) && storedInfoData.getUser().id.equalsIgnoreCase(carDetailResponse.customer.id)) {
            layoutStatus.setVisibility(View.VISIBLE);
            if (carDetailResponse.postedStatus != null) lblPostStatus.setText(carDetailResponse.postedStatus.getValue());
            else lblPostStatus.setText("");
        } else {
            layoutStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fair section only when the car has at least one fair and the viewer is not the
     * owner; signed-out viewers count as non-owners.
     */
    private void showFairInfo() {

        try {
            if (carDetailResponse.fairs != null && carDetailResponse.fairs.size() > 0) {

                if (storedInfoData.isLoggedIn() && !TextUtils.isEmpty(carDetailResponse.customer.id) && storedInfoData.getUser().id.equalsIgnoreCase(carDetailResponse.customer.id)) {
                    showFairLayout(false);
                } else {
                    showFairLayout(true);
                }
            } else {
                showFairLayout(false);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showFairLayout(boolean isShow) {
        layoutFair.setVisibility(isShow ? View.VISIBLE : View.GONE);
        buttonRegister.setVisibility(isShow ? View.VISIBLE : View.GONE);
        layoutRequired.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The divider uses INVISIBLE rather than GONE, so it keeps its space when the fair part is
        // hidden.
        dividerSeller.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);


    }

    private void showSellerInfo() {

        try {
            lblFirstname.setText(carDetailResponse.customer.name);
            lblEmail.setText(carDetailResponse.customer.email);
            // Only the first mobile number is shown; a null or empty list leaves the label blank.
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

    /**
     * Clears the slider and resets the count first, so a reload after an edit or login does not
     * duplicate slides.
     */
    private void showImages() {
        try {
            photoSlider.removeAllSliders();
            imagesTotal = 0;
            if (carDetailResponse.images.gallery != null) {
                for (String url : carDetailResponse.images.gallery) {
                    // Gallery entries are file names joined to the image base path.
                    addPhotoToSlider("https://service.example:4433/public/img/" + url);
                }
            }

            // The video icon appears only when the car has a non-empty video string.
            icVideo.setVisibility(TextUtils.isEmpty(carDetailResponse.video) ? View.GONE : View.VISIBLE);

            icVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable is picked from the visibility before the toggle below: a
                    // visible player is about to be hidden, so it gets the play selector, and a
                    // hidden one gets the pause icon.
                    icVideo.setBackgroundResource(youtubeContainer.getVisibility() == View.VISIBLE ? R.drawable.selector_button_video : R.drawable.ic_pause);
                    youtubeContainer.setVisibility(youtubeContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });

            // The player is initialised again on each detail load. Once ready it cues the car's
            // video id, or a fixed id when the car has none, and it does so only when the player
            // was not restored; cueing loads the video without starting playback.
            youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
            youTubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    if (!wasRestored) {
                        if (carDetailResponse.video != null && !TextUtils.isEmpty(carDetailResponse.video)) {
                            youTubePlayer.cueVideo(Utils.getYoutubeVideoId(carDetailResponse.video));
                        } else {
                            youTubePlayer.cueVideo("wKJ9KzGQq0w");
                        }
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });

            // Zoom shows only when at least one slide was added; a tap opens the current slide's
            // URL full screen.
            icZoom.setVisibility(imagesTotal > 0 ? View.VISIBLE : View.GONE);
            icZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullImage(photoSlider.getCurrentSlider().getUrl());
                }
            });

        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Sets the header labels again with detail values, which replace those from showFastInfo. It
     * then rebuilds the nine attribute rows in a fixed order and fills the fair list. A null
     * attribute object throws, is logged, and keeps the rows added before it.
     */
    private void showDetailInfo() {
        try {
            lblName.setText(carDetailResponse.name);
            lblPrice.setText(Utils.priceWithDecimal(carDetailResponse.price) + " " + context.getString(R.string.VND));
            lblView.setText(String.valueOf(carDetailResponse.view.count));
            showLikeInfo(carDetailResponse.like);
            lblDate.setText(String.format(getString(R.string.format_date_upload), Utils.formatTimeStampToString(carDetailResponse.datecreate * 1000L, "dd-MM-yyyy")));

            containerDetail.removeAllViews();
            containerDetail.addView(createRowView(R.string.status, carDetailResponse.status.name));
            containerDetail.addView(createRowView(R.string.gear, carDetailResponse.gear.name));
            containerDetail.addView(createRowView(R.string.distance, carDetailResponse.kilometer));
            containerDetail.addView(createRowView(R.string.fuel, carDetailResponse.fuel.name));
            containerDetail.addView(createRowView(R.string.color, carDetailResponse.color.name));
            containerDetail.addView(createRowView(R.string.year_manufacture, carDetailResponse.year));
            containerDetail.addView(createRowView(R.string.door, carDetailResponse.door.name));
            containerDetail.addView(createRowView(R.string.engine, carDetailResponse.engine));
            containerDetail.addView(createRowView(R.string.power, carDetailResponse.power));

            // The fair list is built here even when showFairInfo later keeps the fair section
            // hidden.
            if (carDetailResponse.fairs != null) {
                setUpListFair(carDetailResponse.fairs);
            }

        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * Shows the like count; mine above zero means the viewer has liked the car and picks the red
     * icon, otherwise blue.
     */
    private void showLikeInfo(ActionCount like) {
        lblLike.setText(String.valueOf(like.count));

        iconLike.setBackgroundResource(like.mine > 0 ? R.drawable.ic_like_red : R.drawable.ic_like_blue);

    }

    private void showInteriorInfo() {
        try {
            containerInterior.removeAllViews();
            if (carDetailResponse.interior != null) {
                for (AttributeValue attributeValue : carDetailResponse.interior) {
                    // Interior, exterior and equipment rows show only the attribute name, with a
                    // blank value column.
                    containerInterior.addView(createRowView(attributeValue.name, ""));
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void showExteriorInfo() {
        try {
            containerExterior.removeAllViews();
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
            containerEquipment.removeAllViews();
            if (carDetailResponse.equipment != null) {
                for (AttributeValue value : carDetailResponse.equipment) {
                    containerEquipment.addView(createRowView(value.name, ""));
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Inflates one entry per fair and then collapses the list; expandFair opens it.
     */
    private void setUpListFair(ArrayList<Fair> fairs) {
        try {
            containerFair.removeAllViews();
            for (Fair fair : fairs) {
                View view = createLocation(fair);
                containerFair.addView(view);
            }
            containerFair.setVisibility(View.GONE);
        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * Offers three status choices. Positions 0, 1 and 2 map to DELETE, TRASH and SOLD, so that
     * order must match R.array.change_status. A progress dialog is shown before the request and
     * closed in getDataSuccess or onError.
     */
    private void showDialogEditStatus() {
        new MaterialDialog.Builder(this).title(R.string.change_status).items(R.array.change_status).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                showProgressDialog(null);
                switch (position) {
                    case 0:
                        ChangeStatusRequest changeStatusRequest = new ChangeStatusRequest(carDetailResponse.id, StatusPostedEnum.DELETE);
                        callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/changeStatus", changeStatusRequest.toJSON(), false);
                        break;

                    case 1:
                        changeStatusRequest = new ChangeStatusRequest(carDetailResponse.id, StatusPostedEnum.TRASH);
                        callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/changeStatus", changeStatusRequest.toJSON(), false);
                        break;

                    case 2:
                        changeStatusRequest = new ChangeStatusRequest(carDetailResponse.id, StatusPostedEnum.SOLD);
                        callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/changeStatus", changeStatusRequest.toJSON(), false);
                        break;
                }
            }
        }).show();


    }


    /**
     * Builds one fair entry: the location address, then one date row for each date that has a
     * morning or afternoon session. Dates with neither session are skipped.
     */
    private View createLocation(final Fair fair) {
        View view = layoutInflater.inflate(R.layout.item_fair_location, null);
        TextView locationName = (TextView) view.findViewById(R.id.lbl_location);

        final ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_container);

        locationName.setText(fair.location.address);

        for (FairDate fairDate : fair.date) {

            if (fairDate.session.afternoon || fairDate.session.morning) {
                container.addView(createDateView(fairDate));
            }

        }

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image is set after the toggle, so it reads the new state: collapsed
                // shows the plain arrow and expanded shows the down arrow.
                container.setVisibility(container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                arrowImage.setImageResource(container.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
            }
        });
        return view;
    }

    /**
     * Builds one date row; the date is in seconds and is turned into milliseconds before
     * formatting, and each session label shows only when that session is set.
     */
    private View createDateView(FairDate fairDate) {
        View view = layoutInflater.inflate(R.layout.item_fair_date, null);
        @SuppressWarnings("ConstantConditions") TextView locationDate = (TextView) view.findViewById(R.id.lbl_date);
        TextView morningCB = (TextView) view.findViewById(R.id.radio_morning);
        TextView afternoonCB = (TextView) view.findViewById(R.id.radio_afternoon);

        morningCB.setVisibility(fairDate.session.morning ? View.VISIBLE : View.GONE);
        afternoonCB.setVisibility(fairDate.session.afternoon ? View.VISIBLE : View.GONE);
        locationDate.setText(Utils.formatTimeStampToString(fairDate.date * 1000L, "dd-MM-yyyy"));
        return view;
    }

    /**
     * This overload takes a string resource id for the label; the one below takes plain text for
     * server-supplied attribute names.
     */
    private View createRowView(int key, String value) {
        View view = layoutInflater.inflate(R.layout.item_key_value, null);
        @SuppressWarnings("ConstantConditions") TextView lblKey = (TextView) view.findViewById(R.id.lbl_key);
        TextView lblValue = (TextView) view.findViewById(R.id.lbl_values);
        lblKey.setText(key);
        lblValue.setText(value);
        return view;
    }

    private View createRowView(String key, String value) {
        View view = layoutInflater.inflate(R.layout.item_key_value, null);
        @SuppressWarnings("ConstantConditions") TextView lblKey = (TextView) view.findViewById(R.id.lbl_key);
        TextView lblValue = (TextView) view.findViewById(R.id.lbl_values);
        lblKey.setText(key);
        lblValue.setText(value);
        return view;
    }

    /**
     * Adds one slide with a placeholder for both empty and failed loads, and counts it in
     * imagesTotal for the zoom icon.
     */
    private void addPhotoToSlider(String url) {
        TextSliderView textSliderView = new TextSliderView(context);
        textSliderView.image(url).setScaleType(BaseSliderView.ScaleType.CenterCrop).empty(R.drawable.ic_image_holder).error(R.drawable.ic_image_holder);

        textSliderView.bundle(new Bundle());
        textSliderView.getBundle().putString("extra", "extra");
        photoSlider.addSlider(textSliderView);

        imagesTotal++;
    }

    private void showFullImage(String imageLink) {

        Logs.log(TAG, "showFullImage " + imageLink);

        // RGB_565 uses two bytes per pixel instead of four, halving memory for a large image;
        // EXACTLY decodes scaled to the target view size, and the image fades in over 150 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image_holder).showImageForEmptyUri(R.drawable.ic_image_holder).showImageOnLoading(R.drawable.ic_image_holder).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(150)).delayBeforeLoading(0).build();

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dialog_image);
        TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.image);
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.button_close);
        // This local progress bar belongs to the dialog and hides the activity's field of the same
        // name inside the listener.
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The spinner shows when loading starts and hides on every outcome: failure, completion or
        // cancel.
        imageLoader.displayImage(imageLink, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });

        dialog.show();

    }

    /**
     * Passes the result on to the caller and reloads the detail after a successful edit or login.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the request code used when opening the edit screen, 110 the login asked for by a
        // like. After a successful edit or login, the result is passed up to the caller and the
        // detail is loaded again, which rebuilds every section, the viewer's flags and the menu.
        if (resultCode == RESULT_OK && (requestCode == Constants.REQUEST_EDIT || requestCode == Constants.REQUEST_LOGIN)) {
            setResult(RESULT_OK);
            callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/getDetailCar", detailCarRequest.toJSON(), false);
        }
    }

    /**
     * Signed-out viewers get no extra items. Owners get the edit menu; everyone else gets the
     * favourite menu, with add shown when favourite.mine is 0 and remove when it is non-zero.
     * Before the detail arrives, carDetailResponse is null, so the owner check fails and both
     * favourite items are hidden. invalidateOptionsMenu after the detail loads and after each
     * favourite change runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (storedInfoData.isLoggedIn()) {

            if (carDetailResponse != null && StoredInfoData.getInstance(context).getUser().id.equalsIgnoreCase(carDetailResponse.customer.id)) {
                getMenuInflater().inflate(R.menu.edit, menu);
            } else {
                getMenuInflater().inflate(R.menu.favorite, menu);

                MenuItem addItem = menu.findItem(R.id.action_favorite_add);
                MenuItem removeItem = menu.findItem(R.id.action_favorite_remove);

                addItem.setVisible(carDetailResponse != null && carDetailResponse.favourite != null && carDetailResponse.favourite.mine == 0);
                removeItem.setVisible(!(carDetailResponse == null || carDetailResponse.favourite == null || carDetailResponse.favourite.mine == 0));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch returns true, including ids not listed here.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_favorite_add:
                // Add and remove send only the car id, reusing the body built for the detail
                // request.
                callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/addFavorite", detailCarRequest.toJSON(), false);
                break;

            case R.id.action_favorite_remove:
                callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/deleteFavorite", detailCarRequest.toJSON(), false);
                break;

            case R.id.action_edit:

                Intent intent = new Intent(context, EditAddActivity.class);
                // The edit screen receives the full detail as JSON; its result comes back to
                // onActivityResult under REQUEST_EDIT.
                intent.putExtra("DATA", carDetailResponse.toJSON());
                startActivityForResult(intent, Constants.REQUEST_EDIT);
                break;

        }
        return true;

    }

    /**
     * Dispatches on the endpoint that answered; request is the body that was sent, which the
     * status case reads back.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void getDataSuccess(String api, JSONObject json, String request, Object[] extension) {
        try {

            switch (api) {
                case "https://service.example:4433/api/v2.0/car/getDetailCar":
                    // The detail sits under "response" and replaces carDetailResponse entirely
                    // before the sections and the menu are rebuilt.
                    JSONObject object = json.getJSONObject("response");
                    carDetailResponse = Car.fromJSON(object.toString());
                    showFullInfo();
                    invalidateOptionsMenu();
                    break;
                case "https://service.example:4433/api/v2.0/car/addFavorite":
                    showAlertDialog(json.optString("description"));
                    // The favourite flag is updated locally rather than by reloading, then
                    // mirrored onto the shared car, and RESULT_OK tells the caller something
                    // changed.
                    carDetailResponse.favourite.mine = 1;
                    invalidateOptionsMenu();
                    if (DataBridge.getInstance().getCar() != null)
                        DataBridge.getInstance().getCar().favourite.mine = 1;
                    setResult(RESULT_OK);
                    break;

                case "https://service.example:4433/api/v2.0/car/deleteFavorite":
                    showAlertDialog(json.optString("description"));
                    carDetailResponse.favourite.mine = 0;
                    invalidateOptionsMenu();

                    if (DataBridge.getInstance().getCar() != null)
                        DataBridge.getInstance().getCar().favourite.mine = 0;
                    setResult(RESULT_OK);
                    break;


                case "https://service.example:4433/api/v2.0/car/changeStatus":
                    // The new status is taken from the request sent, not from the response. DELETE
                    // closes the screen with RESULT_OK; any other status just updates the label.
                    ChangeStatusRequest changeStatusRequest = ChangeStatusRequest.fromJSON(request);
                    if (changeStatusRequest.status == StatusPostedEnum.DELETE) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        lblPostStatus.setText(changeStatusRequest.status.getValue());
                    }
                    break;

                case "https://service.example:4433/api/v2.0/car/like":
                    // The response holds the new like count and mine flag; it updates the header
                    // and replaces the shared car's like object.
                    ActionCount actionCount = ActionCount.fromJSON(json.getJSONObject("response").toString());
                    showLikeInfo(actionCount);
                    if (DataBridge.getInstance().getCar() != null)
                        DataBridge.getInstance().getCar().like = actionCount;
                    setResult(RESULT_OK);
                    break;

                case "https://service.example:4433/api/v2.0/car/registerFair":
                    // A refused registration (e.g. EXPIRED when signed out) shows the server's reason.
                    showAlertDialog(json.optInt("code") == ResponseEnum.SUCCESS.getValue() ? getString(R.string.message_register_fair_success) : json.optString("description"));
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
        // These run after the switch even when a case throws, because the exception is caught
        // above. That way the status dialog's progress and the like lock are always released on
        // success, as onError releases them on failure.
        hideProgressDialog();
        resetProgressAPI();
    }

    /**
     * The error body is not read; this only closes the progress dialog, hides the spinner and
     * releases the like lock so the user can try again.
     */
    @Override
    public void onError(JSONObject json) {
        hideProgressDialog();
        resetProgressAPI();
    }

    /**
     * Hides the spinner shown by bindFirstData and clears lockAPILike; both response paths call
     * it.
     */
    private void resetProgressAPI() {
        progressBar.setVisibility(View.GONE);
        lockAPILike = false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Until the detail arrives there is no car to share, call, mail, locate or register.
            case R.id.button_share:
                if (carDetailResponse != null)
                    Utils.share(context, carDetailResponse.makeWebLink());
                break;

            // The status button sits inside layoutStatus, which showStatusMode shows only to the
            // owner.
            case R.id.button_status_edit:
                showDialogEditStatus();
                break;

            case R.id.layout_like:
                like();
                break;

            case R.id.button_phone:
                // Dials the first mobile number, and only when it exists and is non-empty.
                if (carDetailResponse != null && carDetailResponse.customer.mobile != null && carDetailResponse.customer.mobile.size() > 0 && !TextUtils.isEmpty(carDetailResponse.customer.mobile.get(0))) {
                    Utils.openCallPhone(context, carDetailResponse.customer.mobile.get(0));
                }
                break;

            case R.id.button_email:
                if (carDetailResponse != null && !TextUtils.isEmpty(carDetailResponse.customer.email)) {
                    Utils.openEmail(context, carDetailResponse.customer.email);
                }
                break;

            case R.id.button_location:
                if (carDetailResponse != null && !TextUtils.isEmpty(carDetailResponse.customer.address)) {
                    Utils.openGoogleMap(context, carDetailResponse.customer.address);
                }
                break;

            // Sends the car id and every fair's id in idSession; when the car has no fairs the
            // list goes out empty. A refused registration is reported through the response
            // description in getDataSuccess.
            case R.id.button_register:
                if (carDetailResponse == null)
                    break;
                RegisterFairRequest registerFairRequest = new RegisterFairRequest();
                registerFairRequest.idCar = carDetailResponse.id;
                registerFairRequest.idSession = new ArrayList<>();
                if (carDetailResponse.fairs != null && carDetailResponse.fairs.size() > 0) {
                    for (Fair fair : carDetailResponse.fairs) {
                        registerFairRequest.idSession.add(fair.id);
                    }
                }
                callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/registerFair", registerFairRequest.toJSON(), false);


                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The slider was already stopped in setupPhotoSlider; stopping it here keeps it stopped
        // while the activity is not visible.
        photoSlider.stopAutoCycle();
    }

    /**
     * Signed-out users are sent to login for a result; a successful login reloads the detail
     * through onActivityResult. Signed-in users send a like with just the car id, and the lock is
     * set before the call, so repeated taps are dropped until the response or error resets it.
     */
    private void like() {
        try {
            if (storedInfoData.isLoggedIn()) {
                if (!lockAPILike) {
                    lockAPILike = true;
                    JSONObject object = new JSONObject();
                    object.put("idCar", carDetailResponse.id);
                    callApi(Request.Method.POST, "https://service.example:4433/api/v2.0/car/like", object.toString(), false);
                }
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, Constants.REQUEST_LOGIN);
            }
        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * The expand handlers are public and take a View, the signature a layout onClick attribute
     * needs. Each toggles its section and then sets the arrow from the new state.
     */
    public void expandDescription(View view) {
        lblDescription.setVisibility(lblDescription.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icDescriptionArrow.setBackgroundResource(lblDescription.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);

    }

    public void expandDetail(View view) {
        containerDetail.setVisibility(containerDetail.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icDetailArrow.setBackgroundResource(containerDetail.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
    }

    public void expandInterior(View view) {
        containerInterior.setVisibility(containerInterior.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icInteriorArrow.setBackgroundResource(containerInterior.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
    }

    public void expandExterior(View view) {
        containerExterior.setVisibility(containerExterior.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icExteriorArrow.setBackgroundResource(containerExterior.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
    }

    public void expandEquiqment(View view) {
        containerEquipment.setVisibility(containerEquipment.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icEquipmentArrow.setBackgroundResource(containerEquipment.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
    }

    /**
     * The fair list starts collapsed after setUpListFair, so the first call opens it.
     */
    public void expandFair(View view) {
        containerFair.setVisibility(containerFair.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        icFairsArrow.setBackgroundResource(containerFair.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
    }
}
