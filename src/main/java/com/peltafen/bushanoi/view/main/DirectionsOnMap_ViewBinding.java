/*
 * Wires three views found under a source view into fields of a DirectionsOnMap and later clears
 * them: the constructor looks each view up by id, casting two of them to their widget types, and
 * unbind nulls the same fields so the target stops referring to those views.
 */
package com.peltafen.bushanoi.view.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class DirectionsOnMap_ViewBinding implements Unbinder {
    private DirectionsOnMap target;

    @UiThread
    public DirectionsOnMap_ViewBinding(DirectionsOnMap target, View source) {
        this.target = target;

        target.layoutAlert = Utils.findRequiredView(source, R.id.search_direction_alert_layout, "field 'layoutAlert'");
        target.iconAlert = Utils.findRequiredViewAsType(source, R.id.search_direction_icon_alert, "field 'iconAlert'", ImageView.class);
        target.swcAlertOverStation = Utils.findRequiredViewAsType(source, R.id.search_direction_switch_btn_alert, "field 'swcAlertOverStation'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DirectionsOnMap target = this.target;
        // unbind works once per binding; a second call finds target already null and throws
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutAlert = null;
        target.iconAlert = null;
        target.swcAlertOverStation = null;
    }
}
