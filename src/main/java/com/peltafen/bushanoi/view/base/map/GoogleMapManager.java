/*
 * Wraps Google Maps camera, marker and style operations for the app's screens. Most helpers are
 * static and take the map to act on, checking it and each position for null or AppUtils invalidity
 * before touching it; the instance methods act on the inherited map and mapFragment fields. Bounds
 * fits that give only a padding wait for the map-loaded callback before animating.
 * setupCustomMapStyle returns the tile overlay that resetMapStyle later removes, and resetMap and
 * getMapInstance both clear everything drawn on the map.
 */
package com.peltafen.bushanoi.view.base.map;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.CachedTileProvider;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.gps.FusedLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.List;

import unnamed.AppUtils;
import unnamed.MapScale;

public class GoogleMapManager extends BaseMapManager {

    /**
     * Kept as BaseActivity so zoomToPoints can read a dimension resource through
     * getDimensionPixelSize.
     */
    protected BaseActivity activity2;

    private MarkerInfoWindowAdapter infoWindowAdapter2;

    public GoogleMapManager(BaseActivity activity, SupportMapFragment mapFragment) {
        super(activity, mapFragment);
        activity2 = activity;
    }


    public static final float ZOOM_DETAIL = 16;

    public static final float ZOOM_DEFAULT = 14;

    public static final float ZOOM_OVERVIEW = 11;

