// Stand-in for SlidingMenu's SlidingActionBarActivity: the content view and the behind (menu) view share a SlidingMenu drawer.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActionBarActivity extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content goes first so that the menu drawer is drawn above it.
        slidingMenu.addView(getLayoutInflater().inflate(layoutResID, slidingMenu, false), 0);
        super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Opens or closes the menu at once, so that its state is known right after the call. */
    public void toggle() {
        if (slidingMenu.isDrawerOpen(Gravity.START)) {
            slidingMenu.closeDrawer(Gravity.START, false);
        } else {
            slidingMenu.openDrawer(Gravity.START, false);
        }
    }
}
