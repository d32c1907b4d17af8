// Stand-in for Google Play services' maps TileOverlay: a tile layer kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final MapHost map;
    private final TileProvider tileProvider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions options, MapHost map) {
        this.map = map;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
    }

    /** Stand-in read-back: the provider the overlay draws its tiles from. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.removeShape(this);
    }
}
