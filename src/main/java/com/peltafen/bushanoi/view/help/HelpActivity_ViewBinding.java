/*
 * Binds the help activity's views on top of the bindings of its parent class. The one-argument
 * constructor uses the window's decor view as the search root. The two-argument constructor calls
 * the parent binding first and injects the WaitContent field. It then gives four required views a
 * debouncing listener that forwards to the activity's onClick. unbind clears the field and the
 * listeners and calls the parent's unbind last.
 */
package com.peltafen.bushanoi.view.help;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity_ViewBinding;
import com.peltafen.widget.WaitContent;

public class HelpActivity_ViewBinding extends NavigationBackActivity_ViewBinding {
  private HelpActivity target;

  private View helpHotlineView;
  private View helpAboutView;
  private View transercoReviewView;
  private View helpWarningView;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity activity, View source) {
    super(activity, source);
    this.target = activity;

    View view;
    // findRequiredViewAsType throws if the view with this id is missing or is not a WaitContent,
    // so a mismatched layout fails here at bind time.
    activity.mWaitContent = Utils.findRequiredViewAsType(source, R.id.help_list, "field 'mWaitContent'", WaitContent.class);
    view = Utils.findRequiredView(source, R.id.help_hotline_transerco, "method 'onClick'");
    helpHotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_about, "method 'onClick'");
    helpAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_transerco_review, "method 'onClick'");
    transercoReviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_warning, "method 'onClick'");
    helpWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // The target is read into a local before the field is nulled, so its injected field can still
    // be cleared below; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaitContent = null;

    helpHotlineView.setOnClickListener(null);
    helpHotlineView = null;
    helpAboutView.setOnClickListener(null);
    helpAboutView = null;
    transercoReviewView.setOnClickListener(null);
    transercoReviewView = null;
    helpWarningView.setOnClickListener(null);
    helpWarningView = null;

    // The parent's bindings are released after this class's own, the reverse of the constructor,
    // where the parent binds first.
    super.unbind();
  }
}
