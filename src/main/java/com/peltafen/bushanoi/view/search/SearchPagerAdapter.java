/*
 * Feeds the activity's BaseView pages to a ViewPager. Each page object serves as the pager's key
 * for its position. Its root view is added when the page is instantiated and removed when it is
 * destroyed, and a view matches a key only if it is that page's root view.
 */
package com.peltafen.bushanoi.view.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.peltafen.bushanoi.view.base.BaseView;

import java.util.List;

public class SearchPagerAdapter extends PagerAdapter {
    private List<BaseView> pages;

    public SearchPagerAdapter(List<BaseView> pages){
        this.pages = pages;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            BaseView page = (BaseView) object;
            // A key that is not a BaseView is logged, and its view is left in place.
            container.removeView(page.getRootView());
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getArgumentText();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseView page = pages.get(position);
        // createView is called on every instantiation, before the root view is read and inserted
        // at index 0.
        page.createView();
        container.addView(page.getRootView(), 0);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object baseObject) {
        try{
            BaseView page = (BaseView) baseObject;
            return (view == page.getRootView());
        } catch (ClassCastException e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports as changed, so notifyDataSetChanged destroys and re-creates all
        // pages.
        return POSITION_NONE;
    }

    public Object getPage(int position){
        return pages.get(position);
    }
}
