// Stand-in for Google Play services' MapsInitializer. The stand-in map needs no setup, so it reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS: the stand-in maps classes are always usable. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
