/*
 * Connects the three clickable areas of the feedback layout to FeedbackActivity.onClick. The
 * constructor finds each view and attaches a listener, and unbind detaches the listeners and drops
 * the references. Butterknife's findRequiredView throws when an id is missing from the source
 * view, so every id handled here must exist in the layout.
 */
package com.peltafen.bushanoi.view.feedback;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity_ViewBinding;

public class FeedbackActivity_ViewBinding extends NavigationBackActivity_ViewBinding {
  private FeedbackActivity target;

  private View formulationContentView;

  private View testedContentView;

  private View helpReportView;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's
    // hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    formulationContentView.setOnClickListener(null);
    formulationContentView = null;
    testedContentView.setOnClickListener(null);
    testedContentView = null;
    helpReportView.setOnClickListener(null);
    helpReportView = null;

    super.unbind();
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.formulation_content, "method 'onClick'");
    formulationContentView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks and then forwards the clicked view,
    // so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tested_content, "method 'onClick'");
    testedContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_report, "method 'onClick'");
    helpReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }
}
