/*
 * Shows the details of one fair. The caller hands in a FairInfo through setFairInfo. Once the
 * activity exists, the fragment sizes the photo slider and posts the fair id to the detail
 * endpoint. The reply reaches getDataSuccess, which replaces fairInfo with the parsed detail and
 * calls bindData to fill the labels, slider, video player and map. The register button opens a
 * multi-choice dialog whose choices are posted to the registration endpoint, and that reply comes
 * back through the same getDataSuccess as an alert. setFairInfo must be called before
 * onActivityCreated, or no request is sent.
 */
package masd.mobi.excar.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.enums.FairTimeTypeEnum;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.models.requests.RegisterFairRequest;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.CustomFontButton;
import masd.mobi.excar.views.CustomFontTextView;
import masd.mobi.excar.views.TouchImageView;

import org.json.JSONObject;

public class FairInfoFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    private RelativeLayout youtubeContainer;
    private SliderLayout photoSlider;
    private ProgressBar progressBar;
    private ImageView iconVideo, iconZoom;
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    private SupportMapFragment mapFragment;

    private CustomFontTextView lblName, lblLocation, lblDate, lblTime, lblDescription;

    /**
     * Starts as whatever setFairInfo passed in and is replaced by the full detail parsed in
     * getDataSuccess; bindData and the register dialog both read it.
     */
    private FairInfo fairInfo;
    private CustomFontButton buttonRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering as the listener routes every callApi result of this fragment to
        // getDataSuccess and onError below.
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fair_info, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slider gets its final height before any data arrives, so photos added later by
        // bindData fit the box already set.
        setupPhotoSlider();
        // Without a FairInfo there is no id to ask for, so nothing is requested and the labels
        // stay as laid out.
        if (fairInfo != null) {
            feedDataAsync();
        }
    }

    public void setFairInfo(FairInfo fairInfo) {
        this.fairInfo = fairInfo;
    }

    /**
     * Sends a body holding only the fair id, for example {"id":12}; a JSON or request error here
     * is only logged and the screen stays empty.
     */
    private void feedDataAsync() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", fairInfo.id);
            callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/session/getDetail", jsonObject.toString(), false);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private void findViews(View view) {
        youtubeContainer = (RelativeLayout) view.findViewById(R.id.youtube_container);
        photoSlider = (SliderLayout) view.findViewById(R.id.photo_slider);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        iconVideo = (ImageView) view.findViewById(R.id.icon_video);
        iconZoom = (ImageView) view.findViewById(R.id.icon_zoom);
        lblName = (CustomFontTextView) view.findViewById(R.id.lbl_name);
        lblLocation = (CustomFontTextView) view.findViewById(R.id.lbl_location);
        lblDate = (CustomFontTextView) view.findViewById(R.id.lbl_date);
        lblTime = (CustomFontTextView) view.findViewById(R.id.lbl_time);
        lblDescription = (CustomFontTextView) view.findViewById(R.id.lbl_description);
        buttonRegister = (CustomFontButton) view.findViewById(R.id.button_register);

        iconVideo.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);

        // The spinner starts hidden and nothing in this class shows it again.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Expects fairInfo to hold the detail response: location, date, state and description are read
     * with no null checks, and only images is checked for null.
     */
    private void bindData() {
        lblName.setText(fairInfo.name);
        lblLocation.setText(fairInfo.location.address);
        // Timestamps are in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // so a start of 1500000000 becomes 1500000000000 without int overflow.
        lblDate.setText(String.format(getString(R.string.format_from_to), Utils.formatTimeStampToString(fairInfo.date.start * 1000L, "dd-MM-yyyy"), Utils.formatTimeStampToString(fairInfo.date.end * 1000L, "dd-MM-yyyy")));
        // Same start and end values formatted as time of day only, so a fair spanning several days
        // shows just its opening and closing hours.
        lblTime.setText(String.format(getString(R.string.format_from_to), Utils.formatTimeStampToString(fairInfo.date.start * 1000L, "HH:mm"), Utils.formatTimeStampToString(fairInfo.date.end * 1000L, "HH:mm")));
        lblDescription.setText(Html.fromHtml(fairInfo.description));
        // The icon is shown only when a video link exists, but the player below is initialized
        // either way.
        iconVideo.setVisibility(TextUtils.isEmpty(fairInfo.video) ? View.GONE : View.VISIBLE);
        iconVideo.setOnClickListener(this);

        if (fairInfo.images != null) {
            // Each gallery entry is a file name joined to the public image path, and slides are
            // appended in gallery order.
            for (String img : fairInfo.images.gallery) {
                addPhotoToSlider("https://api.example:4433/public/img/" + img);
            }
        }

        // The zoom icon shows only when there is at least one photo, so its click handler reads
        // the current slide's URL only when a slide exists.
        iconZoom.setVisibility(fairInfo.images != null && fairInfo.images.gallery.size() > 0 ? View.VISIBLE : View.GONE);
        iconZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullImage(photoSlider.getCurrentSlider().getUrl());
            }
        });

        // Registration is offered only for fairs whose state type is FUTURE; every other state
        // hides the button.
        if (fairInfo.state.type != FairTimeTypeEnum.FUTURE) {
            buttonRegister.setVisibility(View.GONE);
        } else {
            buttonRegister.setVisibility(View.VISIBLE);
        }

        // The player is a child fragment found in this fragment's own layout, and it is
        // initialized with the API key string resource.
        youTubePlayerFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // The flag tells whether the player was restored; a restored player keeps its own
                // video, so cueing happens only on a fresh start. cueVideo loads the video without
                // playing it, and a fixed id is cued when the fair has no video.
                if (!b) {
                    if (fairInfo != null && !TextUtils.isEmpty(fairInfo.video)) {
                        youTubePlayer.cueVideo(Utils.getYoutubeVideoId(fairInfo.video));
                    } else {
                        youTubePlayer.cueVideo("wKJ9KzGQq0w");
                    }
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });

        // The marker title is the fair name. newLatLng centres the camera on the fair without
        // changing zoom. Both are set once the map is ready, which it may not be yet when the
        // details arrive.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        final LatLng location = new LatLng(fairInfo.location.latitude, fairInfo.location.longitude);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(location).title(fairInfo.name));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            }
        });

        GoogleMapOptions options = new GoogleMapOptions();
        options.liteMode(true);
    }

    /**
     * Dispatches on the request URL, which must match exactly the string passed to callApi. Any
     * exception while parsing is logged and leaves the screen as it was.
     */
    @Override
    public void getDataSuccess(String url, JSONObject response, String jsonResquest, Object[] objects) {
        try {
            switch (url) {
                case "https://api.example:4433/api/v2.0/session/getDetail":
                    if (!response.isNull("response")) {
                        // If parsing returns null, the earlier fairInfo is kept and nothing is
                        // bound.
                        fairInfo = FairInfo.fromJSON(response.getJSONObject("response").toString());
                        if (fairInfo != null) {
                            bindData();
                        }
                    }
                    break;
                case "https://api.example:4433/api/v2.0/car/registerFair":
                    // A refused registration (e.g. EXPIRED when signed out) shows the server's reason.
                    showAlertDialog(response.optInt("code") == ResponseEnum.SUCCESS.getValue() ? getString(R.string.message_register_fair_success) : response.optString("description"));
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_video:
                // The icon is changed before the container is flipped, so both lines read the old
                // visibility: a visible player gets the video icon back and is hidden, and a
                // hidden one gets the pause icon and is shown.
                iconVideo.setBackgroundResource(youtubeContainer.getVisibility() == View.VISIBLE ? R.drawable.selector_button_video : R.drawable.ic_pause);
                youtubeContainer.setVisibility(youtubeContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.button_register:
                showDialogRegister();
                break;
        }
    }

    private void setupPhotoSlider() {
        int width = Utils.getScreenWidthSize(context);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photoSlider.getLayoutParams();
        // Height follows width by the aspect constants, multiplying before dividing so the integer
        // result keeps precision; with ASPECT_X 16 and ASPECT_Y 9 on a 1080-pixel screen, 1080 * 9
        // / 16 gives 607.
        param.height = width * Constants.ASPECT_Y / Constants.ASPECT_X;
        photoSlider.setLayoutParams(param);
        // Indicators are hidden and auto-cycling is stopped, so slides change only when the user
        // swipes.
        photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        photoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        photoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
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

    private void addPhotoToSlider(String imageUrl) {
        TextSliderView textSliderView = new TextSliderView(context);
        // The holder drawable stands in both while a URL is empty and when the load fails.
        textSliderView.image(imageUrl).setScaleType(BaseSliderView.ScaleType.CenterCrop).empty(R.drawable.ic_image_holder).error(R.drawable.ic_image_holder);
        textSliderView.bundle(new Bundle());
        textSliderView.getBundle().putString("extra", "extra");
        photoSlider.addSlider(textSliderView);
    }

    /**
     * Opens a transparent full-screen dialog with a zoomable image. The dialog's own spinner is
     * shown when loading starts and hidden when loading fails, completes or is cancelled.
     */
    private void showFullImage(String url) {
        Logs.log(TAG, "showFullImage " + url);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving memory for
        // large photos, and the fade-in lasts 150 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_holder)
                .showImageForEmptyUri(R.drawable.ic_image_holder)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(150))
                .delayBeforeLoading(0)
                .build();

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dialog_image);
        TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.image);
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.button_close);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });

        dialog.show();
    }

    private void showDialogRegister() {
        new MaterialDialog.Builder(context).title(R.string.fair_register).items(
                getResources().getStringArray(R.array.fair_register)).itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
                return false;
            }
        }).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                RegisterFairRequest registerFairRequest = new RegisterFairRequest();
                registerFairRequest.idSession = new ArrayList<>();
                // The request takes a list of session ids; only this fair's id is put in it.
                registerFairRequest.idSession.add(fairInfo.id);

                Integer[] choices = dialog.getSelectedIndices();
                registerFairRequest.type = new ArrayList<>();
                // Maps list positions to types: 0 is BUY, 1 is SELL and any other position is
                // VISITOR. Choosing the first and third items sends [BUY, VISITOR], and choosing
                // none sends an empty list.
                for (Integer i : choices) {
                    if (i == 0) {
                        registerFairRequest.type.add(Constants.BUY);
                    } else if (i == 1) {
                        registerFairRequest.type.add(Constants.SELL);
                    } else {
                        registerFairRequest.type.add(Constants.VISITOR);
                    }
                }

                callApi(Request.Method.POST, "https://api.example:4433/api/v2.0/car/registerFair", registerFairRequest.toJSON(), false);
            }
        }).positiveText(R.string.ok).negativeText(R.string.cancel).show();
    }
}
