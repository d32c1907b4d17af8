/*
 * Shows one bus route (a Fleet) on a Google map, with a sliding panel underneath that holds three
 * pager pages: time chart, stations and info. The route arrives as controller data and is read in
 * onInitView; initViews builds the panel, pager and buttons. Once a map is available, onMapLoaded
 * stores it and calls loadRoute, which clears the map and starts a RouteLoadTask. That task reads
 * the stations and polyline in the background, then draws them, moves the camera and hands the
 * stations to the station page. Sliding the panel changes the map's bottom padding and the
 * location button's Y position, then recentres on cameraCenter. The direction button flips the
 * route's direction, rebuilds the pager and reloads the route.
 */
package com.peltafen.bushanoi.view.lookup.fleet;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Key;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.PageAdapter;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapActivity;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.lookup.LookupFragment;
import com.peltafen.bushanoi.view.lookup.fleet.fleetpage.ChartTimeViewPage;
import com.peltafen.bushanoi.view.lookup.fleet.fleetpage.InfoViewPage;
import com.peltafen.bushanoi.view.lookup.fleet.fleetpage.StationViewPage;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.peltafen.widget.SlidingUpPanelLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.FleetDao;
import unnamed.StationDao;

/**
 * Listens to panel slides, pager changes, clicks, map loading and info-window clicks, so the one
 * instance coordinates the panel, the pager and the map.
 */
public class FleetInfoLayout extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener, ViewPager.OnPageChangeListener, View.OnClickListener, BaseMapManager.MapLoadListener, GoogleMap.OnInfoWindowClickListener, ActivityResultListener {

    /**
     * Each ordinal is both the index in pages and the pager position, so the order of the
     * constants must match the order in which setupPager adds pages.
     */
    public enum Tab {TIME, STATION, INFO}

    private ArrayList<BaseView> pages;

    /**
     * Button dedicate to show my own location
     */
    private IconButton locationButton;
    /**
     * the slider panel
     */
    private SlidingUpPanelLayout slidingPanel;
    private ExtendedTextView directionButton;
    private ImageView statusIcon;

    /**
     * Gets each station location appended in RouteLoadTask.onPostExecute, and is then read to feed
     * a LatLngBounds builder.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();

    /**
     * Starts on STATION; setupPager moves the pager to this tab, so rebuilding the pager after a
     * direction change keeps the tab the user was on.
     */
    private Tab selectedTab = Tab.STATION;

    /**
     * Google map object
     */
    private GoogleMap map;
    /**
     * the bus route to load
     */
    private Fleet route;
    /**
     * The list of station
     */
    private List<MapPlace> stations;
    /**
     * the last offset
     */
    private float slideOffset;
    /**
     * the height of expanded state
     */
    private int expandedHeight;

    /**
     * border
     */
    private int buttonBaseY, headerHeight;
    /**
     * Lets onMapLoaded run its setup only once, however many times it is called.
     */
    private boolean mapReady = false;

    /**
     * Last known map target, which applyPanelOffset recentres on. It is updated when the camera
     * goes idle, when the panel nears either end of its slide, and after a route load.
     */
    private LatLng cameraCenter;
    /**
     * Returned by setupCustomMapStyle in loadRoute and passed to resetMapStyle in removeOverlay.
     */
    private TileOverlay tileOverlay;

    public FleetInfoLayout() {
        // nothing
    }

    /**
     * Unlike showForRoute, sends no Fleet before replacing the fragment, so onInitView casts
     * whatever controller data is already held.
     */
    public static void showFleetInfo(BaseActivity act) {
        FleetInfoLayout frag = new FleetInfoLayout();
        frag.setArguments(createArguments());
        act.replaceFragment(frag);
    }

    /**
     * set the padding and position for button
     */
    private void applyPanelOffset(int offset){
        // The offset passed in is expandedHeight * (1 - slideOffset); for example expandedHeight
        // 600 and slideOffset 0.25 give 450, so the button sits at buttonBaseY - 450.
        locationButton.setY(buttonBaseY - offset);
        if (null == map)
            return;

        // Bottom padding covers the sliding content plus the always-visible header, so the map's
        // usable area ends above the panel.
        map.setPadding(0, 0, 0, offset + headerHeight);

        // Without a valid centre there is nothing to recentre on, so only the padding changes.
        if (AppUtils.isInvalidLatLng(cameraCenter)) {
            return;
        }

        // Keeps the current zoom and re-applies the stored centre, because changing the padding
        // alone would shift the visible point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraCenter, map.getCameraPosition().zoom));
    }

