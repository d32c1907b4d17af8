/*
 * Holds one map point (an int kind, an int index, a LatLng position and a text label) and converts
 * it to and from a semicolon-separated string. The string constructor and toString use the same
 * part order, with longitude before latitude. A point written by toString therefore parses back to
 * the same fields, as long as its label has no semicolon. The static factories set only a kind
 * and, for some, an index, and leave position and label null.
 */
package com.peltafen.bushanoi.view.base.map;

import com.google.android.gms.maps.model.LatLng;

public class MapPoint {
    public static final String SECTION_SEPARATOR = "#@#";
    public static final String SEPARATOR = ";";

    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;

    public static final int TYPE_11 = 11;

    public static final int TYPE_12 = 12;

    public static final int TYPE_13 = 13;

    public static final int TYPE_14 = 14;

    /**
     * A value of -1 in kind or index means it was never set or failed to parse. The string
     * constructor leaves these defaults for every part it does not reach.
     */
    public int kind = -1;
    public int index = -1;
    public LatLng position = null;
    public String label = null;
    public int sequence;

    public MapPoint() {

    }

    /**
     * Parses "kind;index;longitude;latitude;label", stopping at the first part that is missing or invalid.
     */
    public MapPoint(String item) {
        // Null or empty input leaves every field at its default.
        if (item == null || "".equalsIgnoreCase(item)) return;
        String[] data = item.split(SEPARATOR);
        try {
            kind = Integer.parseInt(data[0]);
        } catch (NumberFormatException ee) {
            kind = -1;
            return;
        }

        try {
            // Each later part is read only if the earlier ones parsed. A bad index stops parsing,
            // with position and label still null.
            if (data.length <= 1) return;
            index = Integer.parseInt(data[1]);
        } catch (NumberFormatException ee) {
            index = -1;
            return;
        }
        try {
            // Both coordinates are required, so with only three parts the position stays null.
            if (data.length <= 3) return;
            double x = Double.parseDouble(data[2]);
            double y = Double.parseDouble(data[3]);
            // Part 2 is the longitude and part 3 the latitude. For example, "8;12;105.8;21.0;Stop"
            // yields kind 8, index 12, LatLng(21.0, 105.8) and label "Stop".
            position = new LatLng(y, x);
        } catch (NumberFormatException ee) {
            position = null;
            return;
        }
        // Only part 4 is kept, so any text after a further semicolon in the label is dropped.
        if (data.length > 4) label = data[4];
        else label = null;
    }

    public MapPoint(int kind, int index, LatLng position, String label) {
        this.kind = kind;
        this.index = index;
        this.position = position;
        this.label = label;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(kind);
        sb.append(SEPARATOR);
        sb.append(index);
        // Output stops after the index when there is no position, and before the label when it is
        // null, matching what the parser accepts.
        if (position == null) return sb.toString();
        sb.append(SEPARATOR);
        sb.append(position.longitude);
        sb.append(SEPARATOR);
        sb.append(position.latitude);
        if (label == null) return sb.toString();
        sb.append(SEPARATOR);
        sb.append(label);
        return sb.toString();
    }

    public static MapPoint createKind8(int stationId) {
        MapPoint point = new MapPoint();
        point.kind = 8;
        point.index = stationId;
        return point;
    }

    public static MapPoint createKind3() {
        MapPoint point = new MapPoint();
        point.kind = 3;
        return point;
    }

    public static MapPoint createKind0() {
        MapPoint point = new MapPoint();
        point.kind = 0;
        return point;
    }

    public static MapPoint createKind2(int index) {
        MapPoint point = new MapPoint();
        point.kind = 2;
        point.index = index;
        return point;
    }

    public static MapPoint createKind1(int stationId) {
        MapPoint point = new MapPoint();
        point.kind = 1;
        point.index = stationId;
        return point;
    }
}
