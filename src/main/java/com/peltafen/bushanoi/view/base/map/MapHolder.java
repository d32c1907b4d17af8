/*
 * Exposes a Google Maps GoogleMap instance to code that needs to draw on it.
 */
package com.peltafen.bushanoi.view.base.map;

import com.google.android.gms.maps.GoogleMap;

public interface MapHolder {
    GoogleMap getMap();
}
