/*
 * Debug dialog that draws a route's stops, transit paths and fleet stations on a Google map, then
 * feeds mock GPS fixes so the alert service can be exercised. setUpContent enables mock mode and
 * sizes the work; onFrameLayoutReady adds the map; setupMap calls buildRoutePaths, which starts
 * one background load per stop. Each load reports to onPathLoaded, and alerts refresh once all
 * stops have reported. Load results fill alertBusByIndex and pathsByIndex. The buttons turn those
 * maps into a saved alert route and a queue of mock points, which startSimulation sends one by one
 * through simulateLocation on a Handler.
 */
package com.peltafen.bushanoi.view.zdebug.alert.direction;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.alert.AlertBus;
import com.peltafen.bushanoi.view.alert.AlertPreferences;
import com.peltafen.bushanoi.view.alert.AlertRoute;
import com.peltafen.bushanoi.view.alert.AppServiceConnection;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.zdebug.ZdebugActivity;
import com.peltafen.controller.ResultCallback;
import com.peltafen.controller.RouteDirectionsTask;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Route;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.ColorPalette;
import unnamed.DatabaseHelper;
import unnamed.PathDao;
import unnamed.StationOfFleetTable;

public class ZAlertDirectionDialogFragment extends BaseDialogFragment implements ResultCallback, GoogleMap.OnMapClickListener {

    /**
     * Loads one non-favourite stop's path and its fleet stations from the local database off the
     * main thread, then draws them and records them under stopIndex. routeIndex is the position in
     * routeData.stops; stopIndex counts only non-favourite stops.
     */
    private class PathLoadTask extends AsyncTask<Stop, Void, StationData> {
        private int routeIndex;
        private int stopIndex;

        private PathLoadTask(int routeIndex, int stopIndex) {
            this.routeIndex = routeIndex;
            this.stopIndex = stopIndex;
        }

        @Override
        protected StationData doInBackground(Stop... params) {
            DatabaseHelper db = new DatabaseHelper(activity);
            StationData sd = null;
            try {
                sd = new StationData();
                SQLiteDatabase database = db.getDatabase();
                sd.stop = params[0];
                // The first comma-separated field of shortName is the sequence key, so "12,3"
                // gives 12. A parse failure lands in the catch and yields null.
                int seq = Integer.parseInt(sd.stop.shortName.split(",")[0]);
                short startMinute = sd.stop.startMinute;
                short endMinute = sd.stop.endMinute;

                sd.points = PathDao.loadPath(database, seq,
                    sd.stop.priority, startMinute, endMinute);

                if (sd.points == null) {
                    sd.points = new ArrayList<LatLng>(2);
                }

                // The stop's own location is put first and its exit location last, so the polyline
                // always runs from boarding to exit even when loadPath returns nothing.
                sd.points.add(0, sd.stop.location);
                sd.points.add(sd.stop.exitLocation);
                sd.stations = StationOfFleetTable.queryStationsInRange(database,
                    sd.stop.priority,
                    startMinute,
                    endMinute,
                    seq);
            } catch (Exception e) {
                // On any failure the result is null; onPostExecute then draws nothing but still
                // reports completion.
                sd = null;
                Log.e("", "", e);
            }
            finally {
                db.close();
            }
            return sd;
        }

