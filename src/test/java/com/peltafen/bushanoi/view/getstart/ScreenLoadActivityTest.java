package com.peltafen.bushanoi.view.getstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.user.acount.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import unnamed.DatabaseHelper;
import unnamed.StationDao;

/** Job 1: first run from the launcher through the welcome slides, permission and data import. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoadActivityTest {

    @Test
    public void firstRunShowsWelcomeImportsDataAndOpensRegistration() {
        ActivityController<ScreenLoadActivity> controller = Robolectric.buildActivity(ScreenLoadActivity.class).setup();
        ScreenLoadActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Button next = activity.findViewById(R.id.btn_next);
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.button_yes), next.getText().toString());

        next.performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        for (int i = 0; i < 50 && !DatabaseHelper.isDatabaseReady(activity); i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(DatabaseHelper.isDatabaseReady(activity));
        assertTrue(new StationDao(activity).getAll().size() > 0);

        Intent next2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next2.getComponent().getClassName());
    }
}
