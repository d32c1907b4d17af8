/*
 * Drives the offline search settings dialog inside BusActivity against a StubServer that is
 * started before each test and stopped after it. Setup selects the drawer item and polls with
 * Waits.until until the dialog fragment is a SearchOfflineFragment with a view. Both tests click
 * the switch and download buttons, then poll for files, preferences and toasts. One test downloads
 * the route database and then the map, and expects the drawer dot to clear only after the map. The
 * other goes offline first and expects a no-network toast and no config file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.TileProvider;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.main.CachedTileProvider;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.config.BusPreferences;
import com.peltafen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Drawer item 5 switches offline search on and downloads the offline route database and
 * map (GetDataUpdate flags 3 and 2, then FTP); the map's tiles are drawn through CachedTileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOfflineFragmentTest {
  private BusActivity activity;
  private View root;

  @Before
  public void openOfflineSettings() throws Exception {
    StubServer.start();
    activity = MainScreenFixture.open();
    activity.onDrawerItemSelected(BusActivity.ITEM_BUS_LIST);
    assertTrue(Waits.until(() -> activity.getDialogFragment() instanceof SearchOfflineFragment
        && activity.getDialogFragment().getView() != null));
    root = activity.getDialogFragment().getView();
  }

  @After
  public void stopServer() {
    StubServer.stop();
  }

  private boolean dotShown() {
    // Reads showDot on the same drawer item that setup selected.
    return activity.getNavigationAdapter().getItem(BusActivity.ITEM_BUS_LIST).showDot;
  }

  private boolean shown(int id) {
    // Only VISIBLE counts as shown, so INVISIBLE and GONE both count as hidden.
    return root.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void downloadsRouteDbAndMapThenTilesDrawAndDotGoes() {
    assertTrue(dotShown());
    assertFalse(shown(R.id.search_offline_download_layout));
    assertTrue(root.findViewById(R.id.search_direction_switch_btn_alert).isShown());
    // Switching on stores the preference and reveals both download panels.
    root.findViewById(R.id.search_direction_switch_btn_alert).performClick();
    assertTrue(BusPreferences.isSearchOfflineEnabled());
    assertTrue(shown(R.id.search_offline_download_layout));
    assertTrue(shown(R.id.search_offline_download_map_layout));

    root.findViewById(R.id.search_offline_download_btn).performClick();
    // The config file appears before the success toast, so the test waits for each in turn.
    assertTrue(Waits.until(AppUtils::isConfigFileExists));
    String done = activity.getString(R.string.search_offline_download_success_toast);
    assertTrue(Waits.until(() -> done.equals(MainScreenFixture.lastToast())));
    File db = new File(BusPreferences.getSearchOfflineDbFilePath());
    // The database path is checked only by its last directory and file name.
    assertEquals("DBOffline/1_offline-routes-v1.s3db", db.getParentFile().getName() + "/" + db.getName());
    assertEquals(1, BusPreferences.getDbOfflineVersion());
    assertFalse(shown(R.id.search_offline_download_layout));
    assertTrue(dotShown());

    root.findViewById(R.id.search_offline_download_map_btn).performClick();
    assertTrue(Waits.until(AppUtils::isDatabaseAvailable));
    // The result of this wait is not asserted; dotShown is checked again after the toast.
    Waits.until(() -> !dotShown());
    assertEquals(activity.getString(R.string.search_offline_download_map_success_toast), MainScreenFixture.lastToast());
    assertFalse(shown(R.id.search_offline_download_map_layout));
    assertFalse(dotShown());
    assertTrue(root.findViewById(R.id.search_direction_switch_btn_alert).isShown());
    // the zoom-14 tile over the first station (Bờ Hồ, 21.0287 N 105.8524 E) is drawn, a far one is not
    double rad = Math.toRadians(21.0287);
    // Web Mercator tile numbers at zoom 14, where the map is 16,384 tiles a side: x comes from the
    // longitude and y from the projected latitude, both truncated. Here they give about 13009 and
    // 7212.
    int x = (int) ((105.8524 + 180) / 360 * (1 << 14));
    int y = (int) ((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << 14));
    CachedTileProvider tiles = new CachedTileProvider(activity);
    assertTrue(tiles.getTile(x, y, 14).data.length > 0);
    // Tile (0, 0) is the map's north-west corner, far from the station, so the provider answers
    // NO_TILE.
    assertSame(TileProvider.NO_TILE, tiles.getTile(0, 0, 14));
  }

  @Test
  public void withoutNetworkNothingIsAskedAndSwitchingOffHidesPanels() {
    root.findViewById(R.id.search_direction_switch_btn_alert).performClick();
    // The network goes off only after switching on, so the download button is already shown when
    // it is pressed.
    MainScreenFixture.goOffline(activity);
    root.findViewById(R.id.search_offline_download_btn).performClick();
    // The condition is never true, so this just lets the main looper run queued work until the
    // wait gives up.
    Waits.until(() -> false);
    assertEquals(activity.getString(R.string.confirm_not_network), MainScreenFixture.lastToast());
    assertFalse(AppUtils.isConfigFileExists());
    root.findViewById(R.id.search_direction_switch_btn_alert).performClick();
    assertFalse(BusPreferences.isSearchOfflineEnabled());
    assertFalse(shown(R.id.search_offline_download_layout));
    assertFalse(shown(R.id.search_offline_download_map_layout));
    // the toolbar names the settings and its arrow closes them
    Toolbar bar = root.findViewById(R.id.search_offline_toolbar);
    assertEquals(activity.getString(R.string.search_offline_title), bar.getTitle().toString());
    // Pressing the toolbar's navigation icon closes the dialog fragment.
    MainScreenFixture.pressNavigationIcon(bar);
    assertTrue(Waits.until(() -> !(activity.getDialogFragment() instanceof SearchOfflineFragment)));
  }
}
