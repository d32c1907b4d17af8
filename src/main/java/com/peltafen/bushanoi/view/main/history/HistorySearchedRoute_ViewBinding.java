/*
 * ButterKnife binding for HistorySearchedRoute. The constructor finds the required list view by id
 * and assigns it to the fragment, failing if it is missing or of another type. unbind clears that
 * field, and a second unbind throws IllegalStateException.
 */
package com.peltafen.bushanoi.view.main.history;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class HistorySearchedRoute_ViewBinding implements Unbinder {
  private HistorySearchedRoute target;

  @UiThread
  public HistorySearchedRoute_ViewBinding(HistorySearchedRoute target, View source) {
    this.target = target;

    target.historyList = Utils.findRequiredViewAsType(source, R.id.HistorySearchedRoute_listview, "field 'historyList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistorySearchedRoute target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyList = null;
  }
}
