/*
 * Supplies a ViewPager with one page per layout resource id: the page for a position is inflated
 * from the id at that position when the pager asks for it, added to the container, and returned as
 * its own key object, so isViewFromObject can match by identity and destroyItem can remove that
 * same view.
 */
package com.peltafen.bushanoi.view.getstart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class LayoutPagerAdapter extends PagerAdapter {

    private Activity activity;

    private int[] layoutIds;

    LayoutPagerAdapter(Activity activity, int[] layouts) {
        this.activity = activity;
        layoutIds = layouts;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot false and then adding by hand makes the returned object the
        // page root itself rather than the container.
        View layout = inflater.inflate(layoutIds[position], container, false);
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
