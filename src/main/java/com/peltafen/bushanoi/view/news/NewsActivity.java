/*
 * Screen with two swipeable tabs, a general news list and a foreshadow list, held in a ViewPager
 * linked to a tab strip. onCreate starts advert presentation for the news page and builds the
 * pages. Whenever a page is selected, its onData runs, which fetches only while that page has no
 * articles. The advert request is cancelled on destroy, and back closes the activity directly.
 */
package com.peltafen.bushanoi.view.news;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.base.PageAdapter;
import com.peltafen.bushanoi.view.main.advert.AdvertPresenter;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class NewsActivity extends NavigationBackActivity implements ViewPager.OnPageChangeListener {
    /**
     * These use the same values as the newsType set by NewsListPage (0) and ForeshadowListPage
     * (1).
     */
    public static final byte TYPE_NEWS = 0;
    public static final byte TYPE_FORESHADOW = 1;

    private ArrayList<BaseView> pages;
    private AdvertPresenter advertHelper;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.news_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertHelper = new AdvertPresenter(this, AdvertisementController.AdvsPageIndex.NEWS);
        advertHelper.onPageShown(true);

        pages = new ArrayList<>();
        // The order fixes tab indexes, news at 0 and foreshadow at 1, and onPageSelected indexes
        // this list directly.
        pages.add(new NewsListPage(this));
        pages.add(new ForeshadowListPage(this));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.lookup_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.lookup_pager);
        PageAdapter adapter = new PageAdapter(pages);
        // The pager does not report the initial page as selected, so the first tab's data is
        // requested here, once the pages are built.
        adapter.setOnFinishListener(new PageAdapter.OnFinishListener() {
            @Override
            public void onFinish() {
                onPageSelected(0);
            }
        });
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // Page changes are observed through the tab strip, not registered on the pager.
        tabs.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advertHelper != null) {
            advertHelper.cancelRequest();
            advertHelper = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The argument is ignored by both pages, so reselecting a tab that already has articles
        // sends no request.
        pages.get(position).onData(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
