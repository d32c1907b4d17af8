/*
 * Caches the database file that the first-run import builds and restores it for later tests. The
 * first call grants location, runs ScreenLoadActivity's skip path and waits for the screen to
 * finish. It then keeps the file's bytes and clears both preferences and queued activity starts.
 * Later calls only write those bytes back.
 */
package com.peltafen.bushanoi.view.getstart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.config.BusPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import unnamed.DatabaseHelper;

/** Test fixture: bus.s3db as the app's first-run import fills it (imported once, then copied). */
public final class ImportedDatabase {
    /**
     * Shared by every call in the same JVM; it stays null until the first import has run.
     */
    private static byte[] database;

    private ImportedDatabase() {
    }

    /** Puts the imported bus.s3db in place; preferences and started screens stay empty. */
    public static void install(Context context) throws IOException {
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        if (database == null) {
            shadowOf((Application) context.getApplicationContext())
                    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityController<ScreenLoadActivity> start = Robolectric.buildActivity(ScreenLoadActivity.class).setup();
            start.get().findViewById(R.id.btn_skip).performClick();
            // The screen finishing marks the end of the import, after which the file is read.
            Waits.until(() -> start.get().isFinishing());
            database = Files.readAllBytes(file.toPath());
            BusPreferences.clearAll();
            shadowOf((Application) context.getApplicationContext()).clearNextStartedActivities();
            return;
        }
        // A later test may start with no databases directory, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), database);
    }
}
