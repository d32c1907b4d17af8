// Part of the Google Play services maps stand-in (no such type in the real library): what a shape asks of
// the GoogleMap that drew it. GoogleMap implements it; app code does not use it.
package com.google.android.gms.maps.model;

public interface MapHost {

    /** Drops a Marker, Polyline, Polygon, Circle or TileOverlay from the map. */
    void removeShape(Object shape);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
