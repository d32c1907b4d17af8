// Stand-in for Google Play services' maps TileProvider: supplies the tile images of a TileOverlay.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when a provider has no tile for the coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
