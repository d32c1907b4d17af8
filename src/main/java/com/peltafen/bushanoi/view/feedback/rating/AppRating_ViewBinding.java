/*
 * Binds AppRating's container and scroll view fields by id from the source view, with Butter Knife
 * failing when either is missing or of the wrong type; unbind clears both fields and the target,
 * and throws if the bindings were already cleared.
 */
package com.peltafen.bushanoi.view.feedback.rating;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class AppRating_ViewBinding implements Unbinder {
  private AppRating target;

  @UiThread
  public AppRating_ViewBinding(AppRating target, View source) {
    this.target = target;

    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.formulation_container, "field 'mParentLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_container, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppRating target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mParentLayout = null;
    target.scrollView = null;
  }
}