    /**
     * Fits the camera around every valid point with the given pixel padding. Invalid points are
     * skipped; if none is valid, build() throws IllegalStateException, which is caught and logged,
     * so the camera stays where it was.
     */
    public static void zoomToFitPoints(final GoogleMap map, List<LatLng> points, int padding) {

        if (points != null && !points.isEmpty()) {

            if (map != null) {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (int i = 0; i < points.size(); i++) {
                        LatLng position = points.get(i);
                        if (!AppUtils.isInvalidLatLng(position)) {
                            builder.include(position);
                        }
                    }

                    // newLatLngBounds with only a padding needs the map view to be laid out, so
                    // the animation waits for the map-loaded callback; setting another loaded
                    // callback before then replaces this one.
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.animateCamera(cameraUpdate);

                        }
                    });
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }
        }
    }

    /**
     * Same approach as zoomToFitPoints but for markers: null entries are skipped, and marker
     * positions are not checked for validity.
     */
    public static void zoomToFitMarkers(GoogleMap map, List<Marker> mark) {
        if (mark != null && !mark.isEmpty()) {

            if (map != null) {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (int i = 0; i < mark.size(); i++) {
                        Marker positib = mark.get(i);
                        if (positib != null) {
                            builder.include(positib.getPosition());
                        }

                    }
                    // Fixed padding in pixels around the bounds.
                    int padding = 24;
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.animateCamera(cameraUpdate);

                        }
                    });

                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

        }
    }

    /**
     * Only the top padding is set, which moves the visible centre down so content under a top bar
     * stays clear; left, right and bottom padding become zero.
     */
    public static void setPaddingAndCenter(GoogleMap instance, int padding, LatLng center) {
        if (instance != null) {
            instance.setPadding(0, padding, 0, 0);
            BaseMapManager.moveCameraTo(instance, center);
        }
    }

    /**
     * Returns null if the map is null or the position is invalid.
     */
    public static Marker addEndMarker(GoogleMap instance, LatLng position) {

        Marker marker = null;
        if (instance !=null && !AppUtils.isInvalidLatLng(position)) {

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maker_end));
            // Anchor (0.5, 1.0) pins the bottom centre of the icon to the position; the other
            // marker helpers here use the same anchor.
            markerOptions.anchor(0.5f, 1.0f);
            marker = instance.addMarker(markerOptions);


        }
        return marker;
    }

    public static Marker addSnippetMarker(GoogleMap instance, MapPoint mappoin, int markerIconId) {
        return addSnippetMarkerWithZIndex(instance, mappoin, markerIconId, 1);
    }

    /**
     * Stores mappoin.toString() as the snippet; MarkerInfoWindowAdapter rebuilds a MapPoint from
     * that snippet to choose the info window, so the two formats must stay in step. A higher
     * zindex draws above a lower one; addSnippetMarker uses 1.
     */
    public static Marker addSnippetMarkerWithZIndex(GoogleMap instance, MapPoint mappoin, int markerIconId, int zindex) {

        Marker marker = null;
        if (instance !=null&& mappoin!=null && !AppUtils.isInvalidLatLng(mappoin.position)) {

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(mappoin.position);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconId));
            markerOptions.anchor(0.5f, 1.0f);
            markerOptions.snippet(mappoin.toString());
            markerOptions.zIndex(zindex);

            marker = instance.addMarker(markerOptions);

        }
        return marker;
    }

    public static Marker addStartMarker(GoogleMap instance, LatLng position) {
        Marker marker = null;
        if (instance !=null && !AppUtils.isInvalidLatLng(position)) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start));
            markerOptions.anchor(0.5f, 1.0f);
            marker = instance.addMarker(markerOptions);


        }
        return marker;

    }

    public static void moveCameraToLocation(GoogleMap instance, LatLng position) {

        if (instance !=null && !AppUtils.isInvalidLatLng(position)) {
            // Uses the zoom saved in preferences rather than keeping the current zoom.
            float mapZoom = BusPreferences.getMapZoom();

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, mapZoom);
            instance.moveCamera(cu);


        }

    }

    public static void animateCameraToLocation(GoogleMap instance, LatLng position, GoogleMap.CancelableCallback callback) {

        // Does nothing when callback is null; animateCameraWithZoom animates without one.
        if (instance !=null && !AppUtils.isInvalidLatLng(position) && callback != null) {

            float mapZoom = BusPreferences.getMapZoom();

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, mapZoom);
            instance.animateCamera(cu, callback);

        }

    }

    /**
     * The preference zoom is read at call time, so a changed setting applies to the next move.
     */
    public static void moveCameraWithDefaultZoom(GoogleMap instance, LatLng position) {
        moveCameraWithZoom(instance, position, BusPreferences.getMapZoom());
    }

    public static void moveCameraWithZoom(GoogleMap instance, LatLng position, float zoom) {

        if (instance !=null && !AppUtils.isInvalidLatLng(position)) {

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, zoom);
            instance.moveCamera(cu);

        }

    }

    public static void animateCameraToCurrentLocation(GoogleMap instance) {
        if (instance == null) {
            return;
        }
        LatLng position = FusedLocation.getInstance().findLastKnownLatLng();

        // Falls back to the saved user location when no fix is known; that fallback is not itself
        // checked for validity.
        if (AppUtils.isInvalidLatLng(position)) {
            position = BusPreferences.getUserLocation();
        }

        // newLatLng keeps the current zoom, unlike moveCameraToCurrentLocation, which applies the
        // preference zoom.
        CameraUpdate cu = CameraUpdateFactory.newLatLng(position);
        instance.animateCamera(cu);

    }

    public static void moveCameraToCurrentLocation(GoogleMap instance) {
        if (instance == null) {
            return;
        }
        LatLng position = FusedLocation.getInstance().findLastKnownLatLng();
        if (AppUtils.isInvalidLatLng(position)) {
            position = BusPreferences.getUserLocation();
        }

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, BusPreferences.getMapZoom());
        instance.moveCamera(cu);
    }

    /**
     * Returns the map to a neutral state so another screen can reuse it: zero padding, normal
     * type, no listeners, no zoom limits and rotation back on.
     */
    public static void resetMap(GoogleMap googleMap) {

        if (googleMap == null) {
            return;
        }
        resetMapPadding(googleMap);
        setNormalMapType(googleMap);

        googleMap.setOnMapClickListener(null);
        googleMap.setOnMapLongClickListener(null);
        googleMap.setOnMarkerClickListener(null);
        googleMap.setOnMarkerDragListener(null);
        googleMap.setOnCameraIdleListener(null);
        googleMap.setOnCameraMoveListener(null);
        googleMap.setOnCameraMoveCanceledListener(null);
        googleMap.setOnCameraMoveStartedListener(null);
        googleMap.setOnCircleClickListener(null);
        googleMap.setOnInfoWindowClickListener(null);
        googleMap.setOnInfoWindowLongClickListener(null);
        googleMap.setOnInfoWindowCloseListener(null);
        googleMap.setOnPolylineClickListener(null);
        googleMap.setOnPoiClickListener(null);
        googleMap.setOnPolygonClickListener(null);
        googleMap.setOnGroundOverlayClickListener(null);
        googleMap.setOnCameraChangeListener(null);
        googleMap.resetMinMaxZoomPreference();
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        // clear() removes all markers, shapes and overlays, including a tile overlay from
        // setupCustomMapStyle, but the map style set earlier stays in place.
        googleMap.clear();
    }

    /**
     * Undoes setupCustomMapStyle: removes the overlay it returned, lifts the zoom lock, restores
     * the normal map type and normal style, and re-enables rotation. With a null context the
     * current style is kept.
     */
    public static void resetMapStyle(GoogleMap googleMap, Context context, TileOverlay tiles) {

        if (tiles != null) {
            tiles.remove();
        }
        if (googleMap != null) {
            googleMap.resetMinMaxZoomPreference();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            if (context != null) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_map_normal_style));
            }
            if (googleMap.getUiSettings() != null) {
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
            }
        }
    }

    public static void setNormalMapType(GoogleMap googleMap) {

        if (googleMap == null) {
            return;
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void resetMapPadding(GoogleMap googleMap) {

        if (googleMap == null) {
            return;
        }
        googleMap.setPadding(0, 0, 0, 0);

    }

    /**
     * Switches to the app's cached raster tiles: the overlay is drawn on a MAP_TYPE_NONE map, so
     * no base map shows beneath it; zoom is locked between ZOOM_MIN and ZOOM_MAX and rotation
     * gestures are turned off. Returns the overlay for resetMapStyle to remove, or null when map
     * or context is null.
     */
    public static TileOverlay setupCustomMapStyle(GoogleMap googleMap, Context context) {

        TileOverlay rasterTiles = null;
        CachedTileProvider tileProvider;
        if (googleMap != null && context != null) {

            tileProvider = new CachedTileProvider(context);
            rasterTiles = googleMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider)
                    .zIndex(0));
            //UiSettings
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_map_style_json));
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            googleMap.setMinZoomPreference(ZOOM_MIN);
            googleMap.setMaxZoomPreference(ZOOM_MAX);

            CameraPosition currentPlace = googleMap.getCameraPosition();

            // Bearing runs from 0 up to 360, so any rotation is above 0; the camera is turned
            // north-up and flat at ZOOM_MAX on the same target, because rotation gestures are now
            // off and could not turn it back.
            if (currentPlace.bearing > 0) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentPlace.target)
                        .zoom(GoogleMapManager.ZOOM_MAX)
                        .bearing(0)
                        .tilt(0)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            }
        }

        return rasterTiles;
    }


    public static void animateCameraWithDefaultZoom(GoogleMap instance, LatLng position) {
        animateCameraWithZoom(instance, position, BusPreferences.getMapZoom());
    }

    public static void animateCameraWithZoom(GoogleMap instance, LatLng position, float zoom) {

        if (instance !=null && !AppUtils.isInvalidLatLng(position)) {

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, zoom);
            instance.animateCamera(cu);

        }

    }

    /**
     * Zoom lock applied by setupCustomMapStyle, which allows one zoom step, from 13 to 14.
     */
    public static final float ZOOM_MIN = 13;
    public static final float ZOOM_MAX = 14;

    /**
     * Deferred to the map-loaded callback like zoomToFitPoints, with a fixed 24 pixel padding.
     */
    public static void zoomToBounds(GoogleMap map, LatLngBounds bounds) {
        if (bounds != null) {
            if (map != null) {
                try {

                    int padding = 24;
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.animateCamera(cameraUpdate);

                        }
                    });

                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

        }
    }

    public void zoomToPoints(List<LatLng> points) {
        // Padding comes from the map_view_bound_padding dimension resource.
        zoomToPointsWithPadding(points, activity2.getDimensionPixelSize(R.dimen.map_view_bound_padding));
    }

    /**
     * Instance version of zoomToFitPoints on the inherited map; points are not filtered, so an
     * invalid one still widens the bounds.
     */
    public void zoomToPointsWithPadding(List<LatLng> points, int padding) {

        if (points != null && !points.isEmpty()) {

            if (map != null) {
                try {

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < points.size(); i++) {
                        LatLng position = points.get(i);
                        builder.include(position);
                    }

                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.animateCamera(cameraUpdate);

                        }
                    });

                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }
        }
    }

    /**
     * Fits the points into a box that is the full screen width and the screen height less offset,
     * for example 1920 tall with offset 600 gives 1320, with three padding units around them.
     * Because the size is given, no layout is needed and the camera animates at once; any
     * exception, including one from a null map, is dropped.
     */
    public void zoomToPointsWithOffset(List<LatLng> points, int offset) {

        if (points != null && !points.isEmpty()) {
            int padding = 3 * MapScale.getPaddingUnit();
            int width = MapScale.getScreenWidth();

            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < points.size(); i++) {
                    LatLng position = points.get(i);
                    builder.include(position);
                }
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, MapScale.getScreenHeight() - offset, padding);
                map.animateCamera(cameraUpdate);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Needs map to be set, and the position is not checked; addPlainMarker builds the same marker.
     */
    public Marker addDefaultMarker(LatLng position) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.position(position);
        return map.addMarker(markerOptions);

    }

    public Marker addSnippetMarker(MapPoint mappoin, int markerIconId) {

        return addSnippetMarker(map, mappoin, markerIconId);
    }

    public Marker addPlainMarker(LatLng position) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.position(position);
        return map.addMarker(markerOptions);
    }

    /**
     * The position is not validated, unlike in moveCameraToLocation.
     */
    public void moveCameraToPoint(LatLng position) {
        if (map != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, BusPreferences.getMapZoom());
            map.moveCamera(cu);
        }
    }

    @Override
    public Marker addIconMarker(LatLng position, int iconId) {
        Marker marker = null;
        // Returns null when the position is invalid or the map is not set.
        if (!AppUtils.isInvalidLatLng(position) && map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(iconId));
            markerOptions.anchor(0.5f, 1.0f);
            marker = map.addMarker(markerOptions);
        }
        return marker;
    }

    /**
     * Needs map to be set; uses the saved user location and the preference zoom.
     */
    public void moveCameraToDefaultLocation() {

        LatLng position = BusPreferences.getUserLocation();

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, BusPreferences.getMapZoom());
        map.moveCamera(cu);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // map is dereferenced right after the superclass call, so it must be set by then; the
        // my-location layer then takes its fixes from FusedLocation.
        map.setLocationSource(FusedLocation.getInstance());
    }

    /**
     * Prepares the map for a new screen on every call: shows the fragment, drops the click and
     * info window listeners, turns on the my-location layer (which needs location permission),
     * zeroes the padding and clears all markers and overlays. Calling it only to read the map
     * wipes what is drawn.
     */
    @Override
    public GoogleMap getMapInstance() {
        this.setMapVisibility(View.VISIBLE);
        map.setOnInfoWindowClickListener(null);
        map.setOnMapClickListener(null);
        map.setMyLocationEnabled(true);
        map.setPadding(0, 0, 0, 0);
        map.clear();
        return this.map;
    }

    @Override
    public SupportMapFragment getMapFragment() {
        return this.mapFragment;
    }

    public void setMapVisibility(int visibility) {
        // Needs the fragment's view to exist, since getView() is not checked.
        this.mapFragment.getView().setVisibility(visibility);
    }

    public void animateCameraToPoint(LatLng position) {

        if (map != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, BusPreferences.getMapZoom());
            map.animateCamera(cu);
        }
    }

}
