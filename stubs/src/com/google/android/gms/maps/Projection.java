// Stand-in for Google Play services' maps Projection: a plain linear mapping between degrees and view
// pixels for one camera (bearing and tilt are not applied).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Width of the whole world at zoom 0, in density-independent pixels. */
    static final double WORLD_DP = 256.0d;

    private final LatLng target;
    private final int width;
    private final int height;
    /** Screen point of the camera target: the middle of the view less the map padding. */
    private final double centerX;
    private final double centerY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.target = camera.target;
        this.width = width;
        this.height = height;
        centerX = (padding[0] + width - padding[2]) / 2.0d;
        centerY = (padding[1] + height - padding[3]) / 2.0d;
        pixelsPerDegree = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return WORLD_DP * density * Math.pow(2.0d, zoom) / 360.0d;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude + (centerY - point.y) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
