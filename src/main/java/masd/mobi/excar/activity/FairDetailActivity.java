/*
 * Shows one fair as two swipeable pages, details and registered cars, under a pair of text tabs.
 * onCreate parses the "DATA" extra into a FairInfo, gives it to both fragments and the toolbar
 * title, and only then hands the fragments to the pager. Tabs and pages share indices, so tab 0 is
 * the details and tab 1 the cars. Page swipes and tab taps both lead to selectTab, which keeps the
 * highlighted tab in step with the current page.
 */
package masd.mobi.excar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.fragments.FairInfoFragment;
import masd.mobi.excar.fragments.FairListCarFragment;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.utils.Logs;

/**
 * One fair, passed as JSON under "DATA": its details and its registered cars as two pages. Both
 * fragments get the fair before they load.
 */
public class FairDetailActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewpager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_detail);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The order here must match the fragments list below, since onClick and selectTab map a
        // tab to a page by its index alone.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_info), (TextView) findViewById(R.id.tab_cars)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        FairInfoFragment fairInfoFragment = new FairInfoFragment();
        FairListCarFragment fairListCarFragment = new FairListCarFragment();
        // If parsing throws, the error is only logged: the title stays unset and both pages are
        // still shown, without a fair.
        try {
            FairInfo fairInfo = FairInfo.fromJSON(getIntent().getStringExtra("DATA"));
            getSupportActionBar().setTitle(fairInfo.name);
            fairInfoFragment.setFairInfo(fairInfo);
            fairListCarFragment.setFairInfo(fairInfo);
        } catch (Exception e) {
            Logs.log(e);
        }

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fairInfoFragment);
        fragments.add(fairListCarFragment);
        viewpager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager starts on page 0 without firing onPageSelected for it, so the first tab is
        // highlighted here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The current tab is fully opaque and the others drop to 40%; on page 1 the alphas are
            // 0.4 and 1.
            tabs[i].setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Views are compared by identity, so only the two tab views found in onCreate ever
            // change the page.
            if (tabs[i] == v) viewpager.setCurrentItem(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, not only home, so no menu item falls through to the default
        // handling.
        return true;
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate at that index, not a new one, so the page
            // keeps the fairInfo already set on it.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
