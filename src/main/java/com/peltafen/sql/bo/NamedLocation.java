/*
 * Plain pairing of a display name with a map coordinate.
 */
package com.peltafen.sql.bo;

import com.google.android.gms.maps.model.LatLng;

public class NamedLocation {

    public String   name;
    public LatLng location;
}
