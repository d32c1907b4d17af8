/*
 * Hosts a list tab as one inflated layout holding a load-more list, an alert text, a progress view
 * and a lock overlay, and switches which of them show. bindAdapter attaches an adapter that has
 * rows, or shows the alert when the adapter is empty. showList and showListAndReload reveal the
 * list after data changes or after a load-more round. The lock overlay is toggled separately by
 * setLockVisible.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ConsumeTouchListener;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.widget.loadmore.LoadMoreListView;

public class TabContent extends RelativeLayout {

    private Context context;
    public LoadMoreListView listView;
    public ExtendedTextView alertText;
    public View progressBar;
    public View lockView;

    public TabContent(Context context) {
        super(context);
        initViews(context);
    }


    public TabContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private
    void initViews(Context context) {
        this.context = context;
        // Inflates into this view itself, so the findViewById calls below search the children of
        // tab_content_view.
        inflate(context, R.layout.tab_content_view, this);

        this.listView = (LoadMoreListView) this.findViewById(R.id.tab_listview);
        listView.setOnTouchListener(new ScrollTouchListener(this.context));
        this.alertText = (ExtendedTextView) this.findViewById(R.id.tab_alert);


        this.progressBar = this.findViewById(R.id.tab_progressbar);

        lockView = this.findViewById(R.id.tab_lock);
        // Apart from setLockVisible(false), only showList, showListAndReload and a bindAdapter
        // call with rows hide the lock again.
        lockView.setOnTouchListener(new ConsumeTouchListener());
    }

    public void setLockVisible(boolean isVisible) {
        if (isVisible == true)
            lockView.setVisibility(VISIBLE);
        else
            lockView.setVisibility(GONE);
    }

    public void showList(BaseAdapter v) {

        progressBar.setVisibility(GONE);
        alertText.setVisibility(GONE);
        lockView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        v.notifyDataSetChanged();
    }

    public
    void showAlert() {
        // Hides only the progress view, so the list and lock keep whatever visibility they last
        // had.
        progressBar.setVisibility(GONE);
        alertText.setVisibility(VISIBLE);

    }

    public void showListAndReload() {
        progressBar.setVisibility(GONE);
        alertText.setVisibility(GONE);
        lockView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        listView.onLoadMoreComplete();
    }



    public void bindAdapter(BaseAdapter adapter) {
        if (adapter.getCount() > 0) {
            progressBar.setVisibility(GONE);
            alertText.setVisibility(GONE);
            lockView.setVisibility(GONE);
            // Only the adapter is set here. The list's visibility stays as last set, so it may
            // still be hidden until showList or showListAndReload runs.
            listView.setAdapter(adapter);
        } else {
            showAlert();
        }
    }

    public void showProgress() {
        // Only reveals the progress view. The alert, list and lock keep their current states.
        progressBar.setVisibility(VISIBLE);
    }
}
