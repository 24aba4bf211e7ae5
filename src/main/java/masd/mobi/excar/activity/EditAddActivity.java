/*
 * Edits a car record through a four-step wizard shown in a swipeable pager. onCreate decodes the
 * car passed as a JSON string extra, loads it into the upload controller, and then builds the four
 * step fragments. CURRENT_STEP tracks the visible page. Tapping a step icon or label jumps to that
 * page, the page-change listener keeps the index and the step indicator in sync on swipes, and the
 * Next button advances after validating steps 1 and 3. On the last page, Next rebuilds a car from
 * the controller, gives it the original id and opens a confirmation screen; a RESULT_OK reply for
 * REQUEST_EDIT closes this screen with RESULT_OK as well.
 */
package masd.mobi.excar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.fragments.AddImagesFragment;
import masd.mobi.excar.fragments.AddStep1Fragment;
import masd.mobi.excar.fragments.AddStep3Fragment;
import masd.mobi.excar.fragments.AddStep4Fragment;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.CustomViewPager;

import org.json.JSONObject;

public class EditAddActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {

    private ImageView icStep1;
    private View line1;
    private ImageView icStep2;
    private View line2;
    private ImageView icStep3;
    private View line3;
    private ImageView icStep4;
    private TextView lblStep1;
    private TextView lblStep2;
    private TextView lblStep3;
    private TextView lblStep4;
    private CustomViewPager viewpager;
    private Button buttonNext;
    /**
     * Zero-based index of the shown page, from 0 to 3. It is set by taps, by nextStep and by
     * onPageSelected, and the Next button reads it to choose between advancing and submitting.
     */
    private int CURRENT_STEP;

    /**
     * Created in setupTabs and kept so nextStep can ask the fragments at index 0 and 2 to
     * validate; the other two are stored but never consulted.
     */
    private AddStep1Fragment step1Fragment;
    private AddImagesFragment step2Fragment;
    private AddStep3Fragment step3Fragment;
    private AddStep4Fragment step4Fragment;

    /**
     * Decoded from the "DATA" extra. Its id is copied onto the rebuilt car at submit time, so the
     * confirmation screen receives the same id.
     */
    private Car orginalCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        // Both callbacks below have empty bodies, so any response delivered through this listener
        // has no effect on this screen.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.tab_edit_sale_car);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        findViews();

