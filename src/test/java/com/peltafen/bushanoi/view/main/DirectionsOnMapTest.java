/*
 * Tests the DirectionsOnMap screen reached from a route search: the chosen route's legs and
 * markers on the map, and the alert switch that registers a get-off alert. openFirstRoute, which
 * other tests in the package also use, searches between two fixed places, taps the first result
 * and returns that Route. The alert service starts only when notification policy access is
 * granted. With access, the saved AlertRoute ends at Cầu Giấy, and a second click clears it.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.alert.AlertBusToStationServices;
import com.peltafen.bushanoi.view.alert.AlertPreferences;
import com.peltafen.bushanoi.view.alert.AlertRoute;
import com.peltafen.bushanoi.view.alert.AppServiceConnection;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chosen route on the map and the get-off alert switch. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsOnMapTest extends WithStubServer {

    /** Searches from a point 280 m off the Bờ Hồ stop to Cầu Giấy, opens the first route. */
    static Route openFirstRoute(BusActivity activity) {
        // The start is picked by coordinates rather than at a stop, so the route begins with a
        // walk.
        RouteSearchTest.pick(activity, R.id.route_searching_from_layout, "Hàng Khay", new LatLng(21.0262, 105.853));
        RouteSearchTest.pick(activity, R.id.route_searching_to_layout, "Cầu Giấy", RouteSearchTest.CAU_GIAY);
        RouteSearchTest.click(activity, R.id.tabs_search_route_btn);
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof SearchedListLayout));
        ListView list = activity.findViewById(R.id.tracking_all_listview);
        // Runs posted work so the result rows exist before the click.
        ShadowLooper.idleMainLooper();
        shadowOf(list).performItemClick(0);
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof DirectionsOnMap));
        // The row's item is the Route that the map screen was opened for.
        return (Route) list.getItemAtPosition(0);
    }

    @Test
    public void chosenRouteIsDrawnAndTheAlertSwitchStartsTheService() {
        BusActivity activity = MainScreenFixture.openMain();
        Route route = openFirstRoute(activity);
        assertTrue(route.stops.get(0).favorite);  // walks to the first stop
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> found[0] = m);
        ShadowLooper.idleMainLooper();
        GoogleMap map = found[0];
        // each bus leg from PathDao, each walking leg from the directions replacement
        assertTrue(Waits.until(() -> map.getPolylines().size() == route.stops.size()));
        assertTrue(map.getMarkers().size() > 2);

        // Access is granted, GPS is enabled and a fix at the Bờ Hồ stop is fed to FusedLocation,
        // all before the switch is pressed.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(RouteSearchTest.BO_HO.latitude);
        fix.setLongitude(RouteSearchTest.BO_HO.longitude);
        FusedLocation.getInstance().onLocationChanged(fix);
        SwitchCompat alert = activity.findViewById(R.id.search_direction_switch_btn_alert);
        alert.performClick();

        // Registering shows this toast and starts the alert service with the bus-station action.
        assertEquals(activity.getString(R.string.alert_bus2station_register_done), MainScreenFixture.lastToast());
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(AlertBusToStationServices.class.getName(), started.getComponent().getClassName());
        assertEquals(AppServiceConnection.ACTION_ALERT_BUS_STATION, started.getAction());
        AlertRoute alertRoute = AlertPreferences.loadSelectedRoute(activity);
        assertEquals("Cầu Giấy", alertRoute.endAddress);
        // The last alert bus's stop is the destination itself.
        assertEquals("Cầu Giấy", alertRoute.alertBuses.get(alertRoute.alertBuses.size() - 1).nameStopStation);

        // Lets ButterKnife's posted runnable re-enable clicks (see
        // MainScreenFixture.resetClickDebounce); otherwise the second click would be ignored.
        ShadowLooper.idleMainLooper();
        alert.performClick();
        // Switching the alert off removes the saved route.
        assertNull(AlertPreferences.loadSelectedRoute(activity));
    }

    @Test
    public void withoutNotificationPolicyAccessTheSwitchStaysOff() {
        BusActivity activity = MainScreenFixture.openMain();
        openFirstRoute(activity);
        // Access is withdrawn after the screen opens and just before the click.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        SwitchCompat alert = activity.findViewById(R.id.search_direction_switch_btn_alert);
        alert.performClick();
        assertTrue(!alert.isChecked());
        // No service of any kind was started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
