/*
 * Opens the tracking screens inside LookupActivity against the stub server, whose clock each test
 * fixes to a Hanoi time through at, so incoming-bus answers depend on that hour. openHost sets
 * 8:00, installs the database, preferences and the Firebase provider, builds the activity and
 * loads station 101. Tests then open TrackingBusLayout for that station and check the incoming
 * list, its refresh, the out-of-hours alert, the way back, following a bus, and the distance
 * dialog's steps. find looks fragments up by class and fails the test when none matches.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.stubserver.StubServer;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import unnamed.FavoritePointStore;
import unnamed.StationDao;
import unnamed.StationInfoFragment;

/** Incoming buses at a station; following one of them. */
@RunWith(RobolectricTestRunner.class)
public class TrackingBusLayoutTest extends WithStubServer {
    /**
     * Used both to build the fixed instant and as the clock's zone, so local hours equal the ones
     * passed to at.
     */
    private static final ZoneId HANOI = ZoneId.of("Asia/Ho_Chi_Minh");
    private LookupActivity activity;
    private MapPlace station;

    @AfterClass
    public static void resetClock() {
        // StubServer.clock is static, so after the class it goes back to the system clock and the
        // fixed time does not reach later classes.
        StubServer.clock = Clock.systemDefaultZone();
    }

    @Before
    public void openHost() throws Exception {
        at(8, 0);
        ImportedDatabase.install(RuntimeEnvironment.getApplication());
        BusPreferences.init(RuntimeEnvironment.getApplication());
        // The system starts the manifest's providers at app start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        activity = Robolectric.buildActivity(LookupActivity.class).setup().get();
        // A condition that never holds makes Waits.until return only when its wait runs out; the
        // result is ignored, so this serves as a pause for replies and posted tasks.
        Waits.until(() -> false);
        // Station 101 from the installed database is the one each opening test tracks.
        station = new StationDao(activity).findById(101);
    }

