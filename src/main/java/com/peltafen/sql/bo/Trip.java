/*
 * A planned trip: start and end times, an origin and a destination Endpoint, one Segment, and an
 * ordered list of Waypoints. The nested classes are static, so they can be created without a Trip.
 * In each nested class the first field carries ColumnMapping without an index, and the rest are
 * numbered from 1 in field order, which ties each field to a column position. waypoints is null
 * until assigned.
 */
package com.peltafen.sql.bo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import unnamed.ColumnMapping;

public class Trip {

    /**
     * An end of the trip: a location with a type, default 0, and a label, default empty.
     */
    public static class Endpoint {

        @ColumnMapping
        public LatLng location;
        @ColumnMapping(index = 1)
        public int type      = 0;
        @ColumnMapping(index = 2)
        public String  label = "";
    }

    /**
     * One leg between two named points, with its distance, duration and speed.
     */
    public static class Segment {

        @ColumnMapping
        public LatLng location0;
        @ColumnMapping(index = 1)
        public String name0;
        @ColumnMapping(index = 2)
        public LatLng location1;
        @ColumnMapping(index = 3)
        public String name1;
        @ColumnMapping(index = 4)
        public int distance;
        @ColumnMapping(index = 5)
        public int duration;
        @ColumnMapping(index = 6)
        public int speed;
    }

    /**
     * A point along the trip, with many of the same fields as Stop, plus direction flags, a group
     * index and a description.
     */
    public static class Waypoint {

        @ColumnMapping
        public int order;

        /**
         * Both direction flags start false.
         */
        @ColumnMapping(index = 1)
        public boolean outbound = false;
        @ColumnMapping(index = 2)
        public boolean returnTrip = false;

        @ColumnMapping(index = 3)
        public int       groupIndex;
        @ColumnMapping(index = 4)
        public short     startHour;
        @ColumnMapping(index = 5)
        public short     startMinute;
        @ColumnMapping(index = 6)
        public LatLng    location;
        @ColumnMapping(index = 7)
        public String    name;
        @ColumnMapping(index = 8)
        public String    address;
        @ColumnMapping(index = 9)
        public String    note;
        @ColumnMapping(index = 10)
        public int       zone;
        @ColumnMapping(index = 11)
        public short     endHour;
        @ColumnMapping(index = 12)
        public short     endMinute;
        @ColumnMapping(index = 13)
        public LatLng    exitLocation;
        @ColumnMapping(index = 14)
        public String    description;
        @ColumnMapping(index = 15)
        public int       distance;
        @ColumnMapping(index = 16)
        public int       duration;
        @ColumnMapping(index = 17)
        public int       priority;
        @ColumnMapping(index = 18)
        public int       speed;
    }

    public long             startTime;
    public long             endTime;
    public Endpoint         origin;
    public Endpoint         destination;
    public Segment          segment;
    /**
     * Ordered as the waypoints are visited; null until assigned.
     */
    public List<Waypoint>   waypoints;
}
