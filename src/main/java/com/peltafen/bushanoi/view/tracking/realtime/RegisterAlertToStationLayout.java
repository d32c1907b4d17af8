/*
 * Shows one bus approaching a chosen stop on a map, polls that bus's state every 5 seconds, and
 * lets the user add or remove an arrival alert for it. start injects the stop, bus and title.
 * onInitView loads the saved alert and creates the handler and state request. onMapLoaded draws
 * the stop, bus, route and user, then starts polling. Each poll reply replaces bus and refreshes
 * the panel, and an empty reply or status 0 ends polling with the passed-stop dialog. Alert
 * requests go through BusFollowController, whose reply stores or clears the TrackedVehicle in
 * BusPreferences. onStop halts polling and onResume restarts it.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.TrackedVehicle;
import com.peltafen.bushanoi.firebase.FirebaseMessagingHandleService;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapHolder;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.main.RouteSearchingManager;
import com.peltafen.bushanoi.view.main.advert.AdvertPresenter;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.controller.BusFollowController;
import com.peltafen.controller.VehicleStateRequest;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Alerts;
import unnamed.BaseDialog;
import unnamed.GpsSettingsDialog;
import unnamed.MessageDialog;
import unnamed.PacketReader;
import unnamed.PathDao;

/**
 * onMapLoaded serves MapLoadListener, onComplete and onError receive poll replies as
 * ResultListener, and getMap serves MapHolder.
 */
public class RegisterAlertToStationLayout extends BaseFragment implements BaseMapManager.MapLoadListener, ResultListener<VehicleStateRequest.VehicleStateResult>, ActivityResultListener, MapHolder {

    /**
     * Sets station, bus and stationTitle directly on the new instance before swapping it in.
     * onInitView, initViews and onMapLoaded all dereference station and bus without null checks,
     * so both must be non-null.
     */
    public static void start(BaseActivity activity, MapPlace station, Bus bus, String startFleetTitle) {
        RegisterAlertToStationLayout layout = new RegisterAlertToStationLayout();
        layout.setArguments(buildArguments());
        layout.station = station;
        layout.bus = bus;
        layout.stationTitle = startFleetTitle;
        activity.replaceFragment(layout);
    }

    @BindView(R.id.tracking_car_plate) protected ExtendedTextViewBold etvPlate;
    @BindView(R.id.tracking_car_estimate_time) protected ExtendedTextView etvEstimateTime;
    @BindView(R.id.tracking_car_estimate_distance) protected ExtendedTextView etvEstimateDistance;
    @BindView(R.id.tracking_car_velocity) protected ExtendedTextView etvVelocity;
    @BindView(R.id.tracking_car_station) protected ExtendedTextView etvStation;
    @BindView(R.id.tracking_car_follow) protected ExtendedTextView etvFollow;
    private MapPlace station;
    private Handler handler;
    /**
     * Delay between the end of one runnable pass and the next pass in startRefreshing.
     */
    private final int refreshIntervalMs = 5000;
    private VehicleStateRequest trackingApi;
    /**
     * Alert record read from BusPreferences. It is compared with the current stop and bus to
     * decide whether the follow button adds or removes the alert, and saveTracking fills it in.
     */
    private TrackedVehicle savedTracking;
    private GoogleMap map;
    /**
     * Set when the user taps follow, so that ensureSubscribed no longer sends its own
     * registration.
     */
    private boolean followRequested = false;
    /**
     * True while a re-registration caused by a new alert distance is pending. requestTracking
     * sends status 0 for it, and the reply handler clears the flag after saving.
     */
    private boolean distanceChanged = false;
    private Marker userMarker;
    private Bus bus;
    private String stationTitle;
    private DecimalFormat distanceFormat = new DecimalFormat("#.#");
    /**
     * Starts true so the first onMapLoaded or onResume begins polling; onStop sets it back to
     * true.
     */
    private boolean refreshStopped = true;
    private AdvertPresenter advert;

    /**
     * Clears the stored alert and restores the add label. The view check covers calls that arrive
     * after unbind has nulled etvFollow.
     */
    private void resetFollowButton() {
        BusPreferences.setFollowBusInfo(null);
        if (etvFollow != null) {
            etvFollow.setText(R.string.tracking_detail_button_tracking);
        }
    }

    /**
     * Sent with each state request. It stays true until a reply reaches onComplete, so requests
     * that follow only errors still send true.
     */
    private boolean firstRequest = true;

