/*
 * Hosts three child pages, suggested, favourite and posted cars, under three text tabs that share
 * their indices. The views and tabs are set up in onCreateView, but the pager adapter is attached
 * only in onActivityCreated, after which swipes and taps both drive selectTab. Results that arrive
 * at this fragment are handed on to its child fragments.
 */
package masd.mobi.excar.fragments;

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
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;

/**
 * The garage page: suggested, favourite and posted cars as three child pages. The children start
 * the detail screen from this fragment, so its results (112, 115) are passed on to them.
 */
public class GaraFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewpager;
    private TextView[] tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gara, null);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // Tab order must match the fragments list in onActivityCreated, since tapping and
        // highlighting map tabs to pages by index.
        tabs = new TextView[]{(TextView) view.findViewById(R.id.tab_suggest),
                (TextView) view.findViewById(R.id.tab_favorite), (TextView) view.findViewById(R.id.tab_posted)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new GaraSuggestFragment());
        fragments.add(new GaraFavoriteFragment());
        fragments.add(new GaraPostedFragment());
        // The child fragment manager ties the pages to this fragment's lifecycle and is also where
        // onActivityResult finds them.
        viewpager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
        // All three pages stay loaded, so each child can take the results passed on below.
        viewpager.setOffscreenPageLimit(2);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Uses the pager's current page rather than 0, because the pager does not call
        // onPageSelected for the page it starts on.
        selectTab(viewpager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab is fully opaque and the other two drop to 40%.
            tabs[i].setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches by identity against the three tab views; any other view changes nothing.
            if (tabs[i] == v) viewpager.setCurrentItem(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first; then each fragment the child manager lists gets the same
        // request code, result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        // Each child acts only on its own request code: 112 favourites, 115 posted cars.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onActivityCreated, in the same order as the tabs.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
