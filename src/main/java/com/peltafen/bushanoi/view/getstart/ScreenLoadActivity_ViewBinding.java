/*
 * Binds ScreenLoadActivity's progress bar and welcome layout fields, searching the window's decor
 * view by default, and nulls both on unbind. The decor view must already hold the content layout,
 * so binding has to come after setContentView.
 */
package com.peltafen.bushanoi.view.getstart;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class ScreenLoadActivity_ViewBinding implements Unbinder {
  private ScreenLoadActivity target;

  @UiThread
  public ScreenLoadActivity_ViewBinding(ScreenLoadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreenLoadActivity_ViewBinding(ScreenLoadActivity target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.welcomeLayout = Utils.findRequiredViewAsType(source, R.id.welcome_layout, "field 'welcomeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenLoadActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.welcomeLayout = null;
  }
}