    private RouteLoadTask routeTask;

    private void cancelRouteTask() {
        // Does nothing when no task was started or it was already cancelled; cancel(true) may
        // interrupt a running background query.
        if (null != routeTask && !routeTask.isCancelled())
            routeTask.cancel(true);
    }

    /**
     * load the route onto the map again
     */
    private void loadRoute() {
        // Removes the markers and polyline of the previous direction before the new ones are
        // drawn.
        if (null != map)
            map.clear();

        // The custom style is only applied when location use is allowed; the overlay is kept so it
        // can be removed on back or replace.
        if (AppUtils.canUseLocation(activity)) {
            this.tileOverlay = GoogleMapManager.setupCustomMapStyle(map, activity);
        }

        // Stops an earlier load, such as one from a quick second direction toggle, before the new
        // task starts.
        cancelRouteTask();

        routeTask = new RouteLoadTask();
        routeTask.execute();
    }

    private static Bundle createArguments() {
        // No menu resource, and the lookup_bus_router_info layout, keyed to the FLEET_INFO
        // controller.
        return BaseFragment.argsForControllerAndLayout(ControllerId.FLEET_INFO, NO_RES, R.layout.lookup_bus_router_info);
    }

    /**
     * show the route on the map
     */
    public static void showForRoute(BaseActivity activity, Fleet route) {
        // Stores the route under FLEET_INFO, where onInitView reads it back through getController.
        activity.getHelper().sendData(ControllerId.FLEET_INFO, route);

        FleetInfoLayout frag = new FleetInfoLayout();
        frag.setArguments(createArguments());
        activity.replaceFragment(frag);
    }

