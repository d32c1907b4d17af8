/*
 * Shows one searched transit route on a Google map, beside a sliding panel that lists the route's
 * walking and bus legs, and lets the user register an arrival alert for the bus legs. onInitView
 * reads the route (a Route of Stop segments) and the query endpoints (a RouteQuery) from the
 * activity helper. initViews then builds the panel. onMapLoaded draws the markers and starts one
 * background load per segment: walking legs go to RouteDirectionsTask with this fragment as its
 * ResultCallback, and bus legs go to LoadRouteTask. Each finished load calls onSegmentLoaded,
 * which hides the progress dialog once the count matches the number of segments. Bus legs also
 * store their last two stations in alertsByIndex, and registerBusAlerts later saves these as an
 * AlertRoute before starting the alert service.
 */
package com.peltafen.bushanoi.view.main;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.alert.AlertBus;
import com.peltafen.bushanoi.view.alert.AlertBusToStationServices;
import com.peltafen.bushanoi.view.alert.AlertPreferences;
import com.peltafen.bushanoi.view.alert.AlertRoute;
import com.peltafen.bushanoi.view.alert.AppServiceConnection;
import com.peltafen.bushanoi.view.alert.ServiceAlertDialog;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.ResultCallback;
import com.peltafen.controller.RouteDirectionsTask;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.model.Route;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.peltafen.widget.StreetSegmentLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppUtils;
import unnamed.Alerts;
import unnamed.ColorPalette;
import unnamed.DatabaseHelper;
import unnamed.GpsSettingsDialog;
import unnamed.PathDao;
import unnamed.PermissionDialog;
import unnamed.StationDao;
import unnamed.StationOfFleetTable;

/**
 * Fragment for the route map. It implements MapLoadListener, whose onMapLoaded is where all map
 * drawing starts, and the map click and marker click interfaces, whose bodies do nothing or
 * consume the event.
 */
public class DirectionsOnMap extends BaseFragment implements ResultCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        BaseMapManager.MapLoadListener {
    /**
     * Null until onMapLoaded supplies it, so click handlers and the panel listener check it before
     * touching the camera.
     */
    private GoogleMap map;
    /**
     * Search endpoints. from and to supply the start and end markers, the panel address texts and
     * the street names saved with an alert.
     */
    private RouteQuery streetManager;
    /**
     * Number of stops in routeModel, set once in onInitView. onSegmentLoaded compares
     * loadedSegments against it to decide when all loads have finished.
     */
    private int segmentCount;
    private Route routeModel;
    private TileOverlay tileOverlay;
    /**
     * Box around the bus-leg endpoints and the query endpoints, built in onMapLoaded. The panel
     * listener refits the camera to it while zoomToRoute holds.
     */
    private LatLngBounds bounds;
    private PolylineOptions polylineOptions;
    private SlidingUpRoute slidingRoute;
    private BaseActivity baseActivity;
    /**
     * Incremented once per finished segment load, from both onPostExecute and onResult.
     * onSegmentLoaded is synchronized so the increment and the comparison happen together.
     */
    private int loadedSegments = 0;
    private IconButton locationButton;
    /**
     * Starts true and is only ever set to false, the first time the panel reaches an offset of 0.1
     * or less. After that the camera follows cameraTarget instead of refitting the route.
     */
    private boolean zoomToRoute = true;
    /**
     * Last known camera centre, refreshed on camera idle and when the panel is near either end. It
     * keeps that point in view while the map padding changes.
     */
    private LatLng cameraTarget;

    /**
     * Result of one bus-leg load: the path points, the fleet stations along it, and the Stop it
     * was loaded for.
     */
    private class RouteData {
        protected ArrayList<LatLng> points;
        protected ArrayList<MapPlace> stations;
        protected Stop segment;
    }

    /**
     * Alerts in the order the comparator gives the bus indices. registerBusAlerts rebuilds this
     * list from alertsByIndex on each call and saves it inside the AlertRoute.
     */
    private ArrayList<AlertBus> busAlerts;
    /**
     * Alert per bus leg, keyed by its bus index: 0 for the first bus leg, 1 for the second, and so
     * on. A leg whose station query returns no stations gets no entry.
     */
    private ArrayMap<Integer, AlertBus> alertsByIndex;

    @BindView(R.id.search_direction_alert_layout)
    protected View layoutAlert;
    @BindView(R.id.search_direction_switch_btn_alert)
    protected SwitchCompat swcAlertOverStation;
    @BindView(R.id.search_direction_icon_alert)
    protected ImageView iconAlert;

