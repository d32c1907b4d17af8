/*
 * Runs a map screen with two tabs. One tab finds bus stations near the map centre and by typed
 * name. The other takes a start and an end address and searches a bus route between them. The
 * inner MapManager holds the GoogleMap once onMapLoaded hands it over, draws the start, end and
 * station markers, and recomputes the scale bar and nearby stations each time the camera comes to
 * rest. Route searches run online through StreetSearchController, or with no network through an
 * offline database task with a 60 s timeout. The chosen tab lives in both tabState and the
 * activity's data, and a followed bus from preferences switches on TrackingMode.
 */
package com.peltafen.bushanoi.view.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Key;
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
import com.peltafen.bushanoi.view.main.advert.AdvertPresenter;
import com.peltafen.bushanoi.view.main.favorite.FavoriteStationsFragment;
import com.peltafen.bushanoi.view.main.history.HistorySearchedRoute;
import com.peltafen.bushanoi.view.search.SearchAddressActivity;
import com.peltafen.bushanoi.view.search.SearchType;
import com.peltafen.bushanoi.view.tracking.realtime.Bus;
import com.peltafen.bushanoi.view.tracking.realtime.RegisterAlertToStationLayout;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.bushanoi.view.zdebug.ZdebugActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.controller.GeoAddressController;
import com.peltafen.controller.ResultCallback;
import com.peltafen.controller.RouteDistanceTask;
import com.peltafen.controller.StatisticsRequest;
import com.peltafen.controller.StreetSearchController;
import com.peltafen.controller.StreetSearchOfflineHandler;
import com.peltafen.controller.VehicleStateRequest;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.model.Result;
import com.peltafen.model.RouteDirections;
import com.peltafen.model.RouteQuery;
import com.peltafen.sql.bo.Checkpoint;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.SearchInputLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.SphericalUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Alerts;
import unnamed.AnimationHelper;
import unnamed.AppUtils;
import unnamed.BaseDialog;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MapScale;
import unnamed.Mapper;
import unnamed.MessageDialog;
import unnamed.OfflineRouteTask;
import unnamed.PermissionDialog;
import io.reactivex.functions.Consumer;
import unnamed.SearchNormalizer;
import unnamed.SearchOfflineFragment;
import unnamed.StationListAdapter;
import unnamed.ThreeButtonsDialog;
import unnamed.UserHistoryDao;

/**
 * Acts as map click, marker click and camera idle listener once onMapLoaded registers it, and
 * receives the results of the address and station searches it starts with request codes 3 and 4.
 */
