/*
 * Connects ReportServices to its layout. The constructor finds each required view, stores the
 * field views on the target and attaches debouncing click listeners to the four clickable ids,
 * which all forward to target.onClick. unbind reverses this: it clears the target's fields and
 * removes the listeners, using the views it kept.
 */
package com.peltafen.bushanoi.view.feedback.services;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;

public class ReportServices_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private ReportServices target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View view7f090188;

  private View view7f090183;

  private View view7f090185;

  private View view7f0900b3;

  @UiThread
  public ReportServices_ViewBinding(final ReportServices target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.help_report_type_input, "field 'helpReportTypeInput' and method 'onClick'");
    target.helpReportTypeInput = Utils.castView(view, R.id.help_report_type_input, "field 'helpReportTypeInput'", ExtendedTextView.class);
    view7f090188 = view;
    // DebouncingOnClickListener drops a rapid repeat click, so one tap does not, for example, send
    // a report twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.helpReportAttachment = Utils.findRequiredViewAsType(source, R.id.help_report_attachment, "field 'helpReportAttachment'", ImageView.class);
    target.reportNoteInput = Utils.findRequiredViewAsType(source, R.id.help_report_content_input, "field 'reportNoteInput'", ExtendedEditText.class);
    // helpReportEditLayout is bound as a plain View, so no cast is needed.
    target.helpReportEditLayout = Utils.findRequiredView(source, R.id.help_report_image_edit_layout, "field 'helpReportEditLayout'");
    view = Utils.findRequiredView(source, R.id.help_report_attachment_layout, "method 'onClick'");
    view7f090183 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_report_image_delete, "method 'onClick'");
    view7f090185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_send, "method 'onClick'");
    view7f0900b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportServices target = this.target;
    // A second call to unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpReportTypeInput = null;
    target.helpReportAttachment = null;
    target.reportNoteInput = null;
    target.helpReportEditLayout = null;

    // Removing the listeners releases their references to the target.
    view7f090188.setOnClickListener(null);
    view7f090188 = null;
    view7f090183.setOnClickListener(null);
    view7f090183 = null;
    view7f090185.setOnClickListener(null);
    view7f090185 = null;
    view7f0900b3.setOnClickListener(null);
    view7f0900b3 = null;
  }
}
