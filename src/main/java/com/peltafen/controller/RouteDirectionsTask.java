/*
 * Fetches a walking route between two points from the Google Directions API on a background thread
 * and returns it as a point list that starts at the origin and ends at the destination. If either
 * point is invalid the list is empty; if the fetch fails it holds only the two endpoints.
 * onPostExecute hands the list to the callback with the request id.
 */
package com.peltafen.controller;

import android.os.AsyncTask;

import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.HttpUtils;
import com.peltafen.libs.http.Parameter;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppUtils;

/**
 * Tìm đường đi bộ giữa hai điểm qua Google Directions API.
 */
public class RouteDirectionsTask extends AsyncTask<LatLng, Void, ArrayList<LatLng>> {
    private ResultCallback callback;
    private int requestId;

    public RouteDirectionsTask(int requestId, ResultCallback callback) {
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    protected ArrayList<LatLng> doInBackground(LatLng... params) {
        Parameter request;
        LatLng fromPosition = params[0];
        LatLng toPosition = params[1];
        // Only failures thrown as FTExceptions are retried, up to three attempts; any other
        // exception stops the loop at once.
        int numOfRetry = 3;

        if (AppUtils.isInvalidLatLng(fromPosition) || AppUtils.isInvalidLatLng(toPosition)) {
            // Returns before any network call.
            return new ArrayList();
        } else {
            request = new Parameter();
        }

        HashMap<String, String> params1 = new HashMap();
        params1.put("origin", fromPosition.latitude + "," + fromPosition.longitude);
        params1.put("destination", toPosition.latitude + "," + toPosition.longitude);
        params1.put("sensor", String.valueOf(false));
        params1.put("language", "vi");
        params1.put("mode", "walking");

        request.setUrl("https://maps.googleapis.com/maps/api/directions");
        request.setMethodName("json");
        request.setParams(params1);

        String url = HttpUtils.buildUrl(request, true, 0);
        ArrayList<LatLng> result = null;
        for (int i = 0; i < numOfRetry; i++) {
            try {
                result = AppUtils.parseRouteOverviewPolyline(HttpUtils.fetchText(url));
                // The decoded polyline is wrapped so the list starts exactly at the origin and
                // ends at the destination.
                result.add(0, fromPosition);
                result.add(toPosition);
                return result;
            } catch (Exception e) {
                if (e instanceof FTExceptions) {
                    continue;
                }
                break;
            }
        }

        // Reached when no attempt returned; the fallback list holds just the origin and the
        // destination.
        if (result == null) {
            result = new ArrayList();
        }
        result.add(fromPosition);
        result.add(toPosition);
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        callback.onResult(requestId, result);
    }
}
