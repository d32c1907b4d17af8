package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip the layouts name: the project's PagerTab, with the listener setter its callers use.
 */
public class PagerSlidingTabStrip extends PagerTab {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        setPageChangeListener(listener);
    }
}
