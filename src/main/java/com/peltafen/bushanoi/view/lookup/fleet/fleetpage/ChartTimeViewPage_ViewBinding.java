/*
 * Binds the three views that ChartTimeViewPage marks with @BindView, looking each one up by id in
 * the source view. The lookup fails if a view is absent or has the wrong type. unbind nulls those
 * fields and drops the target, so a second unbind call throws IllegalStateException.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

public class ChartTimeViewPage_ViewBinding implements Unbinder {
    private ChartTimeViewPage target;

    @UiThread
    public ChartTimeViewPage_ViewBinding(ChartTimeViewPage target, View source) {
        this.target = target;

        // The quoted field description appears in the error raised when the view is missing or of
        // the wrong type.
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_chart_time, "field 'listView'", ListView.class);
        target.dayLayout = Utils.findRequiredViewAsType(source, R.id.day_layout, "field 'dayLayout'", LinearLayout.class);
        target.emptyData = Utils.findRequiredViewAsType(source, R.id.empty_spinner_charttime, "field 'emptyData'", ExtendedTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChartTimeViewPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the check above catches any repeated unbind
        // call.
        this.target = null;

        target.listView = null;
        target.dayLayout = null;
        target.emptyData = null;
    }
}
