/*
 * Runs a four-step wizard for posting a car: a pager holds four child fragments, and a row of
 * icons, lines and labels shows progress. Tapping an icon or label jumps straight to that step.
 * The Next button moves forward only once the current step validates, and on the last step it
 * builds a Car from the shared UploadCarController and opens a confirmation screen for a result.
 * CURRENT_STEP is the shared page index that onClick, nextStep and the pager listener all read and
 * write. A confirmed post switches the home activity to tab 4.
 */
package masd.mobi.excar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.ConfirmPostCarActivity;
import masd.mobi.excar.activity.HomeActivity;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.CustomViewPager;

import org.json.JSONObject;

public class AddFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    /**
     * Set in onActivityCreated; the submit path calls getInstance again instead of using this
     * field.
     */
    private UploadCarController uploadCarController;

    /**
     * Zero-based page index from 0 to 3, kept equal to the pager's page by onPageSelected.
     */
    private int CURRENT_STEP;

    //Components
    private ImageView
            icStep1,
            icStep2,
            icStep3,
            icStep4;
    /**
     * Connectors between adjacent step icons; line N turns blue once step N+1 or later is shown.
     */
    private View
            line1,
            line2,
            line3;
    /**
     * The labels are also tap targets, doing the same as the icon above each one.
     */
    private TextView
            lblStep1,
            lblStep2,
            lblStep3,
            lblStep4;
    private CustomViewPager viewpager;
    private Button buttonNext;
    //step fragment
    private AddStep1Fragment step1Fragment;
    /**
     * Besides holding the image step, it receives every activity result this fragment gets.
     */
    private AddImagesFragment step2Fragment;
    private AddStep3Fragment step3Fragment;
    private
    AddStep4Fragment step4Fragment;

    /**
     * Registers this fragment for data callbacks; both callbacks below leave results unhandled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, null);
        // Runs before onActivityCreated, so viewpager is set by the time setupTabs uses it.
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        icStep1 = view.findViewById(R.id.ic_step_1);
        line1 = view.findViewById(R.id.line_1);
        icStep2 = view.findViewById(R.id.ic_step_2);
        line2 = view.findViewById(R.id.line_2);
        icStep3 = view.findViewById(R.id.ic_step_3);
        line3 = view.findViewById(R.id.line_3);
        icStep4 = view.findViewById(R.id.ic_step_4);
        lblStep1 = view.findViewById(R.id.lbl_step_1);
        lblStep2 = view.findViewById(R.id.lbl_step_2);
        lblStep3 = view.findViewById(R.id.lbl_step_3);
        lblStep4 = view.findViewById(R.id.lbl_step_4);
        viewpager = view.findViewById(R.id.viewpager);
        buttonNext = view.findViewById(R.id.button_next);
        icStep1.setOnClickListener(this);
        icStep2.setOnClickListener(this);
        icStep3.setOnClickListener(this);
        icStep4.setOnClickListener(this);
        lblStep1.setOnClickListener(this);
        lblStep2.setOnClickListener(this);
        lblStep3.setOnClickListener(this);
        lblStep4.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the context field inherited from BaseFragment.
        uploadCarController = UploadCarController.getInstance(context);
        setupTabs();
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {

    }

    @Override
    public void onError(JSONObject result) {

    }

    /**
     * Step jumps skip validation. For example, tapping lbl_step_3 on page 0 sets CURRENT_STEP to 2
     * and shows page 2 directly. The explicit step call repaints the indicator, and onPageSelected
     * paints the same state again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_step_1:
            case R.id.lbl_step_1:
                CURRENT_STEP = 0;
                viewpager.setCurrentItem(CURRENT_STEP);
                step1();
                break;
            case R.id.ic_step_2:
            case R.id.lbl_step_2:
                CURRENT_STEP = 1;
                viewpager.setCurrentItem(CURRENT_STEP);
                step2();
                break;
            case R.id.ic_step_3:
            case R.id.lbl_step_3:
                CURRENT_STEP = 2;
                viewpager.setCurrentItem(CURRENT_STEP);
                step3();
                break;
            case R.id.ic_step_4:
            case R.id.lbl_step_4:
                CURRENT_STEP = 3;
                viewpager.setCurrentItem(CURRENT_STEP);
                step4();
                break;
            case R.id.button_next:
                //on click steps 1 to 3
                if (CURRENT_STEP < 3) {
                    nextStep();
                }
                //on click step 4
                else {
                    // Submitting needs the last page visible and valid; if it fails nothing is
                    // shown to the user.
                    if (step4Fragment != null && step4Fragment.isVisible() && step4Fragment.passStepValidate()) {
                        // Gathers the data entered across all steps into one Car through the
                        // controller.
                        Car carDetailResponse = UploadCarController.getInstance(context).makeCarDetailResponse();
                        Intent confirm = new Intent(context, ConfirmPostCarActivity.class);
                        confirm.putExtra("DATA", carDetailResponse.toJSON());
                        // REQUEST_ADD is matched in onActivityResult to decide whether to leave
                        // the wizard.
                        startActivityForResult(confirm, Constants.REQUEST_ADD);
                    }
                }
                break;
        }
    }

    /**
     * Only steps 0 and 2 are validated before moving on. Example: with CURRENT_STEP at 0 and step
     * 1 valid, it becomes 1 and the pager shows page 1, and onPageSelected then repaints the
     * indicator.
     */
    private void nextStep() {
        if (CURRENT_STEP == 0) {
            if (step1Fragment != null && step1Fragment.isVisible() && step1Fragment.passStepValidate()) {
                CURRENT_STEP++;
                viewpager.setCurrentItem(CURRENT_STEP);
            } else {
                // Logs each failed condition on its own, which makes passStepValidate run a second
                // time.
                if (step1Fragment == null) {
                    Logs.log(TAG, "step1Fragment null");
                }
                if (step1Fragment != null && !step1Fragment.isVisible()) {
                    Logs.log(TAG, "step1Fragment hidden");
                }
                if (step1Fragment != null && !step1Fragment.passStepValidate()) {
                    Logs.log(TAG, "step1Fragment not pass validate!");
                }
            }
        } else if (CURRENT_STEP == 2) {
            if (step3Fragment != null && step3Fragment.isVisible() && step3Fragment.passStepValidate()) {
                CURRENT_STEP++;
                viewpager.setCurrentItem(CURRENT_STEP);
            } else {
                Logs.log(TAG, "step3Fragment null || step3Fragment hidden || step3Fragment not pass validate!");
            }
        } else {
            CURRENT_STEP++;
            viewpager.setCurrentItem(CURRENT_STEP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on every result, whatever its request code, before this fragment checks for its
        // own.
        if (step2Fragment != null) {
            step2Fragment.onActivityResult(requestCode, resultCode, data);
        }
        // The cast requires the host activity to be HomeActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_ADD) {
            ((HomeActivity) getActivity()).changeTab(4);
        }
    }

    /**
     * Step N shows the car icon at position N, blue circles before it and black after, and colors
     * only the lines before N blue. Here all lines are gray.
     */
    private void step1() {
        icStep1.setBackgroundResource(R.drawable.ic_car);
        icStep2.setBackgroundResource(R.drawable.ic_circle_black);
        icStep3.setBackgroundResource(R.drawable.ic_circle_black);
        icStep4.setBackgroundResource(R.drawable.ic_circle_black);
        line1.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        line2.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        line3.setBackgroundColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * Step 1 is done, so its icon and line1 turn blue.
     */
    private void step2() {
        icStep1.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep2.setBackgroundResource(R.drawable.ic_car);
        icStep3.setBackgroundResource(R.drawable.ic_circle_black);
        icStep4.setBackgroundResource(R.drawable.ic_circle_black);
        line1.setBackgroundColor(getResources().getColor(R.color.blue));
        line2.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        line3.setBackgroundColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * Steps 1 and 2 are done, so line1 and line2 turn blue.
     */
    private void step3() {
        icStep1.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep2.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep3.setBackgroundResource(R.drawable.ic_car);
        icStep4.setBackgroundResource(R.drawable.ic_circle_black);
        line1.setBackgroundColor(getResources().getColor(R.color.blue));
        line2.setBackgroundColor(getResources().getColor(R.color.blue));
        line3.setBackgroundColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * All earlier steps are done, so every line is blue.
     */
    private void step4() {
        icStep1.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep2.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep3.setBackgroundResource(R.drawable.ic_circle_blue);
        icStep4.setBackgroundResource(R.drawable.ic_car);
        line1.setBackgroundColor(getResources().getColor(R.color.blue));
        line2.setBackgroundColor(getResources().getColor(R.color.blue));
        line3.setBackgroundColor(getResources().getColor(R.color.blue));
    }

    //setup viewpager
    private void setupTabs() {
        // The order of adds fixes page index = step index, which the onClick, nextStep and
        // onPageSelected switches depend on.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        step1Fragment = new AddStep1Fragment();
        step2Fragment = new AddImagesFragment();
        step3Fragment = new AddStep3Fragment();
        step4Fragment = new AddStep4Fragment();
        fragments.add(step1Fragment);
        fragments.add(step2Fragment);
        fragments.add(step3Fragment);
        fragments.add(step4Fragment);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        // Keeps CURRENT_STEP and the indicator in sync with swipes as well as with setCurrentItem
        // calls.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Written before the repaint, so a Next press after a swipe validates the page
                // actually shown.
                CURRENT_STEP = position;
                switch (position) {
                    case 0:
                        step1();
                        break;
                    case 1:
                        step2();
                        break;
                    case 2:
                        step3();
                        break;
                    case 3:
                        step4();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves the prebuilt fragment instances, so the step fields above point to the same objects
     * the pager shows. Pages away from the current one may have their views torn down, and the
     * step checks test isVisible before validating.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are shown; the step labels act as titles.
            return "";
        }

        @Override
        public int getCount() {
            // Always 4 here, matching the four indicator steps.
            return fragments.size();
        }
    }
}
