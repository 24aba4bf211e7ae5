/*
 * Shows the detail screen for one topic that arrives as a JSON string in the launching intent. It
 * first renders the title, date, view count, description and photo gallery from that copy, and in
 * parallel posts a detail request; when the reply arrives, the full topic replaces the passed one
 * and its HTML content and rating are drawn. Photos fill a slider whose current slide can be
 * opened full screen, the video icon toggles an embedded YouTube player, and rating needs a
 * logged-in user. Every network reply returns through getDataSuccess or onError, told apart by the
 * request URL, so onCreate registers this activity as the listener before any call and binds views
 * before reading the intent data.
 */
package masd.mobi.excar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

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
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.ActionDoubleCount;
import masd.mobi.excar.models.Topic;
import masd.mobi.excar.models.requests.RateTopicRequest;
import masd.mobi.excar.models.requests.TopicRequest;
import masd.mobi.excar.models.responses.Response;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.CustomFontTextView;
import masd.mobi.excar.views.TouchImageView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Shared state is the topic field and its type, both set from the intent and used by every later
 * request, the share action and the rating dialog.
 */
public class DetailInfoActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {
    private RelativeLayout layoutSlider, youtubeContainer;
    private SliderLayout photoSlider;
    private ProgressBar progressBar;
    private ImageView iconVideo, iconZoom, iconRate;
    private CustomFontTextView lblName;
    private CustomFontTextView lblLike;
    private CustomFontTextView lblDate;
    private CustomFontTextView lblView;
    private CustomFontTextView lblDescription;
    private CustomFontTextView lblRate;
    private LinearLayout layoutCount,layoutLike, layoutRate;
    private WebView webView;

    /**
     * Starts as the copy parsed from the intent, is replaced wholesale by the detail reply, and
     * only its rate part is replaced after a rating is sent.
     */
    private Topic topic;
    private TopicTypeEnum topicTypeEnum;

    private YouTubePlayerFragment youTubePlayerFragment;
    private StoredInfoData storedInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        // Must run before bindFirstData issues its first callApi, so that the detail reply is
        // delivered to getDataSuccess here.
        setDataReturnListener(this);

        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        storedInfoData = StoredInfoData.getInstance(context);

        // findViews and setupPhotoSlider must precede bindFirstData, which writes into the labels
        // and the slider.
        findViews();
        setupPhotoSlider();

