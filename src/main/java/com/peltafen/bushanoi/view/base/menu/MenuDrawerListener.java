/*
 * Tracks whether the navigation drawer is open and hides the soft keyboard each time it finishes
 * opening. opened is set on open and cleared on close. slid becomes true once a drag from the
 * closed state passes a slide offset of 0.1, and it resets when the drawer closes.
 */
package com.peltafen.bushanoi.view.base.menu;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.utils.AndroidUtils;

public class MenuDrawerListener implements DrawerLayout.DrawerListener {
    private BaseActivity activity;
    private boolean opened;
    private boolean slid = false;

    public MenuDrawerListener(BaseActivity activity) {
        this.activity = activity;
        this.opened = false;
    }

    @Override
    public void onDrawerClosed(View view) {
        opened = false;
        slid = false;
    }

    @Override
    public void onDrawerOpened(View view) {
        AndroidUtils.hideKeyboard(activity);
        opened = true;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        if (!opened) {
            if (slideOffset > 0.1 && !slid) {
                slid = true;
            }
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

}
