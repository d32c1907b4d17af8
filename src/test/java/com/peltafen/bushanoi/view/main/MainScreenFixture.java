package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.getstart.ScreenLoadActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;
import com.peltafen.sql.sync.SyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserDao;

/** Bus data from the first-run import of the bundled asset, with or without a verified user, then the main screen. */
public final class MainScreenFixture {

    private MainScreenFixture() {
    }

    /** Runs the app's asset import (SyncTask) as the first run does; the database version becomes the dump's. */
    private static ScreenLoadActivity importAsset() {
        ScreenLoadActivity loader = Robolectric.buildActivity(ScreenLoadActivity.class).create().get();
        boolean[] done = new boolean[1];
        SyncTask sync = new SyncTask(loader, new SyncTask.SyncListener() {
            public void onStart(int expectedStepCount) { }
            public void onProgress(int count) { }
            public void onFailure(int stepCount, Object info) { }
            public void onComplete(int stepCount, Object info) { done[0] = true; }
        });
        sync.useAssetSource();
        sync.execute();
        assertTrue(Waits.until(() -> done[0]));
        return loader;
    }

    /** The bundled data imported, no user stored. */
    public static void importBundledData() {
        BusPreferences.init(RuntimeEnvironment.getApplication());
        importAsset();
    }

    /** The bundled data imported and a verified user stored, as registration leaves it. */
    public static void importDataAndUser() {
        ScreenLoadActivity loader = importAsset();
        User user = new User();
        user.phone = "0912345678";
        user.verified = true;
        user.accountType = User.AccountType.values()[0];
        user.gender = User.Gender.values()[0];
        assertTrue(new UserDao(loader).replaceUser(user) > 0);
    }

    /** The main screen with the bundled data and no user, location granted, LoadApps answered. */
    public static BusActivity open() {
        importBundledData();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        Waits.until(() -> false);
        return activity;
    }

    /** The main screen as ScreenLoadActivity opens it for a logged-in user, location granted. */
    static BusActivity openMain() {
        importDataAndUser();
        resetClickDebounce();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    /**
     * ButterKnife's click debounce is a static flag that a posted runnable sets back; Robolectric
     * drops that runnable when a test ends, so the next test's first click would be ignored.
     */
    public static void resetClickDebounce() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Cuts the network as the app sees it. */
    public static void goOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Text of the app's latest toast (its own layout, message view com.facebook.R.id.message). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.facebook.R.id.message)).getText().toString();
    }

    /** Presses a toolbar's navigation icon (its only ImageButton). */
    public static void pressNavigationIcon(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }
}