        bindFirstData();
    }

    private void bindFirstData() {
        try {
            Bundle bundle = getIntent().getExtras();
            // Reads the "DATA" extra as topic JSON and the "TYPE" extra as the serialized topic
            // type; a missing or empty "DATA" leaves the screen blank with no request sent.
            if (bundle != null && bundle.containsKey("DATA")) {
                String data = bundle.getString("DATA", "");
                if (!TextUtils.isEmpty(data)) {
                    Logs.log(TAG, data);
                    topic = Topic.fromJSON(data);
                    topicTypeEnum = (TopicTypeEnum) bundle.getSerializable("TYPE");

                    // The spinner is hidden again only by getDataSuccess or onError.
                    progressBar.setVisibility(View.VISIBLE);

                    // Both the topic and its type are needed, since the request body is built from
                    // the type and the topic id.
                    if (topic != null && topicTypeEnum != null) {
                        //Start to load full info
                        feedDataAsync();

                        //Show fast info here
                        showFastInfo();
                    }
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Sends only the topic id, wrapped in a type-aware request body; the reply is matched by this
     * same URL string in getDataSuccess, so the two literals must stay identical.
     */
    private void feedDataAsync() {
        TopicRequest topicRequest = new TopicRequest(topicTypeEnum);
        topicRequest.id = topic.id;
        callApi(Request.Method.POST, "https://api.autoportal.example:4433/api/v2.0/topic/getDetail", topicRequest.toJSON(), false);
    }

    private void showFastInfo() {
        lblName.setText(topic.title);
        // datecreate is multiplied by 1000 before formatting, the seconds-to-milliseconds scale,
        // so a value of 1500000000 is passed as 1500000000000.
        lblDate.setText(Utils.formatTimeStampToString(topic.datecreate * 1000, "dd-MM-yyyy"));
        if (topic.view != null)
            lblView.setText(String.valueOf(topic.view.count));

        if (!TextUtils.isEmpty(topic.description))
            lblDescription.setText(Html.fromHtml(topic.description));

        // The video icon shows only when the topic carries a video string.
        iconVideo.setVisibility(!TextUtils.isEmpty(topic.video) ? View.VISIBLE : View.GONE);

        // Each gallery entry is a file name appended to the image base path, one slide per name,
        // in gallery order.
        if (topic.images != null) {
            for (String s : topic.images.gallery)
                addPhotoToSlider("https://api.autoportal.example:4433/public/img/" + s);
        }

        // Zoom is offered only when the gallery has at least one entry, so the click handler below
        // always finds a current slide.
        iconZoom.setVisibility(topic.images != null && topic.images.gallery.size() > 0 ? View.VISIBLE : View.GONE);
        iconZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullImage(photoSlider.getCurrentSlider().getUrl());
            }
        });

        // Affiliate topics hide the view and like counters.
        if (topicTypeEnum == TopicTypeEnum.AFFILIATE)
            layoutCount.setVisibility(View.GONE);
    }

    /**
     * Called after the detail reply has replaced the topic, and the HTML body takes precedence
     * over the plain description when both exist.
     */
    private void showFullInfo() {
        if (!TextUtils.isEmpty(topic.content)) {
            webView.setVisibility(View.VISIBLE);
            lblDescription.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // loadData would read '%' and '#' in the text as URL escapes; this takes the page as it is.
            webView.loadDataWithBaseURL(null, "<html><head><meta charset=\"UTF-8\"></head><body>" + StringEscapeUtils.unescapeHtml4(topic.content) + "</body></html>", "text/html; charset=utf-8", "UTF-8", null);
        } else {
            // Without content, the description is shown again from the full topic, overwriting
            // what showFastInfo put there.
            lblDescription.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(topic.description))
                lblDescription.setText(Html.fromHtml(topic.description));
        }

        showRateInfo();
    }

    /**
     * Also called after a rating reply; without rate data both the count and the icon are left
     * unchanged.
     */
    private void showRateInfo() {
        if (topic.rate != null){
            lblRate.setText(String.valueOf(topic.rate.count));
            // A positive mine value means the user has already rated, so 0 shows the unrated icon
            // and 4 shows the rated one.
            iconRate.setBackgroundResource(topic.rate.mine > 0 ? R.drawable.ic_rated : R.drawable.ic_tab_save_search_pressed);
        }
    }

    private void findViews() {
        layoutSlider = (RelativeLayout) findViewById(R.id.layout_slider);
        youtubeContainer = (RelativeLayout) findViewById(R.id.youtube_container);
        photoSlider = (SliderLayout) findViewById(R.id.photo_slider);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iconVideo = (ImageView) findViewById(R.id.icon_video);
        iconZoom = (ImageView) findViewById(R.id.icon_zoom);
        lblName = (CustomFontTextView) findViewById(R.id.lbl_name);
        lblDate = (CustomFontTextView) findViewById(R.id.lbl_date);
        layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        layoutLike = (LinearLayout) findViewById(R.id.layout_like);
        lblLike = (CustomFontTextView) findViewById(R.id.lbl_like);
        lblView = (CustomFontTextView) findViewById(R.id.lbl_view);
        layoutRate = (LinearLayout) findViewById(R.id.layout_rate);
        iconRate = (ImageView) findViewById(R.id.icon_rate);
        lblRate = (CustomFontTextView) findViewById(R.id.lbl_rate);
        lblDescription = (CustomFontTextView) findViewById(R.id.lbl_description);
        webView = (WebView) findViewById(R.id.webview);

        // Both clicks go to this activity's onClick, which switches on the view id.
        iconVideo.setOnClickListener(this);
        layoutRate.setOnClickListener(this);

        // Looks up the player fragment declared in the layout; initialization runs once here,
        // before any topic is bound.
        youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                        // Cueing only when the player was not restored keeps a restored player
                        // from being reset to the start of its video.
                        if (!wasRestored) {
                            // topic is read when the callback fires, not when initialize is
                            // called; without video info a fixed video id is cued instead.
                            if (topic != null && topic.videoInfo != null)
                                youTubePlayer.cueVideo(topic.videoInfo.embed);
                            else
                                youTubePlayer.cueVideo("wKJ9KzGQq0w");
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                }

        );

    }

    private void setupPhotoSlider() {
        int width = Utils.getScreenWidthSize(context);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) photoSlider.getLayoutParams();
        // The height is set from the screen width so the slider keeps the ASPECT_X:ASPECT_Y shape;
        // multiplying before dividing truncates once, so with a 1080-pixel width and a 16:9 ratio
        // the height is 1080 * 9 / 16 = 607.
        param.height = width * Constants.ASPECT_Y / Constants.ASPECT_X;
        photoSlider.setLayoutParams(param);
        photoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        photoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        photoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Slides change only when the user swipes.
        photoSlider.stopAutoCycle();
        photoSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Each call appends one slide at the end, center-cropped, with the placeholder drawable shown
     * both while empty and on load error.
     */
    private void addPhotoToSlider(String url) {
        Logs.log(TAG, "addPhotoToSlider " + url);
        //Photo
        TextSliderView textSliderView = new TextSliderView(context);
        textSliderView
                .image(url)
                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                .empty(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder);
        // Every slide gets its own bundle carrying a single "extra" entry.
        textSliderView.bundle(new Bundle());
        textSliderView.getBundle()
                .putString("extra", "extra");
        photoSlider.addSlider(textSliderView);

    }

    /**
     * Opens the given URL in a full-screen dialog whose touch image view can be zoomed, with a
     * spinner tied to the load callbacks.
     */
    private void showFullImage(String url) {
        Logs.log(TAG, "showFullImage " + url);

        // EXACTLY scales to the view size, RGB_565 uses two bytes per pixel instead of four, and
        // each new image fades in over 150 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_holder)
                .showImageForEmptyUri(R.drawable.ic_image_holder)
                .showImageOnLoading(R.drawable.ic_image_holder)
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
        // A local final spinner from the dialog layout, separate from the activity's spinner
        // field, so the listener callbacks can hide it.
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

            // Every outcome except the start hides the spinner, so a failed or cancelled load does
            // not leave it spinning.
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

    /**
     * autoDismiss closes the dialog after either button; only OK sends a rating.
     */
    private void showDialogRate(){
        MaterialDialog rateDialog = new MaterialDialog.Builder(context)
                .title(R.string.rate)
                .customView(R.layout.view_dialog_rate, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .autoDismiss(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        RatingBar ratingBar = (RatingBar)dialog.getCustomView().findViewById(R.id.ratingBar);
                        // The cast drops any fraction, so a 3.5-star rating is sent as 3.
                        int rate = (int)ratingBar.getRating();
                        RateTopicRequest rateTopicRequest = new RateTopicRequest(topicTypeEnum);
                        rateTopicRequest.id = topic.id;
                        rateTopicRequest.rate = rate;

                        // The reply is matched by this URL in getDataSuccess, which then refreshes
                        // the rating count and icon.
                        callApi(Request.Method.POST, "https://api.autoportal.example:4433/api/v2.0/car/rate", rateTopicRequest.toJSON(), false);
                    }
                })
                .show();

        // Runs after show() so the custom view exists, and preselects the user's previous rating;
        // with no rate data the bar keeps its layout default.
        RatingBar ratingBar = (RatingBar)rateDialog.getCustomView().findViewById(R.id.ratingBar);
        if (topic.rate != null)
        ratingBar.setRating(topic.rate.mine);
    }

    /**
     * Dispatches on the exact URL passed to callApi; a URL matching neither case is ignored, and
     * any parse or view error is logged rather than thrown.
     */
    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {
        // Hidden first, so the spinner stops even when the reply cannot be parsed.
        progressBar.setVisibility(View.GONE);

        try {
            switch (url) {
                case "https://api.autoportal.example:4433/api/v2.0/topic/getDetail":
                    Response<Topic> response = Response.initFromJson(result.toString(), new TypeToken<Response<Topic>>() {}.getType());
                    // A reply without a topic keeps the copy from the intent on screen.
                    if (response != null && response.response != null) {
                        topic = response.response;
                        showFullInfo();
                    }
                    break;

                case "https://api.autoportal.example:4433/api/v2.0/car/rate":
                    Response<ActionDoubleCount> actionCountResponse = Response.initFromJson(result.toString(), new TypeToken<Response<ActionDoubleCount>>() {}.getType());
                    if (actionCountResponse != null && actionCountResponse.response != null) {
                        // Only the rate part of the topic changes, so the rest of the full info
                        // stays as loaded.
                        topic.rate = actionCountResponse.response;
                        showRateInfo();
                    }
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }


    }

    /**
     * A failed call of either kind only stops the spinner; the screen keeps what it already shows.
     */
    @Override
    public void onError(JSONObject result) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_share:
                share();
                break;
        }
        return true;
    }

    /**
     * Shares a site link formed from the base address plus the slug; an empty slug shares nothing.
     */
    private void share() {
        if (!TextUtils.isEmpty(topic.slug)) {
            String url = "http://autoportal.example/" + topic.slug;
            Utils.share(context, url);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_video:
                // Visibility is read before it is flipped on the next line, so the icon matches
                // the new state: a visible player is hidden and its icon reset, and a hidden one
                // is shown with the pause icon.
                iconVideo.setBackgroundResource(youtubeContainer.getVisibility() == View.VISIBLE ? R.drawable.selector_button_video : R.drawable.ic_pause);
                youtubeContainer.setVisibility(youtubeContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            case R.id.layout_rate:
                // Logged-in users rate at once; others are sent to login, with
                // Constants.REQUEST_LOGIN as the request code for the result.
                if (storedInfoData.isLoggedIn()) {
                    showDialogRate();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, Constants.REQUEST_LOGIN);
                }
                break;
        }
    }
}
