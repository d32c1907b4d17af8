/*
 * Computes the point a given fraction of the way between two coordinates, where fraction 0 gives
 * the first and 1 gives the second. Three strategies are offered: plain degree arithmetic, a
 * great-circle path on the sphere, and degree arithmetic that crosses the antimeridian the short
 * way.
 */
package com.peltafen.bushanoi.view.base.map;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);


    class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Longitudes are blended as plain numbers, so going from 170 to -170 passes through 0
            // rather than across 180.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }


    class SphericalLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {

            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);

            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);

            // A tiny sine means the points coincide or lie opposite each other, where the weights
            // below would divide by almost zero, so from is returned unchanged.
            if (sinAngle < 1E-6) {
                return from;
            }

            //  Do the interpolation
            double coeffA = Math.sin((1 - fraction) * angle) / sinAngle;
            double coeffB = Math.sin(fraction * angle) / sinAngle;

            // Each end becomes a unit vector on the sphere; the vectors are weighted by the slerp
            // coefficients and the sum is converted back to latitude and longitude.
            double x = coeffA * cosFromLat * Math.cos(fromLng) + coeffB * Math.cos(toLat) * Math.cos(toLng);
            double y = coeffA * cosFromLat * Math.sin(fromLng) + coeffB * Math.cos(toLat) * Math.sin(toLng);
            double z = coeffA * Math.sin(fromLat) + coeffB * Math.sin(toLat);

            double latitude = Math.atan2(z, Math.sqrt(x * x + y * y));
            double longitude = Math.atan2(y, x);

            return new LatLng(Math.toDegrees(latitude), Math.toDegrees(longitude));
        }

        /**
         * Central angle in radians between two points that are given in radians.
         */
        private double computeAngleBetween(double lat1, double lng1, double lat2, double lng2) {
            // Haversine's formula
            double dLat = lat1 - lat2, dLong = lng1 - lng2;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) +
                    Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLong / 2), 2)));
        }
    }


    class WrappingLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat1 = b.latitude;
            double lat0 = a.latitude;
            double lat3 = (lat1 - lat0) * fraction + lat0;
            double lngDelta = b.longitude - a.longitude;
            // take the shorter way across the antimeridian
            if (Math.abs(lngDelta) > 180) {
                // For example 170 to -170: delta -340 becomes 20, so fraction 0.5 gives 180.
                // Results past 180 are wrapped back into range by the LatLng constructor.
                lngDelta = lngDelta - (Math.signum(lngDelta) * 360);
            }
            double lng3 = lngDelta * fraction + a.longitude;
            return new LatLng(lat3, lng3);
        }
    }

}
