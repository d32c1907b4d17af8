/*
 * Binding class for ExtendedTableLayout. It fills rowOne and rowTwo from the view hierarchy by id
 * and clears them again on unbind.
 */
package com.peltafen.widget;

import android.view.View;
import android.widget.TableRow;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class ExtendedTableLayout_ViewBinding implements Unbinder {
  private ExtendedTableLayout target;

  @UiThread
  public ExtendedTableLayout_ViewBinding(ExtendedTableLayout target) {
    this(target, target);
  }

  @UiThread
  public ExtendedTableLayout_ViewBinding(ExtendedTableLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or is not a TableRow, so the inflated
    // layout must contain both rows.
    target.rowOne = Utils.findRequiredViewAsType(source, R.id.row_one, "field 'rowOne'", TableRow.class);
    target.rowTwo = Utils.findRequiredViewAsType(source, R.id.row_two, "field 'rowTwo'", TableRow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtendedTableLayout target = this.target;
    // A second unbind throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowOne = null;
    target.rowTwo = null;
  }
}
