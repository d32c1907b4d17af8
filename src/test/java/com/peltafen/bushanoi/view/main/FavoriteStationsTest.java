/*
 * Checks the favourite-station dialog opened from the main menu's star item. The test stores
 * stations 101 and 108 in FavoritePointStore, opens the dialog, and deletes the first row through
 * its icon. Both the list and the store must drop to one entry. A tap on the remaining row must
 * then open TrackingBusLayout.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.main.favorite.FavoriteStationsFragment;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Place;
import com.peltafen.sql.bo.PointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FavoritePointStore;
import unnamed.StationDao;

/** Favourite stations from the toolbar star: the icon deletes one, a tap opens the live buses. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteStationsTest extends WithStubServer {

    @Test
    public void theIconDeletesAFavouriteAndATapOpensTheLiveBuses() {
        BusActivity activity = MainScreenFixture.openMain();
        FavoritePointStore store = new FavoritePointStore(activity);
        for (int id : new int[] {101, 108}) {  // saved as the station lookup saves them
            MapPlace station = new StationDao(activity).findById(id);
            Place place = new Place();
            place.pointType = new PointInfo(PointType.STATION);
            // priority holds the station id and title the station's name2.
            place.priority = id;
            place.title = station.name2;
            place.location = station.location;
            // upsert must return a positive value for each stored row.
            assertTrue(store.upsert(place) > 0);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_favorite_main);
        // dialog() idles the looper first, so the fragment shown by the menu click can be found.
        ListView list = HistorySearchedRouteTest.dialog(activity, FavoriteStationsFragment.class)
                .getDialog().findViewById(R.id.FavoriteStation_listview);
        assertEquals(2, list.getCount());

        // The row view is built with a throwaway FrameLayout parent so its icon can be clicked.
        // The click removes row 0 from both the list and the store.
        list.getAdapter().getView(0, null, new FrameLayout(activity))
                .findViewById(R.id.favorite_station_item_icon).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, store.listByKind(PointType.STATION.getValue()).size());

        shadowOf(list).performItemClick(0);
        assertTrue(Waits.until(() -> activity.getCurrentFragment() instanceof TrackingBusLayout));
    }
}
