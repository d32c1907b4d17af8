/*
 * Input for a route search: origin and destination addresses, the device location and whether
 * searching is enabled.
 */
package com.peltafen.model;

import com.google.android.gms.maps.model.LatLng;

public class RouteQuery implements Cloneable {

    public boolean searchEnabled;
    public Address from;
    public Address to;
    public LatLng currentLocation;

    public RouteQuery() {
        this.from = new Address();
        this.to = new Address();
        this.searchEnabled = true;
    }

    /**
     * The copy shares the same from and to Address objects, so editing one edits both;
     * currentLocation is not copied and stays null on the copy.
     */
    @Override
    public RouteQuery clone() {
        RouteQuery copy = new RouteQuery();
        copy.from = this.from;
        copy.to = this.to;
        copy.searchEnabled = this.searchEnabled;
        return copy;
    }
}
