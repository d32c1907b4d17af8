/*
 * Connects ExportSqliteDialogFragment to its inflated view. The constructor looks up the required
 * text view into exportFileName and routes debounced clicks on the export button to exportFile.
 * unbind reverses both, so the fragment no longer holds views.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

public class ExportSqliteDialogFragment_ViewBinding implements Unbinder {
  private ExportSqliteDialogFragment target;

  private View exportFileView;

  @UiThread
  public ExportSqliteDialogFragment_ViewBinding(final ExportSqliteDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.exportFileName = Utils.findRequiredViewAsType(source, R.id.zexportfile_name, "field 'exportFileName'", ExtendedTextView.class);
    // The button is kept in exportFileView so unbind can later remove its listener.
    view = Utils.findRequiredView(source, R.id.z_exportfile, "method 'exportFile'");
    exportFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportFile(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExportSqliteDialogFragment target = this.target;
    // target doubles as the bound flag, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exportFileName = null;

    exportFileView.setOnClickListener(null);
    exportFileView = null;
  }
}
