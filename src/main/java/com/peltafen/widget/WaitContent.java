/*
 * Hosts a waiting-list screen as one inflated layout with a load-more list, an ErrorView, a
 * progress view and a lock overlay, and switches which of them show. bindAdapter attaches an
 * adapter that has rows, or shows the error state when it is empty. showErrorWithRetry shows a
 * subtitle and a retry listener, and showErrorMessage passes no listener. showList and
 * showListAndReload bring the list back.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ConsumeTouchListener;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.widget.loadmore.LoadMoreListView;

public class WaitContent extends RelativeLayout {

    private Context context;
    public LoadMoreListView listView;
    public ErrorView errorView;
    public View progressBar;
    public View lockView;

    public WaitContent(Context context) {
        super(context);
        initViews(context);
    }


    public WaitContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private
    void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.wait_content_view, this);

        this.listView = (LoadMoreListView) this.findViewById(R.id.tab_listview);
        listView.setOnTouchListener(new ScrollTouchListener(this.context));
        this.errorView = (ErrorView) this.findViewById(R.id.tab_alert);


        this.progressBar = this.findViewById(R.id.tab_progressbar);

        lockView = this.findViewById(R.id.tab_lock);
        lockView.setOnTouchListener(new ConsumeTouchListener());
    }

    private
    void showError() {
        // Shared by the error paths. It only changes visibility, so the ErrorView keeps whatever
        // message it last held.
        progressBar.setVisibility(GONE);
        lockView.setVisibility(GONE);
        listView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public
    void setLockVisible(boolean isVisible) {
        if (isVisible == true) {
            lockView.setVisibility(VISIBLE);
        }

        else {
            lockView.setVisibility(GONE);
        }
    }

    public
    void showList(BaseAdapter v) {

        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        v.notifyDataSetChanged();
    }

    public
    void showErrorMessage(Object errorMessage)
    {
        showErrorWithRetry(errorMessage, null);
    }

    public
    void showErrorWithRetry(Object errorMessage, ErrorView.RetryListener retryListener)
    {
        // Visibility is switched first, then the message and retry listener are handed to the
        // ErrorView.
        showError();
        errorView.showSubtitleOnly(errorMessage);
        errorView.setRetryListener(retryListener);
    }

    public
    void setItemClickListener(AdapterView.OnItemClickListener listener)
    {
        listView.setOnItemClickListener(listener);
    }

    public
    void showListAndReload() {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        listView.onLoadMoreComplete();
    }

    public
    void bindAdapter(BaseAdapter adapter) {
        // With zero rows, showError reveals the error view without setting a new message, so it
        // shows whatever text it last had.
        if (adapter.getCount() > 0) {
            progressBar.setVisibility(GONE);
            errorView.setVisibility(GONE);
            lockView.setVisibility(GONE);
            // The list's visibility is left as it was, for example hidden after an earlier
            // showError, until showList or showListAndReload runs.
            listView.setAdapter(adapter);
        }
        else
            showError();
    }

    public
    void showProgress() {
        // Only reveals the progress view. The list, error view and lock keep their current states.
        progressBar.setVisibility(VISIBLE);
    }
}
