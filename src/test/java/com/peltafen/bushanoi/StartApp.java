package com.peltafen.bushanoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, with Robolectric as the host (it creates the manifest's App):
 * the backend replacement runs, the launcher activity starts and goes its own way; the user's part
 * is to tap Next and allow location. Prints each screen it reaches and the text it shows.
 * Not a test (name without "Test"): mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = open(launch);

            // welcome slides: Next until the app asks for location
            ShadowActivity screen = shadowOf(activity);
            while (screen.getLastRequestedPermission() == null) {
                activity.findViewById(R.id.btn_next).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                drawFrame(activity);
                if (screen.getLastRequestedPermission() == null) print(activity);
            }
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            System.out.println("-- permission asked: " + Arrays.toString(asked.requestedPermissions) + ", allowed");
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            printNewDialog(activity);

            // let it run (data import) until it opens the next screen
            for (int i = 0; i < 6 && !activity.isFinishing(); i++) {
                Waits.until(activity::isFinishing);
                printNewDialog(activity);
            }
            Intent next = screen.getNextStartedActivity();
            open(next);
        } finally {
            StubServer.stop();
        }
    }

    /** Starts the activity the intent names and prints what it shows. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(activity);
        printNewDialog(activity);
        return activity;
    }

    /** What the screen's frame drawing does here: scrolls that run meanwhile come to their end. */
    private static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private void printNewDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == lastDialog || !dialog.isShowing()) return;
        lastDialog = dialog;
        Object named = activity instanceof BaseActivity && ((BaseActivity) activity).getDialog() != null
                ? ((BaseActivity) activity).getDialog() : dialog;
        System.out.println("== dialog " + named.getClass().getSimpleName());
        printTexts(dialog.getWindow().getDecorView());
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the TextViews the user can see, in view-tree order (not those scrolled away). */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                boolean outside = group.getWidth() > 0 && (child.getRight() <= group.getScrollX()
                        || child.getLeft() >= group.getScrollX() + group.getWidth());
                if (!outside) printTexts(child);
            }
        }
    }
}