    /**
     * Posts a runnable that reschedules itself. Each pass sends one state request and posts itself
     * again after refreshIntervalMs. The chain ends when the handler's callbacks are removed
     * (onStop, showStopPassed, handleBack), or when this screen is no longer the activity's
     * current controller, in which case the pass returns without re-posting.
     */
    private void startRefreshing() {
        refreshStopped = false;
        if (handler == null) {
            handler = new Handler();
        }
        ensureSubscribed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (controllerId != activity.getHelper().getCurrentControllerId()) {
                    return;
                }
                // When offline the request is skipped but the runnable still re-posts, so polling
                // continues once the network returns.
                if (activity != null && activity.isNetworkConnected()) {
                    trackingApi.requestVehicleState(station.placeId, bus.routeId, bus.plate, firstRequest);
                }
                handler.postDelayed(this, refreshIntervalMs);
            }
        });
    }

    /**
     * Registers an alert automatically when the bus has a plate, that plate differs from the saved
     * one, and the user has not tapped follow. savedTracking must already be loaded, which
     * onInitView does.
     */
    private void ensureSubscribed() {
        if (bus.plate != null && !bus.plate.equals(savedTracking.busPlate) && !followRequested) {
            requestTracking();
        }
    }

    /**
     * Changes the TrackedVehicle held in savedTracking in place, so later isTrackingSameBus checks
     * see the new stop and plate. It then stores the record and switches the button to its remove
     * label.
     */
    private void saveTracking(int busId) {
        TrackedVehicle tracking = savedTracking;
        tracking.stationId = station.placeId;
        tracking.fleetId = bus.routeId;
        tracking.busPlate = bus.plate;
        tracking.startFleet = stationTitle;
        tracking.recordId = busId;
        BusPreferences.setFollowBusInfo(tracking);
        if (etvFollow != null) {
            etvFollow.setText(R.string.tracking_detail_button_remove_tracking);
        }
    }

    /**
     * Fits the camera around every given point with padding; a single point gives bounds collapsed
     * onto that point. Any exception from building the bounds or moving the camera is logged, and
     * the camera stays where it was.
     */
    private void zoomToBounds(List<LatLng> bounds) {
        if (bounds == null || bounds.isEmpty() || map == null) {
            return;
        }
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < bounds.size(); i++) {
                builder.include(bounds.get(i));
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), activity.getDimensionPixelSize(R.dimen.padding_zoom_map));
            map.moveCamera(cameraUpdate);
        } catch (Exception e) {
            LogUtils.logMessage("Lỗi khi zoombound theo dõi 1 xe: " + e);
        }
    }

    /**
     * Loads the path for the bus's route and direction ordinal, draws it as a width-5 polyline
     * coloured by direction, puts markers on its first and last points, and redraws the user
     * marker. Returns the first point, or null when no path exists, in which case nothing is
     * drawn; onMapLoaded ignores the return value.
     */
    @Nullable
    private LatLng drawRoute(GoogleMap googleMap) {
        PathDao pathDao = new PathDao();
        List<LatLng> path = pathDao.getPath(activity, bus.routeId, bus.direction.ordinal());
        if (path == null || path.isEmpty()) {
            return null;
        }
        int pathColor = bus.direction == Bus.Direction.RETURN ? R.color.menu_selected_bkg : R.color.color_main;
        googleMap.addPolyline(new PolylineOptions().color(ContextCompat.getColor(activity, pathColor)).width(5f).addAll(path));
        MapPoint startPoint = new MapPoint(1, station.placeId, path.get(0), "start");
        MapPoint endPoint = new MapPoint(1, station.placeId, path.get(path.size() - 1), "end");
        GoogleMapManager.addSnippetMarker(googleMap, startPoint, R.drawable.ic_marker_start);
        GoogleMapManager.addSnippetMarker(googleMap, endPoint, R.drawable.ic_maker_end);
        drawUserMarker(googleMap);
        return path.get(0);
    }

    /**
     * Removes the previous user marker before adding one at the last known location. An invalid
     * location leaves no new marker.
     */
    private void drawUserMarker(GoogleMap googleMap) {
        if (userMarker != null) {
            userMarker.remove();
        }
        if (googleMap == null) {
            return;
        }
        LatLng userLocation = FusedLocation.getInstance().findLastKnownLatLng();
        if (!AppUtils.isInvalidLatLng(userLocation)) {
            MapPoint userPoint = new MapPoint(1, station.placeId, userLocation, "user");
            userMarker = GoogleMapManager.addSnippetMarker(googleMap, userPoint, R.drawable.ic_map_person_walking);
        }
    }

    private String formatMinutes(int seconds) {
        // Whole minutes plus one: 150 s gives 3, 3700 s gives 62.
        int minutes = (seconds + 60) / 60;
        // minutes both picks the plural form and fills the format argument, so 3 gives the plural
        // wording for "3".
        return getResources().getQuantityString(R.plurals.plurals_minutes_unit_args, minutes, minutes);
    }

    /**
     * Hands BaseFragment.buildArgs this screen's controller id, layout and settings menu.
     */
    private static Bundle buildArguments() {
        return buildArgs(ControllerId.TRACKING_FOLLOW_BUS, NO_RES, R.layout.tracking_follow_bus_layout, R.menu.setting);
    }

    /**
     * Adds the stop and bus positions, skipping invalid ones, so zoomToBounds receives zero, one
     * or two points. With zero points it returns without moving the camera.
     */
    private ArrayList<LatLng> getBoundsPoints() {
        ArrayList<LatLng> bounds = new ArrayList<>();
        if (!AppUtils.isInvalidLatLng(station.location)) {
            bounds.add(station.location);
        }
        if (!AppUtils.isInvalidLatLng(bus.location)) {
            bounds.add(bus.location);
        }
        return bounds;
    }

    /**
     * Shows the passed-stop dialog, stops polling by removing every handler callback, clears the
     * stored alert, and retitles the bus marker to say it has passed the stop.
     */
    private void showStopPassed() {
        BaseDialog messageDialog = new MessageDialog(activity, R.string.tracking_car_over_stop_point, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // With the dialog non-cancelable, its button is the only way out, and that button calls
        // handleBack.
        messageDialog.setCancelable(false);
        activity.showDialog(messageDialog);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resetFollowButton();
        if (bus != null && bus.marker != null) {
            bus.marker.setTitle(activity.getString(R.string.tracking_car_over_stop_point_marker_title));
            bus.marker.showInfoWindow();
        }
    }

    /**
     * Builds the follow request from savedTracking's record id, the Firebase token (carried in
     * routeName), the stop, the bus and the configured alert distance. It then shows a loading
     * indicator until AlertResponseCallback handles the reply.
     */
    private void requestTracking() {
        BusFollowController.BusFollowParam param = new BusFollowController.BusFollowParam();
        param.busId = savedTracking.recordId;
        param.routeName = FirebaseInstanceId.getInstance().getToken();
        param.stationId = station.placeId;
        param.fleetCode = bus.routeId;
        param.busPlate = bus.plate;
        param.distance = bus.distance;
        // status is 0 for a distance change and 1 when the saved alert already matches this stop
        // and bus. Otherwise it keeps the parameter's default.
        if (distanceChanged) {
            param.status = 0;
        } else if (isTrackingSameBus()) {
            param.status = 1;
        }
        param.deviceType = 2;
        param.configDistance = BusPreferences.getAlertDistance();
        Alerts.showLoading(activity);
        BusFollowController controller = new BusFollowController(new AlertResponseCallback());
        controller.follow(param);
    }

    /**
     * Requires a non-null bus.plate. The station ids are compared with == and the plates with
     * equals.
     */
    private boolean isTrackingSameBus() {
        return station.placeId == savedTracking.stationId && bus.plate.equals(savedTracking.busPlate);
    }

    private void moveToBus() {
        if (bus == null || AppUtils.isInvalidLatLng(bus.location) || map == null) {
            ToastUtils.showBlackToast(activity, R.string.tracking_car_location_not_valid);
            return;
        }
        BaseMapManager.moveCameraTo(map, bus.location);
    }

    /**
     * Opens the GPS settings dialog when no location provider is on. Otherwise it centres on the
     * last known location, or shows a toast when that location is invalid or the map is not ready
     * yet.
     */
    private void moveToUser() {
        if (!FusedLocation.isAnyProviderEnabled(activity)) {
            new GpsSettingsDialog(activity).show();
            return;
        }
        LatLng userLocation = FusedLocation.getInstance().findLastKnownLatLng();
        if (AppUtils.isInvalidLatLng(userLocation) || map == null) {
            ToastUtils.showBlackToast(activity, R.string.notification_could_not_get_current_location);
            return;
        }
        BaseMapManager.moveCameraTo(map, userLocation);
    }

    /**
     * Handles each poll reply. The isAdded check drops replies that arrive after the fragment is
     * detached. An empty or missing bus list is read as the bus having passed the stop, which
     * stops polling.
     */
    @Override
    public void onComplete(int requestCode, final VehicleStateRequest.VehicleStateResult result) {
        if (!isAdded()) {
            return;
        }
        firstRequest = false;
        if (result == null || result.buses == null || result.buses.isEmpty()) {
            showStopPassed();
            return;
        }
        // The first bus in the reply replaces the current one. The existing marker reference is
        // moved onto the new object before drawOn, so the marker on the map stays tied to bus.
        Marker marker = bus.marker;
        bus = result.buses.get(0);
        bus.marker = marker;
        bus.drawOn(map, station.location);
        final String duration = formatMinutes(bus.time);
        if (bus.marker != null) {
            bus.marker.setTitle(duration);
            bus.marker.showInfoWindow();
        }
        // status 0: the bus has already passed the stop
        if (bus.status == 0) {
            showStopPassed();
        }
        // The views are null-checked because replies can arrive after unbind. Distance here goes
        // through AppUtils.formatDistance, while initViews formats it itself.
        if (etvEstimateTime != null) {
            etvEstimateTime.setText(duration);
        }
        if (etvEstimateDistance != null) {
            etvEstimateDistance.setText(AppUtils.formatDistance(bus.distance));
        }
        if (etvVelocity != null) {
            etvVelocity.setText(activity.getString(R.string.tracking_item_velocity, bus.velocity));
        }
    }

    /**
     * A failed poll leaves the panel unchanged and firstRequest as it was; the runnable keeps
     * polling.
     */
    @Override
    public void onError(int requestCode, Throwable err) {
        // do nothing
    }

    /**
     * Must run before polling: startRefreshing and ensureSubscribed use the handler, trackingApi
     * and savedTracking set here. The title shows the bus's route id.
     */
    @Override
    public void onInitView(View view) {
        activity = (BaseActivity) getActivity();
        setTitleText(getString(R.string.tracking_car_title_sub, bus.routeId));
        savedTracking = BusPreferences.getFollowBusInfo();
        handler = new Handler();
        trackingApi = new VehicleStateRequest(this);
    }

    /**
     * Cancels the pending advert request when another fragment takes this one's place.
     */
    @Override
    public void onReplaced() {
        super.onReplaced();
        if (advert != null) {
            advert.cancelRequest();
            advert = null;
        }
    }

    /**
     * Fills the panel from the bus given to start. The follow button shows its remove label when
     * the saved alert already matches this stop and bus.
     */
    @Override
    protected void initViews(View view) {
        etvEstimateTime.setText(formatMinutes(bus.time));
        int distance = bus.distance;
        // At 1000 m or more the distance is shown in kilometres with at most one decimal: 2300
        // gives "2.3" and 1000 gives "1". Below 1000 m it shows plain metres, so 850 gives "850".
        if (distance >= 1000) {
            etvEstimateDistance.setText(activity.getString(R.string.tracking_item_distance_kilometter, distanceFormat.format(distance / 1000d)));
        } else {
            etvEstimateDistance.setText(activity.getString(R.string.tracking_item_distance_metter, String.valueOf(distance)));
        }
        etvVelocity.setText(activity.getString(R.string.tracking_item_velocity, bus.velocity));
        etvStation.setText(stationTitle + "  ->  " + bus.stationName);
        etvPlate.setText(bus.plate);
        if (isTrackingSameBus()) {
            etvFollow.setText(R.string.tracking_detail_button_remove_tracking);
        }
        advert = new AdvertPresenter(activity, AdvertisementController.AdvsPageIndex.ALERT_TO_STATION);
        advert.onPageShown(true);
    }

    /**
     * Clears the map, then sets up listeners so that tapping any marker or the map reopens the
     * bus's info window. onMarkerClick returns true to consume the event, so the default behaviour
     * does not run. Drag, info-window and camera-idle listeners are removed.
     */
    @Override
    public void onMapLoaded(final GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        this.map = googleMap;
        googleMap.clear();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (bus != null && bus.marker != null) {
                    if (!bus.marker.isInfoWindowShown()) {
                        bus.marker.showInfoWindow();
                    }
                }
                return true;
            }
        });
        googleMap.setOnMarkerDragListener(null);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (bus != null && bus.marker != null) {
                    if (!bus.marker.isInfoWindowShown()) {
                        bus.marker.showInfoWindow();
                    }
                }
            }
        });
        googleMap.setOnInfoWindowClickListener(null);
        googleMap.setOnCameraIdleListener(null);
        // Bottom padding is applied at once from the panel's current measured height, which can be
        // 0 before layout. It is applied again once the panel is laid out, and at that point the
        // camera is also fitted to the stop and bus.
        final View bottomLayout = rootView.findViewById(R.id.tracking_car_layout_bottom);
        googleMap.setPadding(0, 0, 0, bottomLayout.getMeasuredHeight());
        AndroidUtils.whenViewLaidOut(bottomLayout, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                googleMap.setPadding(0, 0, 0, bottomLayout.getMeasuredHeight());
                zoomToBounds(getBoundsPoints());
            }
        });

        MapPoint stationPoint = new MapPoint(1, station.placeId, station.location, station.name2);
        GoogleMapManager.addSnippetMarker(googleMap, stationPoint, R.drawable.ic_home_station);
        // Drops any marker the bus still holds so drawOn places a new one on this map.
        bus.removeMarker();
        bus.drawOn(googleMap, station.location);
        if (bus.marker != null) {
            String duration = formatMinutes(bus.time);
            bus.marker.setTitle(duration);
            bus.marker.showInfoWindow();
        }
        drawRoute(googleMap);
        // Checking the flag stops a second map load, or a load after onResume, from starting a
        // second polling chain.
        if (refreshStopped) {
            startRefreshing();
        }
    }

    @Override
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Stops polling. It then shows route search when the current controller is
     * SEARCH_STREET_MANAGER, and TrackingBusLayout otherwise.
     */
    @Override
    public void handleBack() {
        super.handleBack();
        handler.removeCallbacksAndMessages(null);
        if (getCurrentControllerId() == ControllerId.SEARCH_STREET_MANAGER) {
            RouteSearchingManager.showFromActivity(activity);
        } else {
            TrackingBusLayout.show(activity);
        }
    }

    @OnClick({R.id.tracking_car_btn_user_location, R.id.tracking_car_btn_bus_location, R.id.tracking_car_follow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tracking_car_btn_user_location:
                moveToUser();
                break;
            case R.id.tracking_car_btn_bus_location:
                moveToBus();
                break;
            case R.id.tracking_car_follow:
                // The alert is reloaded first, so requestTracking and the reply handler compare
                // against the latest stored state. Setting followRequested keeps polling from
                // sending its own registration.
                savedTracking = BusPreferences.getFollowBusInfo();
                followRequested = true;
                requestTracking();
                break;
        }
    }

    /**
     * Resets the map's padding and removes all its markers and polylines, then calls
     * releaseController.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.setPadding(0, 0, 0, 0);
            map.clear();
        }
        releaseController();
    }

    /**
     * Confirming the distance dialog saves the new alert distance. When an alert is stored, it is
     * re-registered with distanceChanged set, so the reply saves the alert again instead of
     * clearing it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting) {
            final ChooseDistanceDialog dialog = new ChooseDistanceDialog(activity);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusPreferences.setAlertDistance(dialog.getDistance());
                    ToastUtils.showBlackToast(activity, R.string.register_alert_distance_change_success);
                    if (BusPreferences.getFollowBusInfo().hasId()) {
                        distanceChanged = true;
                        requestTracking();
                    }
                }
            };
            dialog.setCancelable(true);
            dialog.setPositiveListener(listener);
            activity.showDialog(dialog);
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    /**
     * Restarts polling only after onStop has stopped it, so no duplicate runnable is posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshStopped) {
            startRefreshing();
        }
    }

    /**
     * Removes every pending callback on the handler, which ends the polling chain until onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        refreshStopped = true;
    }

    /**
     * Handles the follow reply, whose first int is a record id. A missing body or an id of 0 or
     * less changes nothing beyond hiding the loading indicator.
     */
    private class AlertResponseCallback implements ResultListener<byte[]> {

        @Override
        public void onComplete(int requestCode, byte[] data) {
            Alerts.hideLoading(activity);
            if (data == null) {
                return;
            }
            PacketReader reader = PacketReader.fromBytes(data);
            int recordId = reader.readInt();
            if (recordId <= 0) {
                return;
            }
            // When the saved alert already matches this stop and bus and the distance did not
            // change, the reply removes the alert: the notification is cancelled and the stored
            // record cleared. Otherwise the record id is saved, and the notification is cancelled
            // only when this was not a distance change.
            if (isTrackingSameBus() && !distanceChanged) {
                FirebaseMessagingHandleService.cancelDefaultNotification(activity);
                resetFollowButton();
            } else if (recordId > 0) {
                if (!distanceChanged) {
                    FirebaseMessagingHandleService.cancelDefaultNotification(activity);
                }
                saveTracking(recordId);
                distanceChanged = false;
            }
        }

        /**
         * Only hides the loading indicator; the stored alert and button label stay as they were.
         */
        @Override
        public void onError(int requestCode, Throwable err) {
            Alerts.hideLoading(activity);
        }
    }
}
