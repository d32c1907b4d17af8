// Stand-in for Google Play services' FusedLocationProviderClient. The app only declares a field of this type
// and never calls it; FusedLocationProviderApi is the stand-in that does the work.
package com.google.android.gms.location;

public class FusedLocationProviderClient {

    private FusedLocationProviderClient() {
    }
}