public class RouteSearchingManager extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener
        , GoogleMap.OnCameraIdleListener, BaseMapManager.MapLoadListener, ActivityResultListener, MapHolder {

    /**
     * Scale bar lengths in metres, 17 entries from 1,000,000 down to 5; updateScaleBar maps each
     * rounded zoom level to one entry, with offsets that reuse the entry at each band boundary.
     */
    private static final int[] scaleDistances = {1000000, 500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    /**
     * Set in onInitView by casting the base activity, so it is null before that call.
     */
    public BusActivity activity;
    /**
     * Holds a plain RouteMode or a TrackingMode; onInitView and onResume pick one from the
     * followed-bus info in preferences.
     */
    private RouteMode modeController;
    private MapManager mapManager;
    private Handler handler;
    /**
     * Only the latest nearby-station subscription is kept here; onReplaced disposes it.
     */
    private Disposable searchDisposable;
    /**
     * Shared station list from the activity, used by the nearby reload, the name search, marker
     * clicks, tracking lookups and station results.
     */
    private Observable<ArrayList<MapPlace>> stationsObservable;
    /**
     * Last camera position read by updateScaleBar; the posted marker runnable reads it as the
     * search centre, and onReplaced saves its target as the user location.
     */
    private CameraPosition cameraPosition;
    private AdvertPresenter advertisement;

    /**
     * The route being edited; showWithRoute may set it before the fragment attaches, otherwise
     * onInitView takes the controller object or a new one.
     */
    public RouteQuery searchRoute;
    /**
     * Its status holds a RouteTabIndex ordinal and is kept in step with the copy stored in the
     * activity under Key.ROUTE_SEARCHING_MANAGER.
     */
    private Result tabState;
    private MenuItem favoriteMenuItem;
    private MenuItem syncMenuItem;
    private StationListAdapter stationAdapter;

    private Marker startMarker;
    private Marker endMarker;

    /**
     * Set by a station marker click and cleared by a map click or by the next skipped reload, so
     * only one camera idle after a click skips the station reload.
     */
    private boolean markerClicked = false;
    /**
     * Cleared by clickBusTrackTab and set again by the first updateScaleBar pass that reloads
     * stations, so the first idle after entering the tracking tab always reloads.
     */
    private boolean searchTabActive = false;

    /**
     * Read from integer resources in onInitView; they bound the nearby-station filter by distance
     * in metres and by count.
     */
    private int maxStationDistance, maxStationCount;
    private int headerHeight;
    /**
     * Notification intent passed to showWithRoute; initViews hands it to onMessage(2, ...) once
     * the views are bound.
     */
    private Intent pendingIntent;

    @BindView(R.id.route_searching_from_value)
    ExtendedTextView startTextView;
    @BindView(R.id.route_searching_to_value)
    ExtendedTextView endTextView;
    @BindView(R.id.search_list_stop_point)
    ListView listStation;
    @BindView(R.id.search_near_location_input)
    SearchInputLayout searchInput;

    @BindView(R.id.icon_cancel_tracking_btn)
    IconButton mCancelTrackingButton;
    @BindView(R.id.icon_location_btn)
    IconButton mGpsButton;
    @BindView(R.id.icon_satellite_btn)
    IconButton satelliteBtn;
    @BindView(R.id.scale_bar)
    ExtendedTextView scaleBar;
    @BindView(R.id.scale_bar_img)
    ImageView scaleBarImg;

    @BindView(R.id.search_tracking_car_btn)
    ImageTextViewLayout trackingCarBtn;
    @BindView(R.id.search_route_btn)
    ImageTextViewLayout searchRouteBtn;

    @BindView(R.id.input_layout)
    RelativeLayout searchRouteLayout;


    /**
     * Map state, markers and nearby stations
     */
    private class MapManager implements BaseMapManager.MapLoadListener {
        private GoogleMap map;
        private TileOverlay tileOverlay;
        private LatLng lastCenter;
        /**
         * Starts at -1, which no map type constant uses, so the first setMapType call always
         * applies its colours.
         */
        private int mapType = -1;
        /**
         * True while the custom tile overlay from setupCustomMapStyle is on the map.
         */
        private boolean offlineTilesShown = false;
        private final int paddingZoomMap;
        /**
         * Reused by fitCameraToMarkers to pass the two marker positions to zoomToFitPoints.
         */
        private List<LatLng> points;
        /**
         * Every marker this manager added, including the start and end markers, so clearMarkers
         * can remove them all.
         */
        private List<Marker> markers;

        MapManager() {
            this.paddingZoomMap = getDimenPixels(R.dimen.padding_zoom_map);
            this.points = new ArrayList<>();
            this.markers = new ArrayList<>();
        }

        /**
         * Takes markers from the front of the list until it is empty, removing each non-null one
         * from the map.
         */
        private void clearMarkers() {
            if (map == null) {
                return;
            }
            while (markers.isEmpty() == false) {
                Marker marker = markers.remove(0);
                if (marker != null) {
                    marker.remove();
                }
            }
        }

        /**
         * Replaces any previous end marker and records the new one in markers; an invalid point
         * leaves the old marker in place.
         */
        private void placeEndMarker(LatLng point) {
            if (map == null || AppUtils.isInvalidLatLng(point)) {
                return;
            }
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = GoogleMapManager.addEndMarker(map, point);
            markers.add(endMarker);
        }

        /**
         * Same as placeEndMarker but for the start marker and startMarker field.
         */
        private void placeStartMarker(LatLng point) {
            if (map == null || AppUtils.isInvalidLatLng(point)) {
                return;
            }
            if (startMarker != null) {
                startMarker.remove();
            }
            startMarker = GoogleMapManager.addStartMarker(map, point);
            markers.add(startMarker);
        }

        private int getMapType() {
            return mapType;
        }

        /*
         * Handle ScaleBar when Zoomed map, then reload the nearby stations
         */
        private void updateScaleBar() {
            if (map == null) return;

            // The marker runnable and onReplaced read this field later, so it must be stored
            // before any early return.
            cameraPosition = map.getCameraPosition();

            // When isAnyPointVisible reports true, the camera jumps to the last known location at
            // zoom 9 and nothing else updates. That move ends in another camera idle event, which
            // runs this method again.
            if (BaseMapManager.isAnyPointVisible(map) == true) {
                GoogleMapManager.moveCameraWithZoom(map, FusedLocation.getInstance().findLastKnownLatLng(), 9.0F);
                return;
            }

            lastCenter = cameraPosition.target;

            int distance = 0;
            // Trace: zoom 12.4 rounds to 12, so zoomLevel is 10, which falls in the 9..14 band.
            // That gives index 8, which is 2000 m. Zoom 15.6 gives zoomLevel 14 and index 12,
            // which is 100 m.
            int zoomLevel = Math.round(cameraPosition.zoom) - 2;

            if (zoomLevel >= 0 && zoomLevel <= 3) {
                distance = scaleDistances[zoomLevel];
            } else if (zoomLevel >= 4 && zoomLevel <= 8) {
                distance = scaleDistances[zoomLevel - 1];
            } else if (zoomLevel >= 9 && zoomLevel <= 14) {
                distance = scaleDistances[zoomLevel - 2];
            } else if (zoomLevel >= 15 && zoomLevel <= 21) {
                // The min caps the index at 16, so zoomLevel 20 or 21 both give 5 m; a zoomLevel
                // below 0 or above 21 leaves distance at 0.
                distance = scaleDistances[Math.min(zoomLevel - 3, scaleDistances.length - 1)];
            }

            scaleBar.setVisibility(View.VISIBLE);
            scaleBarImg.setVisibility(View.VISIBLE);
            scaleBar.setText(AppUtils.formatDistance(distance));

            // measure the real distance of about one inch around the screen centre
            Projection projection = map.getProjection();
            // Takes two screen points half a screen inch either side of the centre on the
            // horizontal centre line. Their map distance then gives the metres covered by about
            // one inch of screen.
            LatLng startPoint = projection.fromScreenLocation(
                    new Point(
                            (int) (MapScale.getScreenWidth() / 2 - activity.getResources().getDisplayMetrics().xdpi / 2.0F),
                            MapScale.getScreenHeight() / 2
                    ));

            LatLng endPoint = projection.fromScreenLocation(
                    new Point(
                            (int) (MapScale.getScreenWidth() / 2 + activity.getResources().getDisplayMetrics().ydpi / 2.0F),
                            MapScale.getScreenHeight() / 2
                    ));

            Location startLocation = new Location("ScaleBar location X");
            Location endLocation = new Location("ScaleBar location Y");
            startLocation.setLatitude(startPoint.latitude);
            endLocation.setLatitude(endPoint.latitude);
            startLocation.setLongitude(startPoint.longitude);
            endLocation.setLongitude(endPoint.longitude);

            float realDistance = startLocation.distanceTo(endLocation);
            // The bar width is pixels per metre times the label distance. Example: densityDpi 480
            // and realDistance 4800 m give 0.1 px per metre, so a 2000 m label gets a 200 px bar.
            scaleBarImg.getLayoutParams().width = (int) (activity.getResources().getDisplayMetrics().densityDpi / realDistance * distance);

            // Skips the station reload when a reload already happened and the route tab is
            // showing, or a marker was just clicked, or the camera stayed within 250 m of the
            // centre used for the last reload.
            if (searchTabActive == true
                    && (tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()
                    || markerClicked == true
                    || (BaseMapManager.isEmptyPoint(searchRoute.currentLocation) == false
                    && SphericalUtil.computeDistanceBetween(cameraPosition.target, searchRoute.currentLocation) < 250.0))) {
                // Drops any pending marker redraw so stations for an old centre are not drawn, and
                // consumes the one-time marker click skip.
                handler.removeCallbacksAndMessages(null);
                markerClicked = false;
                return;
            }

            if (searchTabActive == false) {
                searchTabActive = true;
            }

            // Runs on the io scheduler. It writes each station's distance from the current camera
            // target into the shared MapPlace objects, then keeps those within maxStationDistance.
            searchDisposable = stationsObservable.map(new Mapper<ArrayList<MapPlace>, List<MapPlace>>() {
                @Override
                public List<MapPlace> apply(@io.reactivex.annotations.NonNull ArrayList<MapPlace> stations) {
                    final ArrayList<MapPlace> displayChildren = new ArrayList<>();
                    final int count = stations.size();
                    for (int i = 0; i < count; i++) {
                        MapPlace station = stations.get(i);
                        station.distance = SphericalUtil.computeDistanceBetween(cameraPosition.target, station.location);
                        if (station.distance <= maxStationDistance) {
                            displayChildren.add(station);
                        }
                    }
                    // If more stations pass than maxStationCount allows, they are sorted by
                    // distance and cut. Example: 35 within range and a limit of 20 keeps the
                    // nearest 20 as a subList view.
                    if (displayChildren.size() <= maxStationCount) {
                        return displayChildren;
                    }
                    Collections.sort(displayChildren, new MapPlace.DistanceComparator());
                    return displayChildren.subList(0, maxStationCount);
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<List<MapPlace>>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull final List<MapPlace> stations) {
                    // Waits 300 ms and clears other pending callbacks, so a quick series of camera
                    // moves only draws the last set of stations.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacksAndMessages(null);
                            clearMarkers();

                            // The centre used for this redraw becomes the reference point for the
                            // 250 m skip check.
                            searchRoute.currentLocation = cameraPosition.target;
                            for (MapPlace station : stations) {
                                // onMarkerClick rebuilds a MapPoint from the marker snippet and
                                // matches its index against placeId to find this station again.
                                MapPoint point = new MapPoint(1, station.placeId, station.location, station.name2);
                                if (map != null) {
                                    markers.add(GoogleMapManager.addSnippetMarker(map, point, R.drawable.ic_home_station));
                                }
                            }
                        }
                    }, 300L);
                }
            }).subscribe();
        }

        /**
         * Does nothing without a map or when the type is unchanged. Normal maps get white scale
         * text and a gray satellite icon; any other type gets a blue icon and dark text. The views
         * are null-checked because they may be unbound.
         */
        private void setMapType(int mapType) {
            if (map == null) {
                return;
            }
            if (this.mapType == mapType) {
                return;
            }

            this.mapType = mapType;
            if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                map.setMapType(mapType);
                if (scaleBar != null) {
                    scaleBar.setTextColor(ContextCompat.getColor(activity, R.color.white_full));
                }
                if (satelliteBtn != null) {
                    satelliteBtn.setIconColor(ContextCompat.getColor(activity, R.color.gray_dark));
                }
            } else {
                map.setMapType(mapType);
                if (satelliteBtn != null) {
                    satelliteBtn.setIconColor(ContextCompat.getColor(activity, R.color.blue_medium));
                }
                if (scaleBar != null) {
                    scaleBar.setTextColor(ContextCompat.getColor(activity, R.color.darkness));
                }
            }
        }

        /**
         * Resets the map and adopts its current type. On the route tab it redraws the route
         * markers without moving the camera. Otherwise it animates to the saved location and sets
         * padding once the animation ends.
         */
        @Override
        public void onMapLoaded(GoogleMap map) {
            if (map == null) {
                return;
            }
            GoogleMapManager.resetMap(map);
            this.map = map;

            setMapType(map.getMapType());
            if (tabState != null && tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                // search route
                map.clear();
                syncRouteMarkers();
                updateTrackingTiles();
                return;
            }

            // Falls back to the location that onReplaced saved in preferences from the last camera
            // target.
            if (searchRoute.currentLocation == null) {
                searchRoute.currentLocation = BusPreferences.getUserLocation();
            }

            GoogleMapManager.animateCameraToLocation(map, searchRoute.currentLocation, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    // A cancelled animation still applies the padding for the current tab.
                    onFinish();
                }

                @Override
                public void onFinish() {
                    if (tabState != null && tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                        adjustPaddingForRouteLayout();
                    } else {
                        adjustPaddingForSearchInput();
                    }
                }
            });
            updateTrackingTiles();
        }

        public GoogleMap getMap() {
            return map;
        }

        /**
         * Removes the custom style and tile overlay; the map reference itself is kept.
         */
        public void release() {
            GoogleMapManager.resetMap(map);
            GoogleMapManager.resetMapStyle(map, activity, tileOverlay);
            tileOverlay = null;
        }

        /**
         * Installs the custom tile style and hides the satellite and GPS buttons when
         * AppUtils.canUseLocation is true, and reverses that when it becomes false. If
         * setupCustomMapStyle returns null the flag stays false, so the next call, such as the one
         * in onResume, tries again.
         */
        public void updateTrackingTiles() {
            if (AppUtils.canUseLocation(activity) == true) {
                if (offlineTilesShown == false) {
                    tileOverlay = GoogleMapManager.setupCustomMapStyle(map, activity);
                    if (tileOverlay != null) {
                        // Setting the field straight to MAP_TYPE_NONE means a later
                        // setMapType(MAP_TYPE_NORMAL) is not skipped as unchanged.
                        mapType = GoogleMap.MAP_TYPE_NONE;
                        offlineTilesShown = true;
                        AndroidUtils.hideViews(satelliteBtn, mGpsButton);
                    }
                }
            } else {
                if (offlineTilesShown == true) {
                    GoogleMapManager.resetMapStyle(map, activity, tileOverlay);
                    setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    offlineTilesShown = false;
                    AndroidUtils.showViews(satelliteBtn, mGpsButton);
                }
            }
        }

        /**
         * Waits for searchInput to be laid out, then sets the top padding to its height plus
         * headerHeight. The tab is checked again inside because it may have switched while
         * waiting.
         */
        void adjustPaddingForSearchInput() {
            if (map != null && map.getCameraPosition() != null
                    && !AppUtils.isInvalidLatLng(map.getCameraPosition().target)) {
                AndroidUtils.whenViewLaidOut(searchInput, new AndroidUtils.ViewReadyListener() {
                    @Override
                    public void onViewReady(View view) {
                        if (tabState == null || tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                            return;
                        }
                        if (searchInput != null && MapManager.this.map != null) {
                            int top = searchInput.getHeight() + headerHeight;
                            setMapPadding(top);
                        }
                    }
                });
            }
        }

        /**
         * After the route input layout is measured, the top padding becomes its height plus
         * headerHeight plus six dp, and the camera is fitted to the markers. A switch back to the
         * station tab while waiting cancels this.
         */
        void adjustPaddingForRouteLayout() {
            AndroidUtils.whenViewLaidOut(searchRouteLayout, new AndroidUtils.ViewReadyListener() {
                @Override
                public void onViewReady(View view) {
                    if (tabState == null || tabState.status == RouteTabIndex.STATION_STOP.ordinal()) {
                        return;
                    }

                    if (searchRouteLayout != null) {
                        int top = searchRouteLayout.getMeasuredHeight() + headerHeight;
                        top += getDimenPixels(R.dimen.distance_six_dp);
                        setMapPadding(top);
                        //now adjust zoom to fit start and end marker
                        fitCameraToMarkers();
                    }
                }
            });
        }

        /**
         * Only the top edge gets padding; the other three edges are set to zero.
         */
        public void setMapPadding(int top) {
            if (map != null) {
                map.setPadding(0, top, 0, 0);
            }
        }

        public void resetMapPadding() {
            if (map != null) {
                map.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * With one marker, centres on it at the current zoom. With both, fits them inside
         * paddingZoomMap. With neither, leaves the camera alone.
         */
        private void fitCameraToMarkers() {
            if (map == null) {
                return;
            }

            if (startMarker == null && endMarker == null) {
                return;
            }

            if (startMarker == null) {
                GoogleMapManager.animateCameraWithZoom(map, endMarker.getPosition(), map.getCameraPosition().zoom);
            } else if (endMarker == null) {
                GoogleMapManager.animateCameraWithZoom(map, startMarker.getPosition(), map.getCameraPosition().zoom);
            } else {
                points.clear();
                points.add(startMarker.getPosition());
                points.add(endMarker.getPosition());
                GoogleMapManager.zoomToFitPoints(map, points, paddingZoomMap);
            }
        }
    }

    /**
     * Search route tab
     */
    private class SearchResultCallback implements ResultListener<StreetSearchController.StreetSearchResult> {

        private boolean fromOffline = false;

        public SearchResultCallback(boolean fromOffline) {
            this.fromOffline = fromOffline;
        }

        @Override
        public void onComplete(int requestCode, StreetSearchController.StreetSearchResult result) {
            Alerts.hideProgress(activity);
            // An empty or null street list only shows a toast; nothing is saved to history.
            if (AppUtils.isNullOrEmpty(result.streets)) {
                ToastUtils.showBlackToast(activity, R.string.search_exception_alert);
                return;
            }
            // Only a non-empty result saves both addresses to history and passes the query on
            // through sendData before the result list opens.
            saveAddressHistory(searchRoute.from);
            saveAddressHistory(searchRoute.to);
            sendData(searchRoute);
            SearchedListLayout.openWithState(activity, new RouteDirections(result.streets), fromOffline);
        }

        @Override
        public void onError(int requestCode, Throwable throwable) {
            Alerts.hideProgress(activity);
            ToastUtils.showBlackToast(activity, R.string.search_around_not_connect_server);
        }
    }

    /**
     * Search route tab
     */
    private class RouteSearchAction implements ResultCallback, View.OnClickListener,
            OfflineRouteTask.OfflineRouteCallback {

        /**
         * Holds the pending 60 s offline timeout; onOfflineResult clears it once a result arrives.
         */
        private Handler timeoutHandler;

        /**
         * Runs OfflineRouteTask from the start to the end location, then posts a 60,000 ms
         * timeout. The timeout cancels the task and calls its onTimeout; any earlier timeout is
         * removed first.
         */
        private void startOfflineSearch() {
            String dbPath = BusPreferences.getSearchOfflineDbFilePath();
            LogUtils.logMessage("DB Offline path: " + dbPath);
            Alerts.showProgress(activity);
            LatLng from = searchRoute.from.location;
            LatLng to = searchRoute.to.location;
            final OfflineRouteTask offlineTask = new OfflineRouteTask(activity, dbPath, searchRoute, RouteSearchAction.this);
            offlineTask.execute(from, to);

            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }

            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logMessage("Xử lý timeout tìm đường offline, timeout = 60000");
                    offlineTask.cancel(true);
                    offlineTask.onTimeout(true);
                }
            }, 60000L);
        }

        /**
         * Rejects routes of 250 m or less, a disabled offline search, an empty database path or a
         * missing file, each with its own toast. When the app state flags a database update, a
         * three-button dialog offers to download it, search anyway or dismiss.
         */
        private void checkOfflineSearch(int distance) {
            if (distance <= 250) {
                ToastUtils.showBlackToast(activity, R.string.notification_find_bus_route_too_short);
                return;
            }

            if (BusPreferences.isSearchOfflineEnabled() == false) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_enable_alert);
                return;
            }

            String dbPath = BusPreferences.getSearchOfflineDbFilePath();
            if (TextUtils.isEmpty(dbPath)) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_db_not_exists);
                return;
            }

            File dbFile = new File(dbPath);
            if (dbFile.exists() == false) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_db_not_exists);
                return;
            }

            if (activity.getAppState().updateDbOffline == true) {
                new ThreeButtonsDialog.ThreeButtonsBuilder().setContent(R.string.search_offline_update_db)
                        .setFirstText(R.string.search_offline_download_alert)
                        .setSecondText(R.string.bus_route_controller_title)
                        .setThirdText(R.string.button_dismiss)
                        .setFirstListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.showDialogFragment(SearchOfflineFragment.newInstance(null));
                            }
                        })
                        .setSecondListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startOfflineSearch();
                            }
                        }).show(activity);
            } else {
                startOfflineSearch();
            }
        }

        /**
         * Reached from the offline task; the timeout is stopped first so it cannot cancel a task
         * that already finished.
         */
        @Override
        public void onOfflineResult(StreetSearchOfflineHandler.StreetSearchOfflineResult result) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            // A null result or status 0 goes through the normal result path with request code 1. A
            // null result becomes an empty list there, which shows the search exception toast.
            if (result == null || result.status == 0) {
                ArrayList streets = result == null ? new ArrayList<>() : result.streets;
                new SearchResultCallback(true).onComplete(1, new StreetSearchController.StreetSearchResult(streets));
                return;
            }
            Alerts.hideProgress(activity);
            // Statuses 1 to 3 show an error dialog whose button opens the offline database screen,
            // and status 4 shows a no-result toast. Any other status only hides the progress.
            switch (result.status) {
                case 1:
                case 2:
                case 3:
                    BaseDialog dialog = new MessageDialog(activity, Integer.valueOf(R.string.search_offline_open_file_error_alert));
                    dialog.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.showDialogFragment(SearchOfflineFragment.newInstance(null));
                        }
                    });
                    activity.showDialog(dialog);
                    break;
                case 4:
                    ToastUtils.showBlackToast(activity, R.string.search_offline_search_no_result_alert);
                    break;
            }
        }

        /**
         * Receives the route distance from RouteDistanceTask. Example: a 200 m straight line with
         * a 420 m route shows the too-short toast, while a 650 m route (or a negative value) goes
         * on to the online search if the network is available.
         */
        @Override
        public <T> void onResult(int requestCode, T obj) {
            Float distance = (Float) obj;
            if (distance >= 0.0F && distance <= 500.0F) {
                Alerts.hideProgress(activity);
                ToastUtils.showBlackToast(activity, R.string.notification_find_bus_route_too_short);
            } else {
                if (activity.checkNetworkAvailable()) {
                    new StreetSearchController(activity, new SearchResultCallback(false)).search(searchRoute);
                }
            }
        }

        @Override
        public void onClick(View view) {

            RouteQuery route = searchRoute;
            // The start must have both a non-empty location and a street text, otherwise the start
            // prompt toast is shown.
            if (BaseMapManager.isEmptyPoint(route.from.location) || TextUtils.isEmpty(route.from.street)) {
                ToastUtils.showBlackToast(activity, R.string.search_on_map_from_alert);
                return;
            }
            if (BaseMapManager.isEmptyPoint(searchRoute.to.location) || TextUtils.isEmpty(searchRoute.to.street)) {
                ToastUtils.showBlackToast(activity, R.string.search_on_map_to_alert);
                return;
            }

            // Straight-line distance in whole metres. Example: 3 for two points a few metres apart
            // stops here as too short, 180 goes to RouteDistanceTask when online, and 3000
            // searches directly.
            int distance = AppUtils.distanceMeters(searchRoute.from.location, searchRoute.to.location);
            if (distance < 5) {
                ToastUtils.showBlackToast(activity, R.string.notification_find_bus_route_too_short);
                return;
            }

            if (activity.isNetworkConnected() == false) {
                // No internet
                checkOfflineSearch(distance);
                return;
            }

            Alerts.showProgress(activity);
            if (distance <= 250) {
                AsyncTask<LatLng, Void, Float> task = new RouteDistanceTask(this);
                task.execute(searchRoute.from.location, searchRoute.to.location);
            } else {
                new StreetSearchController(activity, new SearchResultCallback(false)).search(searchRoute);
            }

        }
    }

    /**
     * Fills the start address from the current location
     */
    private class CurrentLocationCallback implements ResultListener<GeoAddressController.Geo2AddressData> {

        /**
         * Copies result.location, result.zoomLevel into number and result.languageCode into
         * street. It then shows the text, places the start marker, saves the address to history
         * and fits the camera.
         */
        @Override
        public void onComplete(int requestCode, GeoAddressController.Geo2AddressData result) {
            searchRoute.from.location = result.location;
            searchRoute.from.number = result.zoomLevel;
            searchRoute.from.street = result.languageCode;
            searchRoute.from.name = searchRoute.from.toDisplayString();
            if (startTextView != null) {
                startTextView.setText(searchRoute.from.toDisplayString());
            }
            mapManager.placeStartMarker(searchRoute.from.location);
            saveAddressHistory(searchRoute.from);
            if (mapManager != null) {
                mapManager.fitCameraToMarkers();
            }
        }

        /**
         * Without a geocoded address, the start becomes the camera centre, labelled with its
         * latitude and longitude from a string resource. It is not saved to history.
         */
        @Override
        public void onError(int requestCode, Throwable throwable) {
            if (mapManager == null || mapManager.getMap() == null) {
                return;
            }
            LatLng curr = mapManager.getMap().getCameraPosition().target;
            searchRoute.from.street = activity.getResources().getString(R.string.search_address_error_sub_point, curr.latitude, curr.longitude);
            searchRoute.from.name = searchRoute.from.toDisplayString();
            searchRoute.from.location = curr;
            if (startTextView != null) {
                startTextView.setText(searchRoute.from.toDisplayString());
            }
            mapManager.placeStartMarker(searchRoute.from.location);
        }

        /**
         * Does nothing without an enabled provider or a known location. A location within 10 m of
         * the current start only updates the point and marker, skipping a new address query.
         */
        private CurrentLocationCallback() {
            AndroidUtils.hideKeyboard(activity);
            LatLng loc = FusedLocation.getInstance().findLastKnownLatLng();
            if (FusedLocation.isAnyProviderEnabled(activity) == true && BaseMapManager.isEmptyPoint(loc) == false) {
                if (isSameLocation(loc, searchRoute.from.location) == true) {
                    searchRoute.from.location = loc;
                    mapManager.placeStartMarker(loc);
                    return;
                }
                new GeoAddressController(this).queryAddress(loc);
            }
        }
    }

    /**
     * Tracking tab
     */
    private class SearchTextWatcher implements TextWatcher {
        /**
         * Stays empty, so when normalization turns non-empty text into an empty keyword the result
         * is empty and the list is hidden.
         */
        private final ArrayList<MapPlace> allStations;

        SearchTextWatcher() {
            this.allStations = new ArrayList<>();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                hideStationList();
                return;
            }

            // The text is lowercased and then passed through SearchNormalizer. The filter below is
            // a plain contains test on station.name, so a station matches only if its name is
            // stored in the same form.
            Observable keyword = Observable.just(SearchNormalizer.normalize(s.toString().toLowerCase()));

            // Pairs the station list with the single keyword, filters on the io scheduler and
            // updates the list on the main thread.
            Observable.zip(stationsObservable, keyword, new BiFunction<ArrayList<MapPlace>, String, ArrayList<MapPlace>>() {
                @Override
                public ArrayList<MapPlace> apply(@io.reactivex.annotations.NonNull ArrayList<MapPlace> busLists, @io.reactivex.annotations.NonNull String keyword) {
                    if (keyword == null || keyword.isEmpty()) {
                        return allStations;
                    }

                    ArrayList<MapPlace> stations = new ArrayList<>();

                    for (int i = 0; i < busLists.size(); i++) {
                        MapPlace station = busLists.get(i);
                        if (station.name.contains(keyword)) {
                            stations.add(station);
                        }
                    }
                    return stations;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<List<MapPlace>>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull List<MapPlace> mapPlaces) {
                    if (mapPlaces == null || mapPlaces.size() <= 0) {
                        hideStationList();
                        return;
                    }
                    showStationList();

                    // The adapter is created on the first non-empty result and reused through
                    // setItems afterwards.
                    if (stationAdapter == null) {
                        stationAdapter = new StationListAdapter(mapPlaces);
                        listStation.setAdapter(stationAdapter);
                    } else {
                        stationAdapter.setItems(mapPlaces);
                    }
                }
            }).subscribe();
        }
    }

    /**
     * Opens the address search in TRACKING mode with radius 30000 around a fixed point; the pick
     * returns to onActivityResult under request code 4.
     */
    public void openTrackingSearch(View view) {
        Intent myIntent = new Intent(activity, SearchAddressActivity.class);
        myIntent.putExtra("RADIUS_EXTRA_NAME", 30000);
        myIntent.putExtra("LOCATION_EXTRA_NAME.SearchAddressActivity", new LatLng(21.018386, 105.829824));
        myIntent.putExtra("SEARCH_TYPE.SearchAddressActivity", SearchType.TRACKING);
        myIntent.putExtra("ADDRESS_FOCUS_TYPE", FocusAddress.TRACKING_FOCUS);
        activity.startActivityForResult(myIntent, 4);
    }

    /**
     * Mode used when no bus is followed: the tracking tab just hides the cancel-tracking button,
     * and the other hooks do nothing.
     */
    public class RouteMode {
        protected void stopTracking() {
        }

        protected void onTrackingTabSelected() {
            mCancelTrackingButton.setVisibility(View.GONE);
        }

        protected void onSearchTabSelected() {
        }

        protected void initView(View view) {
            onTrackingTabSelected();
        }

        protected void showOverStationAlert() {
        }
    }

    /**
     * Mode used while a bus is followed. On the tracking tab it shows the cancel-tracking button
     * for a bus with a plate, and clicking that button checks the vehicle state.
     */
    public class TrackingMode extends RouteMode implements View.OnClickListener {

        private TrackedVehicle trackedBus;
        private MapPlace trackedStation;

        public TrackingMode(TrackedVehicle trackedBus) {
            this.trackedBus = trackedBus;
        }

        /**
         * Clears the followed bus in preferences and reads it back, so trackedBus then holds
         * whatever getFollowBusInfo returns after clearing.
         */
        @Override
        protected void stopTracking() {
            BusPreferences.setFollowBusInfo(null);
            mCancelTrackingButton.setVisibility(View.GONE);
            trackedBus = BusPreferences.getFollowBusInfo();
        }

        @Override
        protected void onTrackingTabSelected() {
            // A bus with no plate gets no cancel button.
            if (TextUtils.isEmpty(trackedBus.busPlate) == true) {
                return;
            }
            mCancelTrackingButton.setVisibility(View.VISIBLE);
            mCancelTrackingButton.setOnClickListener(this);
        }

        @Override
        protected void onSearchTabSelected() {
            mCancelTrackingButton.setVisibility(View.GONE);
        }

        /**
         * Looks up the tracked station by stationId in the station list; if none matches, tracking
         * stops.
         */
        @Override
        protected void initView(View view) {
            onTrackingTabSelected();
            // Find the tracked station among the loaded stations
            stationsObservable.doOnNext(new Consumer<ArrayList<MapPlace>>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull ArrayList<MapPlace> mapPlaces) {
                    for (MapPlace station : mapPlaces) {
                        if (station.placeId == trackedBus.stationId) {
                            trackedStation = station;
                            break;
                        }
                    }
                    if (trackedStation == null) {
                        stopTracking();
                    }
                }
            }).subscribe();
        }

        @Override
        protected void showOverStationAlert() {
            // An empty plate is used when no tracked bus or no plate is known.
            String plate = "";
            if (trackedBus != null && TextUtils.isEmpty(trackedBus.busPlate) == false) {
                plate = trackedBus.busPlate;
            }
            activity.showDialog(new MessageDialog(activity,
                    activity.getResources().getString(R.string.route_searching_bus_over_station, plate)));
        }

        /**
         * Asks for the state of the tracked bus at its station. If a bus comes back, the first one
         * opens the alert registration screen for the station. With no buses the over-station
         * alert is shown and tracking stops. A request error only shows a toast naming the plate,
         * and tracking continues.
         */
        @Override
        public void onClick(View view) {
            LogUtils.logObject(trackedBus);
            Alerts.showProgress(activity);
            VehicleStateRequest request = new VehicleStateRequest(new ResultListener<VehicleStateRequest.VehicleStateResult>() {
                @Override
                public void onComplete(int requestCode, VehicleStateRequest.VehicleStateResult result) {
                    Alerts.hideProgress(activity);
                    if (result != null) {
                        List<Bus> buses = result.buses;
                        if (buses != null && !buses.isEmpty()) {
                            Bus bus = result.buses.get(0);
                            RegisterAlertToStationLayout.start(activity, trackedStation, bus, trackedBus.startFleet);
                            return;
                        }
                    }
                    // Hỏi lại xe có chạy qua đây không, Nếu không thì tự động hủy theo dõi
                    showOverStationAlert();
                    stopTracking();
                }

                @Override
                public void onError(int requestCode, Throwable throwable) {
                    Alerts.hideProgress(activity);
                    ToastUtils.showBlackToast(activity, activity.getResources().getString(R.string.route_searching_cancel_tracking_alert, trackedBus.busPlate));
                }
            });
            request.requestVehicleState(trackedBus.stationId, trackedBus.fleetId, trackedBus.busPlate, false);
        }

    }

    /**
     * Event 4 tells the advert presenter the page is shown again; other events are ignored.
     */
    @Override
    public synchronized void onAction(int event) {
        switch (event) {
            case 4:
                if (advertisement != null) {
                    advertisement.onPageShown(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event 3 carries two Byte counts. Their sum, if non-zero, becomes the badge on navigation
     * item 2 and marks a pending notice. Example: 2 and 3 give a badge of 5, and -3 and 1 give 2.
     */
    @Override
    public void onActionWithArgs(int event, final Object... params) {
        switch (event) {
            case 3:
                byte oldConfig = ((Byte) params[0]).byteValue();
                byte newConfig = ((Byte) params[1]).byteValue();
                int count = oldConfig + newConfig;
                if (Math.abs(count) > 0) {
                    activity.getNavigationAdapter().setBadgeCount(2, Math.abs(count));
                    activity.setNavigationIcon(R.drawable.ic_menu_notification);
                    activity.setHasPendingNotice(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run before initViews, which reads searchRoute, tabState, modeController and
     * stationsObservable set here.
     */
    @Override
    public void onInitView(View v) {
        super.onInitView(v);
        activity = (BusActivity) getBaseActivity();
        // A route set by showWithRoute takes priority over the controller object.
        if (searchRoute == null) {
            searchRoute = (RouteQuery) this.getController();
            if (searchRoute == null) {
                searchRoute = new RouteQuery();
            }
        }
        this.tabState = activity.getDataOrDefault(Key.ROUTE_SEARCHING_MANAGER, new Result<>());

        this.mapManager = new MapManager();
        this.stationsObservable = activity.getBusListObservable();
        maxStationDistance = getIntegerRes(R.integer.MAX_TRACK_STATIONS_DISTANCE);
        maxStationCount = getIntegerRes(R.integer.MAX_TRACK_STATIONS_QUANLITY);
        headerHeight = getDimenPixels(R.dimen.route_search_header_hight);

        TrackedVehicle followBus = BusPreferences.getFollowBusInfo();
        if (followBus.hasId() == true) {
            //tracking vehicle
            modeController = new TrackingMode(followBus);
        } else {
            modeController = new RouteMode();
        }
    }

    /**
     * Needs the bound views from the layout and the state from onInitView.
     */
    @Override
    protected void initViews(View view) {
        startTextView.setSingleLine();
        if (searchRoute.from != null && TextUtils.isEmpty(searchRoute.from.toDisplayString()) == false) {
            startTextView.setText(searchRoute.from.toDisplayString());
        }
        endTextView.setSingleLine();
        if (searchRoute.to != null && TextUtils.isEmpty(searchRoute.to.toDisplayString()) == false) {
            endTextView.setText(searchRoute.to.toDisplayString());
        }

        listStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapPlace busStation = (MapPlace) parent.getItemAtPosition(position);
                AndroidUtils.hideKeyboard(activity);
                TrackingBusLayout.openForRoute(activity, busStation);
            }
        });

        searchInput.setHint(this.getString(R.string.search_point_stop_hint));

        searchInput.getLockView().setVisibility(View.VISIBLE);
        searchInput.getLockView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrackingSearch(v);
            }
        });

        // Created before the tab click below because clickSearchRouteTab and the station reload
        // both use the handler.
        handler = new Handler();

        //follow bus state
        modeController.initView(view);

        //main tabs
        if (tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
            searchRouteBtn.performClick();
        } else {
            trackingCarBtn.performClick();
        }

        // Refreshes the notification badge from the app state counts.
        onActionWithArgs(3, activity.getAppState().articleNumber, activity.getAppState().articleFeatureNumber);
        if (pendingIntent != null) {
            onMessage(2, pendingIntent);
        }
        // init advertisement
        advertisement = new AdvertPresenter(activity, AdvertisementController.AdvsPageIndex.ROUTER_SEARCH);
        advertisement.onPageShown(true);
    }

    /**
     * Packs the controller id, layout and sync menu resources that BaseFragment reads back.
     */
    private static Bundle buildArguments() {
        return BaseFragment.buildArgs(
                ControllerId.SEARCH_STREET_MANAGER,
                -1,
                R.layout.search_home_manager,
                R.menu.sync
        );
    }

    public static void show(BaseActivity activity) {
        RouteSearchingManager searchBusFragment = new RouteSearchingManager();
        searchBusFragment.setArguments(RouteSearchingManager.buildArguments());
        activity.replaceFragment(searchBusFragment);
    }

    /**
     * The route and pending intent are set on the new instance before it replaces the current
     * fragment, so onInitView keeps this route and initViews handles the intent.
     */
    public static void showWithRoute(BaseActivity activity, RouteQuery searchRoute, Intent pending) {
        RouteSearchingManager searchBusFragment = new RouteSearchingManager();
        searchBusFragment.setArguments(RouteSearchingManager.buildArguments());
        searchBusFragment.searchRoute = searchRoute;
        searchBusFragment.pendingIntent = pending;
        activity.replaceFragment(searchBusFragment);
    }

    public static void showFromActivity(BaseActivity activity) {
        RouteSearchingManager.show(activity);
    }

    /**
     * The start search is centred on the current start location with radius 3000; the end search
     * uses radius 10000 around a fixed point. Both return under request code 3.
     */
    private void openAddressSearch(Address address, FocusAddress focusType) {
        Intent intent = new Intent(activity, SearchAddressActivity.class);
        if (focusType == FocusAddress.A_FOCUS) {
            intent.putExtra("RADIUS_EXTRA_NAME", 3000);
            intent.putExtra("LOCATION_EXTRA_NAME.SearchAddressActivity", address.location);
        } else {
            intent.putExtra("RADIUS_EXTRA_NAME", 10000);
            intent.putExtra("LOCATION_EXTRA_NAME.SearchAddressActivity", new LatLng(21.018386, 105.829824));
        }
        intent.putExtra("ADDRESS_FOCUS_TYPE", focusType);
        intent.putExtra("SEARCH_TYPE.SearchAddressActivity", SearchType.SEARCH_ROUTE);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Shows the sync dialog; its callback clears updateDatabase, saves the app state and hides the
     * sync menu item.
     */
    private void clearTrackingConfig(final boolean dismiss) {
        activity.showDialogFragment(DbSyncDialog.newInstance(object -> {
            activity.getAppState().updateDatabase = false;
            ConfigParam.setAppState(activity, activity.getAppState());
            syncMenuItem.setVisible(false);
            return null;
        }));
    }

    @Override
    public void handleBack() {

        // With statistics disabled or no network, back simply releases the controller and leaves.
        // Otherwise a dialog either sends the statistics request or finishes the activity.
        if (BusPreferences.isStatisticsEnabled() == false || activity.isNetworkAvailable() == false) {
            releaseController();
            activity.handleBackPress();
        } else {
            ToastUtils.cancelToast();
            PermissionDialog dialog = new PermissionDialog(activity,
                    Integer.valueOf(R.string.notification_not_statistics), Integer.valueOf(R.string.button_join),
                    Integer.valueOf(R.string.button_finish_app));
            dialog.setAllowListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When checkNetworkAndAlert returns true, no statistics request is sent.
                    if (AndroidUtils.checkNetworkAndAlert(activity)) {
                        return;
                    }
                    new StatisticsRequest(activity).sendRequest();
                }
            });
            dialog.setDenyListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
            activity.showDialog(dialog);
        }
    }

    @Override
    public void onNavigationClick() {
        activity.openNavigationMenu();
    }

    /**
     * Releases the map style, cancels pending marker redraws and the station subscription, and
     * cancels the advert request. The camera target is stored as the user location that the next
     * onMapLoaded starts from.
     */
    @Override
    public void onReplaced() {
        super.onReplaced();
        if (mapManager != null) {
            mapManager.release();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (searchDisposable != null && searchDisposable.isDisposed() == false) {
            searchDisposable.dispose();
        }

        if (cameraPosition != null && AppUtils.isInvalidLatLng(cameraPosition.target) == false) {
            BusPreferences.setUserLocation(cameraPosition.target);
        }
        if (advertisement != null) {
            advertisement.cancelRequest();
            advertisement = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tiles are refreshed on every resume because the result of canUseLocation may have
        // changed while paused.
        if (mapManager != null) {
            mapManager.updateTrackingTiles();
        }

        TrackedVehicle followBus = BusPreferences.getFollowBusInfo();
        // A followed bus rebuilds TrackingMode and applies the hook for the current tab. Without
        // one, the existing mode is kept.
        if (followBus.hasId() == true) {
            //tracking vehicle
            modeController = new TrackingMode(followBus);
            modeController.initView(rootView);
            if (tabState != null) {
                if (tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                    modeController.onSearchTabSelected();
                } else {
                    modeController.onTrackingTabSelected();
                }
            }
        }
        updateFavoriteMenu();
    }

    /**
     * Codes 3, 5 and 6 carry a picked address whose ADDRESS_FOCUS_TYPE is 1 for the start and 2
     * for the end. Code 4 carries a tracking search pick. Anything not RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
            case 5:
            case 6: {
                int type = data.getIntExtra("ADDRESS_FOCUS_TYPE", 1);
                Address selectedStreet = data.getParcelableExtra("ADDRESS_EXTRA_NAME");
                if (selectedStreet == null) {
                    return;
                }
                if (type == 1) { //select address 1
                    if (searchRoute.from == null) {
                        searchRoute.from = new Address();
                    }
                    searchRoute.from.location = selectedStreet.location;
                    searchRoute.from.number = selectedStreet.number;
                    searchRoute.from.street = selectedStreet.street;
                    searchRoute.from.name = searchRoute.from.toDisplayString();
                    startTextView.setText(searchRoute.from.toDisplayString());
                    mapManager.placeStartMarker(searchRoute.from.location);
                    // searchEnabled ends true after a start pick and false after an end pick,
                    // matching what the two address click handlers set.
                    searchRoute.searchEnabled = true;

                } else if (type == 2) { //Select address 2
                    if (searchRoute.to == null) {
                        searchRoute.to = new Address();
                    }

                    searchRoute.to.location = selectedStreet.location;
                    searchRoute.to.number = selectedStreet.number;
                    searchRoute.to.street = selectedStreet.street;
                    searchRoute.to.name = searchRoute.to.toDisplayString();
                    endTextView.setText(searchRoute.to.toDisplayString());
                    mapManager.placeEndMarker(searchRoute.to.location);

                    // Picking only an end still shows the start marker; placeStartMarker ignores
                    // an invalid start location.
                    if (startMarker == null) {
                        mapManager.placeStartMarker(searchRoute.from.location);
                    }
                    searchRoute.searchEnabled = false;
                }


                // A pick made from the station tab switches to the route tab, and then the camera
                // is fitted to the markers.
                if (tabState.status != RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                    searchRouteBtn.performClick();
                    tabState.status = RouteTabIndex.SEARCH_ROUTE.ordinal();
                }

                mapManager.fitCameraToMarkers();
                break;
            }
            case 4: {
                //Open tracking for a searched station
                final Address selectedStreet = data.getParcelableExtra("ADDRESS_EXTRA_NAME");
                if (selectedStreet == null) {
                    return;
                }

                int pointType = data.getIntExtra("ADDRESS_TYPE.SearchAddressActivity", 0);
                // Type 4 means a station was picked. Its type field is matched against placeId to
                // open tracking for that station, and no match shows a toast. Other picks just
                // move the camera to the location.
                if (pointType == 4) {
                    stationsObservable.doOnNext(new Consumer<ArrayList<MapPlace>>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull ArrayList<MapPlace> mapPlaces) {
                            for (final MapPlace station : mapPlaces) {
                                if (station == null || station.placeId != selectedStreet.type) {
                                    continue;
                                }
                                sendData(searchRoute);
                                TrackingBusLayout.openForRoute(activity, station);
                                return;
                            }
                            ToastUtils.showBlackToast(activity, R.string.route_search_not_get_bus_station_info);
                        }
                    }).subscribe();


                } else {
                    //google point result
                    GoogleMapManager.moveCameraToLocation(mapManager.map, selectedStreet.location);
                }
                break;
            }
            default:
                break;

        }

    }

    /**
     * Two points count as the same when both are non-null and under 10 m apart.
     */
    private boolean isSameLocation(LatLng a, LatLng b) {
        return a != null && b != null && AppUtils.distanceMeters(a, b) < 10;
    }

    /**
     * Stores the location and street text as a Checkpoint in user history; an address with an
     * empty location is skipped.
     */
    private void saveAddressHistory(Address address) {
        if (address == null || BaseMapManager.isEmptyPoint(address.location)) {
            return;
        }
        Checkpoint history = new Checkpoint();
        history.location = address.location;
        history.title = address.street;
        UserHistoryDao.saveHistory(activity, history);
    }

    /**
     * Listeners are registered only after MapManager holds the map, so camera idle events never
     * reach updateScaleBar with a null map.
     */
    @Override
    public void onMapLoaded(GoogleMap googleMap) {
        mapManager.onMapLoaded(googleMap);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMarkerClickListener(this);
    }

    @OnClick(R.id.search_tracking_car_btn)
    public void clickBusTrackTab() {
        // The new tab state is stored even when the tab is already showing.
        Result newState = new Result<>();
        newState.status = RouteTabIndex.STATION_STOP.ordinal();
        activity.putData(Key.ROUTE_SEARCHING_MANAGER, newState);
        tabState.status = newState.status;

        // A hidden route layout means the station tab is already active, so the rest is skipped.
        if (searchRouteLayout.getVisibility() == View.GONE) {
            return;
        }

        searchTabActive = false;
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setVisible(true);
        }

        // remove current markers
        mapManager.clearMarkers();
        // searchTabActive was just cleared, so this camera idle pass always reloads nearby
        // stations for the current centre.
        onCameraIdle();
        AnimationHelper.slideBottomToTopHide(activity, searchRouteLayout);
        searchRouteLayout.setVisibility(View.GONE);

        trackingCarBtn.setBackgroundResource(R.drawable.search_manager_tab_active);
        trackingCarBtn.setImageRes(R.drawable.ic_tracking_active);
        searchRouteBtn.setImageRes(R.drawable.ic_search_route_normal);
        searchRouteBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));

        mapManager.adjustPaddingForSearchInput();
        modeController.onTrackingTabSelected();
    }

    @OnClick(R.id.search_route_btn)
    public void clickSearchRouteTab() {
        // Cancels any pending station marker redraw before leaving the station tab.
        handler.removeCallbacksAndMessages(null);
        Result newState = new Result<>();
        newState.status = RouteTabIndex.SEARCH_ROUTE.ordinal();
        activity.putData(Key.ROUTE_SEARCHING_MANAGER, newState);
        tabState.status = newState.status;
        // A visible route layout means this tab is already active.
        if (searchRouteLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setVisible(false);
        }
        // remove current markers
        mapManager.clearMarkers();

        searchTabActive = true;
        searchRouteLayout.setVisibility(View.VISIBLE);

        searchRouteBtn.setBackgroundResource(R.drawable.search_manager_tab_active);
        searchRouteBtn.setImageRes(R.drawable.ic_search_route_active);
        trackingCarBtn.setImageRes(R.drawable.ic_tracking_normal);
        trackingCarBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));

        //hide station list
        if (listStation.getVisibility() == View.VISIBLE) {
            searchInput.setText("");
            AnimationHelper.slideBottomToTopHide(activity, listStation);
            listStation.setVisibility(View.GONE);
            AndroidUtils.hideKeyboard(activity);
        }
        syncRouteMarkers();
        modeController.onSearchTabSelected();
    }

    /**
     * Draws the markers for whichever route ends have valid locations, fills a missing start from
     * the device location, and then applies route padding and fits the camera.
     */
    private void syncRouteMarkers() {

        if (AppUtils.isInvalidLatLng(searchRoute.from.location) == false && AppUtils.isInvalidLatLng(searchRoute.to.location) == false) {
            mapManager.placeStartMarker(searchRoute.from.location);
            mapManager.placeEndMarker(searchRoute.to.location);
        } else if (AppUtils.isInvalidLatLng(searchRoute.from.location) == false) {
            mapManager.placeStartMarker(searchRoute.from.location);
        } else if (AppUtils.isInvalidLatLng(searchRoute.to.location) == false) {
            mapManager.placeEndMarker(searchRoute.to.location);
        }
        // Geocoding the device location is only tried when the start is still empty, a provider is
        // enabled and a last known location exists.
        boolean currentLocationAvailable = BaseMapManager.isEmptyPoint(searchRoute.from.location) == true && FusedLocation.isAnyProviderEnabled(activity) == true && BaseMapManager.isEmptyPoint(FusedLocation.getInstance().findLastKnownLatLng()) == false;
        if (currentLocationAvailable == true) {
            new CurrentLocationCallback();
        }
        mapManager.adjustPaddingForRouteLayout();
    }

    /**
     * Passes the current query on before the history dialog opens.
     */
    @OnClick(R.id.search_list_for_route_value)
    public void clickSearchedRouteHistoryBtn() {
        sendData(searchRoute);
        activity.showDialogFragment(HistorySearchedRoute.newInstance(true, true));
    }

    @OnClick(2131297056)
    public void clickSearchRouteBtn(View view) {
        // Each press uses a new RouteSearchAction, so each search gets its own timeout handler.
        new RouteSearchAction().onClick(view);
    }

    @OnClick(R.id.change_icon_route)
    public void clickChangeRoute() {
        Address addrTemp;
        // Shows a prompt toast instead of swapping when neither end has a location or neither has
        // display text.
        if (searchRoute.from.location == null && searchRoute.to.location == null
                || (TextUtils.isEmpty(searchRoute.from.toDisplayString()) && TextUtils.isEmpty(searchRoute.to.toDisplayString()))) {
            ToastUtils.showBlackToast(activity, R.string.search_input_point_hint);
            return;
        }
        // Swaps the two Address objects themselves, so their locations, street text and names move
        // together.
        addrTemp = searchRoute.from;
        searchRoute.from = searchRoute.to;
        searchRoute.to = addrTemp;

        // An end with an empty street shows the prompt text instead of an address.
        if (searchRoute.from.street.isEmpty()) {
            startTextView.setText("");
            startTextView.setText(R.string.search_input_point_hint);
        } else {
            startTextView.setText(searchRoute.from.toDisplayString());
        }

        if (searchRoute.to.street.isEmpty()) {
            endTextView.setText("");
            endTextView.setText(R.string.search_input_point_hint);
        } else {
            endTextView.setText(searchRoute.to.toDisplayString());
        }
        // Markers follow the swapped ends; an end with an invalid location keeps its old marker.
        mapManager.placeStartMarker(searchRoute.from.location);
        mapManager.placeEndMarker(searchRoute.to.location);
    }

    @OnClick(R.id.route_searching_from_value)
    public void clickStartAddressEditText() {
        searchRoute.searchEnabled = true;
        openAddressSearch(searchRoute.from, FocusAddress.A_FOCUS);
    }

    @OnClick(R.id.route_searching_to_value)
    public void clickEndAddressEditText() {
        searchRoute.searchEnabled = false;
        openAddressSearch(searchRoute.to, FocusAddress.B_FOCUS);
    }


    @OnClick(R.id.icon_satellite_btn)
    public void clickSatelliteMapType() {
        // Toggles between normal and hybrid; from any other type, such as NONE while offline tiles
        // are shown, it goes to normal.
        if (mapManager.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            mapManager.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            mapManager.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @OnClick(R.id.icon_location_btn)
    public void clickCurrenLocationBtn() {
        AndroidUtils.hideKeyboard(activity);

        // Stops if the activity reports location is off, and shows a toast if the map is not
        // loaded yet.
        if (activity == null || activity.checkLocationEnabled() == false) {
            return;
        }

        if (mapManager == null || mapManager.map == null) {
            ToastUtils.showBlackToast(activity, R.string.notification_could_not_get_current_location);
            return;
        }

        GoogleMapManager.animateCameraWithDefaultZoom(mapManager.map, FusedLocation.getInstance().findLastKnownLatLng());
    }

    @Override
    public void onMapClick(LatLng point) {
        // A map click clears the marker click skip, so the next camera idle can reload stations.
        markerClicked = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Route tab markers keep the default marker behaviour and open nothing.
        if (tabState != null && tabState.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
            return false;
        }

        // Flags the click so the camera idle after the default marker move does not reload the
        // stations.
        markerClicked = true;
        final MapPoint point = new MapPoint(marker.getSnippet());
        stationsObservable.subscribe(new Observer<ArrayList<MapPlace>>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull ArrayList<MapPlace> mapPlaces) {
                for (final MapPlace station : mapPlaces) {
                    if (station == null || station.placeId != point.index) {
                        continue;
                    }
                    sendData(searchRoute);
                    TrackingBusLayout.openForRoute(activity, station);
                    return;
                }
                ToastUtils.showBlackToast(activity, R.string.route_search_not_get_bus_station_info);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                ToastUtils.showBlackToast(activity, R.string.route_search_not_get_bus_station_info);
            }

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Returning false keeps the map's default behaviour of centring the marker and showing its
        // info window.
        return false;

    }

    /*
     * 1: sync menu visibility, 2: intent from push notifications
     */
    @Override
    public void onMessage(int what, Object arg) {
        if (what == 1) {
            boolean visible = ((Boolean) arg).booleanValue();
            if (syncMenuItem != null) {
                syncMenuItem.setVisible(visible);
            }
            if (visible == true) {
                // Making the sync item visible also opens the sync dialog at once.
                clearTrackingConfig(true);
            }
        } else if (what == 2) {
            Intent intent = (Intent) arg;
            int action = intent.getIntExtra("NOTIFICATION_EXTRA_KEY", 0);
            FirebaseMessagingHandleService.NotifyType act = FirebaseMessagingHandleService.NotifyType.fromValue(action);
            // FOLLOW_BUS runs the cancel button's click listener, which in TrackingMode is the
            // vehicle state check.
            if (act == FirebaseMessagingHandleService.NotifyType.FOLLOW_BUS) {
                // Cancel Tracking
                mCancelTrackingButton.performClick();
            } else if (act == FirebaseMessagingHandleService.NotifyType.BUS_OVER_STOP_POINT) {
                // Cancel Tracking
                String registerPlate = intent.getStringExtra("VEHICLE_PLATE_EXTRA_KEY");
                TrackedVehicle followBus = BusPreferences.getFollowBusInfo();
                // The over-station alert is shown only when the pushed plate equals the followed
                // plate, and tracking stops in either case.
                if (TextUtils.isEmpty(followBus.busPlate) == false && followBus.busPlate.equals(registerPlate) == true) {
                    modeController.showOverStationAlert();
                }
                modeController.stopTracking();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The sync item follows the app state's updateDatabase flag, and the debug item is shown
        // only on debug builds.
        syncMenuItem = getMenu().findItem(R.id.menu_sync);
        syncMenuItem.setVisible(activity.getAppState().updateDatabase);
        updateFavoriteMenu();
        if (activity.isDebugBuild() == true) {
            getMenu().findItem(R.id.menu_debug).setVisible(true);
        } else {
            getMenu().findItem(R.id.menu_debug).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite_main) {
            activity.showDialogFragment(FavoriteStationsFragment.newInstance(true));
        } else if (item.getItemId() == R.id.menu_sync) {
            clearTrackingConfig(false);
        } else if (item.getItemId() == R.id.menu_debug) {
            activity.startActivity(new Intent(activity, ZdebugActivity.class));
        }
        // Returns true for every item, so no menu selection reaches other handlers.
        return true;
    }

    @Override
    public GoogleMap getMap() {
        return mapManager.getMap();
    }

    @Override
    public void onCameraIdle() {
        // Every camera stop recomputes the scale bar and may reload the nearby stations.
        mapManager.updateScaleBar();
    }

    /**
     * Paints the favorite star white and shows it only on the station tab, reading the tab from
     * the activity's stored state. It does nothing before the menu exists.
     */
    private void updateFavoriteMenu() {
        if (getMenu() == null) {
            return;
        }

        favoriteMenuItem = getMenu().findItem(R.id.menu_favorite_main);
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setIcon(R.drawable.ic_star);
            favoriteMenuItem.getIcon().setColorFilter(ContextCompat.getColor(activity, R.color.white_full), PorterDuff.Mode.SRC_ATOP);

            if (activity != null) {
                Result state = activity.getDataOrDefault(Key.ROUTE_SEARCHING_MANAGER, new Result<>());
                if (state.status == RouteTabIndex.SEARCH_ROUTE.ordinal()) {
                    favoriteMenuItem.setVisible(false);
                } else if (state.status == RouteTabIndex.STATION_STOP.ordinal()) {
                    favoriteMenuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Does nothing if the list is already hidden, so the hide animation never runs twice.
     */
    public void hideStationList() {
        if (listStation.getVisibility() == View.GONE) {
            return;
        }
        AnimationHelper.slideBottomToTopHide(activity, listStation);
        listStation.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the list is already visible.
     */
    public void showStationList() {
        if (listStation.getVisibility() == View.VISIBLE) {
            return;
        }

        AnimationHelper.slideInTop(activity, listStation);
        listStation.setVisibility(View.VISIBLE);
    }

    /**
     * The ordinals of these values are stored in Result.status, so reordering them changes how
     * saved tab states are read.
     */
    public enum RouteTabIndex {
        STATION_STOP,
        SEARCH_ROUTE;
    }
}
