// Stand-in for Google Play services' maps Polygon: a filled outline kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final MapHost map;
    private final List<LatLng> points;
    private final int fillColor;
    private boolean clickable;

    /**
     * Copies only the points and fill colour; the options' stroke colour and width are dropped.
     */
    public Polygon(PolygonOptions options, MapHost map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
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
