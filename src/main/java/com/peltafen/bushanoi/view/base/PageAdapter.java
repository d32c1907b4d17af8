package com.peltafen.bushanoi.view.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over BaseView pages. A page builds its view the first time it is needed and keeps
 * it; the tab title is the page's argument text.
 */
public class PageAdapter extends PagerAdapter {

    /**
     * Told once, when the pager has put up its first pages.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private final ArrayList<BaseView> pages;
    private OnFinishListener onFinishListener;

    public PageAdapter(ArrayList<BaseView> pages) {
        this.pages = pages;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getArgumentText();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BaseView page = pages.get(position);
        View view = page.isReady() ? page.getRootView() : page.createView();
        container.addView(view);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((BaseView) object).getRootView());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((BaseView) object).getRootView();
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (onFinishListener != null) {
            OnFinishListener listener = onFinishListener;
            onFinishListener = null;
            listener.onFinish();
        }
    }
}