    /**
     * Opens the map without sending a route, so it depends on a Route already held by the helper
     * under SEARCH_DIRECTIONS_ON_MAP, because onInitView reads the route from there.
     */
    public static void showDirections(BaseActivity activity) {
        DirectionsOnMap map = new DirectionsOnMap();
        map.setArguments(createArguments());
        activity.replaceFragment(map);
    }

    /**
     * Loads the path and fleet stations of one bus leg from the local database off the main
     * thread, then draws them and stores the leg's alert data. segmentIndex is the stop's position
     * in the route, while busIndex counts only bus legs and is the key into alertsByIndex.
     */
    private class LoadRouteTask extends AsyncTask<Stop, Void, RouteData> {
        private int segmentIndex;
        private int busIndex;

        LoadRouteTask(int segmentIndex, int busIndex) {
            super();
            this.segmentIndex = segmentIndex;
            this.busIndex = busIndex;
        }

        @Override
        protected RouteData doInBackground(Stop... params) {
            DatabaseHelper helper = new DatabaseHelper(activity);
            try {
                RouteData data = new RouteData();
                SQLiteDatabase db = helper.openDatabase();
                final Stop segment = params[0];
                data.segment = segment;
                // Without a fleet list there is nothing to query. Returning null still counts the
                // segment as loaded in onPostExecute.
                if (TextUtils.isEmpty(segment.shortName)) {
                    return null;
                }

                int fleetId = -1;
                // shortName holds comma-separated fleet ids, so "12,34" gives fleetId 12. A
                // non-numeric first entry such as "x" lands in the catch and yields -1, which ends
                // the load with null.
                String[] phaseNames = segment.shortName.split(",");
                try {
                    // Only the first fleet id of the list is used
                    fleetId = Integer.parseInt(phaseNames[0]);
                } catch (Exception ex) {
                    fleetId = -1;
                }

                if (fleetId < 0) {
                    return null;
                }
                short minTime = segment.startMinute;
                short maxTime = segment.endMinute;
                // The path is selected by the leg's fleet, its priority and the minute window from
                // startMinute to endMinute. A null result becomes an empty list so the two
                // endpoints can still be added.
                data.points = PathDao.loadPath(db, fleetId, segment.priority,minTime,maxTime);
                if (data.points == null) {
                    data.points = new ArrayList<>(2);
                }

                // The boarding point goes first and the exit point last, so the drawn line runs
                // from segment.location to segment.exitLocation even when no stored path exists.
                data.points.add(0, segment.location);
                data.points.add(segment.exitLocation);
                // The same fleet, priority and minute window select the stations along the leg.
                // Their list order decides which station onPostExecute treats as the final stop.
                ArrayList<MapPlace> stations = StationOfFleetTable.queryStationsInRange(
                        db, segment.priority,minTime,maxTime,fleetId);
                data.stations = stations;

                db.close();
                return data;
            } catch (Exception e) {
                LogUtils.logException("DirectionsOnMap", e);
                return null;
            } finally {
                helper.close();
            }
        }

