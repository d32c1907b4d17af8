// Stand-in for Google Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi). The stand-in
// hands on to Android's LocationManager, so a location set on the device reaches the app.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** The newest last-known fix of the GPS and network providers (the mock fix in mock mode), or null. */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Listens to the network provider, and the GPS provider too for PRIORITY_HIGH_ACCURACY, at the request's
     * interval. Fixes are delivered on the main thread while the client stays connected.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /** In mock mode device fixes are held back and only setMockLocation's fixes are delivered. */
    void setMockMode(GoogleApiClient client, boolean isMockMode);

    /** Delivers the fix to the listeners of connected clients; ignored unless mock mode is on. */
    void setMockLocation(GoogleApiClient client, Location mockLocation);
}
