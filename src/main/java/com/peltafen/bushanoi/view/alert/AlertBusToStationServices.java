/*
 * Runs as a started service that follows the user's GPS position and posts notifications as they
 * near each stop of the saved route. onStartCommand loads the route and counters from
 * AlertPreferences, starts the LocationTracker and begins a Handler loop. Every 10 s the loop runs
 * shouldKeepChecking, which checks total lifetime, GPS-off ticks and whether the route is empty,
 * and then runs checkArrival against the first AlertBus in the list. checkArrival uses two flags
 * that are mirrored to preferences so a recreated service resumes mid-stop. stopAlertService
 * clears the route, flags, lifetime and location updates and calls stopSelf. EventBus events can
 * replace the route or stop the service.
 */
package com.peltafen.bushanoi.view.alert;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.gps.GpsState;
import com.peltafen.libs.utils.AndroidUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppUtils;

public class AlertBusToStationServices extends Service {
    /**
     * Same file name as AlertPreferences.PREFS_NAME; the service reads and writes that file only
     * through AlertPreferences.
     */
    public static final String PREFS_NAME = "PREFS_BUS_SERVICE";
    /**
     * Two ids let the route alert and the GPS-off warning be shown and cancelled independently.
     */
    public static final int NOTIFY_ID_ALERT = 2011;
    public static final int NOTIFY_ID_GPS_DISABLED = 2012;

    public static final int NEAR_DISTANCE_M = 100;//đến gần (cách điểm dừng của người dùng 100m)
    public static final int FAR_DISTANCE_M = 300;//cách điểm dừng của người dùng 300m
    public static final int PRE_STATION_DISTANCE_M = 100;//cách trạm trước nó 100m
    public static final int KM_THRESHOLD_M = 1000;//cần tính đính xác đến cấp km trở lên (>=1000m);
    public static final int MAX_DISTANCE_GAP_MS = 120000;

    /**
     * Period of the check loop, and also the step by which lifeTimeCount grows and the unit
     * forceStopCount is multiplied by.
     */
    private static final int CHECK_INTERVAL_MS = 10000;//10s
    /**
     * Reached after 12 consecutive GPS-off ticks (12 × 10000); checkArrival also uses this value
     * as its distance cap in metres.
     */
    private static final int PROBE_TIMEOUT_MS = 120000;
    /**
     * Two hours of accumulated ticks; checkTimeout stops on the 721st tick, because 7210000 >
     * 7200000.
     */
    private static final int MAX_LIFE_TIME_MS = 7200000;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Null whenever no check loop is scheduled; stopChecking clears it and startChecking recreates
     * it.
     */
    private Handler checkHandler;

    /**
     * alertBuses is consumed from the front: index 0 is the stop checked each tick and is removed
     * once its final alert has been shown.
     */
    private AlertRoute routeInfo;
    /**
     * Up to two decimals with trailing zeros dropped, e.g. 1250 m gives "1.25" and 2000 m gives
     * "2".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#.##");
    /**
     * True once the first stop's final alert has been posted; the next tick then consumes the stop
     * instead of checking it.
     */
    private boolean isShowNotify;
    /**
     * True once a near-A or on-segment alert has been posted for the first stop, which keeps those
     * two branches from firing again for it.
     */
    private boolean isShowNotifyPreStation;
    /**
     * Consecutive ticks without satellite status; reset by any tick that has it, or when GPS
     * status changes to anything but stopped.
     */
    private int forceStopCount = 0;
    /**
     * Reused so that at most one volume restore is pending.
     */
    private Handler volumeHandler;

    private void cancelAlertNotification() {
        cancelNotification(NOTIFY_ID_ALERT);
    }

    /**
     * Called from LocationTracker when GPS comes back; clears the off counter and the GPS-off
     * notification.
     */
    private void resetGpsDisabled() {
        forceStopCount = 0;
        cancelNotification(NOTIFY_ID_GPS_DISABLED);
    }

    /**
     * Each stop condition that fires has already called stopAlertService. checkTimeout runs first
     * so the lifetime advances on every tick. checkRouteEmpty runs last so checkArrival can rely
     * on a non-empty alertBuses.
     */
    private boolean shouldKeepChecking() {
        logDebug("CHECK H+++++++++++++++ " + routeInfo);
        //Timeout tổng 2 tiếng
        if (checkTimeout()) return false;

        //GPS đã tắt quá 2 phút
        if (checkForceStop()) return false;

        //Các trạm của tuyến không còn nữa
        return !checkRouteEmpty();
    }