    private static void at(int hour, int minute) {
        // A fixed clock never moves on its own; a test changes the server's time only by calling
        // at again.
        StubServer.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 15, hour, minute, 0, 0, HANOI).toInstant(), HANOI);
    }

    @Test
    public void incomingBusesAreListedAndTheStationMadeFavourite() {
        // openForRoute returns true when it opens the layout, which is then looked up among the
        // fragments by class.
        assertTrue(TrackingBusLayout.openForRoute(activity, station));
        Waits.until(() -> false);
        TrackingBusLayout layout = find(TrackingBusLayout.class);
        ListView list = activity.findViewById(R.id.tracking_info_active_list);
        assertTrue(Waits.until(() -> list.getAdapter().getCount() > 0));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tracking_info_item_bus_plate)).getText().toString().startsWith("29B-"));
        assertTrue(((TextView) row.findViewById(R.id.tracking_info_item_distance)).getText().length() > 0);
        assertTrue(((TextView) row.findViewById(R.id.tracking_info_item_time)).getText().length() > 0);
        // a bus an hour or more away shows all its minutes
        ((Bus) list.getAdapter().getItem(0)).time = 3725;
        // 3725 seconds is 62 minutes and 5 seconds; the expected 63 means the leftover part of a
        // minute is counted as a whole minute.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("63", ((TextView) row.findViewById(R.id.tracking_info_item_time)).getText().toString());

        // Choosing the favourite menu item on the layout stores the station as the single
        // favourite of the station kind.
        layout.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        assertEquals(1, new FavoritePointStore(activity).listByKind(PointType.STATION.getValue()).size());
    }

    @Test
    public void listIsAskedAgainEveryFiveSeconds() {
        TrackingBusLayout.openForRoute(activity, station);
        Waits.until(() -> false);
        ListView list = activity.findViewById(R.id.tracking_info_active_list);
        assertTrue(Waits.until(() -> list.getAdapter().getCount() > 0));
        String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tracking_info_item_distance)).getText().toString();
        // The clock moves on one minute and the looper five seconds, so the periodic request runs
        // and the server answers for the new time; the first row's distance text must change.
        at(8, 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(Waits.until(() -> !first.equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tracking_info_item_distance)).getText().toString())));
    }

    @Test
    public void outsideLineHoursNoBusIsShown() {
        // At 2:00 no line is running, so the alert shows the could-not-get text.
        at(2, 0);
        TrackingBusLayout.openForRoute(activity, station);
        Waits.until(() -> false);
        TextView alert = activity.findViewById(R.id.bus_router_alert);
        assertTrue(Waits.until(() -> alert.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.notification_could_not_get_incoming_bus), alert.getText().toString());
    }

    @Test
    public void backFromTrackingReturnsToTheStation() {
        StationInfoFragment.showWithStation(activity, station);
        Waits.until(() -> false);
        // The station screen's tracking button opens TrackingBusLayout; Back must return to
        // StationInfoFragment, and find fails the test if either one is missing.
        activity.findViewById(R.id.bus_station_info_tracking_bus).performClick();
        Waits.until(() -> false);
        find(TrackingBusLayout.class);
        activity.onBackPressed();
        Waits.until(() -> false);
        find(StationInfoFragment.class);
    }

    @Test
    public void stationWithoutLinesIsRefused() {
        // A place with an id the bundled data lacks and an empty phone field must be refused,
        // returning false.
        MapPlace nowhere = new MapPlace();
        nowhere.placeId = 999;
        nowhere.phone = "";
        assertFalse(TrackingBusLayout.openForRoute(activity, nowhere));
    }

    @Test
    public void followingABusKeepsTheRecordAndTheSameBusAgainUnfollows() {
        TrackingBusLayout.openForRoute(activity, station);
        Waits.until(() -> false);
        ListView list = activity.findViewById(R.id.tracking_info_active_list);
        assertTrue(Waits.until(() -> list.getAdapter().getCount() > 0));
        // Only line 01 is found for the station: the bundled data lists its lines as "01, 09, 18".
        int row = 0;
        while (!"01".equals(((Bus) list.getItemAtPosition(row)).routeId)) row++;
        list.performItemClick(null, row, 0);
        Waits.until(() -> false);
        find(RegisterAlertToStationLayout.class);
        String plate = ((TextView) activity.findViewById(R.id.tracking_car_plate)).getText().toString();
        // Opening the bus follows it at once.
        assertTrue(Waits.until(() -> BusPreferences.getFollowBusInfo().hasId()));
        assertEquals(plate, BusPreferences.getFollowBusInfo().busPlate);
        TextView button = activity.findViewById(R.id.tracking_car_follow);
        assertEquals(activity.getString(R.string.tracking_detail_button_remove_tracking), button.getText().toString());

        // The same button toggles: the first tap clears the follow and swaps the label, and the
        // second tap follows the bus again.
        button.performClick();
        assertTrue(Waits.until(() -> !BusPreferences.getFollowBusInfo().hasId()));
        assertEquals(activity.getString(R.string.tracking_detail_button_tracking), button.getText().toString());

        button.performClick();
        assertTrue(Waits.until(() -> BusPreferences.getFollowBusInfo().hasId()));
    }

    @Test
    public void alertDistanceStepsByFiftyBetweenHundredAndFiveHundred() {
        ChooseDistanceDialog dialog = new ChooseDistanceDialog(activity);
        activity.showDialog(dialog);
        Waits.until(() -> false);
        View plus = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_distance_plus_button);
        View minus = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_distance_minus_button);
        assertEquals(300, dialog.getDistance());
        // From 300, the plus taps reach 500 after four, so the last two change nothing; the ten
        // minus taps reach 100 after eight, so both ends are clamped.
        for (int i = 0; i < 6; i++) plus.performClick();
        assertEquals(500, dialog.getDistance());
        for (int i = 0; i < 10; i++) minus.performClick();
        assertEquals(100, dialog.getDistance());
    }

    private <T> T find(Class<T> type) {
        // Returns the first attached support fragment of the class; it throws AssertionError when
        // none matches, so calls that ignore the result act as checks.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