        @Override
        protected void onPostExecute(StationData sd) {
            if (sd != null) {
                String snippet = sd.stop.name + "#@#" + sd.stop.address;
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(sd.stop.location);
                circleOptions.clickable(false);
                circleOptions.fillColor(Color.BLUE);
                circleOptions.radius(300);
                circleOptions.strokeWidth(0);
                googleMap.addCircle(circleOptions);

                MapPoint p = new MapPoint(8,
                    sd.stop.order, sd.stop.location, snippet);
                GoogleMapManager.addSnippetMarker(googleMap, p,
                    R.drawable.ic_map_station);

                if (sd.stations != null) {
                    int stationSize = sd.stations.size();
                    //draw the fleet station before the last one
                    for (int i = 0; i < stationSize-1; i++) {
                        if (i < sd.stations.size() - 2) {
                            continue;
                        }


                        MapPlace mp = sd.stations.get(i);
                        circleOptions = new CircleOptions();
                        circleOptions.center(mp.location);
                        circleOptions.clickable(false);
                        circleOptions.fillColor(Color.CYAN);
                        circleOptions.radius(100);
                        circleOptions.strokeWidth(0);
                        googleMap.addCircle(circleOptions);
                        p = new MapPoint(1, mp.placeId,
                            mp.location, mp.name2);
                        GoogleMapManager.addSnippetMarker(googleMap, p,
                            R.drawable.ic_marker_fleet_station);

                    }
                    //alert fleet station
                    if (sd.stations.size() == 1) {
                        // A single station has no predecessor, so it serves as both ends of the
                        // segment and distanceA2B is 0. An empty station list records no AlertBus
                        // for this stop.
                        AlertBus alertBus = new AlertBus();
                        MapPlace stationMap = sd.stations.get(0);
                        alertBus.stopStation = stationMap.location;
                        alertBus.nameStopStation = stationMap.name2;
                        alertBus.prevStation = alertBus.stopStation;
                        alertBus.distanceA2B = 0;
                        alertBusByIndex.put(stopIndex, alertBus);
                    }
                    else if (stationSize >= 2) {
                        AlertBus alertBus = new AlertBus();
                        // The last two stations form the alert segment, and distanceA2B is their
                        // great-circle distance in metres, truncated to int.
                        MapPlace stationMap = sd.stations.get(stationSize - 2);
                        alertBus.prevStation = stationMap.location;
                        stationMap = sd.stations.get(stationSize - 1);
                        alertBus.stopStation = stationMap.location;
                        alertBus.nameStopStation = stationMap.name2;
                        alertBus.distanceA2B = (int) SphericalUtil
                            .computeDistanceBetween(alertBus.prevStation,
                                alertBus.stopStation);
                        alertBusByIndex.put(stopIndex, alertBus);
                    }
                }

                if (sd.points != null) {
                    // Kept for collectPathPoints, which turns these paths into the follow-route
                    // mock queue. The line colour comes from ROUTE_COLORS indexed by stop.speed.
                    pathsByIndex.put(stopIndex, sd.points);
                    polylineOptions = new PolylineOptions()
                        .color(activity.getColorRes(ColorPalette.ROUTE_COLORS[sd.stop.speed]))
                        .width(activity.getResources()
                            .getDimension(R.dimen.direction_width))
                        .addAll(sd.points);
                    googleMap.addPolyline(polylineOptions);
                }
            }

            // Called whether or not loading succeeded, so completedCount can still reach
            // stationCount.
            onPathLoaded(routeIndex);
        }
    }

    /**
     * Result of one PathLoadTask: the stop, its path with endpoints added, and its fleet stations.
     */
    private class StationData {
        protected Stop stop;
        protected ArrayList<LatLng> points;
        protected ArrayList<MapPlace> stations;
    }

    private static final int MIN_UPDATE_INTERVAL = 10000;
    private static final int MAX_UPDATE_INTERVAL = 30000;

    /**
     * Step interval for the simulation, set by the follow-route and custom buttons.
     */
    private static final int DEFAULT_DELAY_MS = 5000;

    @BindView(R.id.zdebug_alert_pause)
    protected ExtendedTextView tvPauseView;

    @BindView(R.id.zdebug_alert_custom)
    protected ExtendedTextView tvCustom;

    @BindView(R.id.zdebug_location_center_layout)
    protected View locationCenterLayout;

    private ZdebugActivity zdebugActivity;

    /**
     * completedCount counts stops whose load has reported back; once it equals stationCount,
     * alerts are refreshed.
     */
    private int completedCount;
    private int stationCount;
    private GoogleApiClient apiClient;
    private RouteQuery routeInfo;
    private Route routeData;

    private PolylineOptions polylineOptions;
    private List<Marker> projectionMarkers;
    private GoogleMap googleMap;

