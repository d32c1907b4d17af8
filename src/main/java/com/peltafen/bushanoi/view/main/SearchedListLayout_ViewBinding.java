/*
 * Binds SearchedListLayout's view fields to views found by id under a given root view, and sends
 * clicks on the swap and save buttons to its onClick; unbind undoes both. The constructor must run
 * on the UI thread once the layout exists. Every lookup is required, so a missing or wrongly typed
 * view fails at bind time. unbind can run only once, because it clears the target first and a
 * second call throws.
 */
package com.peltafen.bushanoi.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ErrorView;
import com.peltafen.widget.ExtendedTextView;

public class SearchedListLayout_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private SearchedListLayout target;

  /**
   * Both clickable views are kept so unbind can remove their listeners.
   */
  private View view2131296984;

  private View view2131297141;

  @UiThread
  public SearchedListLayout_ViewBinding(final SearchedListLayout target, View source) {
    this.target = target;

    View view;
    target.startAddressView = Utils.findRequiredViewAsType(source, R.id.searched_street_from_value, "field 'startAddressView'", ExtendedTextView.class);
    target.endAddressView = Utils.findRequiredViewAsType(source, R.id.searched_street_to_value, "field 'endAddressView'", ExtendedTextView.class);
    // A single lookup serves both the field and the click listener for the swap button.
    view = Utils.findRequiredView(source, R.id.searched_street_change_btn, "field 'searchedStreetChange' and method 'onClick'");
    target.searchedStreetChange = Utils.castView(view, R.id.searched_street_change_btn, "field 'searchedStreetChange'", ImageView.class);
    view2131296984 = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tracking_button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.tracking_button_save, "field 'btnSave'", ExtendedTextView.class);
    view2131297141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.odlDBAlertView = Utils.findRequiredView(source, R.id.tracking_db_old_alert, "field 'odlDBAlertView'");
    target.tvAlertUpdateDB = Utils.findRequiredViewAsType(source, R.id.tracking_db_old_alert_textview, "field 'tvAlertUpdateDB'", ExtendedTextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.tracking_all_listview, "field 'listView'", ListView.class);
    target.mAlertView = Utils.findRequiredViewAsType(source, R.id.tracking_note_alert, "field 'mAlertView'", ErrorView.class);
    target.tvRouteCT = Utils.findRequiredViewAsType(source, R.id.street_segment_route_ct_note, "field 'tvRouteCT'", ExtendedTextView.class);
    target.layoutRouteCT = Utils.findRequiredView(source, R.id.street_segment_route_ct_note_layout, "field 'layoutRouteCT'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchedListLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null lets fragment code, such as the save-button animation listeners,
    // see that the views are gone.
    target.startAddressView = null;
    target.endAddressView = null;
    target.searchedStreetChange = null;
    target.btnSave = null;
    target.odlDBAlertView = null;
    target.tvAlertUpdateDB = null;
    target.listView = null;
    target.mAlertView = null;
    target.tvRouteCT = null;
    target.layoutRouteCT = null;

    view2131296984.setOnClickListener(null);
    view2131296984 = null;
    view2131297141.setOnClickListener(null);
    view2131297141 = null;
  }
}
