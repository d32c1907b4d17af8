/*
 * Asks the Google Directions API for the walking distance between two points on a background
 * thread and delivers it to the callback under the request code. The distance comes from the first
 * leg of the first route. The callback gets 0 when the reply has no route or no leg, and -1 when
 * the fetch or the parsing fails.
 */
package com.peltafen.controller;

import android.os.AsyncTask;

import com.peltafen.libs.http.HttpUtils;
import com.peltafen.libs.http.Parameter;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tính khoảng cách đi bộ giữa hai điểm qua Google Directions API.
 */
public class RouteDistanceTask extends AsyncTask<LatLng, Void, Float> {
    private ResultCallback callback;
    private Parameter request;
    private int requestCode;

    public RouteDistanceTask(ResultCallback callback) {
        this.callback = callback;
        // Without an explicit code, results are delivered under request code 0.
        this.requestCode = 0;
    }

    public RouteDistanceTask(int requestCode, ResultCallback callback) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    protected Float doInBackground(LatLng... params) {
        // Stays -1 when the call below throws, because that exception is swallowed.
        float result = -1;
        LatLng fromPosition = params[0];
        LatLng toPosition = params[1];

        // A new Parameter is stored in the field on each run.
        request = new Parameter();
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

        try {
            result = parseDistance(HttpUtils.fetchText(url));
        } catch (Exception e) {
        }
        return result;
    }

    public float parseDistance(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        JSONArray jsonArray = jsonObject.getJSONArray("routes");
        if (jsonArray.length() == 0) {
            return 0;
        }

        jsonArray = jsonArray.getJSONObject(0).getJSONArray("legs");
        if (jsonArray.length() == 0) {
            return 0;
        }

        jsonObject = jsonArray.getJSONObject(0);
        // The Directions API gives distance.value in metres; getString returns it as text, hence
        // parseFloat, e.g. 1234 becomes 1234.0.
        return (jsonObject != null) ? Float.parseFloat(jsonObject.getJSONObject("distance").getString("value")) : 0;
    }

    @Override
    protected void onPostExecute(Float result) {
        callback.onResult(requestCode, result);
    }


}
