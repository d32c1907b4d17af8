/*
 * Drives the bus list tab for a tracked place. While its controller id is the activity's current
 * one, it requests vehicle state every five seconds, and ArrivalCallback either fills a BusAdapter
 * or shows an alert. The list, the alert text and the progress layout are found in onLoadData,
 * which must run before the callback or polling touches them. onShow, onData and onLoadData
 * restart polling, while onHide, releaseBinding and an item click cancel it by clearing the
 * handler.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Key;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.controller.VehicleStateRequest;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.model.Result;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;

import java.util.Collections;
import java.util.List;

import unnamed.FleetDao;

public class BusToStationController extends BaseView implements AdapterView.OnItemClickListener {
    private ListView listView;

    private VehicleStateRequest incomingBusController;

    private BaseActivity activity;
    private BusAdapter busAdapter;
    private MapPlace trackedRoute;
    private ControllerId controllerId;
    private Handler handler;
    private ExtendedTextView alertText;
    private RelativeLayout progressLayout;
    private TrackingBusLayout layout;
    /**
     * Sent with each request. The first onComplete sets it to false.
     */
    private boolean loading;
    /**
     * Route id to fleet map shared with the adapter. onLoadData loads it from FleetDao when the
     * caller passed null.
     */
    private ArrayMap<String, Fleet> stationInfos;

    public BusToStationController(BaseActivity activity, TrackingBusLayout layout, MapPlace trackedRoute,
                               ControllerId controllerId, ArrayMap<String, Fleet> stationInfos, boolean loading) {
        super(activity, R.string.tracking_bus_to_station, R.layout.tracking_realtime_bus_to_station_view);

        this.activity = activity;
        this.controllerId = controllerId;
        this.trackedRoute = trackedRoute;
        this.layout = layout;
        incomingBusController = new VehicleStateRequest(new ArrivalCallback());
        handler = new Handler();
        this.loading = loading;
        this.stationInfos = stationInfos;

    }

    public class ArrivalCallback implements ResultListener<VehicleStateRequest.VehicleStateResult> {
        @Override
        public void onComplete(int requestId, VehicleStateRequest.VehicleStateResult result) {
            loading = false;
            // Results that arrive after the owning layout is no longer added are dropped without
            // touching any views.
            if (layout != null && !layout.isAdded()) {
                return;
            }
            // A null or empty bus list is reported the same way as a failed request.
            if (result == null || result.buses == null || result.buses.isEmpty()) {
                onError(0, null);
                return;
            }
            showBuses(result.buses);
        }

        @Override
        public void onError(int requestId, Throwable error) {
            showMessage(R.string.notification_could_not_get_incoming_bus);
        }
    }

    private void showMessage(@StringRes int messageResId) {
        if (alertText == null) {
            return;
        }

        // While the alert is already visible, calls are ignored, so a later message id is not
        // shown until something hides the alert.
        if (alertText.getVisibility() != View.VISIBLE) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(messageResId);
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void showList() {
        // Network-available state: the progress layout stays up until showBuses replaces it with
        // the list.
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
    }

    private void startPolling() {
        // Clears any earlier loop first, so repeated onShow or onData calls leave a single polling
        // chain.
        handler.removeCallbacksAndMessages(null);
        if (activity.isNetworkConnected()) {
            showList();
        } else {
            showMessage(R.string.notification_could_not_get_incoming_bus);
        }
        // Re-request every 5 seconds while this controller stays the current one
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first run happens at once. Once another controller becomes current, a run
                // neither requests nor reposts, which ends the chain until startPolling is called
                // again.
                if (controllerId == activity.getHelper().getCurrentControllerId()) {
                    // Without a network connection the request is skipped, but the next run is
                    // still scheduled.
                    if (activity.isNetworkConnected()) {
                        incomingBusController.requestVehicleStateSingle(trackedRoute.placeId, trackedRoute.description, loading);
                    }
                    handler.postDelayed(this, 5000L);
                }
            }
        });
    }

    private void showBuses(List<Bus> buses) {
        if (listView == null) {
            return;
        }
        // Sorts the callback's list in place by Bus's natural order before the adapter copies it.
        Collections.sort(buses);
        busAdapter.setBuses(buses);
        alertText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handler.removeCallbacksAndMessages(null);
        Bus item = (Bus) parent.getItemAtPosition(position);
        Fleet fleet = stationInfos.get(item.routeId);
        // The fleet name is split on "-". The first part is used for GO and the last part for any
        // other direction. For example, "A - B - C" gives "A" for GO and "C" otherwise after
        // trimming, and a missing fleet gives "".
        String[] stationName = fleet != null ? fleet.name.split("-") : new String[0];
        String stationLeft = "";
        if (stationName.length > 0) {
            if (item.direction == Bus.Direction.GO) {
                stationLeft = stationName[0];
            } else {
                stationLeft = stationName[stationName.length - 1];
            }
        }

        if (stationLeft != null) {
            stationLeft = stationLeft.trim();
        }

        // Stores TAB_OBSERVER as the page to select when TrackingBusLayout is rebuilt from this
        // saved state.
        Result result = new Result<>();
        result.message = getStringValue();
        result.status = TrackingBusLayout.Tab.TAB_OBSERVER.ordinal();
        activity.putData(Key.TRACKING_BUS_LAYOUT, result);

        RegisterAlertToStationLayout.start(activity, trackedRoute, item, stationLeft);
    }

    @Override
    public void releaseBinding() {
        super.releaseBinding();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onShow() {
        startPolling();
    }

    @Override
    public void onHide() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onData(Object data) {
        startPolling();
    }

    @Override
    public void onLoadData() {
        activity.checkNetworkAvailable();
        listView = (ListView) rootView.findViewById(R.id.tracking_info_active_list);
        if (stationInfos == null) {
            // Runs only when the layout passed no map. It looks up fleets by the place's phone and
            // placeId.
            stationInfos = new FleetDao(activity).getByCodesAndStation(trackedRoute.phone, trackedRoute.placeId);
        }
        busAdapter = new BusAdapter(activity, trackedRoute, stationInfos);
        listView.setAdapter(busAdapter);
        listView.setOnItemClickListener(this);

        alertText = (ExtendedTextView) rootView.findViewById(R.id.bus_router_alert);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressBar_layout);
        startPolling();
    }
}
