/*
 * Checks the database update path of the main screen against StubServer, which is started and
 * stopped around each test. The LoadApps reply flags a newer database, DbSyncDialog appears, and
 * its retry button starts the download. openMain records the version left by the bundled import so
 * each test can compare against it. A good download raises the version by one and fills stations;
 * a missing dump leaves data and version as they were; with no network, only an alert changes.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.config.BusPreferences;
import com.peltafen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.StationDao;

/** LoadApps reports a newer database, DbSyncDialog fetches the dump by FTP and imports it. */
@RunWith(RobolectricTestRunner.class)
public class DbSyncDialogTest {
    private BusActivity activity;
    private int oldVersion;

    @Before
    public void openMain() throws Exception {
        StubServer.start();
        activity = MainScreenFixture.open();
        // Read after open(), which imported the bundled data, so this is the bundled dump's
        // version.
        oldVersion = BusPreferences.getDatabaseVersion();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private DbSyncDialog shownDialog() {
        // Fails if the dialog never becomes the activity's dialog fragment within Waits' time.
        assertTrue(Waits.until(() -> activity.getDialogFragment() instanceof DbSyncDialog));
        return (DbSyncDialog) activity.getDialogFragment();
    }

    private String alertText(DbSyncDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.login_alert)).getText().toString();
    }

    @Test
    public void newerDumpComesByFtpAndVersionMovesOn() {
        assertTrue(activity.getAppState().updateDatabase);
        shownDialog();
        RouteSearchingManager home = (RouteSearchingManager) activity.getCurrentFragment();
        MenuItem sync = home.getMenu().findItem(R.id.menu_sync);
        assertTrue(sync.isVisible());
        // While updateDatabase is set the sync item is visible, and choosing it shows the dialog
        // again.
        home.onOptionsItemSelected(sync);
        shownDialog().getView().findViewById(R.id.login_retry_btn).performClick();
        assertTrue(Waits.until(() -> BusPreferences.getDatabaseVersion() == oldVersion + 1));
        // The result is ignored; the toast and the flags below decide the outcome.
        Waits.until(() -> activity.getDialogFragment() == null);
        assertEquals(activity.getString(R.string.login_waiting_sync_success), MainScreenFixture.lastToast());
        assertFalse(activity.getAppState().updateDatabase);
        // After a successful import the flag clears and the sync item hides.
        assertFalse(sync.isVisible());
        assertTrue(new StationDao(activity).getAll().size() > 0);
    }

    @Test
    public void failedDownloadKeepsOldDataAndVersion() {
        int stations = new StationDao(activity).getAll().size();
        File dumps = new File(System.getProperty("stubserver.ftpdir"), "data");
        // Emptying the stub server's FTP data folder makes the download fail. Each delete must
        // succeed.
        for (File dump : dumps.listFiles()) assertTrue(dump.delete());
        DbSyncDialog dialog = shownDialog();
        dialog.getView().findViewById(R.id.login_retry_btn).performClick();
        assertTrue(Waits.until(() -> activity.getString(R.string.login_waiting_not_sync).equals(alertText(dialog))));
        assertEquals(oldVersion, BusPreferences.getDatabaseVersion());
        assertEquals(stations, new StationDao(activity).getAll().size());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        DbSyncDialog dialog = shownDialog();
        MainScreenFixture.goOffline(activity);
        dialog.getView().findViewById(R.id.login_retry_btn).performClick();
        assertEquals(activity.getString(R.string.no_network_alert), alertText(dialog));
        // A pause of Waits' full time, since the condition never holds. Any late import would show
        // in the version below.
        Waits.until(() -> false);
        assertEquals(oldVersion, BusPreferences.getDatabaseVersion());
    }
}
