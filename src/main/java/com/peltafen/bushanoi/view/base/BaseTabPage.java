package com.peltafen.bushanoi.view.base;

import android.app.Activity;

/**
 * A page shown as one tab of a screen's pager; the title resource names the tab.
 */
public abstract class BaseTabPage extends BaseView {

    public BaseTabPage(Activity activity, int titleRes, int layoutRes) {
        super(activity, titleRes, layoutRes);
    }
}
