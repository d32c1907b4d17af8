// Stand-in for Google Play services' maps CameraUpdateFactory: makes the CameraUpdates the stand-in GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Pans to latLng, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate((map, current) -> camera);
    }

    /**
     * Fits the bounds into the map view less the map padding and padding on each side. Like the real
     * map, applying it throws IllegalStateException while the map view has no size yet.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, current) -> {
            int[] mapPadding = map.padding();
            int width = map.viewWidth() - mapPadding[0] - mapPadding[2];
            int height = map.viewHeight() - mapPadding[1] - mapPadding[3];
            if (map.viewWidth() == 0 || map.viewHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occurred for the map view.");
            }
            return fit(bounds, width, height, padding, map.density());
        });
    }

    /** Fits the bounds into a width x height area, padding on each side; needs no laid-out view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((map, current) -> fit(bounds, width, height, padding, map.density()));
    }

    /**
     * Centre of the bounds, at the zoom where the bounds just fill the area (infinite for a single point,
     * which the map's maximum zoom then limits). Bearing and tilt go to 0.
     */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double base = Projection.pixelsPerDegree(0f, density);
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double zoomX = Math.log((width - 2.0d * padding) / (lngSpan * base)) / Math.log(2.0d);
        double zoomY = Math.log((height - 2.0d * padding) / (latSpan * base)) / Math.log(2.0d);
        return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), 0f, 0f);
    }
}
