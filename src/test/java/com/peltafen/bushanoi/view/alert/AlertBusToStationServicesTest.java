/*
 * Before each test, saves a route with a single bus leg through AlertPreferences and switches on
 * the shadow GPS provider. Each test then starts AlertBusToStationServices with an action and
 * feeds it fixes through deviceAt. Assertions read the text of the notification posted under
 * NOTIFY_ID_ALERT and whether the service stopped itself. One test covers the first notice, the
 * alert when nearing the stop and the cancel action; the other covers the time-out far from the
 * route.
 */
package com.peltafen.bushanoi.view.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The get-off alert service watching the device's location against the saved route. */
@RunWith(RobolectricTestRunner.class)
public class AlertBusToStationServicesTest {

    private Context context;
    private LocationManager locationManager;

    @Before
    public void saveRoute() {
        context = RuntimeEnvironment.getApplication();
        // The only leg runs from prevStation to the get-off stopStation; the texts checked below
        // are matched on the addresses and stop name set here.
        AlertBus bus = new AlertBus();
        bus.prevStation = new LatLng(21.0305, 105.811);   // Công viên Thủ Lệ
        bus.stopStation = new LatLng(21.0335, 105.799);   // Cầu Giấy
        bus.nameStopStation = "Cầu Giấy";
        bus.distanceA2B = 1250;
        AlertRoute route = new AlertRoute();
        route.startAddress = "Bờ Hồ";
        route.endAddress = "Cầu Giấy";
        route.alertBuses = new ArrayList<>();
        route.alertBuses.add(bus);
        AlertPreferences.saveSelectedRoute(context, route);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every fix made by deviceAt comes from the GPS provider, so that provider is enabled
        // here.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Sets the fix as the last known location, for code that reads it when starting, and also
     * delivers it as an update to any listeners. The accuracy of 5 m and the current time give the
     * fix a fresh, precise reading.
     */
    private void deviceAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * Creates the service and sends one start command (flags 0, startId 1), then idles the main
     * looper so work posted during onStartCommand runs before any assertion.
     */
    private ServiceController<AlertBusToStationServices> start(String action) {
        Intent intent = new Intent(context, AlertBusToStationServices.class).setAction(action);
        ServiceController<AlertBusToStationServices> service =
                Robolectric.buildService(AlertBusToStationServices.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    private Notification alert() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AlertBusToStationServices.NOTIFY_ID_ALERT);
    }

    /**
     * String.valueOf turns a missing text into "null" rather than throwing, so a failed check
     * still prints something readable.
     */
    private String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void nearingTheStopBeforeTheGetOffStopAlertsAndTheCancelActionStopsTheService() {
        deviceAt(21.0318, 105.827);   // Kim Mã, 1.7 km before
        ServiceController<AlertBusToStationServices> service = start(AppServiceConnection.ACTION_ALERT_BUS_STATION);
        assertEquals(context.getString(R.string.alert_bus2station_first_notify, "Bờ Hồ", "Cầu Giấy"), text(alert()));

        deviceAt(21.0306, 105.8115);  // 50 m from Công viên Thủ Lệ
        // Ten seconds of main-looper time lets the service's delayed checks run against the new
        // fix; the notification text serves as the failure message.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(text(alert()), text(alert()).contains("Cầu Giấy"));

        // The first action is the cancel action. Its PendingIntent must carry ACTION_CANCEL_ALARM,
        // and delivering that intent as a second start command (startId 2) must stop the service
        // and clear the saved route.
        Notification.Action cancel = alert().actions[0];
        Intent cancelIntent = shadowOf(cancel.actionIntent).getSavedIntent();
        assertEquals(AppServiceConnection.ACTION_CANCEL_ALARM, cancelIntent.getAction());
        service.withIntent(cancelIntent).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(AlertPreferences.loadSelectedRoute(context));
    }

    @Test
    public void endingFarFromTheFirstStopLeavesItsMessageShown() {
        deviceAt(18.679, 105.681);    // Vinh, some 260 km away
        ServiceController<AlertBusToStationServices> service = start(AppServiceConnection.ACTION_ALERT_BUS_STATION);
        // After ten seconds of looper time far from the route, the service must have stopped
        // itself while leaving its time-out text in the notification rather than removing it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(context.getString(R.string.alert_bus2station_time_out), text(alert()));
    }
}
