// Stand-in for Google Play services' maps Polyline: a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final MapHost map;
    private final List<LatLng> points;
    private final int color;
    private final float zIndex;
    private boolean clickable;

    /**
     * The options' width is not copied, so unlike the real class this Polyline has no width to
     * read back.
     */
    public Polyline(PolylineOptions options, MapHost map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        zIndex = options.zIndex;
        clickable = options.clickable;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void remove() {
        map.removeShape(this);
    }
}
