/*
 * Stores the alert service's state in SharedPreferences through static calls: the selected route
 * as Gson JSON, the accumulated check time and the two notification flags. Each accessor calls
 * initPrefs first, which opens the file once and caches it in a static field. Writes use apply(),
 * so they are queued rather than finished when the method returns.
 */
package com.peltafen.bushanoi.view.alert;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AlertPreferences {
    public static final String PREFS_NAME = "PREFS_BUS_SERVICE";
    public static final String KEY_SELECTED_ROUTE = "SELECTED_ROUTE";
    public static final String KEY_ALARM_INPUT = "ALARM_INPUT";
    public static final String KEY_STATION_LATLNGS = "ALERT_BUS_TO_STATION_LATLNGS";
    public static final String KEY_LIFE_TIME = "ALERT_GET_OFF_BUS_LIFE_TIME";
    public static final String KEY_SHOW_NOTIFY = "IS_SHOW_NOTIFY";
    public static final String KEY_SHOW_NOTIFY_PRE_STATION = "IS_SHOW_NOTIFY_PRE_STATION";


    /**
     * Set by the first initPrefs call; contexts passed later are not used to reopen it.
     */
    private static SharedPreferences prefs;

    public static void initPrefs(Context appContext) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no lifetime has been saved.
     */
    public static int getLifeTime(Context appContext) {
        initPrefs(appContext);
        return prefs.getInt(KEY_LIFE_TIME, 0);
    }

    /**
     * Returns null when no route is stored, e.g. after clearSelectedRoute. An AlertRoute instance
     * is registered as Gson's adapter for AlertRoute, matching saveSelectedRoute, so JSON is read
     * and written through the same adapter.
     */
    public static AlertRoute loadSelectedRoute(Context appContext) {
        initPrefs(appContext);
        String json = prefs.getString(KEY_SELECTED_ROUTE, null);
        if (json == null) return null;

        GsonBuilder gsonCreateBuilder = new GsonBuilder();
        gsonCreateBuilder.registerTypeAdapter(AlertRoute.class, new AlertRoute());
        Gson gson = gsonCreateBuilder.create();
        return gson.fromJson(json, AlertRoute.class);
    }

    public static boolean isShowNotify(Context appContext) {
        initPrefs(appContext);
        return prefs.getBoolean(KEY_SHOW_NOTIFY, false);
    }

    public static boolean isShowNotifyPreStation(Context appContext) {
        initPrefs(appContext);
        return prefs.getBoolean(KEY_SHOW_NOTIFY_PRE_STATION, false);
    }

    /**
     * Removes only the route; the flags and lifetime keys keep their values.
     */
    public static void clearSelectedRoute(Context appContext) {
        initPrefs(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(AlertPreferences.KEY_SELECTED_ROUTE);
        editor.apply();
    }

    public static void saveLifeTime(Context appContext, int lifeTime) {
        initPrefs(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(AlertPreferences.KEY_LIFE_TIME, lifeTime);
        editor.apply();
    }

    /**
     * A null route is ignored and the stored route stays unchanged.
     */
    public static void saveSelectedRoute(Context appContext, AlertRoute alertRoute) {
        if (alertRoute == null)
            return;
        initPrefs(appContext);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(AlertRoute.class, new AlertRoute());
        Gson gson = builder.create();
        String strAlarmInput = gson.toJson(alertRoute);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AlertPreferences.KEY_SELECTED_ROUTE, strAlarmInput);
        editor.apply();
    }

    public static void setShowNotify(Context appContext, boolean isShowNotify) {
        initPrefs(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AlertPreferences.KEY_SHOW_NOTIFY, isShowNotify);
        editor.apply();
    }

    public static void setShowNotifyPreStation(Context appContext, boolean isShowNotify) {
        initPrefs(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AlertPreferences.KEY_SHOW_NOTIFY_PRE_STATION, isShowNotify);
        editor.apply();
    }
}
