package com.peltafen.bushanoi.view.lookup.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.bushanoi.view.lookup.LookupFragment;
import com.peltafen.widget.TabContent;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Line lookup from the lookup screen's fleet tab. */
@RunWith(RobolectricTestRunner.class)
public class FleetLookupPageTest {
    private LookupActivity activity;
    private LookupFragment lookup;

    @Before
    public void openLookup() throws Exception {
        ImportedDatabase.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LookupActivity.class).setup().get();
        Waits.until(() -> false);
        lookup = find(LookupFragment.class);
    }

    @Test
    public void filteredLineIsDrawnWithItsTabs() {
        // The fleet tab's content is the pager's first child view.
        ListView list = ((TabContent) ((ViewPager) lookup.viewPager).getChildAt(0)).listView;
        // Five lines are listed before any filter is applied.
        assertTrue(Waits.until(() -> rows(list) == 5));
        // line codes match as printed, whatever the case
        lookup.searchEdit.setText("33A");
        assertTrue(Waits.until(() -> rows(list) == 1));
        lookup.searchEdit.setText("32");
        assertTrue(Waits.until(() -> rows(list) == 1));
        list.performItemClick(null, 0, 0);
        Waits.until(() -> false);

        find(FleetInfoLayout.class);
        GoogleMap map = activity.getMap();
        // Nine markers appear for the go direction, matching the nine stations in the timeline.
        assertTrue(Waits.until(() -> map.getMarkers().size() == 9));
        assertEquals(1, map.getPolylines().size());
        assertTrue(((TextView) activity.findViewById(R.id.bus_router_name)).getText().toString().startsWith("32"));

        ViewPager tabs = activity.findViewById(R.id.pager);
        ListView stations = page(tabs, R.id.bus_router_timeline).findViewById(R.id.bus_router_timeline);
        assertEquals(9, stations.getAdapter().getCount());
        // Tapping the last station, index 8, centres the camera on the ninth marker, so marker
        // order follows timeline order.
        stations.performItemClick(null, 8, 0);
        assertEquals(map.getMarkers().get(8).getPosition(), map.getCameraPosition().target);
        View info = page(tabs, R.id.details_view_page);
        assertTrue(((TextView) info.findViewById(R.id.bus_router_frequency)).getText().toString().startsWith("5 - 10"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.bus_route_trajectory_go_layout).getVisibility());
        // The hours table: the header column, then the go rows of the line's "dir|title|from,to" text.
        TableRow titles = info.findViewById(R.id.row_one);
        TableRow hours = info.findViewById(R.id.row_two);
        // Three cells: the header column, then one column for each day type.
        assertEquals(3, titles.getChildCount());
        assertEquals("Ngày thường", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("05:00 - 22:30", ((TextView) hours.getChildAt(1)).getText().toString());
        assertEquals("05:30 - 22:00", ((TextView) hours.getChildAt(2)).getText().toString());
        // The times tab: one tab per day type, the go departures of the first one listed.
        View times = page(tabs, R.id.chart_time);
        // A hidden spinner shows that the times have loaded.
        assertEquals(View.GONE, times.findViewById(R.id.empty_spinner_charttime).getVisibility());
        ViewGroup days = times.findViewById(R.id.day_layout);
        // Two day tabs: the first starts selected with 6 departures (05:45 second), and the second
        // has 5 (08:00 second).
        assertEquals(2, days.getChildCount());
        ListView departures = times.findViewById(R.id.list_chart_time);
        assertEquals(6, departures.getAdapter().getCount());
        assertEquals("05:45", departures.getAdapter().getItem(1));
        days.getChildAt(1).performClick();
        assertEquals(5, departures.getAdapter().getCount());
        assertEquals("08:00", departures.getAdapter().getItem(1));

        // The direction button switches to the return side, which is again drawn as one polyline
        // with nine markers.
        activity.findViewById(R.id.loockup_bus_direction_btn).performClick();
        assertTrue(Waits.until(() -> map.getPolylines().size() == 1 && map.getMarkers().size() == 9));
        // The details page is looked up again rather than reusing the view found earlier.
        info = page(tabs, R.id.details_view_page);
        assertEquals(View.VISIBLE, info.findViewById(R.id.bus_route_trajectory_return_layout).getVisibility());
        ListView back = page(tabs, R.id.chart_time).findViewById(R.id.list_chart_time);
        assertEquals("06:15", back.getAdapter().getItem(1));
    }

    /** The pager page whose own part with this id is shown. */
    private static View page(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View part = pager.getChildAt(i).findViewById(id);
            // Several pages can hold a view with this id, so only the page where it is visible
            // counts.
            if (part != null && part.getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shows " + id);
    }

    private static int rows(ListView list) {
        // getCount includes headers and footers, so both are subtracted; -1 means there is no
        // adapter yet.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    private <T> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
