/*
 * One stop on a route: where it is and where to leave it, distance, duration and speed, a start
 * and end time kept as separate hour and minute fields, and selected and favorite flags that start
 * false. clone is the shallow Object copy, so a clone shares the source's LatLng and String
 * references.
 */
package com.peltafen.model;

import com.google.android.gms.maps.model.LatLng;

public class Stop implements Cloneable {

    public int order;
    public LatLng location;
    public LatLng exitLocation;
    public int speed;
    public String name;
    public String address;
    public int priority;
    public String note;
    public String shortName;
    public int stopId;
    public int zone;
    public boolean selected;
    public boolean favorite;
    public int distance;
    public int duration;
    public short startHour;
    public short endHour;
    public short startMinute;
    public short endMinute;

    {
        this.favorite = false;
        this.selected = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
