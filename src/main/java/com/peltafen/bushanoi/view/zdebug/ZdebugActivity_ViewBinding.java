/*
 * Connects ZdebugActivity's seven debug buttons to its onClick after the base
 * NavigationBackActivity binding has run. Each button is looked up as a required view, stored in
 * its own field and given a DebouncingOnClickListener. That listener forwards the clicked view, so
 * onClick can tell the buttons apart by id. unbind clears the target, removes every listener and
 * field, then hands off to the base binding. Calling unbind twice throws, because target is
 * already null.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity_ViewBinding;

public class ZdebugActivity_ViewBinding extends NavigationBackActivity_ViewBinding {
  private ZdebugActivity target;

  private View searchRouteView;

  private View alertView;

  private View keyhashView;

  private View exportDatabaseView;

  private View recreateTokenView;

  private View showVersionView;

  private View updateSyncView;

  @UiThread
  public ZdebugActivity_ViewBinding(ZdebugActivity target) {
    // The one-argument form binds against the window's decor view, so lookups cover the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZdebugActivity_ViewBinding(final ZdebugActivity target, View source) {
    // The base binding runs first and binds whatever NavigationBackActivity declares, before this
    // class binds its own buttons.
    super(target, source);

    this.target = target;

    View view;
    // The description names the method, so a missing id fails with an exception pointing at
    // onClick.
    view = Utils.findRequiredView(source, R.id.zdebug_keyhash, "method 'onClick'");
    keyhashView = view;
    // The debouncing listener ignores further clicks until the main thread runs its posted reset,
    // so a quick double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_search_route, "method 'onClick'");
    searchRouteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_alert, "method 'onClick'");
    alertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Binding order does not matter here, because onClick dispatches by view id rather than by
    // which listener fired.
    view = Utils.findRequiredView(source, R.id.zcheck_update_sync, "method 'onClick'");
    updateSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zexport_database, "method 'onClick'");
    exportDatabaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zexport_re_create_token, "method 'onClick'");
    recreateTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zdebug_show_version_app_db, "method 'onClick'");
    showVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops clicks from reaching the activity after unbind, and setting
    // each field to null drops this binding's reference to the view.
    keyhashView.setOnClickListener(null);
    keyhashView = null;
    searchRouteView.setOnClickListener(null);
    searchRouteView = null;
    alertView.setOnClickListener(null);
    alertView = null;
    updateSyncView.setOnClickListener(null);
    updateSyncView = null;
    exportDatabaseView.setOnClickListener(null);
    exportDatabaseView = null;
    recreateTokenView.setOnClickListener(null);
    recreateTokenView = null;
    showVersionView.setOnClickListener(null);
    showVersionView = null;

    // The base binding is released last, which reverses the constructor's order.
    super.unbind();
  }
}
