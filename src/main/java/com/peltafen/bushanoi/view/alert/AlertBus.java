/*
 * Gson-mapped entry for one stop on an alert route: the stop's name and position (B), the previous
 * stop's position (A), and the A-to-B distance in whole metres.
 */
package com.peltafen.bushanoi.view.alert;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import unnamed.DataModel;

public class AlertBus implements DataModel {
    @SerializedName(value = "nameStopStation")
    public String nameStopStation;
    @SerializedName(value = "stopStation")
    public LatLng stopStation; //-- B

    @SerializedName(value = "prevStation")
    public LatLng prevStation; //-- A

    @SerializedName(value = "distanceA2B")
    public int distanceA2B;//khoảng cách A tới B
}
