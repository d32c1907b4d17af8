package com.peltafen.bushanoi.common;

import com.google.gson.annotations.SerializedName;

public class TrackedVehicle {
    @SerializedName("id")
    public int recordId = -1; // object Id where saving in server

    @SerializedName("stationId")
    public int stationId; // location Id of bus where stopping

    @SerializedName("fleetId")
    public String fleetId;

    @SerializedName("busPlate")
    public String busPlate;

    @SerializedName("startFleet")
    public String startFleet;

    /**
     * -1 marks a record that has no server id yet; any other value counts as saved.
     */
    public boolean hasId() {
        return recordId != -1;
    }
}
