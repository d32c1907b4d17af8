/*
 * Asks the server for address data at a map coordinate. The reply maps into Geo2AddressData, whose
 * class goes to the base constructor.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.ResultListener;
import com.google.android.gms.maps.model.LatLng;

import unnamed.ColumnMapping;

public class GeoAddressController extends ConnectionExecute<GeoAddressController.Geo2AddressData> {
    public GeoAddressController(ResultListener<Geo2AddressData> resultListener) {
        super(resultListener, Geo2AddressData.class);
    }

    /**
     * Delegates to requestAddress. That method sends the LatLng itself as the request body, not
     * wrapped in LocationHolder.
     */
    public void queryAddress(LatLng latLng) {
        requestAddress(latLng);
    }

    @Override
    public MethodType getIRequestMethodName() {
        return MethodType.GEO_2_ADDRESS;
    }

    public void requestAddress(LatLng location) {
        request(location);
    }

    public static class LocationHolder {
        @ColumnMapping
        public LatLng location;
    }

    public static class Geo2AddressData {
        @ColumnMapping
        public LatLng location;

        @ColumnMapping(index = 1)
        public short zoomLevel;

        @ColumnMapping(index = 2)
        public String languageCode;
    }
}
