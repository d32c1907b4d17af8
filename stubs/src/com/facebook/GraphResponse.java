// Stand-in for the Facebook SDK's GraphResponse. No request reaches Facebook, so a response carries no data;
// the app only receives it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
