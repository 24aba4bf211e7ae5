/*
 * Home screen fragment that posts once to the home API and fills four sections from the reply: two
 * fair cards, two news cards, one evaluation card and one expert card. The layout views are bound
 * in onCreateView, and the request is sent from onActivityCreated, so the fields are set before
 * any reply can arrive. The reply reaches getDataSuccess, which builds a HomeData and hands each
 * list to its own show method. Section buttons are routed through onClick to navigation methods on
 * the hosting HomeActivity. Tapping a filled card opens a detail activity with that item
 * serialized as JSON.
 */
package masd.mobi.excar.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.DetailInfoActivity;
import masd.mobi.excar.activity.FairDetailActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.models.HomeData;
import masd.mobi.excar.models.Topic;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.CustomFontTextView;
import masd.mobi.excar.views.RectangleImageView;

import org.json.JSONObject;

/**
 * Acts as its own DataReturnListener for API replies and as the shared click listener for every
 * section button; card taps get their own anonymous listeners instead.
 */
public class HomeFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {

    /**
     * Also used as the switch label in getDataSuccess, so the method string a reply carries must
     * equal this URL exactly to be handled.
     */
    private static final String HOME_API = "https://app.example:4433/api/v2.0/home";
    /**
     * Prefix for every card image; the URL is this root followed directly by the item's
     * images.thumb value, with no separator added.
     */
    private static final String IMG_ROOT = "https://app.example:4433/public/img/";

    /**
     * Entry buttons for the buy and sell flows, routed through onClick.
     */
    private LinearLayout buttonBuy;
    private LinearLayout buttonSell;
    /**
     * Fair slots 1 and 2 show the first two entries of the fairs list; a slot with no entry keeps
     * whatever the layout defines.
     */
    private LinearLayout layoutFair1;
    private RectangleImageView imageFair1;
    private CustomFontTextView lblNameFair1;
    private CustomFontTextView lblDesFair1;
    private LinearLayout layoutFair2;
    private RectangleImageView imageFair2;
    private CustomFontTextView lblNameFair2;
    private CustomFontTextView lblDesFair2;
    private CustomFontTextView buttonFair;
    /**
     * News slots 1 and 2 show the first two articles, filled the same way as the fair slots.
     */
    private LinearLayout layoutNew1;
    private RectangleImageView imageNew1;
    private CustomFontTextView lblNameNew1;
    private CustomFontTextView lblDesNew1;
    private LinearLayout layoutNew2;
    private RectangleImageView imageNew2;
    private CustomFontTextView lblNameNew2;
    private CustomFontTextView lblDesNew2;
    private CustomFontTextView buttonNew;
    /**
     * The evaluation and expert sections each show only the first item of their list.
     */
    private LinearLayout layoutAppreciate;
    private RectangleImageView imageAppreciate;
    private CustomFontTextView lblNameAppreciate;
    private CustomFontTextView lblDesAppreciate;
    private CustomFontTextView buttonAppreciate;
    private LinearLayout layoutExpert;
    private RectangleImageView imageExpert;
    private CustomFontTextView lblNameExpert;
    private CustomFontTextView lblDesExpert;
    private CustomFontTextView buttonExpert;
    /**
     * Service shortcuts at the bottom of the screen, each routed through onClick to a HomeActivity
     * page.
     */
    private LinearLayout buttonFindDealer;
    private LinearLayout buttonTestDrive;
    private LinearLayout buttonSearchAgency;
    private LinearLayout buttonBank;

