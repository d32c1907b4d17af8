// Stand-in for Google Play services' maps BitmapDescriptor: names the image of a marker or ground overlay.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** Drawable resource id, or 0 when the image is a bitmap or a default marker. */
    final int resourceId;
    final Bitmap bitmap;
    /** Hue of a default marker, or -1. */
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
