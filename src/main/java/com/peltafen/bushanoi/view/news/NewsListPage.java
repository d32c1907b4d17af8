/*
 * One paged, pull-to-refresh article list shown as a tab of NewsActivity. onLoadData wires the
 * recycler view's load-more, refresh and retry hooks, and its callbacks later use that view.
 * onData sends the request only while the list is empty, refresh resets to page 1, and onLoadMore
 * advances the page. onComplete clears the list on page 1, then sorts each page and appends it;
 * onError steps the page back. Tapping an article marks it read, stores that, restyles the row and
 * opens its content in a web dialog.
 */
package com.peltafen.bushanoi.view.news;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.ArticleController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.Article;
import com.peltafen.widget.ErrorView;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppLog;
import unnamed.WebViewDialog;
import unnamed.ArticleStore;

class NewsListPage extends BaseView implements LoadMoreRecyclerView.OnItemClickListener<Article>,
        LoadMoreRecyclerView.OnLoadMoreListener, ResultListener<ArrayList<Article>> {
    protected NewsActivity newsActivity;
    protected ExtendedRecyclerView recyclerView;
    protected ArrayList<Article> articles = new ArrayList<>();
    protected NewsAdapter adapter;
    /**
     * A single request object is reused for every call, and pageIndex is changed in place.
     */
    protected ArticleController.ArticleRequest request;
    protected ArticleController controller;

    NewsListPage(NewsActivity parent) {
        this(parent, R.string.news_bus_title, R.layout.news_layout);
    }

    protected NewsListPage(NewsActivity parent, Object label, int root) {
        super(parent, label, root);
        newsActivity = parent;
        request = new ArticleController.ArticleRequest();
        // Subclasses overwrite newsType after this constructor runs.
        request.newsType = 0; // Article.NewsType.HNBUS_NEWS
        request.startId = 0;
        controller = new ArticleController(parent, this);
    }

    @Override
    public void onComplete(int statusCode, ArrayList<Article> result) {
        // Results arriving once the activity is finishing are dropped, so no views are touched.
        if (newsActivity != null && newsActivity.isFinishing()) {
            return;
        }
        if (result == null || result.isEmpty()) {
            // An empty first page shows the empty state. An empty later page only stops the
            // loading indicator.
            if (request.pageIndex <= 1) {
                recyclerView.showEmpty(R.string.no_result);
            } else {
                recyclerView.finishLoading();
            }
            return;
        }

        // Page 1 replaces the list. A refresh after three loaded pages resets pageIndex to 1, and
        // this clears all three before adding the new first page.
        if (request.pageIndex == 1) {
            articles.clear();
            saveRefreshTime();
        }
        // a short page means there is nothing more to load
        recyclerView.listView.setLoadMoreEnabled(result.size() >= request.limit);
        // Each page is sorted alone by Article's natural order before appending, so order holds
        // within a page, not across pages. If limit were 20, a page of 12 would turn load-more off
        // above.
        Collections.sort(result);
        articles.addAll(result);
        updateList();
    }

    @Override
    public void onError(int statusCode, Throwable error) {
        if (newsActivity != null && newsActivity.isFinishing()) {
            return;
        }
        // With nothing shown, the error view replaces the list. A failed later page rolls
        // pageIndex back so the next load-more asks for it again. A failed page-1 refresh over
        // existing articles changes nothing.
        if (articles == null || articles.isEmpty()) {
             recyclerView.showError(R.string.login_waiting_not_connect_server);
        } else if (request.pageIndex > 1) {
            request.pageIndex--;
            recyclerView.finishLoading();
        }
    }

    @Override
    public void onLoadMore(int page) {
        AppLog.logError("BusNewsLayout onLoadMore");
        request.pageIndex++;
        controller.sendRequest(request);
    }

    @Override
    public void onLoadData() {
        // The page's root layout must be an ExtendedRecyclerView for this cast.
        recyclerView = (ExtendedRecyclerView) rootView;
        recyclerView.setLoadMoreListener(this);
        // The page size is the same limit that onComplete compares each result's size with.
        recyclerView.listView.setPageSize(request.limit);
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.refreshLayout.setRefreshing(true);
                refresh();
            }
        });
        recyclerView.errorView.setRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                recyclerView.showProgress();
                refresh();
            }
        });
    }

    @Override
    public void onData(Object data) {
        // The request goes out with whatever page index it currently holds.
        if (articles == null || articles.isEmpty()) {
            AppLog.logError("BusNewsLayout reload");
            controller.sendRequest(request);
        }
    }

    public void refresh() {
        // Offline, only the error is shown and no request is sent. Online, page 1 is requested and
        // load-more is re-enabled.
        if (newsActivity.isNetworkConnected()) {
            request.pageIndex = 1;
            recyclerView.listView.setLoadMoreEnabled(true);
            controller.sendRequest(request);
        } else {
            recyclerView.showError(R.string.confirm_not_network);
        }
    }

    protected void saveRefreshTime() {
        BusPreferences.setLastArticleRequestTime(System.currentTimeMillis());
    }

    protected void updateList() {
        // The first non-empty result creates the adapter around the articles list; later results
        // only call showList.
        if (adapter == null) {
            adapter = new NewsAdapter(newsActivity, articles);
            adapter.setOnItemClickListener(this);
            recyclerView.showAdapter(adapter);
        } else {
            recyclerView.showList();
        }
    }

    @Override
    public void onItemClick(Article data, RecyclerView.ViewHolder holder) {
        // An already-read article skips storage and restyling but still opens the dialog.
        // insertIfAbsent records the id and type value.
        if (!data.read) {
            data.read = true;
            new ArticleStore(newsActivity).insertIfAbsent(data.articleId, data.type.getValue());
            // update view
            if (holder instanceof NewsAdapter.NewsViewHolder) {
                NewsAdapter.NewsViewHolder newsHolder = (NewsAdapter.NewsViewHolder) holder;
                // A loaded remote image stays; only the placeholder icon is swapped.
                if (TextUtils.isEmpty(data.imageUrl))
                    newsHolder.icon.setImageResource(R.drawable.ic_news_read);
                newsHolder.icon.setBackgroundResource(R.drawable.news_bkg_read);
                newsHolder.title.setColor(ContextCompat.getColor(newsActivity, R.color.gray_dark));
                newsHolder.content.setColor(ContextCompat.getColor(newsActivity, R.color.gray_dark));
            }
        }
        newsActivity.showDialogFragment(WebViewDialog.newInstance(data.title, data.content));
    }
}
