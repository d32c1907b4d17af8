/*
 * Robolectric tests for SearchAddressActivity, opened with the extras the route tab or the
 * tracking tab sends and run against the stub server. open() builds the picker for a field and
 * moves to a pager page. In these tests, page 0 lists favourites, history, suggestions or
 * stations, page 1 is the map and page 2 is the local station search. result() checks that the
 * picker finished with RESULT_OK and the expected focus and AddressType, then returns the Address
 * it sent. Some tests first prepare data through MainScreenFixture, such as imported stations,
 * LoadApps' autocomplete settings or offline mode, because the picker's lists depend on that
 * state.
 */
package com.peltafen.bushanoi.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.main.FocusAddress;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.config.BusPreferences;
import com.peltafen.model.Address;
import com.peltafen.sql.bo.Checkpoint;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Place;
import com.peltafen.sql.bo.PointInfo;
import com.peltafen.widget.ImageTextViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.FavoritePointStore;
import unnamed.UserHistoryDao;

/** The address picker as the route tab opens it, each page returning the chosen Address. */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest extends WithStubServer {

    /** The picker with the extras RouteSearchingManager sends for a field, on the given page. */
    private static SearchAddressActivity open(FocusAddress focus, int page) {
        // The picker is built without BusActivity here, so preferences are set up first.
        BusPreferences.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAddressActivity.class)
                .putExtra("RADIUS_EXTRA_NAME", 10000)
                .putExtra(SearchAddressActivity.LOCATION_EXTRA, new LatLng(21.018386, 105.829824))
                .putExtra("ADDRESS_FOCUS_TYPE", focus)
                .putExtra(SearchAddressActivity.SEARCH_TYPE_EXTRA, SearchType.SEARCH_ROUTE);
        SearchAddressActivity activity = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The Address returned, after checking the focus and type sent with it. */
    private static Address result(SearchAddressActivity activity, FocusAddress focus, AddressType type) {
        // Finishing shows the picker already returned its choice.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The -1 defaults make a missing extra fail instead of matching ordinal 0.
        assertEquals(focus.ordinal(), data.getIntExtra("ADDRESS_FOCUS_TYPE", -1));
        assertEquals(type.ordinal(), data.getIntExtra(SearchAddressActivity.ADDRESS_TYPE_EXTRA, -1));
        return data.getParcelableExtra("ADDRESS_EXTRA_NAME");
    }

    @Test
    public void aStationFoundOnTheLocalDatabaseReturnsToTheStartField() {
        MainScreenFixture.importDataAndUser();
        SearchAddressActivity activity = open(FocusAddress.A_FOCUS, 1);
        // past the map page, which hides it, the search field is back
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.searchInput.getVisibility());
        // The unaccented query must still find the accented station name.
        activity.searchEditText.setText("cau giay");
        ListView list = activity.pages.get(2).getRootView().findViewById(R.id.tab_listview);
        assertTrue(Waits.until(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof MapPlace
                && "Cầu Giấy".equals(((MapPlace) list.getItemAtPosition(0)).name2)));
        // Tapping the station row returns it straight away.
        shadowOf(list).performItemClick(0);

        Address address = result(activity, FocusAddress.A_FOCUS, AddressType.STATION);
        assertEquals("Cầu Giấy", address.street);
        // The tolerance of 1e-4 degrees accepts the station's stored coordinate.
        assertEquals(21.0335, address.location.latitude, 1e-4);
        assertEquals(108, address.type);  // the station's id, which the tracking search reads
    }

    @Test
    public void aPointPickedOnTheMapIsNamedByGeo2Address() {
        SearchAddressActivity activity = open(FocusAddress.B_FOCUS, 1);
        // the camera rests on the search centre; Geo2Address names the nearest street
        TextView title = (TextView) ((ImageTextViewLayout) activity.findViewById(R.id.address_input_layout)).getChildAt(1);
        assertTrue(Waits.until(() -> title.getText().toString().contains("Thái Hà")));
        activity.findViewById(R.id.btn_confirm_address).performClick();

        // The returned Address prints the same text the map page showed.
        assertEquals(title.getText().toString(), result(activity, FocusAddress.B_FOCUS, AddressType.MAP).toDisplayString());
    }

    @Test
    public void forTheTrackingSearchOrOfflineTheFirstPageListsTheStations() {
        MainScreenFixture.importBundledData();
        // the tracking tab's search box (RouteSearchingManager.openTrackingSearch)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAddressActivity.class)
                .putExtra("RADIUS_EXTRA_NAME", 30000)
                .putExtra(SearchAddressActivity.LOCATION_EXTRA, new LatLng(21.018386, 105.829824))
                .putExtra("ADDRESS_FOCUS_TYPE", FocusAddress.TRACKING_FOCUS)
                .putExtra(SearchAddressActivity.SEARCH_TYPE_EXTRA, SearchType.TRACKING);
        // Opened with TRACKING focus and a 30000 radius; its first page lists stations from the
        // bundled data.
        SearchAddressActivity tracking = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
        ListView stations = tracking.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        assertTrue(Waits.until(() -> stations.getCount() > 0 && stations.getItemAtPosition(0) instanceof MapPlace));

        // Offline, the route picker's first page falls back to listing stations as well.
        MainScreenFixture.goOffline(RuntimeEnvironment.getApplication());
        SearchAddressActivity activity = open(FocusAddress.A_FOCUS, 0);
        ListView list = activity.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        assertTrue(Waits.until(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof MapPlace));
    }

    @Test
    public void textSearchWithoutAServiceSaysSoAndAOneLetterQueryOnlyHints() {
        SearchAddressActivity activity = open(FocusAddress.A_FOCUS, 0);
        TextView alert = activity.pages.get(0).getRootView().findViewById(R.id.tab_alert);
        // A one-letter query only shows the hint; idling one second lets any delayed search run
        // first.
        activity.searchEditText.setText("h");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.search_input_point_hint), alert.getText().toString());
        activity.searchEditText.setText("hang bai");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // LoadApps has not run in this test, so there are no autocomplete settings and a longer
        // query shows the not-connected message.
        assertEquals(activity.getString(R.string.login_waiting_not_connect_server), alert.getText().toString());
        // An error leaves the picker open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void afterLoadAppsATypedStreetIsSuggestedAndATapReturnsItAsAPlace() {
        MainScreenFixture.open();  // BusActivity's LoadApps stores the autocomplete settings
        // Waits for LoadApps to store a non-empty autocomplete URL before searching.
        assertTrue(Waits.until(() -> !TextUtils.isEmpty(BusPreferences.getAutoComplete().url)));
        SearchAddressActivity activity = open(FocusAddress.B_FOCUS, 0);
        activity.searchEditText.setText("giai phong");
        ListView list = activity.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        assertTrue(Waits.until(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof AddressSuggestion));
        assertEquals("Giải Phóng", ((AddressSuggestion) list.getItemAtPosition(0)).primaryText.toString());
        shadowOf(list).performItemClick(0);

        // Picking a suggestion still needs a lookup before the picker finishes, so the test waits
        // for that.
        assertTrue(Waits.until(activity::isFinishing));
        Address address = result(activity, FocusAddress.B_FOCUS, AddressType.PLACE);
        assertEquals("Giải Phóng", address.street);
        // placed where the service's answer puts it: Giải Phóng at its stop Đại học Bách Khoa
        assertEquals(21.004, address.location.latitude, 1e-6);
        assertEquals(105.842, address.location.longitude, 1e-6);
    }

    @Test
    public void thePickerOfAnEmptyStartFieldSuggestsStreetsToo() {
        BusActivity main = MainScreenFixture.open();  // LoadApps stores the autocomplete settings
        assertTrue(Waits.until(() -> !TextUtils.isEmpty(BusPreferences.getAutoComplete().url)));
        // Clears the main screen's click debounce so this click is not dropped.
        MainScreenFixture.resetClickDebounce();
        main.findViewById(R.id.route_searching_from_layout).performClick();
        // Uses the very intent the empty start field sent, so the picker gets the main screen's
        // real extras.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchAddressActivity activity = Robolectric.buildActivity(SearchAddressActivity.class, sent).setup().get();
        activity.searchEditText.setText("giai phong");
        ListView list = activity.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        assertTrue(Waits.until(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof AddressSuggestion));
    }

    @Test
    public void withAnEmptyQueryAFavouriteAndAHistoryEntryReturnWithTheirType() {
        Place favourite = new Place();
        // The favourite is saved with a STATION point type but comes back as FAVORITE, the list it
        // was picked from.
        favourite.pointType = new PointInfo(PointType.STATION);
        favourite.title = "Nhà";
        favourite.location = new LatLng(21.03, 105.85);
        // upsert returns a positive value once the row is stored.
        assertTrue(new FavoritePointStore(RuntimeEnvironment.getApplication()).upsert(favourite) > 0);
        Checkpoint history = new Checkpoint();
        history.title = "Hồ Gươm";
        history.location = new LatLng(21.0287, 105.8524);
        UserHistoryDao.saveHistory(RuntimeEnvironment.getApplication(), history);

        SearchAddressActivity activity = open(FocusAddress.A_FOCUS, 0);
        ListView list = activity.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        // With an empty query, the favourite is row 0 and the history entry is row 1.
        shadowOf(list).performItemClick(0);
        Address address = result(activity, FocusAddress.A_FOCUS, AddressType.FAVORITE);
        assertEquals("Nhà", address.street);
        assertEquals(21.03, address.location.latitude, 1e-6);

        // A fresh picker for the end field, since the first one has finished.
        activity = open(FocusAddress.B_FOCUS, 0);
        list = activity.pages.get(0).getRootView().findViewById(R.id.tab_listview);
        shadowOf(list).performItemClick(1);
        assertEquals("Hồ Gươm", result(activity, FocusAddress.B_FOCUS, AddressType.HISTORY).street);
    }
}
