// Stand-in for Google Play services' LocationServices: API and FusedLocationApi, the latter reading Android's
// LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedApi();

    private LocationServices() {
    }

    private static final class FusedApi implements FusedLocationProviderApi {
        private final List<Forwarder> forwarders = new ArrayList<>();
        private boolean mockMode;
        private Location mockLocation;

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (mockMode) {
                return mockLocation;
            }
            LocationManager manager = locationManager(client);
            Location best = null;
            // Unlike the real fused provider, which computes its own fix, this stub returns
            // whichever of the GPS and network providers' last-known fixes has the later time.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            return best;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // The real API throws IllegalStateException for a client that is not yet connected;
            // this stub registers the listener whether or not the client is connected.
            LocationManager manager = locationManager(client);
            Forwarder forwarder = new Forwarder(manager, client, listener);
            forwarders.add(forwarder);
            List<String> providers = new ArrayList<>();
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            for (String provider : providers) {
                if (manager.getAllProviders().contains(provider)) {
                    // Only the interval is passed on: the fastest interval is never used, so fixes
                    // never arrive faster than getInterval(), unlike the real provider.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void setMockMode(GoogleApiClient client, boolean isMockMode) {
            mockMode = isMockMode;
            if (!isMockMode) {
                mockLocation = null;
            }
        }

        @Override
        public void setMockLocation(GoogleApiClient client, Location location) {
            if (!mockMode) {
                return;
            }
            mockLocation = location;
            for (Forwarder forwarder : new ArrayList<>(forwarders)) {
                if (forwarder.stillWanted()) {
                    forwarder.listener.onLocationChanged(location);
                }
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** Passes LocationManager fixes on to a listener until its client disconnects. */
        private final class Forwarder implements android.location.LocationListener {
            private final LocationManager manager;
            private final GoogleApiClient client;
            final LocationListener listener;

            Forwarder(LocationManager manager, GoogleApiClient client, LocationListener listener) {
                this.manager = manager;
                this.client = client;
                this.listener = listener;
            }

            /** Unregisters itself once its client has disconnected. */
            boolean stillWanted() {
                if (client.isConnected()) {
                    return true;
                }
                manager.removeUpdates(this);
                forwarders.remove(this);
                return false;
            }

            @Override
            public void onLocationChanged(Location location) {
                if (stillWanted() && !mockMode) {
                    listener.onLocationChanged(location);
                }
            }
        }
    }
}
