// Stand-in for Google Play services' maps BitmapDescriptor: names the image of a marker (a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
