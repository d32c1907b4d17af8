// Stand-in for Google Play services' ConnectionResult. The stand-in clients always connect, so no failure
// result is ever made; the class carries the success code.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
