// Stand-in for SlidingMenu's SlidingMenu: a support DrawerLayout whose start drawer is the menu behind the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

public class SlidingMenu extends DrawerLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_NONE = 2;

    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        // LEFT is the only mode: the menu is always the start drawer.
    }

    public void setFadeDegree(float degree) {
        setScrimColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    public void setTouchModeAbove(int mode) {
        // With TOUCHMODE_NONE the menu cannot be swiped open, only opened from code.
        setDrawerLockMode(mode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void setShadowWidthRes(int resId) {
        setDrawerElevation(getResources().getDimension(resId));
    }

    /** The part of the content left in sight while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setMenu(View menu) {
        addView(menu, new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
                LayoutParams.MATCH_PARENT, Gravity.START));
    }
}