    /**
     * Both maps are keyed by the non-favourite stop counter from buildRoutePaths, so keys run 0,
     * 1, 2... in stop order.
     */
    private ArrayMap<Integer, AlertBus> alertBusByIndex;
    private ArrayMap<Integer, List<LatLng>> pathsByIndex;
    private ArrayList<AlertBus> alertBuses;

    private Handler handler;
    /**
     * Milliseconds between simulation steps; it is 0 until a button sets DEFAULT_DELAY_MS.
     */
    private int stepDelay = 0;
    private List<LatLng> mockPoints;
    private List<Marker> mockMarkers;
    private Marker mockMarker;
    /**
     * While paused, the simulation loop keeps rescheduling itself but consumes no points.
     */
    private boolean paused = false;

    private boolean selectingPoints = false;
    /**
     * When true, a map click becomes a mock location fix.
     */
    private boolean mockMode = false;

    private void toggleCustomMode() {
        mockMode = false;
        if (handler == null) {
            handler = new Handler();
        }
        else {
            handler.removeCallbacksAndMessages(null);
        }
        if (selectingPoints) {
            tvCustom.setTextValue("Chọn điểm");
            selectingPoints = false;
            locationCenterLayout.setVisibility(View.GONE);
            loadAlerts(true);
        }
        else {
            tvCustom.setTextValue("Bắt đầu");
            selectingPoints = true;
            locationCenterLayout.setVisibility(View.VISIBLE);
            if (mockPoints == null) {
                mockPoints = new ArrayList<>();
            }
            else {
                mockPoints.clear();
            }
            if (mockMarkers == null) {
                mockMarkers = new ArrayList<>();
            }
            else {
                for (Marker marker : mockMarkers) {
                    if (marker != null) {
                        marker.remove();
                    }
                }
                mockMarkers.clear();
            }
            if (mockMarker != null) {
                mockMarker.remove();
            }
        }
    }