    /**
     * Dropping pending callbacks and the handler ends the loop; a run already in progress sees the
     * null handler when it finishes.
     */
    private void stopChecking() {
        if (checkHandler != null) {
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler = null;
        }
    }

    /**
     * Clears earlier posts so only one loop runs; the first check is posted without delay, and the
     * no-argument Handler binds to the calling thread's looper.
     */
    private void startChecking() {
        if (checkHandler == null) checkHandler = new Handler();
        else checkHandler.removeCallbacksAndMessages(null);

        checkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable is not reposted once shouldKeepChecking returns false, which ends
                // the loop.
                if (shouldKeepChecking()) {
                    checkArrival();
                    // If checkArrival nulled the handler, startChecking builds a new one and posts
                    // the runnable again.
                    if (null != checkHandler)
                        checkHandler.postDelayed(this, CHECK_INTERVAL_MS);
                    else startChecking();
                }
            }
        });
    }

    /**
     * Evaluates the first stop against the latest fix and posts at most one near-stop notification
     * per tick; each flag change is written to AlertPreferences together with the field.
     */
    private void checkArrival() {
        // The previous tick posted this stop's final alert, so this tick only drops the stop,
        // resets both flags for the next stop and saves the shorter route.
        if (isShowNotify) {
            isShowNotify = false;
            AlertPreferences.setShowNotify(this, false);
            //Xóa trạm đầu tiên trong danh sách
            isShowNotifyPreStation = false;
            AlertPreferences.setShowNotifyPreStation(this, false);

            routeInfo.alertBuses.remove(0);
            AlertPreferences.saveSelectedRoute(this, routeInfo);
            return;
        }

        // Skips the tick while no usable fix exists; no counter changes.
        LatLng gpsLatLng = locationTracker.getCurrentLatLng();
        if (AppUtils.isInvalidLatLng(gpsLatLng)) {
            logDebug("Kh\u00f4ng l\u1ea5y \u0111\u01b0\u1ee3c \u0111i\u1ec3m gps c\u1ee7a thi\u1ebft b\u1ecb");
            return;
        }

        AlertBus firstPoint = routeInfo.alertBuses.get(0);

        //-- Khoảng cách gps vị trị hiện tại vs điểm dừng A gần nhất;
        int distanceGPS2A = PROBE_TIMEOUT_MS;
        // An invalid previous stop leaves the distance at the 120000 cap, so the check below stops
        // the service.
        if (!AppUtils.isInvalidLatLng(firstPoint.prevStation))
            distanceGPS2A = (int) SphericalUtil.computeDistanceBetween(gpsLatLng, firstPoint.prevStation);
        //-- Khoảng cách tới A quá lớn: báo hết thời gian và dừng dịch vụ
        if (distanceGPS2A >= PROBE_TIMEOUT_MS) {
            logDebug("Kho\u1ea3ng c\u00e1ch gi\u1eefa 2 \u0111i\u1ec3m qu\u00e1 l\u1edbn");
            // Stopping first lets the timeout notification posted next survive the
            // cancelAlertNotification inside stopAlertService.
            stopAlertService();
            showNotification(getString(R.string.alert_bus2station_time_out), NOTIFY_ID_ALERT, false, true, true);
            return;
        }

        logDebug("ALERTBUS: distanceGPS2A = " + distanceGPS2A + ";nameStopStation = " + firstPoint.nameStopStation + ";prevStation = " + firstPoint.prevStation + ";stopStation = " + firstPoint.stopStation + ";isShowNotifyPreStation = " + isShowNotifyPreStation);
        //Sắp tới điểm dừng đầu tiên trong danh sách
        if (!isShowNotifyPreStation && distanceGPS2A <= PRE_STATION_DISTANCE_M) {
            // Within 100 m of A, before the pre-stop warning: the distance to B is estimated as
            // GPS→A plus A→B, e.g. 60 m from A with distanceA2B 800 reports 860 m.
            int distanceGPS2B = distanceGPS2A + (int) firstPoint.distanceA2B;//khoảng cách từ gps tới B bằng khoảng cách của GPS tới A cộng khoảng cách A tới B
            notifyNearStation(firstPoint.nameStopStation, distanceGPS2B);
            // Segments under 1000 m get no further alert, so the stop is dropped on the next tick;
            // longer ones wait for the 300 m check near B.
            isShowNotify = firstPoint.distanceA2B < KM_THRESHOLD_M;
            AlertPreferences.setShowNotify(this, isShowNotify);

            isShowNotifyPreStation = true;
            AlertPreferences.setShowNotifyPreStation(this, true);
            return;
        }

        // Segments over 1000 m also test straight-line distance to B, even after the pre-stop
        // warning; e.g. 250 m from B reports "250 m" and marks the stop for removal.
        if (firstPoint.distanceA2B > KM_THRESHOLD_M) {
            //Tính khoảng cách GPS của người dùng tới điểm dừng B.
            int distanceGPSToStop = (int) SphericalUtil.computeDistanceBetween(firstPoint.stopStation, gpsLatLng);
            logDebug("CHECK DISTANCE GPS TO B: " + distanceGPSToStop);
            if (distanceGPSToStop <= FAR_DISTANCE_M) {
                notifyNearStation(firstPoint.nameStopStation, distanceGPSToStop);
                isShowNotify = true;
                AlertPreferences.setShowNotify(this, true);
                return;
            }
        }

        // Nothing more is done for a zero-length segment, or once a warning has been posted for
        // this stop.
        if (firstPoint.distanceA2B == 0 || isShowNotifyPreStation)
            return;

        //-- Kiểm tra vị trị hiện tại nằm trong khoảng [A->B]
        boolean isInsideAB, isInsideBA, isLatInsideAB, isLatInsideBA;
        // prevStation is valid here because an invalid one stopped the service above. A fix passes
        // if either its longitude or its latitude lies between A's and B's, in either direction.
        isInsideAB = gpsLatLng.longitude >= firstPoint.prevStation.longitude && gpsLatLng.longitude <= firstPoint.stopStation.longitude;
        isInsideBA = gpsLatLng.longitude <= firstPoint.prevStation.longitude && gpsLatLng.longitude >= firstPoint.stopStation.longitude;

        isLatInsideAB = gpsLatLng.latitude >= firstPoint.prevStation.latitude && gpsLatLng.latitude <= firstPoint.stopStation.latitude;
        isLatInsideBA = gpsLatLng.latitude <= firstPoint.prevStation.latitude && gpsLatLng.latitude >= firstPoint.stopStation.latitude;

        logDebug("Condition: " + isInsideAB + " - " + isInsideBA + " - " + isLatInsideAB + " - " + isLatInsideBA);
        if (!(isInsideAB || isInsideBA || isLatInsideAB || isLatInsideBA))
            return;
        //Tính khoảng cách gps của tới điểm đương chiếu A<->B
        LatLng gpsSnappedLatLng = AndroidUtils.getSnappedPoint(firstPoint.prevStation, firstPoint.stopStation, gpsLatLng);
        if (AppUtils.isInvalidLatLng(gpsSnappedLatLng))
            return;
        //--Tính khoảng cách của gps đến đoạn đương chiếu
        int distanceSnapGPS = (int) SphericalUtil.computeDistanceBetween(gpsSnappedLatLng, gpsLatLng);
        logDebug("Kho\u1ea3ng c\u00e1ch GPS t\u1edbi \u0111i\u1ec3m h\u00ecnh chi\u1ebfu: " + distanceSnapGPS);
        if (distanceSnapGPS > PRE_STATION_DISTANCE_M) return;

        //Đang ở trên đoạn A->B: báo khoảng cách tới B
        int distanceGPS2B = (int) SphericalUtil.computeDistanceBetween(firstPoint.stopStation, gpsLatLng);
        notifyNearStation(firstPoint.nameStopStation, distanceGPS2B);
        isShowNotify = firstPoint.distanceA2B < KM_THRESHOLD_M;
        AlertPreferences.setShowNotify(this, isShowNotify);

        isShowNotifyPreStation = true;
        AlertPreferences.setShowNotifyPreStation(this, true);
    }

    /**
     * Ongoing, with a cancel action and no ring; shown when an alert run starts or restarts.
     */
    private void notifyFirstStop(String startAddress, String endAddress) {
        String message = getString(R.string.alert_bus2station_first_notify, startAddress, endAddress);
        showNotification(message, NOTIFY_ID_ALERT, true, false, false);
    }

    /**
     * Distances from 1000 m up are shown in km, e.g. 1250 gives "1.25 km", while 999 stays "999
     * m"; always ongoing, cancellable and ringing.
     */
    private void notifyNearStation(String nameStation, int distance) {
        String message;
        if (distance >= KM_THRESHOLD_M)
            message = getString(R.string.alert_bus_to_station, nameStation,
                    distanceFormat.format(distance * 1.0f / 1000) + " km");
        else
            message = getString(R.string.alert_bus_to_station, nameStation,
                    distance + " m");
        showNotification(message, NOTIFY_ID_ALERT, true, false, true);
    }

    /**
     * Wakes the screen and posts textNotify under notifyID; empty or null text posts nothing. With
     * isPlayRing, the notification stream is briefly forced loud.
     */
    private void showNotification(String textNotify, int notifyID, boolean isOngoing, boolean isHideCancelAction, boolean isPlayRing) {
        if (TextUtils.isEmpty(textNotify)) {
            return;
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //wake up screen
        AndroidUtils.wakeUpScreen(this);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (audioManager != null && isPlayRing) {
            // tạm đặt âm lượng thông báo lên tối đa, khôi phục sau 1.5s
            final int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            final int STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
            final int AUDIO_MODE = audioManager.getRingerMode();

            // Volume and ringer mode are read before being overridden so the delayed runnable can
            // put them back after 1.5 s.
            final int vol = audioManager.getStreamVolume(STREAM_TYPE);

            audioManager.setStreamVolume(STREAM_TYPE, maxVol, 0);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

            // A pending restore from an earlier notification is dropped so only one is scheduled.
            if (volumeHandler != null)
                volumeHandler.removeCallbacksAndMessages(null);
            else
                volumeHandler = new Handler();
            volumeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioManager != null) {
                        audioManager.setStreamVolume(STREAM_TYPE, vol, 0);
                        audioManager.setRingerMode(AUDIO_MODE);
                    }
                }
            }, 1500);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        mBuilder
                .setTicker(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_search_street_bus)
                .setWhen(System.currentTimeMillis()).setShowWhen(true)
                .setColor(ContextCompat.getColor(this, R.color.color_main))
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textNotify))
                .setContentText(textNotify).setAutoCancel(true)
                .setVibrate(new long[]{500, 2000, 1000, 2000, 1000})
                .setSound(defaultRingtoneUri, AudioManager.STREAM_NOTIFICATION);

        //hủy thông báo
        Intent cancelIntent = new Intent(this, AlertBusToStationServices.class);
        // Sends ACTION_CANCEL_ALARM back to this service, whose onStartCommand then calls
        // stopAlertService.
        cancelIntent.setAction(AppServiceConnection.ACTION_CANCEL_ALARM);
        cancelIntent.putExtra(AppServiceConnection.ACTION_CANCEL_ALARM, AppServiceConnection.ACTION_CANCEL_ALARM);
        // Request code NOTIFY_ID_ALERT with FLAG_UPDATE_CURRENT: every notification from this
        // service shares one PendingIntent, updated in place.
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, NOTIFY_ID_ALERT, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Timeout, force-stop and GPS-off notices pass isHideCancelAction as true and get no
        // button.
        if (!isHideCancelAction) {
            String title = getString(R.string.alert_bus2station_cancel_notify_action);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_remove_all, title, pendingCancelIntent).build();
                mBuilder.addAction(action);
            } else
                mBuilder.addAction(R.drawable.ic_remove_all, title, pendingCancelIntent);
        }

        mBuilder.setOngoing(isOngoing);
        if (mNotifyMgr != null) {
            // Cancelling first replaces any notification already shown under the same id.
            mNotifyMgr.cancel(notifyID);
            mNotifyMgr.notify(notifyID, mBuilder.build());
        }
    }

    /**
     * Uses its own id so it can sit beside the route alert; resetGpsDisabled removes it.
     */
    private void notifyGpsNotEnabled() {
        String message = getString(R.string.alert_bus_to_station_gps_not_enabled);
        showNotification(message, NOTIFY_ID_GPS_DISABLED, false, true, true);
    }

    /**
     * Counts time in ticks rather than by the clock: each call adds 10000 ms, and the total
     * carries across restarts through saveLifeTime and getLifeTime.
     */
    private boolean checkTimeout() {
        lifeTimeCount += CHECK_INTERVAL_MS;
        if (lifeTimeCount > MAX_LIFE_TIME_MS) {
            String message = getString(R.string.alert_bus2station_time_out);
            stopAlertService();
            showNotification(message, NOTIFY_ID_ALERT, false, true, true);
            return true;
        } else
            return false;
    }

    /**
     * A missing tracker, or any status other than GPS_EVENT_SATELLITE_STATUS, counts as GPS off;
     * after 12 such ticks in a row (12 × 10000 ≥ 120000) the service stops with a force-stop
     * notice.
     */
    private boolean checkForceStop() {
        if (locationTracker == null || locationTracker.getGpsStatus() != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            //Force Stop if GPS type is OFF
            forceStopCount++;
            if (forceStopCount * CHECK_INTERVAL_MS >= PROBE_TIMEOUT_MS) {
                //Stopped Service
                String message = getString(R.string.alert_bus_to_station_force_stop);
                stopAlertService();
                showNotification(message, NOTIFY_ID_ALERT, false, true, true);
                return true;
            }
        } else
            forceStopCount = 0;
        return false;
    }

    /**
     * A missing route or an empty stop list ends the run without a notification.
     */
    private boolean checkRouteEmpty() {
        if (routeInfo == null || routeInfo.alertBuses == null || routeInfo.alertBuses.isEmpty()) {
            stopAlertService();
            return true;
        }
        return false;
    }

    public void cancelNotification(int NOTIFY_ID) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFY_ID);
    }

    public void unregisterEventBus() {
        AppServiceConnection.unregisterEventBus(this);
    }

    /**
     * Registers for TaskWorking and AlertRoute events; stopAlertService unregisters.
     */
    @Override
    public void onCreate() {
        AppServiceConnection.registerEventBus(this);
    }

    /**
     * Saves lifeTimeCount so a restart resumes the count; after stopAlertService it is already 0.
     */
    @Override
    public void onDestroy() {
        stopChecking();
        AlertPreferences.saveLifeTime(this, lifeTimeCount);
        logDebug("ON DESTROY SERVICES ========================");
        super.onDestroy();
    }

    /**
     * Only STOP_SERVICE is handled here; other TaskWorking values are ignored.
     */
    @Subscribe
    public void onEvent(AppServiceConnection.TaskWorking working) {
        if (working == AppServiceConnection.TaskWorking.STOP_SERVICE) {
            stopAlertService();
        }
    }

    /**
     * Milliseconds of checking so far, advanced only by checkTimeout.
     */
    private int lifeTimeCount = 0;

    /**
     * Location updates start on every call, before the intent is read, and any non-null intent
     * first clears the route alert. ACTION_ALERT_BUS_STATION reloads the route and resets the
     * lifetime. ACTION_RESTART and a null intent keep the in-memory route if present and resume
     * the saved lifetime.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logDebug("onStartCommand intent: " + intent + ";flags = " + flags + ";startId = " + startId);
        locationTracker.startLocationUpdates(this);

        if (intent != null) {
            String action = intent.getAction();

            //hủy thông báo cảnh báo
            cancelAlertNotification();

            if (AppServiceConnection.ACTION_ALERT_BUS_STATION.equals(action)) {
                routeInfo = AlertPreferences.loadSelectedRoute(getApplicationContext());
                //Reset life time khi gọi mới service
                lifeTimeCount = 0;
                AlertPreferences.saveLifeTime(this, 0);

                notifyFirstStop(routeInfo.startAddress, routeInfo.endAddress);
            } else if (AppServiceConnection.ACTION_CANCEL_ALARM.equals(action)) {
                stopAlertService();
            } else if (AppServiceConnection.ACTION_RESTART.equals(action)) {
                if (routeInfo == null) {
                    routeInfo = AlertPreferences.loadSelectedRoute(getApplicationContext());
                }
                //tính tiếp từ thời gian đã lưu
                lifeTimeCount = AlertPreferences.getLifeTime(this);
                notifyFirstStop(routeInfo.startAddress, routeInfo.endAddress);
            }
        } else {
            if (routeInfo == null) {
                routeInfo = AlertPreferences.loadSelectedRoute(getApplicationContext());
            }
            //tính tiếp từ thời gian đã lưu
            lifeTimeCount = AlertPreferences.getLifeTime(this);
        }

        // Both flags are reloaded on every start so a recreated service continues mid-stop instead
        // of repeating alerts.
        isShowNotify = AlertPreferences.isShowNotify(this);
        isShowNotifyPreStation = AlertPreferences.isShowNotifyPreStation(this);
        logDebug("onStartComand: isShowNotify = " + isShowNotify + "; isShowNotifyPreStation = " + isShowNotifyPreStation);

        stopChecking();
        startChecking();

        // 1 is START_STICKY: after the process is killed, the system recreates the service and
        // calls this with a null intent, which the else branch above handles.
        return 1;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logDebug("onTaskRemoved ========================");
    }

    /**
     * Tears down in order: check loop, event subscription, route alert, saved route and flags,
     * location updates, lifetime, then stopSelf.
     */
    public void stopAlertService() {
        logDebug("stopService...........................");
        stopChecking();

        unregisterEventBus();
        cancelAlertNotification();
        AlertPreferences.clearSelectedRoute(this);

        AlertPreferences.clearSelectedRoute(this);

        AlertPreferences.setShowNotify(this, false);
        AlertPreferences.setShowNotifyPreStation(this, false);

        if (locationTracker != null)
            locationTracker.stopLocationUpdates(this);
        //Reset lifetime
        lifeTimeCount = 0;
        AlertPreferences.saveLifeTime(this, 0);

        stopSelf();
    }

    /**
     * Settings read for the request interval, the cached-fix age limit and the isBetterLocation
     * comparisons.
     */
    private final GpsState fusedLocation = new GpsState();
    private LocationTracker locationTracker = new LocationTracker();

    /**
     * A posted route replaces the current one and is saved, so the next ACTION_ALERT_BUS_STATION
     * start loads it from preferences.
     */
    @Subscribe
    public void onEvent(AlertRoute route) {
        this.routeInfo = route;
        AlertPreferences.saveSelectedRoute(this, routeInfo);
    }

    /**
     * Keeps the best recent fix from the fused provider and tracks GPS on and off through
     * LocationManager status events; as an inner class it reports status changes straight to the
     * service's notification methods.
     */
    public class LocationTracker implements LocationListener, GpsStatus.Listener,
            GoogleApiClient.ConnectionCallbacks, LocationSource,
            GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMyLocationChangeListener {
        /**
         * While the last fix is younger than this, startLocationUpdates skips setup.
         */
        private static final int LOCATION_MAX_AGE_MS = 20000;
        /**
         * -1 until startLocationUpdates or a status event sets it; checkForceStop treats -1 as GPS
         * off.
         */
        private int gpsStatus = -1;
        private Location lastLocation;
        private GoogleApiClient googleApiClient;
        private LocationManager locationManager;
        private LocationRequest locationRequest;
        private FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
        /** From Android 12 on GpsStatus listeners are refused; GnssStatus brings the same events. */
        private final GnssStatus.Callback gnssCallback = Build.VERSION.SDK_INT < 24 ? null : new GnssStatus.Callback() {
            // Each GnssStatus callback is turned into the matching GpsStatus event code, so
            // onGpsStatusChanged serves both APIs.
            @Override public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
            @Override public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
            @Override public void onFirstFix(int ttffMillis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
            @Override public void onSatelliteStatusChanged(GnssStatus status) { onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
        };

        private LocationTracker() {
        }

        /**
         * Left empty: fixes come only from the fused API and onMyLocationChange.
         */
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {

        }

        @Override
        public void deactivate() {

        }

        /**
         * Built once per start; stopLocationUpdates nulls it so the next start builds a fresh
         * client.
         */
        protected synchronized void createGoogleApi(Context context) {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        }

        protected synchronized void initLocationManager(Context context) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        }

        /**
         * Created only once, so a later minimumTime is ignored; uses high accuracy with equal
         * normal and fastest intervals.
         */
        protected synchronized void createLocationRequest(Context context, int minimumTime) {
            if (locationRequest == null) {
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(minimumTime);
                locationRequest.setFastestInterval(minimumTime);
            }
        }

        public LatLng getLastLatLng() {
            return lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        public Location getLastLocation() {
            return lastLocation;
        }

        public int getGpsStatus() {
            return gpsStatus;
        }

        /**
         * Before any fix arrives, scans each enabled provider's last known location and keeps one
         * that is both more accurate than the current pick and accepted by isBetterLocation.
         * Returns null when none is found or before the manager exists.
         */
        public LatLng getCurrentLatLng() {
            if (lastLocation == null && locationManager != null) {
                Location locationGPS;
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    locationGPS = locationManager.getLastKnownLocation(provider);
                    if (locationGPS != null && (null == lastLocation || locationGPS.getAccuracy() < lastLocation.getAccuracy()))
                        if (FusedLocation.isBetterLocation(locationGPS, lastLocation, fusedLocation))
                            lastLocation = locationGPS;
                }
            }
            return lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        public void setLocation(Location location) {
            lastLocation = location;
        }

        /**
         * The request must exist before connect, since onConnected passes it when requesting
         * updates.
         */
        public void startLocationUpdates(Context context) {
            if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < LOCATION_MAX_AGE_MS)
                return;

            logDebug("LocationUpdateChange startLocationUpdates...............................");
            createLocationRequest(context, fusedLocation.interval);
            createGoogleApi(context);
            initLocationManager(context);
            googleApiClient.connect();
            // API 31 and up use the GNSS callback; older versions use the GpsStatus listener.
            if (Build.VERSION.SDK_INT >= 31) locationManager.registerGnssStatusCallback(gnssCallback);
            else locationManager.addGpsStatusListener(this);
            // Starts as satellite status when any provider is on, so checkForceStop does not count
            // ticks before the first status event.
            gpsStatus = FusedLocation.isAnyProviderEnabled(context) ?
                    GpsStatus.GPS_EVENT_SATELLITE_STATUS : GpsStatus.GPS_EVENT_STOPPED;
        }

        /**
         * Clearing lastLocation makes the next startLocationUpdates run in full instead of
         * returning early.
         */
        public void stopLocationUpdates(Context context) {
            if (googleApiClient != null) {
                googleApiClient.disconnect();
                googleApiClient = null;
            }
            if (locationManager != null) {
                if (Build.VERSION.SDK_INT >= 31) locationManager.unregisterGnssStatusCallback(gnssCallback);
                else locationManager.removeGpsStatusListener(this);
                locationManager = null;
            }

            lastLocation = null;
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            logDebug("LocationUpdateChange onConnected...............................");
            Location location = fusedLocationApi.getLastLocation(googleApiClient);
            // A cached fix younger than expiredTime is restamped to now and fed in before
            // regular updates begin.
            if (location != null && System.currentTimeMillis() - location.getTime() < fusedLocation.expiredTime) {
                location.setTime(System.currentTimeMillis());
                onLocationChanged(location);
            }
            // Later fixes arrive in onLocationChanged at the interval set in
            // createLocationRequest.
            fusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }

        /**
         * Retries only while some provider is enabled; startLocationUpdates reuses the existing
         * client and connects it again.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            logDebug("LocationUpdateChange onConnectionFailed...............................");
            if (!FusedLocation.isAnyProviderEnabled(getApplicationContext()))
                return;
            startLocationUpdates(getApplicationContext());
        }

        @Override
        public void onConnectionSuspended(int i) {
            logDebug("LocationUpdateChange onConnectionSuspended.......................");
        }

        /**
         * Only changes are acted on: a stop posts the GPS-off notice, and any other event clears
         * it and the off counter.
         */
        @Override
        public void onGpsStatusChanged(int status) {
            if (gpsStatus == status) return;
            gpsStatus = status;
            if (gpsStatus == GpsStatus.GPS_EVENT_STOPPED) {
                //OFF
                notifyGpsNotEnabled();
            } else {
                resetGpsDisabled();
            }
        }

        /**
         * Mock-provider fixes are dropped on API 18 and up. The timestamp is reset to arrival
         * time, so the 20 s freshness check in startLocationUpdates measures from receipt.
         */
        @Override
        public void onLocationChanged(Location location) {
            boolean isFake = false;
            if (Build.VERSION.SDK_INT >= 18) {
                isFake = location.isFromMockProvider();
            }
            if (isFake)
                return;
            location.setTime(System.currentTimeMillis());
            if (FusedLocation.isBetterLocation(location, lastLocation, fusedLocation))
                lastLocation = location;
        }

        @Override
        public void onMyLocationChange(Location location) {
            onLocationChanged(location);
        }
    }

    /**
     * Empty body: every debug message is built and then discarded.
     */
    private void logDebug(String message) {

    }
}
