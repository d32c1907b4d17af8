/*
 * Checks the paths ScreenLoadActivity takes at startup under Robolectric. On a first run it goes
 * through the welcome slides, the location grant and the import. A refusal shows the guide. On
 * later starts the path depends on the stored app-libs version. verifiedUser and launch set up a
 * later start, and importDialogs counts shown import dialogs so a test can compare the count
 * before and after launch. nextScreen waits for the activity to finish and reads which screen it
 * started. Each later-start test expects the stored version to end at 28.
 */
package com.peltafen.bushanoi.view.getstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import unnamed.DatabaseHelper;
import unnamed.StationDao;
import unnamed.UserDao;

/** First run from the launcher through the welcome slides, permission and data import. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoadActivityTest {

    @Test
    public void firstRunShowsWelcomeImportsDataAndOpensRegistration() {
        ActivityController<ScreenLoadActivity> controller = Robolectric.buildActivity(ScreenLoadActivity.class).setup();
        ScreenLoadActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Button next = activity.findViewById(R.id.btn_next);
        // Three taps move the pager from page 0 to page 3, the last slide, where the button reads
        // yes and skip is hidden.
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.button_yes), next.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_skip).getVisibility());

        // The fourth tap requests location; the grant and its result are then delivered by hand.
        next.performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Polls at most 50 times, with 200 ms of looper time plus 100 ms of real sleep each, about
        // 15 seconds in all. The real sleep gives work off the main thread time to advance.
        for (int i = 0; i < 50 && !DatabaseHelper.isDatabaseReady(activity); i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        // Four more seconds of looper time let the steps after the import start the next screen.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(DatabaseHelper.isDatabaseReady(activity));
        assertTrue(new StationDao(activity).getAll().size() > 0);

        Intent next2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next2.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(next2.getBooleanExtra("USER_IS_REGISTED", true));
        // language from the system locale (en here), app version stored
        assertEquals("en", BusPreferences.getLanguageCode(activity));
        assertEquals(28, BusPreferences.getAppLibsVersion());
    }

    @Test
    public void skipAsksForLocationAndARefusalShowsTheGuide() {
        ScreenLoadActivity activity = Robolectric.buildActivity(ScreenLoadActivity.class).setup().get();
        activity.findViewById(R.id.btn_skip).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_layout).getVisibility());
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves the import undone.
        assertEquals("PermissionGuideDialog", activity.getDialog().getClass().getSimpleName());
        assertFalse(DatabaseHelper.isDatabaseReady(activity));
    }

    /**
     * The database is installed before the user is written, because the user row goes into it.
     */
    private static void verifiedUser() throws Exception {
        User user = new User();
        user.userId = 7;
        user.verified = true;
        ImportedDatabase.install(RuntimeEnvironment.getApplication());
        new UserDao(RuntimeEnvironment.getApplication()).replaceUser(user);
    }

    /** A later start (data imported before): version stored, location allowed. */
    private static ScreenLoadActivity launch(int storedVersion, Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BusPreferences.init(app);
        // The stored version decides which upgrade path the screen takes; with 28 no import dialog
        // appears.
        BusPreferences.setAppLibsVersion(storedVersion);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(ScreenLoadActivity.class, intent).setup().get();
    }

    /** How many data-import dialogs (SyncDataDialog) have been shown so far. */
    private static int importDialogs() {
        int count = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Import dialogs are recognised by their progress bar. Tests compare counts before and
            // after launch rather than relying on an absolute number.
            if (dialog.findViewById(R.id.dialog_progress_bar) != null) count++;
        }
        return count;
    }

    private static String nextScreen(ScreenLoadActivity activity) {
        assertTrue(Waits.until(activity::isFinishing));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void verifiedUserOpensMainScreenWithTheNotificationType() throws Exception {
        verifiedUser();
        int dialogs = importDialogs();
        // The string extra "3" is expected to reach the main screen as the int 3; -1 marks a
        // missing extra.
        ScreenLoadActivity activity = launch(28, new Intent().putExtra("type", "3"));
        // An equal count means no import dialog was shown for version 28.
        assertEquals(dialogs, importDialogs());
        assertTrue(Waits.until(activity::isFinishing));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("NOTIFICATION_EXTRA_KEY", -1));
    }

    @Test
    public void versionsElevenToNineteenReloadTheData() throws Exception {
        // Two samples from the 11 to 19 range; each round reinstalls the database so one round's
        // changes do not carry into the next.
        for (int version : new int[]{12, 17}) {
            ImportedDatabase.install(RuntimeEnvironment.getApplication());
            int dialogs = importDialogs();
            ScreenLoadActivity activity = launch(version, new Intent());
            // Exactly one more import dialog appears, and with no user stored the next screen is
            // registration.
            assertEquals(dialogs + 1, importDialogs());
            assertEquals(UserActivity.class.getName(), nextScreen(activity));
            assertEquals(28, BusPreferences.getAppLibsVersion());
        }
    }

    @Test
    public void versionsBelowElevenDeleteDatabaseAndPreferences() throws Exception {
        verifiedUser();
        BusPreferences.init(RuntimeEnvironment.getApplication());
        // A zoom of 12 is stored so the final check can tell whether preferences were wiped.
        BusPreferences.setMapZoom(12f);
        int dialogs = importDialogs();
        ScreenLoadActivity activity = launch(5, new Intent());
        assertEquals(dialogs + 1, importDialogs());
        // the verified user went with the old database: registration again
        assertEquals(UserActivity.class.getName(), nextScreen(activity));
        assertTrue(DatabaseHelper.isDatabaseReady(activity));
        assertEquals(28, BusPreferences.getAppLibsVersion());
        assertTrue(BusPreferences.getMapZoom() != 12f);
    }

    @Test
    public void versionsBelowTwentyFourFillTheSearchTextInPlace() throws Exception {
        // 20 and 22 lie below 24 and 25 above it; before each launch every station's search text
        // is set to NULL.
        for (int version : new int[]{20, 22, 25}) {
            ImportedDatabase.install(RuntimeEnvironment.getApplication());
            SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).openDatabase();
            db.execSQL("UPDATE " + StationDao.TABLE_NAME + " SET " + StationDao.COLUMN_SEARCH_TEXT + " = NULL");
            db.close();
            int dialogs = importDialogs();
            ScreenLoadActivity activity = launch(version, new Intent());
            // No import dialog appears, so any filling happens on the existing rows.
            assertEquals(dialogs, importDialogs());
            assertEquals(UserActivity.class.getName(), nextScreen(activity));
            assertEquals(28, BusPreferences.getAppLibsVersion());
            db = new DatabaseHelper(activity).openDatabase();
            android.database.Cursor blank = db.rawQuery("SELECT COUNT(*) FROM " + StationDao.TABLE_NAME
                    + " WHERE " + StationDao.COLUMN_SEARCH_TEXT + " IS NULL", null);
            blank.moveToFirst();
            // For 22, version < 24 is true and no NULL rows must remain. For 25 both sides are
            // false, so the NULLs must still be there.
            assertEquals("version " + version, version < 24, blank.getInt(0) == 0);
            blank.close();
            db.close();
        }
    }
}