    /**
     * Switches to point picking: map clicks simulate locations, pending simulation steps are
     * cancelled, and earlier mock points and markers are discarded. The location-centre button
     * needs the lists created here.
     */
    private void startCustomMode() {
        mockMode = true;
        if (handler == null) {
            handler = new Handler();
        }
        else {
            handler.removeCallbacksAndMessages(null);
        }
        if (mockPoints == null) {
            mockPoints = new ArrayList<>();
        }
        else {
            mockPoints.clear();
        }
        if (mockMarkers == null) {
            mockMarkers = new ArrayList<>();
        }
        else {
            for (Marker marker : mockMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            mockMarkers.clear();
        }
        if (mockMarker != null) {
            mockMarker.remove();
        }
    }

    /**
     * Starts one asynchronous load per stop. Favourite stops go to RouteDirectionsTask, which
     * answers through onResult; the others go to PathLoadTask. For stops [plain, favourite, plain]
     * this runs PathLoadTask(0,0), RouteDirectionsTask(1) and PathLoadTask(2,1). The returned list
     * holds only the plain stops' endpoints, for the camera bounds.
     */
    private ArrayList<LatLng> buildRoutePaths() {
        ArrayList<LatLng> allPoints = new ArrayList<LatLng>();
        for (int i = 0, step = 0; i < stationCount; i++) {
            Stop station = routeData.stops.get(i);
            if (station.favorite) {
                LatLng[] latlngs = {station.location, station.exitLocation};
                new RouteDirectionsTask(i, this).execute(latlngs);
            }
            else {
                new PathLoadTask(i, step++).execute(station);
                allPoints.add(station.location);
                allPoints.add(station.exitLocation);
            }
        }
        return allPoints;
    }

    /**
     * Synchronized because completions come from both onPostExecute and onResult. The index is not
     * used; only the count matters.
     */
    private synchronized void onPathLoaded(int index) {
        completedCount++;
        if (stationCount == completedCount) {
            Alerts.refreshAlerts(activity);
        }
    }

    /**
     * Rebuilds the mock queue by concatenating every loaded transit path in the key order the
     * ArrayMap returns. Entries that throw while being added are skipped.
     */
    private void collectPathPoints() {
        if (mockPoints == null) {
            mockPoints = new ArrayList<>();
        }
        else {
            mockPoints.clear();
        }
        // The keys are copied to an array so the lookups below do not iterate the map directly.
        Integer[] keyArr = pathsByIndex.keySet().toArray(new Integer[0]);
        for (int i = 0; i < keyArr.length; i++) {
            try {
                mockPoints.addAll(pathsByIndex.get(keyArr[i]));
            } catch (Exception e) {}
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void simulateLocation(LatLng latlng) {
        Location l = new Location("gps");
        l.setLatitude(latlng.latitude);
        l.setLongitude(latlng.longitude);
        l.setAccuracy(16f);
        l.setAltitude(0f);
        l.setTime(System.currentTimeMillis());
        l.setBearing(0f);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); //for API 17, need SDK 17 to compile

        if (mockMarker != null) {
            mockMarker.remove();
        }
        MapPoint p = new MapPoint(1, 1,
            latlng, "Mock");
        mockMarker = GoogleMapManager
            .addSnippetMarker(googleMap, p, R.drawable.ic_marker);
        BaseMapManager.moveCameraTo(googleMap, latlng);
        // setMockLocation only works while mock mode is on, which setUpContent enables.
        if (apiClient != null && apiClient.isConnected()) {
            FusedLocation.getInstance().getFusedApi()
                .setMockLocation(apiClient, l);
        }
    }

    /**
     * routeInfo and routeData are stored on the instance; setUpContent and setupMap read them. The
     * Bundle holds only the title and layout ids.
     */
    public static ZAlertDirectionDialogFragment newInstance(RouteQuery routeInfo,
                                                            Route routeData) {
        ZAlertDirectionDialogFragment fragment = new ZAlertDirectionDialogFragment();

        final Bundle args = createDefaultArguments(R.string.alert_bus_get_off_title,
            R.layout.zalert_direction_layout);
        fragment.setArguments(args);

        fragment.routeInfo = routeInfo;
        fragment.routeData = routeData;
        return fragment;
    }

    /**
     * For each alert segment, marks where the last known position projects onto the line from
     * prevStation to stopStation. It returns early without touching old markers if the position is
     * invalid or there are no alert segments.
     */
    private void drawProjections() {
        LatLng myLatLng = FusedLocation.getInstance().findLastKnownLatLng();

        if (AppUtils.isInvalidLatLng(myLatLng)) {
            return;
        }

        if (alertBuses == null || alertBuses.isEmpty()) {
            return;
        }

        if (projectionMarkers != null) {
            for (Marker p : projectionMarkers) {
                if (p != null) {
                    p.remove();
                }
            }
            projectionMarkers.clear();
        }
        else {
            projectionMarkers = new ArrayList<Marker>();
        }

        Marker marker;
        for (AlertBus ab : alertBuses) {
            LatLng projectionLatLng = AndroidUtils.projectPointOntoLine(ab.prevStation,
                ab.stopStation, myLatLng);
            MapPoint p = new MapPoint(1, 1,
                projectionLatLng, "Projection");
            marker = GoogleMapManager.addSnippetMarker(googleMap, p, R.drawable.ic_marker_ticket_office);
            projectionMarkers.add(marker);
        }
    }

    /**
     * Cancels any earlier loop, then posts one that takes the first queued point per tick and
     * reschedules itself every stepDelay ms. It ends once the queue is empty. Calling it again
     * restarts the loop rather than adding a second one.
     */
    private void startSimulation() {
        if (handler == null) {
            handler = new Handler();
        }
        else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mockPoints == null || mockPoints.isEmpty()) {
                    handler.removeCallbacksAndMessages(null);
                    return;
                }

                if (!paused) {
                    LatLng latlng = mockPoints.remove(0);
                    if (latlng != null) {
                        simulateLocation(latlng);
                    }
                }
                handler.postDelayed(this, stepDelay);
            }
        });
    }


    /**
     * Stops the alert service, rebuilds alertBuses in ascending key order, saves the route's start
     * and end streets with those segments, and restarts the service. Only when changeWindow is
     * true does the mock queue start playing. If alertBusByIndex is null, the existing alertBuses
     * list is saved unchanged.
     */
    private void loadAlerts(boolean changeWindow) {
        AppServiceConnection.stopAlertServiceTask();
        if (alertBusByIndex != null) {
            if (alertBuses == null) {
                alertBuses = new ArrayList<>();
            }
            else {
                alertBuses.clear();
            }
            final ArrayList<Integer> sortedKey = new ArrayList<>(alertBusByIndex.keySet());
            Collections.sort(sortedKey, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return AppUtils.compareFloatsAscending(o1, o2);
                }
            });
            for (Integer index : sortedKey) {
                alertBuses.add(alertBusByIndex.get(index));
            }
        }
        AlertRoute info = new AlertRoute();
        info.startAddress = routeInfo.from.street;
        info.endAddress = routeInfo.to.street;
        info.alertBuses = alertBuses;
        AlertPreferences.saveSelectedRoute(zdebugActivity, info);
        AppServiceConnection.startAlertService(zdebugActivity);
        if (changeWindow) {
            startSimulation();
        }
    }

    /**
     * A null map is ignored. Otherwise the loads are started and the camera is fitted to the stop
     * endpoints plus valid start and end points. LatLngBounds.Builder.build throws if no point was
     * included.
     */
    public void setupMap(GoogleMap map) {
        if (null == map) {
            return;
        }
        ArrayList<LatLng> allPoints;
        this.googleMap = map;
        GoogleMapManager.resetMap(this.googleMap);
        googleMap.setOnMapClickListener(this);
        allPoints = buildRoutePaths();
        if (routeInfo != null) {
            if (!AppUtils.isInvalidLatLng(routeInfo.from.location)
                && !AppUtils.isInvalidLatLng(routeInfo.to.location)) {
                allPoints.add(routeInfo.from.location);
                allPoints.add(routeInfo.to.location);
            }
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : allPoints) {
            builder.include(latLng);
        }
        LatLngBounds latLngBounds = builder.build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
            activity.getDimensionPixelSize(R.dimen.padding_zoom_map)));
        MapPoint p = new MapPoint(2, 0,
            routeInfo.from.location, routeInfo.from.street);
        GoogleMapManager.addSnippetMarker(googleMap, p,
            R.drawable.ic_marker_start);
        p = new MapPoint(3, 0,
            routeInfo.to.location, routeInfo.to.street);
        GoogleMapManager.addSnippetMarker(googleMap, p,
            R.drawable.ic_maker_end);
        googleMap.setOnMarkerClickListener(null);
        // Top and bottom padding of one footer height keep the map's controls and camera fitting
        // clear of the dialog's bars.
        googleMap.setPadding(0, zdebugActivity.getDimensionPixelSize(R.dimen.footer_height),
            0, zdebugActivity.getDimensionPixelSize(R.dimen.footer_height));
    }

    /**
     * Callback from RouteDirectionsTask for a favourite stop. It draws the walking path in the
     * walk colour, and adds the circle and walker marker only when stop.order is above 0.
     */
    @Override
    public <T> void onResult(int index, T data) {
        ArrayList<LatLng> allPoints = (ArrayList<LatLng>) data;
        polylineOptions = new PolylineOptions()
            .color(activity.getColorRes(R.color.direction_walk))
            .width(activity.getResources()
                .getDimension(R.dimen.direction_width))
            .addAll(allPoints);

        googleMap.addPolyline(polylineOptions);
        Stop stop = routeData.stops.get(index);
        if (stop.order > 0) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(stop.location);
            circleOptions.clickable(false);
            circleOptions.fillColor(Color.BLUE);
            circleOptions.radius(300);
            circleOptions.strokeWidth(0);
            googleMap.addCircle(circleOptions);

            MapPoint p = new MapPoint(9, stop.order,
                stop.location, stop.name);
            GoogleMapManager.addSnippetMarker(googleMap, p,
                R.drawable.ic_map_person_walking);
        }

        onPathLoaded(index);
    }

    /**
     * Detaches both map listeners and clears every drawn shape, so nothing keeps calling into this
     * fragment.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (googleMap != null) {
            googleMap.setOnMapClickListener(null);
            googleMap.setOnMarkerClickListener(null);
            googleMap.clear();
        }
    }

    @OnClick({R.id.zdebug_alert_follow_route, R.id.zdebug_alert_custom, R.id.zdebug_alert_pause,
        R.id.zdebug_alert_next, R.id.zdebug_location_center_layout, R.id.zdebug_alert_projection})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.zdebug_alert_next:
                startSimulation();
                break;
            case R.id.zdebug_alert_pause: {
                if (paused) {
                    paused = false;
                    tvPauseView.setTextValue("Tạm dừng");
                }
                else {
                    paused = true;
                    tvPauseView.setTextValue("Chạy tiếp");
                }
            }
            break;
            case R.id.zdebug_alert_projection: {
                drawProjections();
            }
            break;
            // Queues the current camera centre as a mock point with its own marker; mockPoints and
            // mockMarkers must already exist, which the custom button ensures.
            case R.id.zdebug_location_center_layout: {
                if (googleMap != null) {
                    LatLng markerPoint = googleMap.getCameraPosition().target;
                    mockPoints.add(markerPoint);
                    MapPoint p = new MapPoint(1, 1,
                        markerPoint, "Mock");
                    Marker marker = GoogleMapManager
                        .addSnippetMarker(googleMap, p, R.drawable.ic_marker);
                    mockMarkers.add(marker);
                }
            }
            break;
            // Plays back the loaded transit paths at one point every 5 s, and starts playback
            // immediately.
            case R.id.zdebug_alert_follow_route: {
                locationCenterLayout.setVisibility(View.GONE);
                ToastUtils.showBlackToast(zdebugActivity, "Theo lộ trình");
                tvCustom.setTextValue("Bắt đầu");
                stepDelay = DEFAULT_DELAY_MS;
                mockMode = false;
                collectPathPoints();
                loadAlerts(true);
            }
            break;
            // Clears earlier points and saves alerts without starting playback. The user then
            // picks points, and the next button starts the queue.
            case R.id.zdebug_alert_custom: {
                ToastUtils.showBlackToast(zdebugActivity, "Chọn điểm");
                stepDelay = DEFAULT_DELAY_MS;
                startCustomMode();
                loadAlerts(false);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        if (googleMap != null) {
            googleMap.setPadding(0, 0, 0, 0);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (apiClient != null && apiClient.isConnected()) {
            FusedLocation.getInstance().getFusedApi()
                .setMockMode(apiClient, false);
        }
        super.onDestroy();
    }

    @Override
    public void onMapClick(LatLng latlng) {
        if (mockMode) {
            simulateLocation(latlng);
        }
    }

    /**
     * Mended: written as a bindViews override, but this is the dialog's setUpContent (the base
     * binds the views and calls this right after).
     */
    @Override
    protected void setUpContent(View view) {
        zdebugActivity = (ZdebugActivity) getActivity();
        // routeData must already be set by newInstance; its stop count is the total that
        // onPathLoaded waits for.
        stationCount = routeData.stops.size();

        alertBuses = new ArrayList<AlertBus>();
        alertBusByIndex = new ArrayMap<Integer, AlertBus>();
        pathsByIndex = new ArrayMap<Integer, List<LatLng>>();
        projectionMarkers = new ArrayList<Marker>();
        handler = new Handler();
        if (apiClient == null) {
            apiClient = FusedLocation.getInstance().getGoogleApiClient();
        }

        // Turns on mock mode so later setMockLocation calls are accepted; onDestroy turns it off
        // again.
        FusedLocation.getInstance().getFusedApi()
            .setMockMode(apiClient, true);
    }

    @Override
    public void onFrameLayoutReady(View layout) {
        // Alerts are initialised before the map exists, because setupMap's loads end in
        // Alerts.refreshAlerts.
        Alerts.initAlerts(activity);
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ZAlertDirectionDialogFragment.this.setupMap(googleMap);
            }
        });

        final FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
            .replace(R.id.zdebug_alert_map_layout, fragment)
            .commit();
    }
}
