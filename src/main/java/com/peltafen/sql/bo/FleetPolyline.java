/*
 * An encoded polyline string for one direction of a fleet's line. DirectionType maps stored
 * numbers to RETURN (0) and GO (1), each with a string resource for its label, and setDirection
 * turns a stored int into the enum through fromValue.
 */
package com.peltafen.sql.bo;

import com.peltafen.bushanoi.R;

import unnamed.SqlBuilder;

public class FleetPolyline {

    public static enum DirectionType {

        RETURN(0, R.string.lookup_bus_router_orientation_return),
        GO(1, R.string.lookup_bus_router_orientation_go);

        private int value;
        private int labelRes;

        private DirectionType(int value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        /**
         * Indexes values() by the number, which works only because each constant's value equals
         * its ordinal; out of range, as with -1 or 5, falls back to 0, which is RETURN. New
         * constants must keep value equal to ordinal.
         */
        public static DirectionType fromValue(int value) {
            value = value >= 0 && value < DirectionType.values().length ? value : 0;
            return DirectionType.values()[value];
        }

        public int getValue() {
            return this.value;
        }

        public int getLabelRes() {
            return this.labelRes;
        }
    }

    public String name;
    public int fleetId;
    public DirectionType direction;
    public String polyline;

    public void setDirection(int value) {
        this.direction = DirectionType.fromValue(value);
    }

    @Override
    public String toString() {
        // direction prints as its constant name, such as GO, or null when unset.
        return SqlBuilder.start("polyline = ").append(this.polyline).append(";")
                .append("fleetId = ").append(this.fleetId).append(";")
                .append("name = ").append(this.name).append(";")
                .append("direction = ").append(this.direction)
                .toString();
    }
}
