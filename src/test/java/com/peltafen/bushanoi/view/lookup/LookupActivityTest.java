/*
 * Tests station search on the lookup screen using the imported database. Before each test the
 * database is installed, LookupActivity is started and allowed to settle, and the pager is moved
 * to the station tab. The tests then drive the search field and check the result list. A typed
 * name leads through a map marker and the station info fragment to saving the station and
 * returning it as the start point. An empty query pages its results, and an unknown name shows the
 * error view.
 */
package com.peltafen.bushanoi.view.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.main.FocusAddress;
import com.peltafen.model.Address;
import com.peltafen.widget.ExtendedRecyclerView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FavoritePointStore;
import unnamed.StationInfoFragment;

/** Station lookup from the lookup screen's station tab. */
@RunWith(RobolectricTestRunner.class)
public class LookupActivityTest {
    private LookupActivity activity;
    private LookupFragment lookup;
    /**
     * A wrapper whose listView and errorView are shown or hidden by the search results.
     */
    private ExtendedRecyclerView list;

    @Before
    public void openStationTab() throws Exception {
        ImportedDatabase.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LookupActivity.class).setup().get();
        // A condition that never holds makes this a plain wait for loading to finish before
        // fragments are looked up.
        Waits.until(() -> false);
        lookup = find(activity, LookupFragment.class);
        // Pager positions follow the Tab enum order, so the ordinal selects the station page.
        lookup.viewPager.setCurrentItem(LookupFragment.Tab.STATION.ordinal());
        Waits.until(() -> false);
        list = activity.findViewById(R.id.lookup_recyclerview);
    }

    @Test
    public void typedStationIsMarkedOpenedSavedAndSetAsStart() {
        lookup.searchEdit.setText("Bến xe");
        assertTrue(Waits.until(() -> count() == 3));
        // Tapping the first result puts exactly one marker on the map.
        list.listView.findViewHolderForAdapterPosition(0).itemView.performClick();
        GoogleMap map = activity.getMap();
        assertEquals(1, map.getMarkers().size());

        // Tapping the marker's info window opens StationInfoFragment, which find fails on if it is
        // absent.
        map.performInfoWindowClick(map.getMarkers().get(0));
        Waits.until(() -> false);
        find(activity, StationInfoFragment.class);
        TextView name = activity.findViewById(R.id.bus_station_info_name);
        assertTrue(name.getText().toString().startsWith("Bến xe"));
        TextView routes = activity.findViewById(R.id.bus_station_info_pass_router);
        assertTrue(routes.getText().toString().matches(".*\\d.*"));

        activity.findViewById(R.id.bus_station_info_save).performClick();
        // The station is saved as a station-kind favourite point, and exactly one such point
        // exists afterwards.
        assertEquals(1, new FavoritePointStore(activity).listByKind(PointType.STATION.getValue()).size());

        activity.findViewById(R.id.bus_station_info_direction_from).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // Finishing with RESULT_OK returns the station as the A_FOCUS (start) address, with its
        // street equal to the shown name.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(FocusAddress.A_FOCUS.ordinal(), result.getIntExtra("ADDRESS_FOCUS_TYPE", -1));
        assertEquals(name.getText().toString(), ((Address) result.getParcelableExtra("ADDRESS_EXTRA_NAME")).street);
    }

    @Test
    public void emptySearchPagesTwentyThenLoadsTheRestOnScroll() {
        lookup.searchEdit.setText("");
        assertTrue(Waits.until(() -> count() == 20));
        // A large scroll reaches the list end and loads the next page, taking the count from 20 to
        // 24.
        list.listView.scrollBy(0, 100000);
        assertTrue(Waits.until(() -> count() == 24));
    }

    @Test
    public void unknownNameShowsNotFound() {
        lookup.searchEdit.setText("zzz");
        Waits.until(() -> false);
        // Not VISIBLE allows either GONE or INVISIBLE.
        assertNotEquals(android.view.View.VISIBLE, list.listView.getVisibility());
        assertEquals(android.view.View.VISIBLE, list.errorView.getVisibility());
    }

    private int count() {
        RecyclerView.Adapter<?> adapter = list.listView.getAdapter();
        // -1 before an adapter is set keeps "not loaded" apart from an empty list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /**
     * Returns the first fragment of the given type, or fails the test if there is none.
     */
    static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
