/*
 * Each test starts from MainScreenFixture.open() and calls onDrawerItemSelected directly rather
 * than through the drawer, then polls with Waits.until, since the dialog or toast may not be there
 * as soon as the call returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.main.MainScreenFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer item 4 opens the stamp dialog when online; offline only a toast shows. */
@RunWith(RobolectricTestRunner.class)
public class StampFragmentTest extends WithStubServer {

  @Test
  public void onlineOpensStampDialog() {
    BusActivity activity = MainScreenFixture.open();
    activity.onDrawerItemSelected(BusActivity.ITEM_STAMP);
    // The fragment must also be resumed, not just attached, to count as shown.
    assertTrue(Waits.until(() -> activity.getDialogFragment() instanceof StampFragment
        && activity.getDialogFragment().isResumed()));
  }

  @Test
  public void offlineShowsToastAndNoDialog() {
    BusActivity activity = MainScreenFixture.open();
    // This goes after open and before the selection, so the offline state holds when the item is
    // handled.
    MainScreenFixture.goOffline(activity);
    activity.onDrawerItemSelected(BusActivity.ITEM_STAMP);
    // The wait's result is not asserted here; if no toast comes, the comparison below fails
    // against null.
    Waits.until(() -> MainScreenFixture.lastToast() != null);
    assertEquals(activity.getString(R.string.stamp_offline_alert), MainScreenFixture.lastToast());
    assertFalse(activity.getDialogFragment() instanceof StampFragment);
  }
}
