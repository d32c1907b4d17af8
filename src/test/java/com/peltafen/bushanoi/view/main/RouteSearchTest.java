/*
 * Robolectric tests that drive the main screen's route tab end to end, against the stub server or
 * an offline database file. pick() stands in for the address picker: it catches the
 * SearchAddressActivity intent that a field's click starts and hands back a station Address for
 * the same field. searchFromBoHo() fills both ends, taps search and waits for SearchedListLayout
 * before returning its list. The assert helpers then check the first route's legs. The tests share
 * the FusedLocation singleton, so a fix fed in one test can still be there in the next.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.search.AddressType;
import com.peltafen.bushanoi.view.search.SearchAddressActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.model.Address;
import com.peltafen.model.Route;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.Checkpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.DatabaseHelper;
import unnamed.SearchHistoryDao;
import unnamed.UserHistoryDao;

/** Route search on the main screen, online against the backend replacement and offline. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends WithStubServer {

    static final LatLng BO_HO = new LatLng(21.0287, 105.8524);
    static final LatLng CAU_GIAY = new LatLng(21.0335, 105.799);
    /** 350 m off the Cầu Giấy stop, so routes there end on a walk. */
    static final LatLng CHUA_HA = new LatLng(21.0365, 105.7975);

    /** Answers the picker the route tab opened, as SearchAddressActivity returns a station. */
    static void pick(BusActivity activity, int fieldId, String street, LatLng location) {
        // Runs the main thread's posted work first, so the click lands after anything earlier
        // steps queued.
        ShadowLooper.idleMainLooper();
        activity.findViewById(fieldId).performClick();
        // Takes the intent the click just started; the class check makes a field that opened the
        // wrong screen fail here.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchAddressActivity.class.getName(), request.getComponent().getClassName());
        // The focus comes back from the request, so the result goes to whichever field asked for
        // it. The request carries it as a serializable enum, but the result carries it as an
        // ordinal int.
        FocusAddress focus = (FocusAddress) request.getSerializableExtra("ADDRESS_FOCUS_TYPE");
        Address address = new Address();
        address.street = street;
        address.location = location;
        // Builds the same extras the picker returns: the Address under "ADDRESS_EXTRA_NAME", the
        // focus ordinal and the STATION type ordinal.
        Intent result = new Intent().putExtra("ADDRESS_EXTRA_NAME", address)
                .putExtra("ADDRESS_FOCUS_TYPE", focus.ordinal())
                .putExtra(SearchAddressActivity.ADDRESS_TYPE_EXTRA, AddressType.STATION.ordinal());
        // Delivers the result as if the picker had finished with RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
    }

    /** Bờ Hồ to Cầu Giấy searched from the route tab; returns the result list. */
    static ListView searchBoHoToCauGiay(BusActivity activity) {
        return searchFromBoHo(activity, "Cầu Giấy", CAU_GIAY);
    }

    /** Bờ Hồ to the given end searched from the route tab; returns the result list. */
    static ListView searchFromBoHo(BusActivity activity, String end, LatLng location) {
        // The start is picked before the end. Each pick reads the next started activity, so the
        // two calls must run one after the other.
        pick(activity, R.id.route_searching_from_layout, "Bờ Hồ", BO_HO);
        pick(activity, R.id.route_searching_to_layout, end, location);
        click(activity, R.id.tabs_search_route_btn);
        // The search answer arrives asynchronously, so this polls until the result fragment is
        // shown. If Waits.until gives up, the assertion fails.
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof SearchedListLayout));
        return activity.findViewById(R.id.tracking_all_listview);
    }

    /** Bus legs on lines 01 or 09 (both run straight from Bờ Hồ to Cầu Giấy), with their times. */
    static void assertDirectRide(Route route) {
        // Counts only bus legs; the route must have exactly one, so a route with a transfer fails.
        int rides = 0;
        for (Stop stop : route.stops) {
            if (stop.favorite) continue;  // a walk
            // A bus leg's address holds comma-separated line numbers: "01", "09,01" and "01,09,09"
            // match, while "01,32" or "1" do not. The address is printed on failure.
            assertTrue(stop.address, stop.address.matches("(01|09)(,01|,09)*"));
            // the ride ends after it starts, past midnight too
            int minutes = stop.endHour * 60 + stop.endMinute - stop.startHour * 60 - stop.startMinute;
            assertTrue((minutes + 24 * 60) % (24 * 60) > 0);
            rides++;
        }
        assertEquals(1, rides);
    }

    /** The route's last leg is the walk to the end, named as the end field shows it. */
    static void assertWalkToTheEnd(Route route, String end) {
        // Assumes the route has at least one stop; an empty list throws here.
        Stop last = route.stops.get(route.stops.size() - 1);
        assertTrue(last.favorite);
        // The walk leg's note carries the label the end field showed.
        assertEquals(end, last.note);
    }

    @Test
    public void searchBetweenTwoPickedAddressesListsRoutesAndKeepsThem() {
        BusActivity activity = MainScreenFixture.openMain();
        ListView list = searchBoHoToCauGiay(activity);

        assertTrue(list.getCount() > 0);
        assertDirectRide((Route) list.getItemAtPosition(0));
        ArrayList<String> titles = new ArrayList<>();
        // Picking the two addresses also writes them to the user history table, which is read back
        // here by title.
        for (Checkpoint c : new UserHistoryDao(activity).getAllHistory()) titles.add(c.title);
        assertTrue(titles.toString(), titles.contains("Bờ Hồ") && titles.contains("Cầu Giấy"));

        // Saving stores each listed route. The count check below expects one saved search entry
        // per list item.
        click(activity, R.id.tracking_button_save);
        assertEquals(activity.getString(R.string.searched_save_tracking_ok), MainScreenFixture.lastToast());
        assertEquals(list.getCount(), new SearchHistoryDao(activity).getAll().size());
    }

    @Test
    public void theWalkToAnEndOffTheStopsIsNamedAsTheEndField() {
        BusActivity activity = MainScreenFixture.openMain();
        ListView list = searchFromBoHo(activity, "Chùa Hà", CHUA_HA);
        assertWalkToTheEnd((Route) list.getItemAtPosition(0), "Chùa Hà");
    }

    @Test
    public void myLocationFillsTheStartThroughGeo2AddressAndSwapExchangesTheEnds() {
        BusActivity activity = MainScreenFixture.openMain();
        // Turns on the GPS provider in the shadow LocationManager before a fix is pushed.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(BO_HO.latitude);
        fix.setLongitude(BO_HO.longitude);
        // Pushes the fix straight into the singleton, as a provider update would.
        FusedLocation.getInstance().onLocationChanged(fix);
        click(activity, R.id.search_route_btn);
        TextView from = activity.findViewById(R.id.route_searching_from_value);
        // The start field is filled asynchronously from Geo2Address's name for the Bờ Hồ
        // coordinates.
        assertTrue(Waits.until(() -> from.getText().toString().contains("Đinh Tiên Hoàng")));

        pick(activity, R.id.route_searching_to_layout, "Cầu Giấy", CAU_GIAY);
        // Captures the start label after the end is picked, so the swap check can compare both
        // fields.
        String start = from.getText().toString();
        click(activity, R.id.search_change_btn);
        assertEquals("Cầu Giấy", from.getText().toString());
        assertEquals(start, ((TextView) activity.findViewById(R.id.route_searching_to_value)).getText().toString());
    }

    @Test
    public void aStartFromMyLocationIsNamedAsItsFieldOnceItIsTheEnd() throws Exception {
        BusActivity activity = MainScreenFixture.openMain();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the singleton keeps an earlier test's fix, next to which this far one would be too fast
        Field lastFix = FusedLocation.class.getDeclaredField("lastLocation");
        // The private field is looked up by name; if it is renamed, this throws and the test
        // fails.
        lastFix.setAccessible(true);
        lastFix.set(FusedLocation.getInstance(), null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0312);  // on Kim Mã between its two stops
        fix.setLongitude(105.819);
        FusedLocation.getInstance().onLocationChanged(fix);
        click(activity, R.id.search_route_btn);
        TextView from = activity.findViewById(R.id.route_searching_from_value);
        assertTrue(Waits.until(() -> from.getText().toString().contains("Kim Mã")));
        String start = from.getText().toString();

        // After the swap below, Bờ Hồ becomes the start and the Kim Mã location becomes the end.
        pick(activity, R.id.route_searching_to_layout, "Bờ Hồ", BO_HO);
        click(activity, R.id.search_change_btn);
        click(activity, R.id.tabs_search_route_btn);
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof SearchedListLayout));
        ListView list = activity.findViewById(R.id.tracking_all_listview);
        // The last walk must carry the my-location label, which proves the name moved with the
        // swap.
        assertWalkToTheEnd((Route) list.getItemAtPosition(0), start);
    }

    @Test
    public void aSearchWithoutEndIsRefusedWithTheCodesMessage() {
        BusActivity activity = MainScreenFixture.openMain();
        pick(activity, R.id.route_searching_from_layout, "Bờ Hồ", BO_HO);
        click(activity, R.id.tabs_search_route_btn);
        // Lets the refusal's toast be posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.search_on_map_to_alert), MainScreenFixture.lastToast());
        // The refused search must not move to the result list.
        assertFalse(activity.getCurrentFragment() instanceof SearchedListLayout);
    }

    @Test
    public void endsAShortWalkApartAreRefusedByTheWalkingDistance() {
        BusActivity activity = MainScreenFixture.openMain();
        pick(activity, R.id.route_searching_from_layout, "Bờ Hồ", BO_HO);
        // About 0.0009° of latitude and 0.0006° of longitude from BO_HO, so within walking
        // distance.
        pick(activity, R.id.route_searching_to_layout, "Tràng Tiền", new LatLng(21.0278, 105.8530));
        click(activity, R.id.tabs_search_route_btn);
        String tooShort = activity.getString(R.string.notification_find_bus_route_too_short);
        // Polls, because the refusal comes only after the search has run.
        assertTrue(Waits.until(() -> tooShort.equals(MainScreenFixture.lastToast())));
    }

    @Test
    public void offlineSearchRunsOnTheOfflineDatabase() throws Exception {
        BusActivity activity = MainScreenFixture.openMain();
        // the offline route file holds the app's Stations and StationOfFleet tables
        File offline = new File(activity.getFilesDir(), "DBOffline/1_bus.db");
        offline.getParentFile().mkdirs();
        // Copies the test's main database, which already holds the stations, so the offline search
        // has data.
        Files.copy(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME).toPath(), offline.toPath());
        BusPreferences.setSearchOfflineEnabled(true);
        // Switches offline search on and points it at the copy. The null active network below
        // removes connectivity.
        BusPreferences.setSearchOfflineDbFilePath(offline.getAbsolutePath());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // The same Chùa Hà search as the online test, so the offline result must also end on the
        // named walk.
        ListView list = searchFromBoHo(activity, "Chùa Hà", CHUA_HA);
        assertTrue(list.getCount() > 0);
        assertDirectRide((Route) list.getItemAtPosition(0));
        assertWalkToTheEnd((Route) list.getItemAtPosition(0), "Chùa Hà");
    }
}
