/*
 * Wraps a load-more list in a layout with pull-to-refresh, a progress view, an error or empty
 * view, and a touch-blocking lock overlay. The layout is inflated into this view and its parts are
 * looked up by id. The show methods then switch which of them is visible. finishLoading ends both
 * the list's load-more state and the refresh spinner, and the show paths that succeed end with it.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.bushanoi.R;

public class ExtendedRecyclerView extends RelativeLayout{

    /**
     * Returning true consumes every touch that reaches the lock view, so input never passes
     * through it while it is visible.
     */
    public class TouchBlocker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    public LoadMoreRecyclerView listView;
    public ErrorView errorView;
    public View progressView;
    public View lockView;
    public SwipeRefreshLayout refreshLayout;

    public ExtendedRecyclerView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {

        inflate(context, R.layout.widget_extended_recyclerview, this);

        listView = (LoadMoreRecyclerView) this.findViewById(R.id.tab_listview);
        errorView = (ErrorView) this.findViewById(R.id.tab_alert);
        progressView = this.findViewById(R.id.tab_progressbar);
        lockView = this.findViewById(R.id.tab_lock);
        lockView.setOnTouchListener(new TouchBlocker());

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
    }

    public void finishLoading() {
        listView.finishLoading();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Unlike finishLoading, this also disables the pull gesture; setRefreshEnabled(true) turns it
     * back on.
     */
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    public void setLockVisible(boolean isVisible) {
        if (isVisible) {
            lockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(GONE);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * The notify is posted, so it runs after the visibility change has been processed rather than
     * within this call.
     */
    public void showList() {
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);

        listView.setVisibility(VISIBLE);
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.notifyDataChanged();
            }
        });
        finishLoading();
    }

    /**
     * Unlike showList, this swaps in a new adapter instead of refreshing the current one.
     */
    public void showAdapter(LoadMoreRecyclerView.ItemAdapter adapter) {
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);

        listView.setItemAdapter(adapter);
        listView.setVisibility(VISIBLE);
        finishLoading();
    }

    public void setLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener loadMoreListener) {
        listView.setOnLoadMoreListener(loadMoreListener);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * A null message keeps whatever subtitle the error view already shows. The lock view's
     * visibility is left unchanged.
     */
    public <T> void showError(T message) {
        progressView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

        if (message != null) {
            errorView.setSubtitleContent(message);
        }

        listView.setVisibility(GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only shows the spinner; the list, error view and lock stay as they are.
     */
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Same visibility changes as showError, but the message goes to showGenericError instead of
     * the subtitle.
     */
    public <T> void showEmpty(T message) {

        progressView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);

        if (message != null) {
            errorView.showGenericError(message);
        }

        listView.setVisibility(GONE);
        refreshLayout.setRefreshing(false);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
