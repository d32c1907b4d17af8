/*
 * Binds the dialog's history ListView by id when built and clears it again on unbind.
 */
package com.peltafen.bushanoi.view.zdebug.alert;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class ZAlertSearchDialogFragment_ViewBinding implements Unbinder {
    private ZAlertSearchDialogFragment target;

    @UiThread
    public ZAlertSearchDialogFragment_ViewBinding(ZAlertSearchDialogFragment target,
                                                  View source) {
        this.target = target;

        // Throws if the layout has no view with this id or it is not a ListView.
        target.historyList = Utils.findRequiredViewAsType(source,
                R.id.Debug_HistorySearchedRoute_listview, "field 'historyList'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZAlertSearchDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the field, so a second unbind hits the exception above.
        this.target = null;

        target.historyList = null;
    }
}