        @Override
        protected void onPostExecute(RouteData data) {
            // Null data draws nothing, but the onSegmentLoaded call at the end still runs.
            if (data != null) {
                // Snippet format: name#@#address
                String label = data.segment.name +
                               "#@#" +
                               data.segment.address;
                // Boarding marker. Its index is the stop's order, which the info-window handler
                // uses as a station id. The label joins name and address with #@# so that handler
                // can split the address back out for kind 8.
                MapPoint mp = new MapPoint(8, data.segment.order, data.segment.location, label);
                GoogleMapManager.addSnippetMarkerWithZIndex(map, mp,
                        R.drawable.ic_map_station, 2010);
                ArrayList<MapPlace> stations = data.stations;
                if (stations != null) {
                    int size = stations.size();
                    // Every station except the last gets a fleet-station marker. With 4 stations,
                    // indices 0 to 2 are drawn, and index 3 is used only for the alert data below.
                    for (int i = 0; i < size - 1; i++) {
                        MapPlace p = data.stations.get(i);
                        MapPoint posObj = new MapPoint(1,
                                p.placeId, p.location, p.name2);
                        GoogleMapManager.addSnippetMarkerWithZIndex(map, posObj,
                                R.drawable.ic_marker_fleet_station,
                                2010);
                    }

                    // With a single station, that station is both the previous station and the
                    // stop station, and the distance is 0.
                    if (data.stations.size() == 1) {
                        AlertBus alertBus = new AlertBus();
                        MapPlace p = data.stations.get(0);
                        LatLng location = p.location;
                        alertBus.prevStation = alertBus.stopStation = location;
                        alertBus.nameStopStation = p.name2;
                        alertBus.distanceA2B = 0;
                        alertsByIndex.put(busIndex, alertBus);
                    } else {
                        // With two or more stations, the last one is the stop station and the one
                        // before it is the previous station. distanceA2B is the spherical distance
                        // between them in metres, truncated to int. With zero stations no alert
                        // entry is stored.
                        if (size >= 2) {
                            AlertBus alertBus = new AlertBus();
                            MapPlace p = data.stations.get(size - 2);
                            alertBus.prevStation = p.location;

                            p = data.stations.get(size - 1);
                            LatLng location = p.location;
                            alertBus.stopStation = location;
                            alertBus.nameStopStation = p.name2;

                            alertBus.distanceA2B = (int) SphericalUtil
                                    .computeDistanceBetween(alertBus.prevStation, location);
                            alertsByIndex.put(busIndex, alertBus);
                        }
                    }
                }
                // Line colour comes from ROUTE_COLORS indexed by the leg's speed, the same lookup
                // buildStreetInfo uses for the bus row, so the line and the row match.
                if (data.points != null) {
                    polylineOptions = new PolylineOptions()
                            .color(activity.getColorRes(ColorPalette.ROUTE_COLORS[data.segment.speed]))
                            .width(activity.getResources().getDimension(R.dimen.direction_width))
                            .addAll(data.points)
                            .zIndex(2010.0F);
                    map.addPolyline(polylineOptions);
                }

            }
            // Runs for null data too, so each bus leg is counted once.
            onSegmentLoaded(segmentIndex);
        }
    }

