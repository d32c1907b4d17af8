/*
 * Tests the route tab's history dialog. A search from Bờ Hồ to Chùa Hà is saved, then picked from
 * HistorySearchedRoute and replayed into SearchedListLayout with the same results. The second test
 * saves the same ends twice and expects one stored summary. The static dialog helper, which other
 * tests in the package also use, finds a shown fragment of a given type after idling the main
 * looper.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.main.history.HistorySearchedRoute;
import com.peltafen.model.Route;
import com.peltafen.sql.bo.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unnamed.SearchHistoryDao;

/** A saved search replayed from the history dialog of the route tab. */
@RunWith(RobolectricTestRunner.class)
public class HistorySearchedRouteTest extends WithStubServer {

    /**
     * Looks only at the activity's top-level fragments. The first instance of the type wins, and
     * finding none throws an AssertionError.
     */
    static <T extends Fragment> T dialog(BusActivity activity, Class<T> type) {
        // Runs pending main-thread work so a just-shown dialog fragment is in the list.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aSavedSearchIsReplayedIntoTheResultList() {
        BusActivity activity = MainScreenFixture.openMain();
        ListView results = RouteSearchTest.searchFromBoHo(activity, "Chùa Hà", RouteSearchTest.CHUA_HA);
        // The count and the first route are kept to compare against the replay.
        int count = results.getCount();
        Route first = (Route) results.getItemAtPosition(0);
        RouteSearchTest.click(activity, R.id.tracking_button_save);
        activity.onBackPressed();
        // Back from the results returns to the route tab before the history button is used.
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof RouteSearchingManager));

        RouteSearchTest.click(activity, R.id.tabs_history_btn);
        ListView list = dialog(activity, HistorySearchedRoute.class).getDialog().findViewById(R.id.HistorySearchedRoute_listview);
        // Rows that aren't Trip objects are skipped, so the first Trip row is the search just
        // saved.
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof Trip)) row++;
        shadowOf(list).performItemClick(row);

        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof SearchedListLayout));
        ListView replay = activity.findViewById(R.id.tracking_all_listview);
        // The replay must give as many routes, and its first route must match in start name and
        // stop count.
        assertEquals(count, replay.getCount());
        Route again = (Route) replay.getItemAtPosition(0);
        assertEquals(first.startName, again.startName);
        assertEquals(first.stops.size(), again.stops.size());
        assertEquals("Bờ Hồ", ((TextView) activity.findViewById(R.id.searched_street_from_value)).getText().toString());
        // already saved: no second save offered
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.tracking_button_save).getVisibility());
        // swapped, the replayed ends search again: the walk from the start bears the start's name
        RouteSearchTest.click(activity, R.id.searched_street_change_btn);
        // Waits for the swapped search to replace the list. Its first stop's name must then equal
        // the new from text.
        assertTrue(Waits.until(() -> ((Route) replay.getItemAtPosition(0)).stops.get(0).favorite));
        assertEquals(((TextView) activity.findViewById(R.id.searched_street_from_value)).getText().toString(),
                ((Route) replay.getItemAtPosition(0)).stops.get(0).name);
    }

    @Test
    public void theSameEndsSavedAgainStayOneEntry() {
        BusActivity activity = MainScreenFixture.openMain();
        // Two rounds of the same search, with the save button offered both times.
        for (int i = 0; i < 2; i++) {
            RouteSearchTest.searchFromBoHo(activity, "Chùa Hà", RouteSearchTest.CHUA_HA);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tracking_button_save).getVisibility());
            RouteSearchTest.click(activity, R.id.tracking_button_save);
            activity.onBackPressed();
            assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof RouteSearchingManager));
        }
        // Saving the same ends a second time leaves one summary.
        assertEquals(1, new SearchHistoryDao(activity).getAllSummaries().size());
    }
}
