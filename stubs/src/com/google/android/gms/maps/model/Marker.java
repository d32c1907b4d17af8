// Stand-in for Google Play services' maps Marker: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MapHost map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float zIndex;
    private float rotation;
    private float alpha;
    private Object tag;

    public Marker(MarkerOptions options, MapHost map) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
        rotation = options.rotation;
        alpha = options.alpha;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        map.removeShape(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
