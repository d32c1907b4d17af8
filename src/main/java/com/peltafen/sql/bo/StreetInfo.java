/*
 * Street name for one station; readStreets fills it, and toString gives "stationID = 5;streetName
 * = Main".
 */
package com.peltafen.sql.bo;

public class StreetInfo {
    public int stationId;
    public String streetName = "";

    @Override
    public String toString() {
        return unnamed.SqlBuilder.startBuilder("stationID = ")
                .append(stationId)
                .append(";streetName = ")
                .append(streetName)
                .toString();
    }
}
