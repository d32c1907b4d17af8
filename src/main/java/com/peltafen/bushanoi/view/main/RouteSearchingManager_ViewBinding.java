/*
 * Connects a RouteSearchingManager to its layout: the constructor looks up each required view by
 * id under the source view, stores twelve of them in the target's fields and attaches debounced
 * click listeners to nine that forward to the target's handler methods. unbind reverses this,
 * nulling the target's fields and detaching every listener it set. The constructor must run on the
 * UI thread before any handler fires, and unbind may be called only once per binding.
 */
package com.peltafen.bushanoi.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.SearchInputLayout;

public class RouteSearchingManager_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private RouteSearchingManager target;

    /**
     * Views that carry a click listener are kept here so unbind can detach each one; five of them
     * are never stored in the target at all.
     */
    private View trackingCarBtnView;
    private View searchRouteBtnView;
    private View searchRouteTabView;
    private View changeRouteView;
    private View startAddressView;
    private View endAddressView;
    private View historyBtnView;
    private View gpsButtonView;
    private View satelliteBtnView;

    /**
     * Each lookup fails with an exception naming the quoted field or method if its id is absent
     * under source, so the layout must contain every one of these ids.
     */
    @UiThread
    public RouteSearchingManager_ViewBinding(final RouteSearchingManager target, View source) {
        this.target = target;

        target.startTextView = Utils.findRequiredViewAsType(source, R.id.route_searching_from_value, "field 'startTextView'", ExtendedTextView.class);
        target.endTextView = Utils.findRequiredViewAsType(source, R.id.route_searching_to_value, "field 'endTextView'", ExtendedTextView.class);
        target.scaleBar = Utils.findRequiredViewAsType(source, R.id.scale_bar, "field 'scaleBar'", ExtendedTextView.class);
        target.scaleBarImg = Utils.findRequiredViewAsType(source, R.id.scale_bar_img, "field 'scaleBarImg'", ImageView.class);
        // One local is reused: each clickable view is found once, then cast for its field and also
        // kept in its own member so the same instance gets the listener and is later detached.
        View view;
        view = Utils.findRequiredView(source, R.id.search_tracking_car_btn, "field 'trackingCarBtn' and method 'clickBusTrackTab'");
        target.trackingCarBtn = Utils.castView(view, R.id.search_tracking_car_btn, "field 'trackingCarBtn'", ImageTextViewLayout.class);
        trackingCarBtnView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a double tap runs clickBusTrackTab once; the anonymous class captures
        // the final target parameter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBusTrackTab();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_route_btn, "field 'searchRouteBtn' and method 'clickSearchRouteTab'");
        target.searchRouteBtn = Utils.castView(view, R.id.search_route_btn, "field 'searchRouteBtn'", ImageTextViewLayout.class);
        searchRouteBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSearchRouteTab();
            }
        });
        target.searchRouteLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'searchRouteLayout'", RelativeLayout.class);
        target.listStation = Utils.findRequiredViewAsType(source, R.id.search_list_stop_point, "field 'listStation'", ListView.class);
        target.searchInput = Utils.findRequiredViewAsType(source, R.id.search_near_location_input, "field 'searchInput'", SearchInputLayout.class);
        // The cancel-tracking button is only bound as a field; no listener is attached to it here.
        target.mCancelTrackingButton = Utils.findRequiredViewAsType(source, R.id.icon_cancel_tracking_btn, "field 'mCancelTrackingButton'", IconButton.class);
        view = Utils.findRequiredView(source, R.id.icon_satellite_btn, "field 'satelliteBtn' and method 'clickSatelliteMapType'");
        target.satelliteBtn = Utils.castView(view, R.id.icon_satellite_btn, "field 'satelliteBtn'", IconButton.class);
        satelliteBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSatelliteMapType();
            }
        });
        view = Utils.findRequiredView(source, R.id.icon_location_btn, "field 'mGpsButton' and method 'clickCurrenLocationBtn'");
        target.mGpsButton = Utils.castView(view, R.id.icon_location_btn, "field 'mGpsButton'", IconButton.class);
        gpsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCurrenLocationBtn();
            }
        });
        // These five views are looked up only for their click handlers and are never assigned to
        // target fields, so unbind reaches them solely through the members kept here.
        searchRouteTabView = Utils.findRequiredView(source, R.id.tabs_search_route_btn, "method 'clickSearchRouteBtn'");
        searchRouteTabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Only this handler receives the clicked view; every other forwarded handler takes
                // no argument.
                target.clickSearchRouteBtn(v);
            }
        });
        changeRouteView = Utils.findRequiredView(source, R.id.search_change_btn, "method 'clickChangeRoute'");
        changeRouteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChangeRoute();
            }
        });
        startAddressView = Utils.findRequiredView(source, R.id.route_searching_from_layout, "method 'clickStartAddressEditText'");
        startAddressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickStartAddressEditText();
            }
        });
        endAddressView = Utils.findRequiredView(source, R.id.route_searching_to_layout, "method 'clickEndAddressEditText'");
        endAddressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEndAddressEditText();
            }
        });
        historyBtnView = Utils.findRequiredView(source, R.id.tabs_history_btn, "method 'clickSearchedRouteHistoryBtn'");
        historyBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSearchedRouteHistoryBtn();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RouteSearchingManager target = this.target;
        // A second unbind finds target already null and throws instead of repeating the teardown.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means the manager no longer holds these views once unbound.
        target.startTextView = null;
        target.endTextView = null;
        target.scaleBar = null;
        target.scaleBarImg = null;
        target.trackingCarBtn = null;
        target.searchRouteBtn = null;
        target.searchRouteLayout = null;
        target.listStation = null;
        target.searchInput = null;
        target.mCancelTrackingButton = null;
        target.satelliteBtn = null;
        target.mGpsButton = null;

        // Each listener captures target, so removing it stops a still-attached view from keeping
        // the manager alive or calling into it after unbind; the members are nulled afterwards so
        // this binding holds no views either.
        trackingCarBtnView.setOnClickListener(null);
        trackingCarBtnView = null;
        searchRouteBtnView.setOnClickListener(null);
        searchRouteBtnView = null;
        satelliteBtnView.setOnClickListener(null);
        satelliteBtnView = null;
        gpsButtonView.setOnClickListener(null);
        gpsButtonView = null;
        searchRouteTabView.setOnClickListener(null);
        searchRouteTabView = null;
        changeRouteView.setOnClickListener(null);
        changeRouteView = null;
        startAddressView.setOnClickListener(null);
        startAddressView = null;
        endAddressView.setOnClickListener(null);
        endAddressView = null;
        historyBtnView.setOnClickListener(null);
        historyBtnView = null;
    }
}
