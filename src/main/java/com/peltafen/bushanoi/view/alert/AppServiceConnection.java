/*
 * Offers the calls other code uses to drive AlertBusToStationServices: start intents carrying
 * ACTION_ALERT_BUS_STATION or ACTION_RESTART, and posts on the default EventBus. The service
 * subscribes to TaskWorking values and AlertRoute objects while registered, acting on STOP_SERVICE
 * and saving posted routes.
 */
package com.peltafen.bushanoi.view.alert;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

public class AppServiceConnection {
    public static final String ACTION_ALERT_BUS_STATION = "ALERT_BUS_STATION_ACTION";
    public static final String EXTRA_ALERT_BUS_PARAM = "ALERT_BUS_STATION_PARAM";

    public static final String ACTION_RESTART = "RESTART_ACTION";

    /**
     * Used by the service's notification as the cancel intent's action and as its extra key and
     * value.
     */
    public static final String ACTION_CANCEL_ALARM = "CANCEL_ALARM_ACTION";

    public enum TaskWorking {
        NONE,
        STOP_SERVICE,
        CLEAR_STATION_LATLNG_DATA,
        SAVE_STATION_LATLNG_DATA
    }

    public static void clearStationLatLng() {
        EventBus.getDefault()
                .post(TaskWorking.CLEAR_STATION_LATLNG_DATA);
    }

    /**
     * Checking isRegistered first keeps repeated calls from registering the same subscriber twice,
     * which EventBus rejects.
     */
    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault()
                .isRegistered(subscriber))
            EventBus.getDefault()
                    .register(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault()
                .isRegistered(subscriber))
            EventBus.getDefault()
                    .unregister(subscriber);
    }

    /**
     * With ACTION_RESTART the service keeps its in-memory route and resumes the saved lifetime
     * instead of resetting it.
     */
    public static void restartService(Activity activity) {
        Intent alertServiceIntent = new Intent(activity, AlertBusToStationServices.class);
        alertServiceIntent.setAction(ACTION_RESTART);
        activity.startService(alertServiceIntent);
    }

    public static void saveStationLatLng() {
        EventBus.getDefault()
                .post(TaskWorking.SAVE_STATION_LATLNG_DATA);
    }

    /**
     * Received by the service's onEvent(AlertRoute), which saves the route to AlertPreferences.
     */
    public static void postTask(AlertRoute alarmInput) {
        EventBus.getDefault()
                .post(alarmInput);
    }

    public static void startAlertService(Activity activity) {
        Intent alertServiceIntent = new Intent(activity, AlertBusToStationServices.class);
        alertServiceIntent.setAction(ACTION_ALERT_BUS_STATION);
        activity.startService(alertServiceIntent);
    }

    public static void startAlertServiceWithParam(Activity activity, String paramDebug) {
        Intent alertServiceIntent = new Intent(activity, AlertBusToStationServices.class);
        alertServiceIntent.setAction(ACTION_ALERT_BUS_STATION);
        alertServiceIntent.putExtra(EXTRA_ALERT_BUS_PARAM, paramDebug);
        activity.startService(alertServiceIntent);
    }

    /**
     * onStartCommand loads the route from AlertPreferences, which onEvent(AlertRoute) fills when
     * this post is delivered.
     */
    public static void startAlertServiceAndPost(Activity activity, String paramDebug, AlertRoute alarmInput) {
        Intent alertServiceIntent = new Intent(activity, AlertBusToStationServices.class);
        alertServiceIntent.setAction(ACTION_ALERT_BUS_STATION);
        alertServiceIntent.putExtra(EXTRA_ALERT_BUS_PARAM, paramDebug);
        activity.startService(alertServiceIntent);
        postTask(alarmInput);
    }

    /**
     * Stops the service through an event rather than an intent; the service handles it with
     * stopAlertService.
     */
    public static void stopAlertServiceTask() {
        EventBus.getDefault()
                .post(TaskWorking.STOP_SERVICE);
    }
}
