package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Replacement for FlowingDrawer (the library is not served here): the support library's
 * DrawerLayout under the calls the app makes. The menu is the child at the start edge; it opens
 * and closes at once, without the flowing animation.
 */
public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 keeps swipes from opening the menu; any other mode lets a swipe open it.
     */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public boolean isMenuVisible() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void openMenu() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }

    public void toggleMenu() {
        if (isMenuVisible()) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
