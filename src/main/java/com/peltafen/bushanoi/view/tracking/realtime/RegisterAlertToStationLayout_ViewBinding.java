/*
 * Connects RegisterAlertToStationLayout to its inflated views. The constructor looks up each
 * required view by id, assigns the six text-view fields, and routes taps on the follow button and
 * both location buttons to the fragment's onClick. unbind undoes this by nulling the fields and
 * detaching the listeners. It may run only once: a second call finds target already null and
 * throws IllegalStateException.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

public class RegisterAlertToStationLayout_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and unbind uses it to tell whether bindings are
     * still live.
     */
    private RegisterAlertToStationLayout target;

    /**
     * The three click sources are kept so unbind can detach their listeners.
     */
    private View view7f090377;

    private View view7f090376;

    private View view7f09037a;

    @UiThread
    public RegisterAlertToStationLayout_ViewBinding(final RegisterAlertToStationLayout target, View source) {
        this.target = target;

        View view;
        target.etvPlate = Utils.findRequiredViewAsType(source, R.id.tracking_car_plate, "field 'etvPlate'", ExtendedTextViewBold.class);
        target.etvEstimateTime = Utils.findRequiredViewAsType(source, R.id.tracking_car_estimate_time, "field 'etvEstimateTime'", ExtendedTextView.class);
        target.etvEstimateDistance = Utils.findRequiredViewAsType(source, R.id.tracking_car_estimate_distance, "field 'etvEstimateDistance'", ExtendedTextView.class);
        target.etvVelocity = Utils.findRequiredViewAsType(source, R.id.tracking_car_velocity, "field 'etvVelocity'", ExtendedTextView.class);
        target.etvStation = Utils.findRequiredViewAsType(source, R.id.tracking_car_station, "field 'etvStation'", ExtendedTextView.class);
        // The follow view is looked up once. It is then cast for the etvFollow field and reused as
        // a click source, since it is both.
        view = Utils.findRequiredView(source, R.id.tracking_car_follow, "field 'etvFollow' and method 'onClick'");
        target.etvFollow = Utils.castView(view, R.id.tracking_car_follow, "field 'etvFollow'", ExtendedTextView.class);
        view7f09037a = view;
        // The debouncing listener forwards to onClick and drops taps that come in quick
        // succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tracking_car_btn_bus_location, "method 'onClick'");
        view7f090376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tracking_car_btn_user_location, "method 'onClick'");
        view7f090377 = view;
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
        RegisterAlertToStationLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etvPlate = null;
        target.etvEstimateTime = null;
        target.etvEstimateDistance = null;
        target.etvVelocity = null;
        target.etvStation = null;
        target.etvFollow = null;

        // Listeners are cleared before the references are dropped, so these views no longer call
        // into the fragment.
        view7f09037a.setOnClickListener(null);
        view7f09037a = null;
        view7f090376.setOnClickListener(null);
        view7f090376 = null;
        view7f090377.setOnClickListener(null);
        view7f090377 = null;
    }
}
