/*
 * Manages one map fragment and draws on its map. The constructor requests the map asynchronously.
 * onMapReady stores it, hides the built-in controls, enables the my-location layer, limits the
 * camera target to the bounding box of a fixed point list and clamps zoom to 9–17. onMapLoaded
 * then installs an info-window adapter and notifies the registered MapLoadListener. Instance
 * methods that touch `map` assume onMapReady has run, and only some of them check for null. Static
 * helpers move a bus marker through two animators held in static fields, so every bus update
 * reuses and retargets the same pair.
 */
package com.peltafen.bushanoi.view.base.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.tracking.realtime.Bus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.AppUtils;

public class BaseMapManager implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    /**
     * Anchor fractions of the icon's width and height; 0.4 puts the pivot a little above the
     * vertical middle, used by addRotatedStopMarker.
     */
    public static final float ANCHOR_CENTER_X = 0.5f;
    public static final float ANCHOR_BOTTOM_Y = 0.4f;
    /**
     * Shared by every instance and bus; built lazily by rotationAnimator() and re-armed by each
     * animateRotation call.
     */
    protected static ValueAnimator rotationAnimator;
    /**
     * Created on the first animateBus call and retargeted on every later call, so a new update
     * replaces a slide still in progress.
     */
    private static ObjectAnimator moveAnimator;
    
    public static final int EARTH_RADIUS_M = 6371000;
    /**
     * Length of the marker slide in animateBus.
     */
    public static final int MOVE_DURATION_MS = 5000;
    /**
     * Used both as the rotation animator's length and as the bearing animation length in
     * setCameraBearing.
     */
    public static final int CAMERA_ANIMATION_MS = 1500;
    public static final float DEFAULT_ZOOM = 13.00f;
    /**
     * Applied in onMapReady as the map's minimum and maximum zoom preferences.
     */
    public static final float MIN_ZOOM = 9.00f;
    public static final float MAX_ZOOM = 17.00f;
    /**
     * These double as anchor fractions and, for UNIT_SCALE, as one zoom step in zoomForDistance.
     */
    public static final float HALF_SCALE = 0.5f;
    public static final float UNIT_SCALE = 1f;
    /**
     * onMapReady passes these through boundsOf and restricts the camera target to the resulting
     * bounding box.
     */
    public static final ArrayList<LatLng> VIETNAM_BOUNDS_POINTS = new ArrayList<LatLng>() {
        {
            add(new LatLng(21.473665, 104.9477406));
            add(new LatLng(20.7209746, 104.9687043));
            add(new LatLng(19.6871364, 105.5114326));
            add(new LatLng(20.2433321, 106.5311886));
            add(new LatLng(21.0030414, 107.326228));
            add(new LatLng(21.9102203, 106.2826311));
            add(new LatLng(21.919495, 105.6386337));
            add(new LatLng(20.7385089, 104.950417));
        }
    };
    /**
     * Read only by isAnyPointVisible; all four entries hold one coordinate, so that check in
     * effect tests a single point.
     */
    public static final ArrayList<LatLng> SAMPLE_POINTS = new ArrayList<LatLng>() {
        {
            add(new LatLng(20.524374, 106.533043));
            add(new LatLng(20.524374, 106.533043));
            add(new LatLng(20.524374, 106.533043));
            add(new LatLng(20.524374, 106.533043));
        }
    };
    public static final LatLng HANOI_CENTER = new LatLng(21.036969, 105.834623);
    protected Interpolator interpolator;

    /**
     * Treats null, or a point whose latitude or longitude is exactly 0.0, as empty; for example
     * (0.0, 105.8) counts as empty.
     */
    public static boolean isEmptyPoint(LatLng latLng) {
        if (latLng == null) {
            return true;
        }
        return !(latLng.latitude != 0.0 && latLng.longitude != 0.0);
    }

    /**
     * Returns true when either point is empty as well as when both coordinates match exactly.
     * moveBus therefore starts no animation while the stored location is unset.
     */
    private static boolean isSamePoint(LatLng latLng, LatLng latLng2) {
        boolean z = true;
        boolean z2 = isEmptyPoint(latLng) || isEmptyPoint(latLng2);
        if (!z2) {
            if (!(latLng.latitude == latLng2.latitude && latLng.longitude == latLng2.longitude)) {
                z = false;
            }
            z2 = z;
        }
        return z2;
    }

    /**
     * Slides the marker from wherever it stands to bus.location over 5 s at constant speed,
     * blending latitude and longitude with LatLngEvaluator. Synchronized on the class because the
     * animator is static.
     */
    public static synchronized void animateBus(final GoogleMap map, final Bus bus) {
        if (moveAnimator == null) {
            moveAnimator = ObjectAnimator.ofObject(bus.marker, "position", new LatLngEvaluator(), bus.marker.getPosition(), bus.location);
            moveAnimator.setDuration(MOVE_DURATION_MS);
            moveAnimator.setObjectValues();
            moveAnimator.setInterpolator(new LinearInterpolator());
        }
        // Clearing first keeps listeners from earlier calls, which captured another map or bus,
        // from piling up on the shared animator.
        moveAnimator.removeAllUpdateListeners();
        moveAnimator.removeAllListeners();
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Pans the camera to the destination when the slide begins, keeping the current
                // zoom.
                moveCameraTo(map, bus.location);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        // With a single value, ObjectAnimator treats it as the end point and reads the start from
        // the marker's position getter when it starts, so each slide begins from the marker's
        // current spot.
        moveAnimator.setObjectValues(bus.location);
        // Rebinds the shared animator to this bus's marker.
        moveAnimator.setTarget(bus.marker);
        moveAnimator.start();
    }

    /**
     * Pans to the point at the current zoom. Does nothing when the map or its camera position is
     * null, or when AppUtils rejects the point.
     */
    public static void moveCameraTo(GoogleMap googleMap, LatLng latLng) {
        if (!(googleMap == null || googleMap.getCameraPosition() == null)) {
            if (!AppUtils.isInvalidLatLng(latLng)) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getCameraPosition().zoom));
            }
        }
    }

    /**
     * Turns the marker from its current rotation toward the heading from its position to
     * bus.location over 1.5 s. For example, going from 350° to 10° passes through 0° (+20°) rather
     * than sweeping −340°.
     */
    public static void animateRotation(final Bus bus) {
        // SphericalUtil.computeHeading gives degrees clockwise from north in the range −180 to
        // 180; interpolateAngle maps the blended result into 0–360.
        final float headingNext = (float) SphericalUtil.computeHeading(bus.marker.getPosition(), bus.location);
        final Marker marker = bus.marker;
        if (marker == null) {
            return;
        }
        final float currentRotation = marker.getRotation();
        if (currentRotation == headingNext) {
            return;
        }
        // Clearing the shared animator's listeners lets a new call take over from a turn in
        // progress, dropping the old start and target.
        rotationAnimator().removeAllUpdateListeners();
        rotationAnimator().removeAllListeners();
        rotationAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // The animator runs linearly from 0 to 1, so the fraction mixes the start and
                    // target angles captured when this call was made.
                    float rotation = BaseMapManager.interpolateAngle(valueAnimator.getAnimatedFraction(), currentRotation, headingNext);
                    bus.marker.setRotation(rotation);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        rotationAnimator().start();
    }

    // Turns along the shorter way from startValue to prev
    protected static float interpolateAngle(float fraction, float startValue, float prev) {
        // Adding 360 before the remainder keeps Java's % non-negative when prev is below
        // startValue. Example: from 350 to 10, the difference is (10−350+360)%360 = 20.
        float headingDiff = (prev - startValue + 360.0f) % 360.0f;
        float direction = headingDiff > 180.0f ? -1.0f : 1.0f;
        // A difference above 180 is replaced by its negative equivalent. From 10 to 350, the
        // difference 340 becomes −20, so at fraction 0.5 the result is (−10+10+360)%360 = 0.
        return (((direction > 0.0f ? headingDiff : headingDiff - 360.0f) * fraction) + startValue + 360.0f) % 360.0f;
    }

    /**
     * Rotates the camera to bearing f over 1.5 s, keeping target, zoom and tilt from the current
     * position; a null map is ignored.
     */
    public static void setCameraBearing(GoogleMap googleMap, float f) {
        if (googleMap == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(googleMap.getCameraPosition()).bearing(f).build()), CAMERA_ANIMATION_MS, null);
    }

    /**
     * On the first call for a bus with no marker, creates one at bus.location and sets its initial
     * rotation toward latLng, or resets the camera bearing to north when latLng is empty. Later
     * calls animate only when the stored location differs from the marker's position.
     */
    public static synchronized void moveBus(GoogleMap googleMap, Bus bus, LatLng latLng) {
        if (!(googleMap == null || bus == null)) {
            if (!AppUtils.isInvalidLatLng(latLng)) {
                if (bus.marker == null) {
                    bus.marker = addBusMarker(googleMap, bus);
                    // addBusMarker returns null when AppUtils rejects bus.location, in which case
                    // nothing is drawn.
                    if (bus.marker == null) {
                        return;
                    }
                    if (isEmptyPoint(latLng)) {
                        setCameraBearing(googleMap, 0.0f);
                    } else {
                        bus.marker.setRotation((float) SphericalUtil.computeHeading(bus.location, latLng));
                    }
                } else if (!isSamePoint(bus.location, bus.marker.getPosition())) {
                    // Rotation must start first: animateRotation reads the marker's position
                    // before the slide moves it, so the heading runs from where the marker stands
                    // to the new location.
                    animateRotation(bus);
                    animateBus(googleMap, bus);
                }
            }
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees 0–360, with π
     * rounded to 3.14159. A point due north on the same meridian gives atan2(0, positive) = 0°.
     */
    private double headingBetween(LatLng latLng, LatLng latLng2) {
        double d = (latLng.latitude * 3.14159d) / 180.0d;
        double d2 = (3.14159d * latLng.longitude) / 180.0d;
        double d3 = (latLng2.latitude * 3.14159d) / 180.0d;
        double d4 = ((latLng2.longitude * 3.14159d) / 180.0d) - d2;
        return (Math.toDegrees(Math.atan2(Math.sin(d4) * Math.cos(d3), (Math.cos(d) * Math.sin(d3)) - ((Math.sin(d) * Math.cos(d3)) * Math.cos(d4)))) + 360.0d) % 360.0d;
    }

    /**
     * Haversine distance on a sphere of radius 6371000 m, rounded to whole metres. Two points one
     * degree of latitude apart on one meridian give 0.0174533 rad × 6371000 ≈ 111195 m.
     */
    public static int distanceMeters(LatLng latLng, LatLng latLng2) {
        double d = latLng.latitude;
        double d2 = latLng2.latitude;
        double d3 = latLng.longitude;
        double d4 = latLng2.longitude;
        d2 = Math.toRadians(d2 - d);
        double toRadians = Math.toRadians(d4 - d3);
        double sin = Math.sin(d2 / 2.0d);
        d4 = (sin * sin) + ((Math.cos(Math.toRadians(d)) * Math.cos(Math.toRadians(latLng2.latitude))) * (Math.sin(toRadians / 2.0d) * Math.sin(toRadians / 2.0d)));
        return (int) Math.round(Math.abs((Math.asin(Math.sqrt(d4)) * 2.0d) * 6371000.0d));
    }

    /**
     * Renders a view into an ARGB_8888 bitmap of its measured size. The context must be an
     * Activity because it is cast to one to read the screen size.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // Raw pixel counts carry no MeasureSpec mode bits, so they are read as UNSPECIFIED and the
        // view measures to its content.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap createBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    /**
     * Builds a flat, centre-anchored bus marker. Flat markers keep their rotation relative to map
     * north, so headings stay correct when the camera bearing changes. Returns null for a null map
     * or bus, or a rejected location.
     */
    public static Marker addBusMarker(GoogleMap googleMap, Bus bus) {
        if (!(googleMap == null || bus == null)) {
            if (!AppUtils.isInvalidLatLng(bus.location)) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_bus));
                markerOptions.anchor(HALF_SCALE, HALF_SCALE);
                markerOptions.position(bus.location);
                // A z-index of about 2.1 billion keeps the bus above markers left at the default
                // z-index of 0.
                markerOptions.zIndex(2.14748365E9f);
                markerOptions.flat(true);
                return googleMap.addMarker(markerOptions);
            }
        }
        return null;
    }

    /**
     * Lazily builds one linear 0→1 animator lasting 1.5 s; callers read its animated fraction
     * rather than its value.
     */
    protected static ValueAnimator rotationAnimator() {
        if (rotationAnimator == null) {
            rotationAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            rotationAnimator.setDuration((long) CAMERA_ANIMATION_MS);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        return rotationAnimator;
    }

    /**
     * True when the bounding box of the visible region contains any sample point. When the map is
     * tilted or rotated, that box can extend past the screen edges. Needs a ready map.
     */
    public static boolean isAnyPointVisible(GoogleMap googleMap) {
        for (int i = 0; i < SAMPLE_POINTS.size(); i++) {
            if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(SAMPLE_POINTS.get(i))) {
                return true;
            }
        }
        return false;
    }

    protected Handler handler;
    public Activity activity;
    protected GoogleMap map;
    public SupportMapFragment mapFragment;
    public UiSettings uiSettings;
    /**
     * Interpolates along a great circle through LatLngInterpolator, unlike the straight blend in
     * LatLngEvaluator used by animateBus.
     */
    protected TypeEvaluator<LatLng> evaluator;

    /**
     * Property.of looks up Marker's getPosition and setPosition by reflection.
     */
    protected Property<Marker, LatLng> positionProperty;

    protected boolean mapLoaded;
    protected boolean mapReady;
    protected boolean mapVisible;

    protected MapLoadListener listener;
    /**
     * Kept so an adapter set before the map exists can be applied in onMapReady.
     */
    protected GoogleMap.InfoWindowAdapter infoWindowAdapter;

    public boolean interactive = false;

    /**
     * The last value sent to the map, starting false, so setMyLocationEnabled can skip repeat
     * calls.
     */
    private boolean myLocationEnabled;

    /**
     * Initialises the Maps SDK with the application context, logging and continuing if that fails,
     * then asks for the map. `map` stays null until onMapReady runs.
     */
    public BaseMapManager(Activity context, SupportMapFragment mFragment) {
        this.handler = new Handler();
        this.activity = context;
        try {
            MapsInitializer.initialize(context.getApplicationContext());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mapFragment = mFragment;
        // The map arrives later through onMapReady. Callers should check isMapReady or use
        // whenMapReady before calling methods that touch `map`.
        mFragment.getMapAsync(this);

        interpolator = new LinearInterpolator();
        final LatLngInterpolator.SphericalLatLngInterpolator greatCircle = new LatLngInterpolator.SphericalLatLngInterpolator();
        evaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return greatCircle.interpolate(fraction, startValue, endValue);
            }
        };

        positionProperty = Property.of(Marker.class,
            LatLng.class, "position");
    }

    /**
     * Receives the map once it has finished loading, through onMapLoaded.
     */
    public interface MapLoadListener {
        void onMapLoaded(GoogleMap map);
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public boolean isMapVisible() {
        return mapVisible;
    }

    public void animateCameraTo(LatLng latLng, int duration, GoogleMap.CancelableCallback cancelableCallback) {
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), duration, cancelableCallback);
    }

    public void animateCameraToSmooth(LatLng latLng, GoogleMap.CancelableCallback cancelableCallback) {
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), cancelableCallback);
    }

    /**
     * Runs the callback at once only if the map is ready; otherwise the callback is dropped, not
     * queued.
     */
    public void whenMapReady(OnMapReadyCallback onMapReadyCallback) {
        if (mapReady)
            onMapReadyCallback.onMapReady(map);
    }

    public void resetPadding() {
        if (map != null) {
            map.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Has no null check, so it needs onMapReady to have run.
     */
    public void setGesturesEnabled(boolean enabled) {
        map.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /**
     * The adapter is stored even while the map is null, so onMapReady can apply it later.
     */
    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        if (map != null)
            map.setInfoWindowAdapter(adapter);
    }

    /**
     * INVISIBLE keeps the fragment's layout space. The flag changes even when the fragment has no
     * view.
     */
    public void hideMap() {
        if (mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }
        mapVisible = false;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setListener(MapLoadListener listener) {
        this.listener = listener;
    }

    public void showMap() {
        if (mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.VISIBLE);
        }
        mapVisible = true;
    }

    /**
     * Before the map is ready this returns without storing the value, so the request is lost. The
     * map call needs a location permission to have been granted.
     */
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        if (map == null)
            return;
        if (this.myLocationEnabled == myLocationEnabled)
            return;
        this.myLocationEnabled = myLocationEnabled;
        map.setMyLocationEnabled(myLocationEnabled);
    }

    /**
     * A single-point bounds has no extent, so the camera centres on the point as closely as the
     * zoom cap of 17 allows. The point is fitted into a box 2 × padding pixels square with no
     * inner padding.
     */
    public void zoomToPoint(LatLng latLng, int paddingInPx) {
        if (latLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);
            LatLngBounds latLngBounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingInPx * 2, paddingInPx * 2, 0));
        }
    }

    /**
     * Padding comes from the padding_zoom_map dimension, truncated to whole pixels.
     */
    public void animateToBounds(LatLngBounds latLngBounds) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getDimenPixels(R.dimen.padding_zoom_map)));
    }

    /**
     * Skips null markers and fits the camera to the remaining positions with padding_zoom_map
     * padding.
     */
    public void fitMarkers(List<Marker> markers) {
        if (markers != null && markers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                if (marker != null) {
                    builder.include(marker.getPosition());
                }
            }
            LatLngBounds latLngBounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getDimenPixels(R.dimen.padding_zoom_map)));
        }
    }

    /**
     * With two or more non-empty points, fits their bounds; with exactly one, centres on it at the
     * default zoom of 13; with none, does nothing. For example, [null, (21.0, 105.8), (0, 0)]
     * leaves one point and zooms to 13 there. Any exception, such as from a null map, is logged
     * rather than thrown.
     */
    public void fitPoints(List<LatLng> points) {
        try {
            if (points != null && points.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int count = 0;
                LatLng latLng = null;
                for (int i = 0; i < points.size(); i++) {
                    LatLng point = points.get(i);
                    if (!BaseMapManager.isEmptyPoint(point)) {
                        builder.include(point);
                        count++;
                        // Holds the last valid point; it is used only when exactly one was found.
                        latLng = point;
                    }
                }
                if (count > 1) {
                    LatLngBounds latLngBounds = builder.build();
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getDimenPixels(R.dimen.padding_zoom_map)));
                } else if (latLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getDefaultZoom()));
                }
            }
        } catch (Exception e) {
            AppLog.logDebugWithException("", e);
        }
    }

    /**
     * Selects points as fitPoints does. The callback goes only to the bounds animation, because
     * the single-point path animates without it.
     */
    public void fitPointsWithCallback(List<LatLng> points, GoogleMap.CancelableCallback callback) {
        try {
            if (points != null && points.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int count = 0;
                LatLng latLng = null;
                for (int i = 0; i < points.size(); i++) {
                    LatLng point = points.get(i);
                    if (!BaseMapManager.isEmptyPoint(point)) {
                        builder.include(point);
                        count++;
                        latLng = point;
                    }
                }
                if (count > 1) {
                    LatLngBounds latLngBounds = builder.build();
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getDimenPixels(R.dimen.padding_zoom_map)), callback);
                } else if (latLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getDefaultZoom()));
                }
            }
        } catch (Exception e) {
            AppLog.logDebugException(e);
        }
    }

    public void animateToBoundsTop(LatLngBounds latLngBounds) {
        // Uses the tool_bar_top_padding dimension as padding on all four sides.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getDimenPixels(R.dimen.tool_bar_top_padding)));
    }

    /**
     * The radius is in metres and is converted to a zoom level by zoomForDistance, centred on
     * latLng.
     */
    public void moveToWithZoom(LatLng latLng, float radius) {
        float zoomForDistance = zoomForDistance(radius);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomForDistance));
    }

    /**
     * Fades alpha from 1 to 0 over the given milliseconds; the marker stays on the map, just fully
     * transparent.
     */
    public void fadeMarker(final Marker marker, int duration) {
        if (marker != null) {
            final ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    marker.setAlpha((float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * Drops the marker from 50 px above its spot and lets it bounce back down. At t = 0 the mix
     * gives the raised point, at t = 1 the original, with BounceInterpolator shaping the path in
     * between. Always returns true.
     */
    public boolean bounceMarker(final Marker marker) {
        final Handler handler = new Handler();

        // Calculate end position
        Projection projection = map.getProjection();
        final LatLng startPosition = marker.getPosition();
        Point startPoint = projection.toScreenLocation(startPosition);
        // Screen y grows downward, so −50 moves the point up.
        startPoint.offset(0, -50);
        final LatLng endPosition = projection.fromScreenLocation(startPoint);

        final Interpolator interpolator = new BounceInterpolator();

        final long start = SystemClock.uptimeMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Progress spans 500 ms; the loop ends once the interpolated value reaches 1.
                float t = interpolator.getInterpolation((float) elapsed / 500);
                double lng = t * startPosition.longitude + (1 - t) * endPosition.longitude;
                double lat = t * startPosition.latitude + (1 - t) * endPosition.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Repeat until 1
                if (t < 1.0) {
                    // Reposting every 16 ms gives roughly 60 frames per second.
                    handler.postDelayed(this, 16);
                }
            }
        });
        return true;
    }

    /**
     * Passes this manager's map to the static moveBus, which takes the class lock, while this
     * method holds the instance lock.
     */
    public synchronized void updateBus(final Bus bus) {
        if (bus == null) {
            return;
        }

        moveBus(map, bus, bus.location);
    }

    /**
     * Starts from the current zoom and half the visible width, measured in metres between the
     * far-left and far-right corners. Each zoom-out step doubles that radius and each zoom-in step
     * halves it. Example at zoom 13 with a half-width of 2000 m: a distance of 5000 m goes to 4000
     * (12), then 8000 (11), then back in to 12. A distance of 500 m goes to 1000 (14), then 500
     * (15).
     */
    public float zoomForDistance(float distance) {
        float zoom = map.getCameraPosition().zoom;
        // Integer division halves the rounded metre distance before it becomes a double.
        double radius = distanceMeters(map.getProjection().getVisibleRegion().farLeft, map.getProjection().getVisibleRegion().farRight) / 2;
        if ((double) distance > radius) {
            while (((double) distance) > radius) {
                radius *= 2.0d;
                zoom -= UNIT_SCALE;
            }
            // Steps back in once after overshooting; a distance that lands exactly on a doubled
            // radius keeps that level.
            if (((double) distance) < radius) {
                zoom += UNIT_SCALE;
            }
        } else {
            while (((double) distance) < radius) {
                radius /= 2.0d;
                zoom += UNIT_SCALE;
            }
        }
        return zoom;
    }

    /**
     * GoogleMap.clear removes every marker, shape and overlay this manager added.
     */
    public void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Skips only null entries; unlike fitPoints, points with a zero coordinate are still included.
     */
    public LatLngBounds boundsOf(List<LatLng> points) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (point != null) {
                boundsBuilder.include(point);
            }
        }
        return boundsBuilder.build();
    }

    /**
     * Uses mapPoint.sequence as a drawable resource id. Anchoring at (0.5, 1) puts the icon's
     * bottom centre on the position. The snippet carries mapPoint.toString().
     */
    public Marker addStopMarker(MapPoint mapPoint) {
        if (map != null && mapPoint != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(mapPoint.sequence));
            markerOptions.anchor(HALF_SCALE, UNIT_SCALE);
            markerOptions.position(mapPoint.position);
            markerOptions.snippet(mapPoint.toString());
            return map.addMarker(markerOptions);

        }
        return null;
    }

    /**
     * Has no null checks, unlike addStopMarker. The 0.4 anchor sets the rotation pivot near the
     * icon's centre.
     */
    public Marker addRotatedStopMarker(MapPoint mapPoint, float rotation) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(mapPoint.sequence));
        markerOptions.anchor(HALF_SCALE, ANCHOR_BOTTOM_Y);
        markerOptions.position(mapPoint.position);
        markerOptions.snippet(mapPoint.toString());
        markerOptions.rotation(rotation);
        return map.addMarker(markerOptions);
    }

    /**
     * Anchors at bottom centre. Returns null for a null map or a location rejected by AppUtils.
     */
    public Marker addIconMarker(LatLng location, int imgRes) {
        if (map != null && !AppUtils.isInvalidLatLng(location)) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(imgRes));
            markerOptions.anchor(HALF_SCALE, UNIT_SCALE);
            markerOptions.position(location);
            return map.addMarker(markerOptions);

        }
        return null;
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;

        setInfoWindowAdapter(new MarkerInfoWindowAdapter(activity));
        
        if (listener != null) {
            listener.onMapLoaded(map);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Registers this object so onMapLoaded follows once loading finishes.
        map.setOnMapLoadedCallback(this);
        uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // Must come after `map` is assigned, because setMyLocationEnabled returns early on a null
        // map.
        setMyLocationEnabled(true);
        if (infoWindowAdapter != null) {
            this.map.setInfoWindowAdapter(infoWindowAdapter);
        }

        // mapReady becomes true before the camera bounds and zoom limits below are applied.
        mapReady = true;
        this.map.setLatLngBoundsForCameraTarget(boundsOf(VIETNAM_BOUNDS_POINTS));
        this.map.setMinZoomPreference(MIN_ZOOM);
        this.map.setMaxZoomPreference(MAX_ZOOM);
    }

    /**
     * Applies fillColor as given. The invinsible argument is passed to setClickable.
     */
    public Polygon addPolygon(int fillColor, int strokeColor, float strokeWidth, List<LatLng> polygon, boolean invinsible) {
        if (polygon == null) {
            return null;
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(polygon);
        polygonOptions.fillColor(fillColor);
        // A width of -1 or less uses 2 instead, and a strokeColor of -1 leaves the default colour.
        if (strokeWidth > -1.0f) {
            polygonOptions.strokeWidth(strokeWidth);
        } else {
            polygonOptions.strokeWidth(2);
        }
        if (strokeColor != -1) {
            polygonOptions.strokeColor(strokeColor);
        }
        Polygon drawPolygon = map.addPolygon(polygonOptions);
        drawPolygon.setClickable(invinsible);
        return drawPolygon;
    }

    /**
     * Draws a 2 px, non-clickable line through the points in order. latLngs is null only when a
     * caller passes a null array explicitly.
     */
    public Polyline addPolyline(int strokeColor, LatLng...latLngs) {
        if (latLngs == null) {
            return null;
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(latLngs);
        polylineOptions.clickable(false);
        polylineOptions.width(2);
        polylineOptions.color(strokeColor);
        Polyline polyline = map.addPolyline(polylineOptions);
        polyline.setClickable(false);
        return polyline;
    }

    /**
     * getDimension returns pixels as a float, and the cast truncates, so 16.5 becomes 16.
     */
    protected int getDimenPixels(@DimenRes int dimenRes) {
        return (int) (activity.getResources().getDimension(dimenRes));
    }

    public GoogleMap getGoogleMap() {
        return map;
    }

    public GoogleMap getMapInstance() {
        return this.map;
    }

    public SupportMapFragment getMapFragment() {
        return this.mapFragment;
    }

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    /**
     * Blends latitude and longitude separately in a straight line. Fraction 0.5 between (21.0,
     * 105.8) and (21.2, 106.0) gives (21.1, 105.9).
     */
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            return new LatLng(startValue.latitude
                + (fraction * (endValue.latitude - startValue.latitude)), startValue.longitude
                + (fraction * (endValue.longitude - startValue.longitude)));
        }
    }

    /**
     * Used by the single-point cases of fitPoints and fitPointsWithCallback; subclasses can
     * override it.
     */
    public float getDefaultZoom() {
        return DEFAULT_ZOOM;
    }
    
    public boolean isMapLoaded() {
        return mapLoaded;
    }
}