    private void removeOverlay() {
        GoogleMapManager.resetMapStyle(map, activity, tileOverlay);
    }

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
        // Controller data must be a Fleet here, and must not be null, because initViews reads
        // route.name and route.direction right away.
        route = (Fleet) getController();
    }

    @Override
    public void onReplaced() {
        // The overlay is removed before the base class handles the replacement.
        removeOverlay();
        super.onReplaced();
    }

    @Override
    protected void initViews(View view) {
        final int defaultHeight = (int) getResources().getDimension(R.dimen.item_height_small);
        final int overlayButtonSize = (int) getResources().getDimension(R.dimen.overlay_button_size);
        final int marginDefault = (int) getResources().getDimension(R.dimen.distance_twenty_four_dp);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Initial estimate before the header is measured; for example a 1920 px screen, 144 px
        // item height, 120 px buttons and 72 px margin give 1920 - 144 - 240 - 72 = 1464.
        buttonBaseY = displayMetrics.heightPixels - defaultHeight - overlayButtonSize * 2 - marginDefault;
        headerHeight = (int) getResources().getDimension(R.dimen.item_height_small);

        // sliding layout
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingPanel.setOnClickListener(this);
        slidingPanel.setDragViewTouchEnabled(true);
        // events
        slidingPanel.setPanelSlideListener(this);
        // initial state
        slidingPanel.setPanelHeight((int) view.getResources().getDimension(R.dimen.item_height_small));
        // init state
        slidingPanel.setSlidingEnabled(false);

        View headerLayout = view.findViewById(R.id.loockup_header_layout);
        // After layout, the measured header height replaces the dimension-based estimate; with a
        // 160 px header the example becomes 1920 - 160 - 240 - 72 = 1448.
        AndroidUtils.whenViewLaidOut(headerLayout, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View v) {
                if (null == headerLayout)
                    return;
                slidingPanel.setPanelHeight(headerLayout.getMeasuredHeight());
                headerHeight = headerLayout.getMeasuredHeight();
                buttonBaseY = displayMetrics.heightPixels - headerLayout.getMeasuredHeight() - overlayButtonSize * 2 - marginDefault;
            }
        });

        // location button
        locationButton = (IconButton) view.findViewById(R.id.icon_location_btn);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the map is loaded are ignored.
                if (null == map) return;
                GoogleMapManager.animateCameraToCurrentLocation(map);
            }
        });

        // the route info
        ExtendedTextView cur = (ExtendedTextView) view.findViewById(R.id.bus_router_name);
        cur.setText(route.name);

        statusIcon = (ImageView) slidingPanel.findViewById(R.id.ic_sliding_status);

        // direction button
        directionButton = (ExtendedTextView) slidingPanel.findViewById(R.id.loockup_bus_direction_btn);
        directionButton.setTextValue(route.direction.getLabelRes());
        directionButton.setOnClickListener(this);
        // GO uses the header colour and every other direction uses orange; onClick and the
        // polyline colour in RouteLoadTask follow the same mapping.
        if (FleetPolyline.DirectionType.GO == route.direction) {
            directionButton.setTextColor(ContextCompat.getColor(getContext(), headerColor));
            statusIcon.setColorFilter(ContextCompat.getColor(getContext(), headerColor));
        } else {
            directionButton.setTextColor(ContextCompat.getColor(getContext(), orangeColor));
            statusIcon.setColorFilter(ContextCompat.getColor(getContext(), orangeColor));
        }

        // pager
        setupPager(view);

        // The panel's full height is only known after layout, so expandedHeight is computed then.
        AndroidUtils.whenViewLaidOut(slidingPanel, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View v) {
                updatePanelHeight();
            }
        });

        if (activity instanceof MapActivity){
            MapActivity mapActivity = ((MapActivity)activity);

            // onMapLoaded ignores a null map and any repeat call, so the later map callback does
            // not run the setup twice.
            if (mapActivity.isMapLoaded())
                onMapLoaded(mapActivity.getMap());
        }
    }

    /**
     * the height of expanded height
     */
    private void updatePanelHeight() {
        // Sliding range is the panel height less the header; for example 1700 - 160 = 1540.
        expandedHeight = slidingPanel.getMeasuredHeight() - headerHeight;
    }

    private void setupPager(View view) {
        // Creates a new list on each call; adding at each Tab ordinal in enum order gives the
        // indices 0, 1 and 2.
        pages = new ArrayList<BaseView>();
        ChartTimeViewPage timePage = new ChartTimeViewPage(getBaseActivity(), route);
        pages.add(Tab.TIME.ordinal(), timePage);
        // The station page gets only the direction; its stations come later through onData in
        // RouteLoadTask.onPostExecute.
        StationViewPage stationPage = new StationViewPage(getBaseActivity(), route.direction);
        pages.add(Tab.STATION.ordinal(), stationPage);
        InfoViewPage infoPage = new InfoViewPage(getBaseActivity(), route);
        pages.add(Tab.INFO.ordinal(), infoPage);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter(pages));

        FleetSliddingTab fleetTabs = (FleetSliddingTab) view.findViewById(R.id.fleet_tabs);
        fleetTabs.setViewPager(pager);
        // Pager changes reach onPageSelected, which keeps selectedTab current.
        fleetTabs.setOnPageChangeListener(this);

        pager.setCurrentItem(selectedTab.ordinal());
    }

    @Override
    public void updateTitle() {
        setTitleText(getString(R.string.fleet_info_title_back) + " "  +route.code);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nothing
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Turns the pager index back into a Tab, which holds because the pages are added in Tab
        // order.
        selectedTab = Tab.values()[pageIndex];
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Near either end of the slide (at most 0.1 or at least 0.9), the current map target is
        // stored as the centre to keep.
        if (slideOffset <= 0.1 || slideOffset >= 0.9 ) {
            if ( null != map )
                 cameraCenter = map.getCameraPosition().target;
        }

        float oldSlideOffset = this.slideOffset;
        // memorize the offset
        this.slideOffset = slideOffset;

        // Growing offsets point the icon at 90 degrees; shrinking offsets only set 270 once the
        // offset reaches exactly 0, and equal offsets leave the rotation unchanged.
        if (slideOffset > oldSlideOffset) {
            statusIcon.setRotation(90);
        } else if (slideOffset < oldSlideOffset) {
                    if (slideOffset == 0)
                        statusIcon.setRotation(270);
        }

        // For example expandedHeight 1540 and slideOffset 0.5 give an offset of 770.
        applyPanelOffset((int) (expandedHeight * (1 - slideOffset)));
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // A collapsed panel gets the same rotation as a slide back to 0.
        statusIcon.setRotation(270);
    }

    @Override
    public void onPanelExpanded(View panel) {
        // nothing
    }

    @Override
    public void onPanelAnchored(View arg0) {
        // nothing
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // Ignores a null map and every call after the first, so the early call from initViews and
        // the later map callback cannot both run the setup.
        if (null == map || mapReady)
            return;

        mapReady = true;
        this.map = map;
        GoogleMapManager.resetMap(map);

        // Each time the camera settles, its target becomes the centre that applyPanelOffset
        // restores.
        this.map.setOnCameraIdleListener(() -> {
            if ( null != this.map )
                 cameraCenter = this.map.getCameraPosition().target;
        });

        // First route load happens only once the map exists, so markers and polyline have
        // somewhere to go.
        loadRoute();

        this.map.setOnInfoWindowClickListener(this);
    }

    @Override
    public void handleBack() {
        if (null != map) {
            // Padding is reset and the map cleared, so the next screen starts from an unpadded,
            // empty map.
            map.setPadding(0, 0, 0, 0);
            map.clear();
        }
        removeOverlay();
        releaseController();
        // Cancels a pending load so its onPostExecute does not draw after the fragment has been
        // left.
        cancelRouteTask();

        // Returns to live tracking if that controller is current, otherwise to the lookup screen.
        if (getCurrentControllerId() == ControllerId.TRACKING_INFO) {
            TrackingBusLayout.show(activity);
        } else {
            LookupFragment.openFromBase(activity);
        }
    }

    /**
     * doInBackground writes stations off the main thread; onPostExecute reads them on the main
     * thread after the background work ends.
     */
    private class RouteLoadTask extends AsyncTask<Void, Void, List<LatLng>> {
        @Override
        protected List<LatLng> doInBackground(Void... params) {
            // With no activity, stations is set to an empty list and null is returned, so
            // onPostExecute only hides the loading indicator.
            if (null == getBaseActivity()) {
                stations = new ArrayList<MapPlace>();
                return null;
            }
            FleetDao db = new FleetDao(getBaseActivity());
            // Queries by fleet id and direction value; the Pair's first element holds the stations
            // and its second the polyline points.
            Pair<ArrayList<MapPlace>, List<LatLng>> route = db.getRouteAndPolyline(FleetInfoLayout.this.route.fleetId, FleetInfoLayout.this.route.direction.getValue());
            stations = route.first;
            return route.second;
        }

        @Override
        protected void onPreExecute() {
            // Loading is shown before the query; both return paths of onPostExecute hide it again.
            Alerts.showLoading(getBaseActivity());
        }

        @Override
        protected void onPostExecute(List<LatLng> lines) {
            if (null == lines) {
                Alerts.hideLoading(getBaseActivity());
                return;
            }

            // The first station gets the start icon, the last the end icon and the rest the
            // station icon; a route with one station gets the start icon because i == 0 is checked
            // first.
            for (int i = 0; i < stations.size(); ++i) {
                MapPlace place = stations.get(i);
                routePoints.add(place.location);
                // Kind 1 is the value onInfoWindowClick checks when it reads a marker's snippet
                // back into a MapPoint, and placeId becomes the index it looks up.
                MapPoint mapPoint = new MapPoint(1, place.placeId, place.location, place.name2);
                if (null != map)
                    if (i == 0)
                        place.marker = GoogleMapManager.addSnippetMarkerWithZIndex(map, mapPoint, R.drawable.ic_marker_start, Integer.MAX_VALUE - 1);
                    else if (i == stations.size() - 1)
                        place.marker = GoogleMapManager.addSnippetMarkerWithZIndex(map, mapPoint, R.drawable.ic_maker_end, Integer.MAX_VALUE - 1);
                    else
                        place.marker = GoogleMapManager.addSnippetMarkerWithZIndex(map, mapPoint, R.drawable.ic_map_station, Integer.MAX_VALUE - 1);
            }

            // Same colour choice as the direction button: RETURN is orange, anything else the
            // header colour.
            int color = (FleetPolyline.DirectionType.RETURN == route.direction) ? orangeColor : headerColor;

            PolylineOptions mapLine = new PolylineOptions()
                    .color(ContextCompat.getColor(activity, color))
                    .width(5)
                    .zIndex(Integer.MAX_VALUE)
                    .addAll(lines);

            if (null != map) {
                map.addPolyline(mapLine);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : routePoints) {
                // Null station locations are skipped so the builder gets only real points.
                if (null == point) continue;
                builder.include(point);
            }

            // With no stations, an existing valid centre is kept; otherwise the map's current
            // target is taken.
            if (null == stations || stations.isEmpty()) {
                if (AppUtils.isInvalidLatLng(FleetInfoLayout.this.cameraCenter) && null != map) {
                    FleetInfoLayout.this.cameraCenter = map.getCameraPosition().target;
                }
            } else {
                if (null != map) {
                    // Camera jumps to the first station at the saved zoom, and cameraCenter is set
                    // to match so later padding changes keep that station in view.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(stations.get(0).location, BusPreferences.getMapZoom()));
                }

                cameraCenter = stations.get(0).location;
            }

            // Panel is shown only after the route data is ready.
            slidingPanel.showPanel();

            // Station page receives the same list that was used for the markers.
            pages.get(Tab.STATION.ordinal()).onData(stations);
            Alerts.hideLoading(getBaseActivity());
        }
    }

    /**
     * Colour resources for the two direction states, resolved through ContextCompat where used.
     */
    private static final int headerColor = R.color.toolbar_header_color;
    private static final int orangeColor = R.color.orange_color;

    @Override
    public void onClick(View v) {
        // Only the direction button is handled; clicks from the sliding panel also arrive here but
        // match no case.
        switch (v.getId()) {
            case R.id.loockup_bus_direction_btn:
                // Toggles between GO and RETURN, updating the button and icon colours to match.
                if (FleetPolyline.DirectionType.GO == route.direction) {
                    route.direction = FleetPolyline.DirectionType.RETURN;
                    directionButton.setTextColor(ContextCompat.getColor(getContext(), orangeColor));
                    statusIcon.setColorFilter(ContextCompat.getColor(getContext(), orangeColor));
                } else {
                    route.direction = FleetPolyline.DirectionType.GO;
                    directionButton.setTextColor(ContextCompat.getColor(getContext(), headerColor));
                    statusIcon.setColorFilter(ContextCompat.getColor(getContext(), headerColor));
                }
                directionButton.setTextValue(route.direction.getLabelRes());
                // Pages are rebuilt so they are created with the new direction; selectedTab brings
                // back the same tab.
                setupPager(rootView);
                // Redraws the map and refetches stations for the new direction.
                loadRoute();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Waits for a layout pass after the configuration change; the listener stays until the
        // panel height no longer equals the old expandedHeight + headerHeight.
        slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a panel that was 1540 + 160 = 1700 px and is now 1000 px gives
                // expandedHeight 840, and at slideOffset 0.5 an offset of 420.
                if (slidingPanel.getHeight() != expandedHeight + headerHeight) {
                    slidingPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updatePanelHeight();
                    applyPanelOffset((int) (expandedHeight * (1 - slideOffset)));
                }
            }

        });
    }

    /*
     * Opens the tracking layout for the clicked station marker.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (null == marker)
            return;

        // Snippet is parsed back into the MapPoint that RouteLoadTask built for the marker.
        MapPoint point = new MapPoint(marker.getSnippet());
        // Only kind 1 markers, which RouteLoadTask gives to every station, lead anywhere.
        if (point.kind == 1) {
            StationDao db = new StationDao(getContext());
            MapPlace station = db.findById(point.index);
            // Data held under the tracking key is removed before the tracking screen opens for the
            // chosen station.
            activity.removeData(Key.TRACKING_BUS_LAYOUT);
            TrackingBusLayout.openForRoute(activity, station);
        }
    }

}