        UploadCarController uploadCarController = UploadCarController.getInstance(context);
        try {
            // The extra is optional. If it is absent, or if decoding throws, orginalCar stays null
            // and the controller is not loaded; the exception is only logged and the pager is
            // still built.
            if (getIntent().hasExtra("DATA")) {
                String data = getIntent().getStringExtra("DATA");
                Logs.log(TAG, data);
                orginalCar = Car.fromJSON(data);
                // Loads the decoded car into the controller, which the last step reads back
                // through makeCarDetailResponse.
                if (null != orginalCar) uploadCarController.fromCarDetailResponse(orginalCar);
            }
        } catch (Exception ex) {
            Logs.log(ex);
        }
        // Runs after the controller load, so the fragments are created only once the controller
        // holds the decoded car.
        setupTabs();
    }

    private void findViews() {
        icStep1 = (ImageView) findViewById(R.id.ic_step_1);
        line1 = findViewById(R.id.line_1);
        icStep2 = (ImageView) findViewById(R.id.ic_step_2);
        line2 = findViewById(R.id.line_2);
        icStep3 = (ImageView) findViewById(R.id.ic_step_3);
        line3 = findViewById(R.id.line_3);
        icStep4 = (ImageView) findViewById(R.id.ic_step_4);
        lblStep1 = (TextView) findViewById(R.id.lbl_step_1);
        lblStep2 = (TextView) findViewById(R.id.lbl_step_2);
        lblStep3 = (TextView) findViewById(R.id.lbl_step_3);
        lblStep4 = (TextView) findViewById(R.id.lbl_step_4);
        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        buttonNext = (Button) findViewById(R.id.button_next);

        // Each icon and its label are handled by the same case in onClick, so tapping either
        // selects the same step.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, which consumes the event even for ids other than home.
        return true;
    }

    /***
     * DATA
     ***/
    @Override
    public void getDataSuccess(String service, JSONObject object, String jsonParam, Object[] userData) {

    }

    @Override
    public void onError(JSONObject errorObject) {

    }

    @Override
    public void onClick(View v) {
        // Each icon/label case sets CURRENT_STEP, moves the pager and repaints the indicator
        // directly. ViewPager fires onPageSelected only when the page actually changes, so the
        // direct call covers a tap on the page already shown. Jumping this way skips the
        // passStepValidate checks that Next applies.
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
                // On pages 0 to 2, Next advances. Only on page 3, the last one, does it submit the
                // edited car.
                if (CURRENT_STEP < 3) {
                    nextStep();
                } else {
                    UploadCarController uploadCarController = UploadCarController.getInstance(context);
                    Car response = uploadCarController.makeCarDetailResponse();
                    // Without this copy, the car rebuilt from the controller would carry no link
                    // to the record being edited.
                    response.id = orginalCar.id;
                    Intent intent = new Intent(context, ConfirmPostCarActivity.class);
                    intent.putExtra("DATA", response.toJSON());
                    // The confirmation screen's answer arrives in onActivityResult under
                    // REQUEST_EDIT.
                    startActivityForResult(intent, Constants.REQUEST_EDIT);
                }
                break;
        }
    }

    /**
     * Moving forward is gated by validation only at index 0 and 2, and the fragment must also be
     * visible. For example, on page 0 with a failing check, CURRENT_STEP stays 0 and only log
     * lines are written.
     */
    private void nextStep() {
        if (CURRENT_STEP == 0) {
            if (step1Fragment != null && step1Fragment.isVisible() && step1Fragment.passStepValidate()) {
                CURRENT_STEP++;
                // setCurrentItem triggers onPageSelected, which repaints the indicator and stores
                // the same index again.
                viewpager.setCurrentItem(CURRENT_STEP);
            } else {
                if (null == step1Fragment) Logs.log(TAG, "step1Fragment null");
                if (!step1Fragment.isVisible()) Logs.log(TAG, "step1Fragment hidden");
                if (!step1Fragment.passStepValidate()) Logs.log(TAG, "step1Fragment not pass validate!");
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result, such as a cancel, leaves the wizard open with its state intact.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_EDIT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Each painter marks earlier steps blue, the current step with the car icon and later steps
     * black. Line i turns blue once step i+1 is reached. For example, step3 paints icons 1 and 2
     * blue, icon 3 as the car and icon 4 black, with line1 and line2 blue and line3 gray.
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
     * Step 2 painter: icon 1 blue, the car on icon 2, icons 3 and 4 black; only line1 is blue.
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
     * Final state: every earlier icon and every line is blue, and the car icon sits on step 4.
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

    /**
     * The insertion order below fixes the page indices: 0 is step 1, 1 is images, 2 is step 3 and
     * 3 is step 4. The indices used in onClick, nextStep and onPageSelected must match this order.
     */
    private void setupTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        step1Fragment = new AddStep1Fragment();
        step2Fragment = new AddImagesFragment();
        step3Fragment = new AddStep3Fragment();
        step4Fragment = new AddStep4Fragment();

        fragments.add(step1Fragment);
        fragments.add(step2Fragment);
        fragments.add(step3Fragment);
        fragments.add(step4Fragment);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps CURRENT_STEP in step with swipes, so Next acts on the page the user sees.
                // The switch covers every position, because the adapter holds exactly four pages.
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
     * getItem returns the instances created in setupTabs rather than new ones, so the activity's
     * step fields refer to the same objects handed to the pager.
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
            // Every title is empty; the step indicator is built from the separate icon and label
            // views instead of pager titles.
            return "";
        }

        @Override
        public int getCount() {
            // The page count comes from the list size, which is four as built in setupTabs.
            return fragments.size();
        }
    }
}
