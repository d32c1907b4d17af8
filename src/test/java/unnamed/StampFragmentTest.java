package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: drawer item 4 opens the stamp dialog when online; offline only a toast shows. */
@RunWith(RobolectricTestRunner.class)
public class StampFragmentTest {

  @BeforeClass
  public static void startServer() throws Exception {
    StubServer.start();
  }

  @AfterClass
  public static void stopServer() {
    StubServer.stop();
  }

  @Test
  public void onlineOpensStampDialog() {
    BusActivity activity = MainScreens.open();
    activity.onDrawerItemSelected(BusActivity.ITEM_STAMP);
    assertTrue(Waits.until(() -> activity.getDialogFragment() instanceof StampFragment
        && activity.getDialogFragment().isResumed()));
  }

  @Test
  public void offlineShowsToastAndNoDialog() {
    BusActivity activity = MainScreens.open();
    MainScreens.goOffline(activity);
    activity.onDrawerItemSelected(BusActivity.ITEM_STAMP);
    Waits.until(() -> MainScreens.lastToast() != null);
    assertEquals(activity.getString(R.string.stamp_offline_alert), MainScreens.lastToast());
    assertFalse(activity.getDialogFragment() instanceof StampFragment);
  }
}
