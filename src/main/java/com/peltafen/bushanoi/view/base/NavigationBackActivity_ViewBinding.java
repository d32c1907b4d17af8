/*
 * Assigns NavigationBackActivity's annotated fields from views found under a source view, and
 * nulls them again on unbind. Every lookup is required, so a missing id or a wrong view type
 * throws while binding. unbind works once; a second call throws IllegalStateException because
 * target has already been cleared.
 */
package com.peltafen.bushanoi.view.base;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;

public class NavigationBackActivity_ViewBinding implements Unbinder {
  private NavigationBackActivity target;

  @UiThread
  public NavigationBackActivity_ViewBinding(NavigationBackActivity target) {
    // Searches from the window's decor view, so any view in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationBackActivity_ViewBinding(NavigationBackActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarLayout = Utils.findRequiredView(source, R.id.toolbar_navigation_back_layout, "field 'mToolbarLayout'");
    target.frameContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'frameContainer'", FrameLayout.class);
    target.shadowView = Utils.findRequiredView(source, R.id.shadow_toolbar, "field 'shadowView'");
    target.advertisementWidget = Utils.findRequiredViewAsType(source, R.id.main_back_advert_widget, "field 'advertisementWidget'", AdvertisementWidget.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind fails fast.
    this.target = null;

    target.mToolbar = null;
    target.mToolbarLayout = null;
    target.frameContainer = null;
    target.shadowView = null;
    target.advertisementWidget = null;
  }
}
