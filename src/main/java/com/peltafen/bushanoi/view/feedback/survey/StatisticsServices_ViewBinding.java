/*
 * Binds StatisticsServices' layout and scroll view fields to views inside the source hierarchy and
 * routes the send button's clicks to target.send(). unbind clears both fields and the click
 * listener.
 */
package com.peltafen.bushanoi.view.feedback.survey;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class StatisticsServices_ViewBinding implements Unbinder {
  private StatisticsServices target;

  /**
   * Keeps the button so unbind can remove its listener.
   */
  private View view7f0900b3;

  @UiThread
  public StatisticsServices_ViewBinding(final StatisticsServices target, View source) {
    this.target = target;

    View view;
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.customer_statictic_container, "field 'mParentLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.StatisticsServices_id, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.button_send, "method 'send'");
    view7f0900b3 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps
    // trigger one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatisticsServices target = this.target;
    // Calling unbind a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mParentLayout = null;
    target.scrollView = null;

    view7f0900b3.setOnClickListener(null);
    view7f0900b3 = null;
  }
}
