/*
 * Known tables of the synced database, each mapped to the name stored in the data file.
 */
package com.peltafen.sql.sync;

public enum TableName {
    ENTERPRISE("Enterprise"),
    FEEDBACK_TYPE("FeedbackType"),
    FLEET("Fleet"),
    FLEET_POLYLINE("FleetPolyline"),
    STATIONS("Stations"),
    STREETS("Streets"),
    STATION_OF_FLEET("StationOfFleet"),
    TICKETS("Ticket"),
    STATION_LINKER("StationLinker"),
    ORGANISM("Organism"),
    DISTRICT("District");

    private String tableName;

    TableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Matches case-insensitively, so "fleet" gives FLEET; an unknown name gives null, which
     * parseDatabase rejects with an exception.
     */
    public static TableName fromTableName(String type) {
        for (TableName v : values()) {
            if (v.tableName.equalsIgnoreCase(type))
                return v;
        }
        return null;
    }

    public String getTableName() {
        return tableName;
    }
}
