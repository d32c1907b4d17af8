/*
 * A station with id, name, position and the map Marker drawn for it. compareTo orders by timestamp
 * descending, so the most recent station sorts first.
 */
package com.peltafen.sql.bo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import unnamed.AppUtils;

public class Station implements Comparable<Station> {

    public int stationId;
    public String name;
    public LatLng position;
    public Marker marker;
    public long timestamp;

    @Override
    public int compareTo(Station another) {
        return AppUtils.compareLongsDescending(timestamp, another.timestamp);
    }
}
