/*
 * Asks the listener for more rows when scrolling reaches the end. loading acts as a latch: it is
 * set when the request goes out and cleared only by onLoadMoreComplete, so one request is made
 * until the caller reports back. The footer progress bar shows while the latch is set.
 */
package com.peltafen.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for more rows when the last row comes into view, showing a
 * progress footer until onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private ProgressBar footer;
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        footer = new ProgressBar(context);
        footer.setVisibility(View.GONE);
        // The footer is added with no data and cannot be selected; the list registers itself as
        // its own scroll listener.
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Hides the footer so the next scroll to the end can ask again.
     */
    public void onLoadMoreComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener == null || loading || totalItemCount == 0) {
            return;
        }
        // totalItemCount includes the footer row. Example: first 10, visible 5, total 15 gives 15
        // >= 15, so a load is triggered.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setVisibility(View.VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }
}
