/*
 * Variant of NewsListPage for the second tab. It requests news type 1 instead of 0 and saves its
 * refresh time under a separate preference. Paging, reloading and error handling follow the
 * parent.
 */
package com.peltafen.bushanoi.view.news;

import com.peltafen.bushanoi.R;
import com.peltafen.config.BusPreferences;

import unnamed.AppLog;

class ForeshadowListPage extends NewsListPage {
    ForeshadowListPage(NewsActivity parent) {
        super(parent, R.string.foreshadow_title, R.layout.news_layout);
        request.newsType = 1; // Article.NewsType.FORESHADOW
    }

    @Override
    protected void saveRefreshTime() {
        BusPreferences.setArticleFeatureTime(System.currentTimeMillis());
    }

    @Override
    public void onLoadMore(int page) {
        AppLog.logError("ForeshadowLayout onLoadMore");
        // The page is advanced before sending, and the parent's onError steps it back if that
        // request fails.
        request.pageIndex++;
        controller.sendRequest(request);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onData(Object data) {
        if (articles == null || articles.isEmpty()) {
            AppLog.logError("ForeshadowLayout reload");
            controller.sendRequest(request);
        }
    }
}
