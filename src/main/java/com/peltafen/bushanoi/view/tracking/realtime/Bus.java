/*
 * Holds one bus's reported state (plate, route, distance, time, speed, position, direction and
 * status) together with the map marker drawn for it. Buses sort by their time value. Drawing is
 * handed to BaseMapManager.moveBus along with the stop location, and removeMarker clears the
 * marker so the next draw starts without one.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.renderscript.Element;

import androidx.annotation.NonNull;

import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import unnamed.ColumnMapping;
import unnamed.EnumColumn;

public class Bus implements Comparable<Bus> {

    public int id;

    @ColumnMapping(index = 1, length = Element.DataType.SIGNED_8)
    public String plate;

    @ColumnMapping(index = 2, length = Element.DataType.SIGNED_8)
    public String routeId;

    @ColumnMapping(index = 3)
    public int distance;

    @ColumnMapping(index = 4)
    public int time;

    @ColumnMapping(index = 5)
    public String stationName;

    @ColumnMapping(index = 6)
    public byte velocity;

    @ColumnMapping(index = 7)
    public LatLng location;

    @ColumnMapping(index = 8)
    public Direction direction;

    @ColumnMapping(index = 9)
    public byte status;

    /**
     * Set outside this class; removeMarker nulls it after taking it off the map, so a second call
     * does nothing.
     */
    public Marker marker;

    public boolean tracked = false;

    public void drawOn(@NonNull GoogleMap map, LatLng stopLocation) {
        BaseMapManager.moveBus(map, this, stopLocation);
    }

    public void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    @Override
    public int compareTo(Bus o) {
        // Ascending by time: a bus with time 120 sorts before one with time 300, because 120 - 300
        // is negative.
        return this.time - o.time;
    }

    /**
     * RETURN has ordinal 0 and GO has ordinal 1. RegisterAlertToStationLayout passes this ordinal
     * to PathDao.getPath and colours RETURN paths differently.
     */
    @EnumColumn(length = Element.DataType.SIGNED_8)
    public enum Direction {RETURN, GO}

}
