/*
 * Taps the debug activity's buttons and checks what each tool leaves behind in preferences, the
 * local database, dialogs or started intents. Before each test, preferences are initialised and a
 * fresh activity is built through a kept controller. The main looper is idled after every click
 * and after every test. Several tools show a dialog fragment asynchronously, so tests poll
 * getDialogFragment() for the expected type and a non-null view before reading from it. Tests that
 * need stations first run the data reimport and wait for its success toast.
 */
package com.peltafen.bushanoi.view.zdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.config.BusPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.List;

import unnamed.SearchRouteFragment;
import unnamed.StationDao;
import unnamed.StationLookupFragment;

/** The debug screen's tools, each from its button. */
@RunWith(RobolectricTestRunner.class)
public class ZdebugActivityTest extends WithStubServer {
    /**
     * Kept so the token test can recreate the activity through the same controller.
     */
    private ActivityController<ZdebugActivity> controller;
    /**
     * The token test swaps this for the recreated activity; the other tests use the one built in
     * open().
     */
    private ZdebugActivity activity;

    @Before
    public void open() {
        // Initialised before the activity is built so its creation can read preferences.
        BusPreferences.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(ZdebugActivity.class).setup();
        activity = controller.get();
    }

    /** ButterKnife lets the next click through only once the main looper has run. */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the content text of the most recently shown dialog. It throws when no dialog has been
     * shown or the dialog lacks the two-button content view.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_two_btn_content)).getText().toString();
    }

    private void click(int id) {
        // Clicks go straight to the view, and idling afterwards runs whatever the click posted
        // before the test looks at the result.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reimportMovesDataVersionShownInVersionsAndSwitchIsKept() {
        // Starting from database version zero means the later check that the version is above zero
        // shows the reimport set it. The libs version of 28 and a non-empty station table confirm
        // the data arrived.
        BusPreferences.setDatabaseVersion(0);
        click(R.id.zcheck_update_sync);
        assertTrue(Waits.until(() -> activity.getString(R.string.update_data_succeed).equals(MainScreenFixture.lastToast())));
        assertEquals(28, BusPreferences.getAppLibsVersion());
        assertTrue(new StationDao(activity).getAll().size() > 0);
        click(R.id.zdebug_show_version_app_db);
        // The version dialog prints the database version after a bracketed label.
        assertTrue(dialogText().contains("[Database version] = " + BusPreferences.getDatabaseVersion()));
        assertTrue(BusPreferences.getDatabaseVersion() > 0);

        // Each tap flips the switch, and the new value is read straight back from preferences.
        click(R.id.zdebug_allow_allway_show_map_offline);
        assertTrue(BusPreferences.isAllwayShowMapOffline());
        click(R.id.zdebug_allow_allway_show_map_offline);
        assertFalse(BusPreferences.isAllwayShowMapOffline());
    }

    @Test
    public void exportSharesDatabaseFile() {
        // As on a device, the app's external files lie under the external root file_paths shares.
        ShadowEnvironment.setExternalStorageDirectory(activity.getExternalFilesDir(null).toPath());
        // The export needs a database file, hence the reimport first.
        click(R.id.zcheck_update_sync);
        assertTrue(Waits.until(() -> activity.getString(R.string.update_data_succeed).equals(MainScreenFixture.lastToast())));
        click(R.id.zexport_database);
        Waits.until(() -> activity.getDialogFragment() instanceof ExportSqliteDialogFragment
                && activity.getDialogFragment().getView() != null);
        // Tapping export starts a chooser, and the actual send intent travels in the chooser's
        // EXTRA_INTENT extra.
        activity.getDialogFragment().getView().findViewById(R.id.z_exportfile).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Each shared file goes out as a content URI whose last path segment equals the name the
        // dialog shows.
        assertEquals("content", files.get(0).getScheme());
        String shown = ((TextView) activity.getDialogFragment().getView().findViewById(R.id.zexportfile_name)).getText().toString();
        assertEquals(shown, files.get(0).getLastPathSegment());
    }

    @Test
    public void keyHashIsTheSignatureSha1() throws Exception {
        // A fixed signature is placed in the package info before the tap, so the screen hashes
        // known bytes.
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {signature};
        click(R.id.zdebug_keyhash);
        Waits.until(() -> activity.getDialogFragment() instanceof KeyhashFacebookDialogFragment
                && activity.getDialogFragment().getView() != null);
        // The expected text is built the same way: the SHA digest of the signature bytes, Base64
        // with DEFAULT flags, whose line wrapping adds a trailing newline. The match is exact, so
        // that newline must be present in the shown text too.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);
        TextView hash = activity.getDialogFragment().getView().findViewById(R.id.keyhash_fb);
        assertEquals(expected, hash.getText().toString());
    }

    @Test
    public void routeCheckSearchesFromThePickedStationToEachOther() throws Exception {
        click(R.id.zcheck_update_sync);
        assertTrue(Waits.until(() -> activity.getString(R.string.update_data_succeed).equals(MainScreenFixture.lastToast())));
        click(R.id.check_search_route);
        Waits.until(() -> activity.getDialogFragment() instanceof StationLookupFragment
                && activity.getDialogFragment().getView() != null);
        ((StationLookupFragment) activity.getDialogFragment()).onItemClick(new StationDao(activity).getAll().get(0), null);
        // Calling the lookup's item handler with the first station, as a pick would, replaces the
        // dialog with the route check fragment.
        SearchRouteFragment check = (SearchRouteFragment) activity.getDialogFragment();
        assertTrue(Waits.until(() -> check.getView() != null));
        TextView stop = check.getView().findViewById(R.id.zsearch_route_item_stop);
        // The stop label shows the check is still running when it first appears.
        assertEquals(activity.getString(R.string.zdebug_search_route_stop), stop.getText().toString());
        // routeItems is private, so it is read through reflection; its rows fill in
        // asynchronously.
        Field items = SearchRouteFragment.class.getDeclaredField("routeItems");
        items.setAccessible(true);
        // Waiting for the last row to get a status means the check has gone through the whole
        // list.
        Waits.until(() -> !status(check, items, -1).isEmpty());
        String status = status(check, items, -1);
        // Each status is either a route count in digits or the no-result text.
        assertTrue(status, status.matches("\\d+|Không thấy kết quả"));
        String first = status(check, items, 0);
        assertTrue(first, first.matches("\\d+|Không thấy kết quả"));
    }

    /** Status of a station row (-1: the last): the route count found, or the no-result text. */
    private static String status(SearchRouteFragment check, Field items, int index) {
        // Returns "" while the list is still null, so polling keeps waiting. Reflection failures
        // become an AssertionError so the test fails instead of looping. Index -1 maps to size() -
        // 1, and a non-null empty list makes get throw IndexOutOfBoundsException, which is not
        // caught.
        try {
            List<?> rows = (List<?>) items.get(check);
            if (rows == null) return "";
            Object row = rows.get(index < 0 ? rows.size() - 1 : index);
            Field status = row.getClass().getDeclaredField("status");
            status.setAccessible(true);
            return (String) status.get(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tokenRenewalEndingAfterRecreateAsksNothingOfTheOldScreen() {
        // A paused executor holds the AsyncTask's background work, so the activity can be
        // recreated before the renewal ends.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        click(R.id.zexport_re_create_token);
        ZdebugActivity old = activity;
        activity = controller.recreate().get();
        // Exactly one task was queued. Running it now makes the renewal end after the old activity
        // is gone.
        assertEquals(1, tasks.runAll());
        ShadowLooper.idleMainLooper();
        assertTrue(old.isDestroyed());
        // No shown dialog may hold the restart text, so the finished task put nothing on the
        // destroyed screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.dialog_two_btn_content));
        }
    }

    @Test
    public void tokenRenewalAsksForRestart() {
        click(R.id.zexport_re_create_token);
        // Without recreation, the restart text appears in the two-button dialog.
        assertTrue(Waits.until(() -> ShadowDialog.getLatestDialog() != null
                && dialogText().equals("Bạn phải khởi động lại ứng dụng")));
    }
}