    /**
     * Turns the collected per-leg alerts into a saved AlertRoute and starts the alert service
     * again. enableStationAlert calls it either directly or after the user confirms replacing a
     * saved route. With no alerts it shows a toast and returns before stopping or saving anything.
     */
    private void registerBusAlerts(LatLng currentLocation) {
        if (alertsByIndex != null) {
            if (busAlerts == null) {
                busAlerts = new ArrayList<>();
            } else {
                busAlerts.clear();
            }
            // Sort map to list
            ArrayList<Integer> indices = new ArrayList<>(alertsByIndex.keySet());
            Collections.sort(indices, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return AppUtils.compareFloatsAscending(o1, o2);
                }
            });
            for (Integer idx : indices) {
                busAlerts.add(alertsByIndex.get(idx));
            }
        }

        if (busAlerts == null || busAlerts.isEmpty()) {
            ToastUtils.showBlackToast(baseActivity, R.string.alert_bus2station_list_station_empty);
            return;
        }

        GoogleMapManager.moveCameraWithDefaultZoom(map, currentLocation);
        // The running alert task is stopped before the new route overwrites the saved one and the
        // service is started again below.
        AppServiceConnection.stopAlertServiceTask();

        // Save selected route to preferences
        AlertRoute route = new AlertRoute();
        route.startAddress = streetManager.from.street;
        route.endAddress = streetManager.to.street;
        route.alertBuses = busAlerts;
        AlertPreferences.saveSelectedRoute(baseActivity, route);
        showAlertEnabled();

        // Start or restart service alert bus
        AppServiceConnection.startAlertService(baseActivity);
        ToastUtils.showBlackToast(baseActivity, R.string.alert_bus2station_register_done);
    }

    /**
     * Grey look for the alert row. It changes only the row's appearance, not the switch state.
     */
    private void showAlertDisabled() {
        layoutAlert.setBackgroundResource(R.drawable.search_direction_alert_unenable_bkg);
        iconAlert.setImageResource(R.drawable.ic_row_item_alert_unable);
        iconAlert.setColorFilter(ContextCompat.getColor(baseActivity, R.color.gray_darkness));
    }

    /**
     * Active look for the alert row, applied once a route has been saved for alerts.
     */
    private void showAlertEnabled() {
        layoutAlert.setBackgroundResource(R.drawable.search_direction_alert_enable_bkg);
        iconAlert.setImageResource(R.drawable.ic_row_item_alert);
        iconAlert.setColorFilter(ContextCompat.getColor(baseActivity, R.color.switch_active_thumb_color));
    }

    /**
     * The progress dialog shown in onMapLoaded is dismissed only when the count equals
     * segmentCount exactly, so 3 stops need 3 calls. The segment argument is not used.
     */
    private synchronized void onSegmentLoaded(int segment) {
        loadedSegments++;
        if (segmentCount == loadedSegments) {
            Alerts.dismissProgress(activity);
        }
    }

    /**
     * Stores the route in the helper under SEARCH_DIRECTIONS_ON_MAP before creating the fragment,
     * so onInitView can read it back with getController.
     */
    public static void showDirectionsWithRoute(BaseActivity activity, Route route) {
        activity.getHelper().sendData(ControllerId.SEARCH_DIRECTIONS_ON_MAP, route);
        DirectionsOnMap map = new DirectionsOnMap();
        map.setArguments(createArguments());
        activity.replaceFragment(map);
    }

    /**
     * Shared by both entry points: the controller id, title string and layout for this screen.
     */
    private static Bundle createArguments() {
        return BaseFragment.argsForControllerAndLayout(
                ControllerId.SEARCH_DIRECTIONS_ON_MAP,
                R.string.route_result_detail_map_controller_title,
                R.layout.search_directions_on_map);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Kept typed as BaseActivity for dialogs, toasts, network checks and service calls.
        this.baseActivity = (BaseActivity) getActivity();

        activity.getFrameContainer().setBackgroundColor(
                activity.getColorRes(R.color.full_transperent));
        streetManager = (RouteQuery) activity.getHelper().getController(ControllerId.SEARCH_STREET_MANAGER);
        routeModel = (Route) activity.getHelper().getController(ControllerId.SEARCH_DIRECTIONS_ON_MAP);
        // segmentCount is taken once here, and the diagram, panel and load counter all loop up to
        // it.
        segmentCount = routeModel.stops.size();

        // Alert collections start empty on each view setup, and LoadRouteTask fills alertsByIndex.
        busAlerts = new ArrayList<>();
        alertsByIndex = new ArrayMap<>();
    }

    @Override
    public void onReplaced() {
        // Restores the default map style before the fragment is replaced. tileOverlay is null when
        // onMapLoaded did not set up the custom style.
        GoogleMapManager.resetMapStyle(map, baseActivity, tileOverlay);
        super.onReplaced();
    }

    /**
     * Fills the panel list with rows for each stop. A flagged stop gives one walking row. Any
     * other stop gives a boarding-station row (none for the first stop), a bus row, and an
     * exit-station row when the next stop is flagged. Dividers follow rows only while i is below
     * segmentCount - 1, so for [walk, bus] the rows are walk, divider, station, bus.
     */
    public void buildStreetInfo() {
        LinearLayout streetList = slidingRoute.findViewById(R.id.searched_street_info_list);
        int dark = ContextCompat.getColor(activity,  R.color.direction_icon_tint);
        int height = activity.getDimensionPixelSize(R.dimen.distance_thirty_six_dp);
        int padding = activity.getDimensionPixelSize(R.dimen.distance_four_dp);
        for (int i = 0; i < segmentCount; i++) {
            Stop segment = routeModel.stops.get(i);
            // Flagged stops are drawn as walking legs, with the person icon, the walk colour and
            // the note text as the place moved to.
            if (segment.favorite) {
                // * WALK
                StreetSegmentLayout row = new StreetSegmentLayout(activity);
                row.colorView.setBackgroundColor(activity.getColorRes(R.color.direction_walk));
                row.startIcon.setImageResource(R.drawable.ic_person);
                row.startIcon.setColorFilter(dark);
                row.startIcon.setBackgroundResource(R.drawable.border_oval_dark);
                row.startIcon.setPadding(padding, padding, padding, padding);
                row.startIcon.setColorFilter(dark);
                row.desText.setText(activity.getString(R.string.search_street_info_move_v2,
                        segment.note));
                row.distanceText.setText(activity.getString(R.string.search_street_info_distance_v2,
                        AppUtils.formatDistance(segment.distance)));
                row.endIcon.setVisibility(View.GONE);
                streetList.addView(row);
                if (i < segmentCount - 1) {
                    streetList.addView(SearchedListLayout.createDivider(activity,
                            height, 0, 0, 0));
                }

            } else {
                // * STAION 1
                if (i > 0) {
                    StreetSegmentLayout row = new StreetSegmentLayout(activity);
                    row.setSegment(R.drawable.ic_map_bus_station, segment.name,
                            activity.getColorRes(R.color.direction_walk_text_color));
                    row.startIcon.setColorFilter(dark);
                    row.setOnClickListener(new CameraMoveListener(segment.location));
                    streetList.addView(row);
                    if (i < segmentCount - 1) {
                        streetList.addView(SearchedListLayout.createDivider(activity,
                                height, 0, 0, 0));
                    }
                }
                // * BUS
                StreetSegmentLayout row = new StreetSegmentLayout(activity);
                // Colour from ROUTE_COLORS indexed by speed, matching the polyline drawn by
                // LoadRouteTask.
                row.colorView.setBackgroundColor(activity.getColorRes(ColorPalette.ROUTE_COLORS[segment.speed]
                ));
                row.startIcon.setImageResource(R.drawable.ic_search_street_bus);
                row.startIcon.setColorFilter(dark);
                row.startIcon.setBackgroundResource(R.drawable.border_oval_dark);
                row.startIcon.setPadding(padding, padding, padding, padding);
                String busSummary = activity.getString(R.string.route_detail_bus_guide_v2,
                        segment.address);
                row.desText.setText(busSummary);
                // Duration is shown next to the distance only when it is positive.
                if (segment.duration > 0) {
                    row.distanceText.setText(activity.getString(R.string.search_street_info_distance_v3,
                            AppUtils.formatDistance(segment.distance),
                        AppUtils.formatDuration(baseActivity,segment.duration)));
                } else {
                    row.distanceText.setText(activity.getString(R.string.search_street_info_distance_v2,
                            AppUtils.formatDistance(segment.distance)));
                }

                row.endIcon.setVisibility(View.VISIBLE);
                // The tag carries the Stop to the click handler, which looks up the station by the
                // stop's order and opens live tracking with the leg's address as description.
                // Nothing happens if no station has that id.
                row.endIcon.setTag(segment);
                row.endIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Stop segment = (Stop) view.getTag();
                        StationDao dao = new StationDao(activity);
                        MapPlace station = dao.findById(segment.order);
                        if (station == null) {
                            return;
                        }
                        station.description = segment.address;
                        TrackingBusLayout.openForRoute(activity, station);
                    }
                });
                // The row tag is the stop's order, used as a station id. Tapping the row centres
                // the map on that station only when both the map and the station exist.
                row.setTag(segment.order);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer order = (Integer) view.getTag();
                        StationDao dao = new StationDao(activity);
                        MapPlace mapPlace = dao.findById(order);
                        if (map != null && mapPlace != null) {
                            BaseMapManager.moveCameraTo(map, mapPlace.location);
                        }
                    }
                });
                streetList.addView(row);
                if (i < segmentCount - 1) {
                    streetList.addView(SearchedListLayout.createDivider(activity,
                            height, 0, 0, 0));
                }

                // * STATION 2
                if (i < routeModel.stops.size() - 1
                        && routeModel.stops.get(i + 1).favorite) {
                    StreetSegmentLayout row2 = new StreetSegmentLayout(activity);

                    row2.setSegment(R.drawable.ic_map_bus_station, segment.note,
                            activity.getColorRes(R.color.direction_walk_text_color));
                    row2.startIcon.setColorFilter(dark);
                    row2.setOnClickListener(new CameraMoveListener(segment.exitLocation));
                    streetList.addView(row2);
                    if (i < segmentCount - 1) {
                        streetList.addView(SearchedListLayout.createDivider(activity,
                                height, 0, 0, 0));
                    }
                }
            }
        }
    }

    /**
     * Centres the map on a fixed point, ignoring invalid points and a map that has not loaded.
     */
    private class CameraMoveListener implements View.OnClickListener {
        private LatLng target;

        CameraMoveListener(LatLng point) {
            this.target = point;
        }

        @Override
        public void onClick(View view) {
            if (!AppUtils.isInvalidLatLng(target) && map != null) {
                BaseMapManager.moveCameraTo(map, target);
            }
        }
    }

    /**
     * Builds the panel and overlay controls. It reads routeModel and streetManager, so both must
     * already be set.
     */
    @Override
    public void initViews(View view) {
        ExtendedTextView rawText;
        rawText = view.findViewById(R.id.search_street_distance_sum);
        // The header shows the title followed by routeModel.subgroup formatted as a distance.
        rawText.setText(activity.getString(R.string.route_result_details_controller_title) + " "
                + AppUtils.formatDistance(routeModel.subgroup));
        rawText.setSingleLine();

        locationButton = view.findViewById(R.id.icon_location_btn);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    GoogleMapManager.animateCameraToCurrentLocation(map);
                }
            }
        });

        slidingRoute = (SlidingUpRoute) view.findViewById(R.id.direction_sliding);
        ScrollView scroll = (ScrollView) view.findViewById(R.id.search_directions_scroll);
        // While a finger is down the parent is told not to intercept, so drags scroll the list
        // instead of moving the sliding panel. The event is then passed to the scroll view itself
        // and always consumed.
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new ScrollTouchListener(activity);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                v.onTouchEvent(event);
                return true;

            }
        });

        rawText = slidingRoute.findViewById(R.id.slide_up_route_start);
        rawText.setText(streetManager.from.toDisplayString());

        slidingRoute.findViewById(R.id.direction_start_point).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (map != null) {
                            BaseMapManager.moveCameraTo(map, streetManager.from.location);
                        }
                    }
                }
        );

        rawText = slidingRoute.findViewById(R.id.slide_up_route_stop);
        rawText.setText(streetManager.to.toDisplayString());

        findView(R.id.direction_end_point).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (map != null) {
                            BaseMapManager.moveCameraTo(map, streetManager.to.location);
                        }
                    }
                });

        buildStreetInfo();

        // maxPanelY is the screen height minus the panel header and the button size, and the
        // location button is kept at maxPanelY - pos so it stays above the panel. For example,
        // 1920 px height, 200 px header and 150 px button give 1570, and pos 600 puts the button
        // at y 970.
        int header = activity.getDimensionPixelSize(R.dimen.sliding_header_height);
        int button = activity.getDimensionPixelSize(R.dimen.overlay_button_size);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int maxPanelY = metrics.heightPixels - header - button;

        final int zoomPadding = activity.getDimensionPixelSize(R.dimen.padding_zoom_map);
        slidingRoute.setPositionListener(new SlidingUpRoute.PositionListener() {
            @Override
            public void onPosition(int pos, float slideOffset) {
                if (slideOffset <= 0.1) {
                    zoomToRoute = false;
                }
                double offsetVal = (double) slideOffset;
                locationButton.setY(maxPanelY - pos);

                if (map == null || map.getCameraPosition() == null) {
                    return;
                }

                // The centre is captured only near the panel ends, so mid-slide re-centring keeps
                // a stable target.
                if (offsetVal <= 0.1 || offsetVal >=0.9) {
                    cameraTarget = map.getCameraPosition().target;
                }

                // Bottom padding equal to pos keeps the visible map area above the panel.
                map.setPadding(0, 0, 0, pos);

                // While zoomToRoute holds, or before a valid centre is known, the camera refits
                // the bounds if they exist. Otherwise it re-centres on cameraTarget at the current
                // zoom so the same point stays visible as the padding changes.
                if (AppUtils.isInvalidLatLng(cameraTarget) || zoomToRoute
                ) {
                    if (zoomToRoute && bounds!= null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                zoomPadding));
                    }
                } else {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cameraTarget,
                            map.getCameraPosition().zoom);
                    map.moveCamera(update);
                }
            }
        });

        showAlertDisabled();
        AndroidUtils.showView(layoutAlert);
        swcAlertOverStation.setChecked(false);
        // Checking the switch runs every alert precondition. Unchecking stops the alert task,
        // greys the row and clears the saved route.
        swcAlertOverStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swcAlertOverStation.isChecked()) {
                    enableStationAlert();
                } else {
                    AppServiceConnection.stopAlertServiceTask();
                    showAlertDisabled();
                    AlertPreferences.clearSelectedRoute(baseActivity);
                }
            }
        });

        // The offline-map download hint appears only when there is no network, offline search is
        // enabled and the local database is not available.
        if (!baseActivity.isNetworkConnected() && BusPreferences.isSearchOfflineEnabled()
                && !AppUtils.isDatabaseAvailable()) {
            AndroidUtils.showView(findView(R.id.direction_download_mapp_offline_layout));
        }
    }

    /**
     * Starts all map drawing once the GoogleMap is ready. It shows the progress dialog that
     * onSegmentLoaded later hides, starts the per-segment loads, fits the camera and adds start
     * and end markers. A null map returns before the dialog is shown.
     */
    @Override
    public void onMapLoaded(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        Alerts.showProgress(activity);
        this.map = googleMap;
        GoogleMapManager.resetMap(googleMap);
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraTarget = map.getCameraPosition().target;
            }
        });
        
        // addStreetDiagram starts the loads and returns only the bus-leg endpoints, so walking
        // legs add no points here.
        ArrayList<LatLng> importantPoints = addStreetDiagram();
        if (streetManager != null
                && !AppUtils.isInvalidLatLng(streetManager.from.location)
                && !AppUtils.isInvalidLatLng(streetManager.to.location)) {
            importantPoints.add(streetManager.from.location);
            importantPoints.add(streetManager.to.location);
        }

        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // at least one valid point must reach the builder.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : importantPoints) {
            if (!AppUtils.isInvalidLatLng(point)) {
                builder.include(point);
            }
        }

        // Saved for the panel listener, which refits to the same box while zoomToRoute holds.
        bounds = builder.build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                activity.getDimensionPixelSize(R.dimen.padding_zoom_map)));

        // Start and end markers use index 0. Their kinds differ from kind 8, the only kind the
        // info-window handler splits.
        MapPoint mp = new MapPoint(2, 0, streetManager.from.location,
                streetManager.from.street);
        GoogleMapManager.addSnippetMarkerWithZIndex(map, mp, R.drawable.ic_marker_start,
                2010);
        mp = new MapPoint(3, 0, streetManager.to.location,
                streetManager.to.street);
        GoogleMapManager.addSnippetMarkerWithZIndex(map, mp, R.drawable.ic_maker_end,
                2010);

        // Both listeners are cleared, so this fragment's onMapClick and onMarkerClick are not
        // registered on the map here.
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
        // Initial bottom padding is the panel header height, and the panel listener replaces it
        // with the current panel position.
        map.setPadding(0, 0, 0, activity.getDimensionPixelSize(R.dimen.sliding_header_height));

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MapPoint msgObj = new MapPoint(marker.getSnippet());
                StationDao dao =  new StationDao(activity);
                MapPlace station = dao.findById(msgObj.index);

                if (station == null) {
                    return;
                }

                if (msgObj.kind == 8) {
                    String[] phases = msgObj.label.split("#@#");
                    if (phases.length == 2) {
                        station.description = phases[1];
                    }
                }
                TrackingBusLayout.openForRoute(activity, station);
            }
        });

        // The custom style and its overlay are set up only when location use is allowed, and
        // tileOverlay stays null otherwise.
        if (AppUtils.canUseLocation(baseActivity)) {
            tileOverlay = GoogleMapManager.setupCustomMapStyle(map, baseActivity);
        }
    }

    /**
     * Callback for walking paths, where index is the stop position passed to RouteDirectionsTask.
     * result must be an ArrayList of LatLng or the cast fails. A person marker is added only when
     * the stop's order is positive, and the segment is counted as loaded either way.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> void onResult(int index, T result) {
        ArrayList<LatLng> points =  (ArrayList<LatLng>) result;
        polylineOptions = new PolylineOptions()
                .color(activity.getColorRes(R.color.direction_walk))
                .width(activity.getResources().getDimension(R.dimen.direction_width))
                .addAll(points)
                .zIndex(2010.0F);
        map.addPolyline(polylineOptions);
        Stop segment = routeModel.stops.get(index);

        if (segment.order > 0) {
            MapPoint mp = new MapPoint(9, segment.order,
                    segment.location, segment.name);
            GoogleMapManager.addSnippetMarkerWithZIndex(map, mp,
                    R.drawable.ic_map_person_walking, 2010);
        }
        onSegmentLoaded(index);
    }

    /**
     * Adds one icon per stop to the compact diagram, with arrows between them but not after the
     * last, and launches each stop's load. busCount advances only on bus stops, so for [walk, bus,
     * walk, bus] LoadRouteTask receives segment indices 1 and 3 with bus indices 0 and 1.
     */
    private ArrayList<LatLng> addStreetDiagram() {
        ArrayList<LatLng> importmantList = new ArrayList<>();
        LinearLayout streetDiagram = (LinearLayout) slidingRoute.findViewById(
                R.id.searched_street_diagram_lnt);
        int padding = activity.getDimensionPixelSize(R.dimen.distance_four_dp);
        int busCount = 0;

        for (int i = 0; i < segmentCount; i++) {

            Stop segment = routeModel.stops.get(i);

            if (segment.favorite) {
                streetDiagram.addView(SearchedListLayout.createIconWithMargins(activity,
                        R.drawable.ic_person, padding, padding));
                LatLng points[] = {segment.location, segment.exitLocation};
                // The walking path is requested from location to exitLocation, with this fragment
                // receiving the result.
                new RouteDirectionsTask(i, this).execute(points);

            } else {
                streetDiagram.addView(SearchedListLayout.createIconWithMargins(activity,
                        R.drawable.ic_search_street_bus, padding, padding));

                TextView segmentView = SearchedListLayout.createTextViewWithMargins(activity,
                        segment.address, padding, padding);
                segmentView.setTextColor(activity.getColorRes(R.color.white_full));
                streetDiagram.addView(segmentView);
                new LoadRouteTask(i, busCount++).execute(segment);
                importmantList.add(segment.location);
                importmantList.add(segment.exitLocation);
            }

            if (i != routeModel.stops.size() - 1 ) {
                streetDiagram.addView(SearchedListLayout.createFitIcon(activity,
                        R.drawable.ic_arrow_diagram_view_large));
            }
        }

        return importmantList;
    }

    /**
     * Returning true consumes the tap, so the map's default info window and camera move do not run
     * while this listener is registered.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {}

    @Override
    public void handleBack() {
        super.handleBack();
        if (map != null) {
            map.setOnMapClickListener(null);
            map.setOnMarkerClickListener(null);
            map.clear();
        }
        SearchedListLayout.open(activity);
    }

    @Override
    public void onDestroy() {
        // Removes the bottom padding this fragment applied to the map.
        if (map != null) {
            map.setPadding(0, 0, 0, 0);
        }
        super.onDestroy();
    }

    /**
     * Runs when the switch is turned on and checks, in order: notification-policy access on
     * Android N and later, an enabled location provider, and a last known location with a loaded
     * map. Each failed check shows its dialog or toast and unchecks the switch. Only after all
     * pass is the route registered, directly when none is saved, otherwise after the user confirms
     * replacing it.
     */
    private void enableStationAlert() {
        NotificationManager notificationManager =
                (NotificationManager) baseActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && notificationManager != null
                && !notificationManager.isNotificationPolicyAccessGranted()
        ) {
            View.OnClickListener goToSetting = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            };
            PermissionDialog dialog = new PermissionDialog(
                    baseActivity,
                    R.string.alert_require_permission_on_nougat,
                    R.string.alert_btn_setting,
                    R.string.alert_btn_cancel
            );
            dialog.setPositiveListener(goToSetting);
            baseActivity.showDialog(dialog);
            swcAlertOverStation.setChecked(false);
            return;
        }
        // Check that a location provider is enabled
        if (!FusedLocation.isAnyProviderEnabled(baseActivity)) {
            GpsSettingsDialog gpsDialog = new GpsSettingsDialog(baseActivity);
            gpsDialog.display();
            swcAlertOverStation.setChecked(false);
            return;
        } else {
            // Get current location
            final LatLng currentLocation = FusedLocation.getInstance().findLastKnownLatLng();
            if (AppUtils.isInvalidLatLng(currentLocation) || map == null) {
                ToastUtils.showBlackToast(baseActivity, R.string.notification_could_not_get_current_location);
                swcAlertOverStation.setChecked(false);
                return;
            }
            // Check service status
            boolean isServiceRunning = AndroidUtils.isServiceRunning(baseActivity,
                    AlertBusToStationServices.class);

            // Load the previously registered route, if any
            AlertRoute route = AlertPreferences.loadSelectedRoute(baseActivity);
            if (route == null) {
                registerBusAlerts(currentLocation);
            } else {  // A route is already registered: ask the user before registering this one
                if (!isServiceRunning) {  // stopped
                    AppServiceConnection.restartService(baseActivity);
                }
                // The dialog names the saved route's start and end addresses. Cancel unchecks the
                // switch and keeps the saved route, while OK registers this route in its place
                // through registerBusAlerts.
                ServiceAlertDialog alert = new ServiceAlertDialog(baseActivity,
                        route.startAddress, route.endAddress);
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swcAlertOverStation.setChecked(false);
                    }
                };
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerBusAlerts(currentLocation);
                    }

                };
                alert.setNegativeListener(cancelListener);
                alert.setPositiveListener(okListener);
                baseActivity.showDialog(alert);
            }
        }
    }
}
