/*
 * Connects the dialog's layout to its fragment: three widgets are stored in the fragment's fields,
 * and six views route clicks to its single onClick, which switches on the view id. The constructor
 * does all binding; unbind undoes it once and rejects a second call.
 */
package com.peltafen.bushanoi.view.zdebug.alert.direction;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

public class ZAlertDirectionDialogFragment_ViewBinding implements Unbinder {
  private ZAlertDirectionDialogFragment target;

  private View viewAlertPause;

  private View viewAlertCustom;

  private View viewLocationCenter;

  private View viewAlertFollowRoute;

  private View viewAlertNext;

  private View viewAlertProjection;

  /**
   * findRequiredView throws if an id is absent from source, so the layout must contain all six
   * views. DebouncingOnClickListener drops a click that follows another too quickly, which keeps a
   * double tap from running an action twice.
   */
  @UiThread
  public ZAlertDirectionDialogFragment_ViewBinding(final ZAlertDirectionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.zdebug_alert_pause, "field 'tvPauseView' and method 'onClick'");
    target.tvPauseView = Utils.castView(view, R.id.zdebug_alert_pause, "field 'tvPauseView'", ExtendedTextView.class);
    viewAlertPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zdebug_alert_custom, "field 'tvCustom' and method 'onClick'");
    target.tvCustom = Utils.castView(view, R.id.zdebug_alert_custom, "field 'tvCustom'", ExtendedTextView.class);
    viewAlertCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zdebug_location_center_layout, "field 'locationCenterLayout' and method 'onClick'");
    target.locationCenterLayout = view;
    viewLocationCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The follow-route, next and projection views only get listeners; the fragment keeps no field
    // for them.
    view = Utils.findRequiredView(source, R.id.zdebug_alert_follow_route, "method 'onClick'");
    viewAlertFollowRoute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zdebug_alert_next, "method 'onClick'");
    viewAlertNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zdebug_alert_projection, "method 'onClick'");
    viewAlertProjection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ZAlertDirectionDialogFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPauseView = null;
    target.tvCustom = null;
    target.locationCenterLayout = null;

    // Listeners are removed so the views no longer hold the fragment through their anonymous
    // listeners.
    viewAlertPause.setOnClickListener(null);
    viewAlertPause = null;
    viewAlertCustom.setOnClickListener(null);
    viewAlertCustom = null;
    viewLocationCenter.setOnClickListener(null);
    viewLocationCenter = null;
    viewAlertFollowRoute.setOnClickListener(null);
    viewAlertFollowRoute = null;
    viewAlertNext.setOnClickListener(null);
    viewAlertNext = null;
    viewAlertProjection.setOnClickListener(null);
    viewAlertProjection = null;
  }
}