    /**
     * Shared by every displayImage call so all cards use the same placeholder, caching and
     * decoding settings.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment to receive results, so getDataSuccess and onError below are the
        // callbacks for callApi.
        setDataReturnListener(this);

        // The same placeholder shows while loading, on failure and for an empty URI. RGB_565 uses
        // 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory. A fade of 0 ms
        // with no delay makes the image appear at once.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image_holder)
                .showImageOnFail(R.drawable.ic_image_holder)
                .showImageForEmptyUri(R.drawable.ic_image_holder)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0)).delayBeforeLoading(0)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent view; the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Must run before any reply is handled, because every show method writes to these fields.
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        buttonBuy = (LinearLayout) view.findViewById(R.id.button_buy);
        buttonSell = (LinearLayout) view.findViewById(R.id.button_sell);
        layoutFair1 = (LinearLayout) view.findViewById(R.id.layout_fair1);
        imageFair1 = (RectangleImageView) view.findViewById(R.id.image_fair1);
        lblNameFair1 = (CustomFontTextView) view.findViewById(R.id.lbl_name_fair1);
        lblDesFair1 = (CustomFontTextView) view.findViewById(R.id.lbl_des_fair1);
        layoutFair2 = (LinearLayout) view.findViewById(R.id.layout_fair2);
        imageFair2 = (RectangleImageView) view.findViewById(R.id.image_fair2);
        lblNameFair2 = (CustomFontTextView) view.findViewById(R.id.lbl_name_fair2);
        lblDesFair2 = (CustomFontTextView) view.findViewById(R.id.lbl_des_fair2);
        buttonFair = (CustomFontTextView) view.findViewById(R.id.button_fair);
        layoutNew1 = (LinearLayout) view.findViewById(R.id.layout_new1);
        imageNew1 = (RectangleImageView) view.findViewById(R.id.image_new1);
        lblNameNew1 = (CustomFontTextView) view.findViewById(R.id.lbl_name_new1);
        lblDesNew1 = (CustomFontTextView) view.findViewById(R.id.lbl_des_new1);
        layoutNew2 = (LinearLayout) view.findViewById(R.id.layout_new2);
        imageNew2 = (RectangleImageView) view.findViewById(R.id.image_new2);
        lblNameNew2 = (CustomFontTextView) view.findViewById(R.id.lbl_name_new2);
        lblDesNew2 = (CustomFontTextView) view.findViewById(R.id.lbl_des_new2);
        buttonNew = (CustomFontTextView) view.findViewById(R.id.button_new);
        layoutAppreciate = (LinearLayout) view.findViewById(R.id.layout_appreciate);
        imageAppreciate = (RectangleImageView) view.findViewById(R.id.image_appreciate);
        lblNameAppreciate = (CustomFontTextView) view.findViewById(R.id.lbl_name_appreciate);
        lblDesAppreciate = (CustomFontTextView) view.findViewById(R.id.lbl_des_appreciate);
        buttonAppreciate = (CustomFontTextView) view.findViewById(R.id.button_appreciate);
        layoutExpert = (LinearLayout) view.findViewById(R.id.layout_expert);
        imageExpert = (RectangleImageView) view.findViewById(R.id.image_expert);
        lblNameExpert = (CustomFontTextView) view.findViewById(R.id.lbl_name_expert);
        lblDesExpert = (CustomFontTextView) view.findViewById(R.id.lbl_des_expert);
        buttonExpert = (CustomFontTextView) view.findViewById(R.id.button_expert);
        buttonFindDealer = (LinearLayout) view.findViewById(R.id.button_find_dealer);
        buttonTestDrive = (LinearLayout) view.findViewById(R.id.button_test_drive);
        buttonSearchAgency = (LinearLayout) view.findViewById(R.id.button_search_agency);
        buttonBank = (LinearLayout) view.findViewById(R.id.button_bank);
        // Only the section buttons and shortcuts use this fragment as listener; the card layouts
        // get their listeners only once data for them has arrived.
        buttonBuy.setOnClickListener(this);
        buttonSell.setOnClickListener(this);
        buttonFair.setOnClickListener(this);
        buttonNew.setOnClickListener(this);
        buttonAppreciate.setOnClickListener(this);
        buttonExpert.setOnClickListener(this);
        buttonFindDealer.setOnClickListener(this);
        buttonTestDrive.setOnClickListener(this);
        buttonSearchAgency.setOnClickListener(this);
        buttonBank.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so findViews has already bound the views that the reply will
        // fill.
        feedDataAsync();
    }

    private void feedDataAsync() {
        try {
            // Sends a POST with no body. The last argument is passed as false; its meaning is
            // defined by callApi in the base class. A thrown exception is only logged, so the
            // screen stays on its layout defaults.
            callApi(Request.Method.POST, HOME_API, null, false);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String method, JSONObject result, String jsonInput, Object[] params) {
        hideProgressDialog();
        try {
            // Replies whose method string is not HOME_API fall through with no effect.
            switch (method) {
                case HOME_API:
                    // A missing or JSON-null "response" key leaves the screen unchanged, without
                    // raising an error.
                    if (!result.isNull("response")) {
                        JSONObject object = result.getJSONObject("response");
                        showData(object);
                    }
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * The response object is converted back to a string and parsed by HomeData.fromJSON.
     */
    private void showData(JSONObject object) {
        try {
            HomeData homeData = HomeData.fromJSON(object.toString());
            // Each show method has its own try block, so a bad entry in one list, for example a
            // null images field, stops only that section and the later sections still render.
            showFair(homeData.fairs);
            showArticle(homeData.articles);
            showEvaluation(homeData.evaluations);
            showExpert(homeData.experts);
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Fills the expert card from the first expert only. A null or empty list leaves the card
     * untouched and without a click listener.
     */
    private void showExpert(ArrayList<Topic> experts) {
        try {
            if (experts != null && experts.size() > 0) {
                final Topic item = experts.get(0);
                lblNameExpert.setText(item.title);
                // An empty or null short description is skipped, so the label keeps its layout
                // text instead of being blanked.
                if (!TextUtils.isEmpty(item.shortDescription)) {
                    lblDesExpert.setText(item.shortDescription);
                }
                // Example: if thumb is "e1.jpg", the request is IMG_ROOT followed by "e1.jpg". A
                // null images object throws here and aborts the listener setup below.
                imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageExpert, options);
                layoutExpert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is final so the anonymous listener can capture it. The topic goes
                        // as a JSON string under "DATA" and the enum under "TYPE", which tells
                        // DetailInfoActivity which kind of topic it received.
                        Intent intent = new Intent(context, DetailInfoActivity.class);
                        intent.putExtra("DATA", item.toJSON());
                        intent.putExtra("TYPE", TopicTypeEnum.EXPERTS);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Same pattern as showExpert, applied to the first evaluation and tagged EVALUATION.
     */
    private void showEvaluation(ArrayList<Topic> evaluations) {
        try {
            if (evaluations != null && evaluations.size() > 0) {
                final Topic item = evaluations.get(0);
                lblNameAppreciate.setText(item.title);
                if (!TextUtils.isEmpty(item.shortDescription)) {
                    lblDesAppreciate.setText(item.shortDescription);
                }
                imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageAppreciate, options);
                layoutAppreciate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailInfoActivity.class);
                        intent.putExtra("DATA", item.toJSON());
                        intent.putExtra("TYPE", TopicTypeEnum.EVALUATION);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Fills news slot 1 from index 0 and slot 2 from index 1, each only if that index exists. A
     * list of one leaves slot 2 at its defaults, and entries past index 1 are ignored.
     */
    private void showArticle(ArrayList<Topic> articles) {
        try {
            if (articles != null) {
                if (articles.size() > 0) {
                    final Topic item = articles.get(0);
                    lblNameNew1.setText(item.title);
                    if (!TextUtils.isEmpty(item.shortDescription)) {
                        lblDesNew1.setText(item.shortDescription);
                    }
                    imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageNew1, options);
                    layoutNew1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailInfoActivity.class);
                            intent.putExtra("DATA", item.toJSON());
                            intent.putExtra("TYPE", TopicTypeEnum.ARTICLE);
                            startActivity(intent);
                        }
                    });
                }
                // This is a separate if rather than an else, so that a list of two or more fills
                // both slots.
                if (articles.size() > 1) {
                    final Topic item = articles.get(1);
                    lblNameNew2.setText(item.title);
                    if (!TextUtils.isEmpty(item.shortDescription)) {
                        lblDesNew2.setText(item.shortDescription);
                    }
                    imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageNew2, options);
                    layoutNew2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailInfoActivity.class);
                            intent.putExtra("DATA", item.toJSON());
                            intent.putExtra("TYPE", TopicTypeEnum.ARTICLE);
                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Fairs are handled like the articles but use name rather than title, and open
     * FairDetailActivity with only the "DATA" extra.
     */
    private void showFair(ArrayList<FairInfo> fairs) {
        try {
            if (fairs != null) {
                if (fairs.size() > 0) {
                    final FairInfo item = fairs.get(0);
                    lblNameFair1.setText(item.name);
                    // The description is parsed as HTML, so markup renders as styled text. Unlike
                    // the topic cards, it is set with no empty check, so an exception here skips
                    // the image, the click listener and slot 2.
                    lblDesFair1.setText(Html.fromHtml(item.description));
                    imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageFair1, options);
                    layoutFair1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FairDetailActivity.class);
                            intent.putExtra("DATA", item.toJSON());
                            startActivity(intent);
                        }
                    });
                }
                if (fairs.size() > 1) {
                    final FairInfo item = fairs.get(1);
                    lblNameFair2.setText(item.name);
                    lblDesFair2.setText(Html.fromHtml(item.description));
                    imageLoader.displayImage(IMG_ROOT + item.images.thumb, imageFair2, options);
                    layoutFair2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FairDetailActivity.class);
                            intent.putExtra("DATA", item.toJSON());
                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    @Override
    public void onError(JSONObject error) {
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        try {
            // The switch uses view IDs, so only views registered in findViews can reach a case;
            // any other ID is ignored.
            switch (v.getId()) {
                case R.id.button_buy:
                    ((HomeActivity) getActivity()).navigateBuyCar();
                    break;
                case R.id.button_sell:
                    ((HomeActivity) getActivity()).navigateSellCar();
                    break;
                case R.id.button_fair:
                    ((HomeActivity) getActivity()).navigateFutureFairPage();
                    break;
                case R.id.button_new:
                    ((HomeActivity) getActivity()).navigateNewsPage();
                    break;
                case R.id.button_appreciate:
                    ((HomeActivity) getActivity()).navigateAppreciatePage();
                    break;
                case R.id.button_expert:
                    ((HomeActivity) getActivity()).navigateExpertPage();
                    break;
                case R.id.button_find_dealer:
                    ((HomeActivity) getActivity()).navigateFindDealerPage();
                    break;
                case R.id.button_test_drive:
                    ((HomeActivity) getActivity()).navigateTestDrivePage();
                    break;
                case R.id.button_search_agency:
                    ((HomeActivity) getActivity()).navigateSearchAgency();
                    break;
                case R.id.button_bank:
                    ((HomeActivity) getActivity()).navigateBankPage();
                    break;
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }
}
