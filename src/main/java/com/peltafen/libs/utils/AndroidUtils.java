package com.peltafen.libs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.WebViewActivity;

import java.io.File;

import unnamed.AppUtils;

/**
 * Static Android helpers: keyboard, view visibility, package info, store/dialer/settings
 * intents, screen wake-up and simple map geometry.
 */
public class AndroidUtils {
    /**
     * Authority of the FileProvider that the manifest declares for camera output files.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Page opened by openTermsOfUse.
     */
    private static final String TERMS_OF_USE_URL = "http://transit-portal.example/terms";

    /**
     * How long wakeUpScreen keeps the screen on.
     */
    private static final long WAKE_UP_MS = 10 * 1000;

    /**
     * Called once, after the view has been laid out and has its measured size.
     */
    public interface ViewReadyListener {
        void onViewReady(View view);
    }

    public static void hideKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyboardForEditText(Activity activity, View editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showViews(View... views) {
        for (View view : views) {
            showView(view);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }

    /**
     * Unwraps ContextWrappers (such as a themed context of a view) down to the Activity, or null
     * when the context belongs to none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getAppVersionCode(context);
    }

    /**
     * Empty when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dialNumber(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Shows the "no network" toast when offline.
     *
     * @return true when there is no network, so the caller stops
     */
    public static boolean checkNetworkAndAlert(BaseActivity activity) {
        return !activity.checkNetworkAvailable();
    }

    /**
     * Whether a service of this class is running; getRunningServices still lists the caller's own
     * services.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the screen on for a few seconds, so an alert or a push message is seen.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isInteractive()) {
            return;
        }
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bushanoi:wakeUpScreen");
        wakeLock.acquire(WAKE_UP_MS);
    }

    /**
     * A Uri another app (the camera) may write to: a FileProvider content Uri from Android N on,
     * where a file Uri in an intent is refused, and a file Uri before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (VersionUtils.isNougatOrLater()) {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Whether this app may set mock locations: from Android M on it must be chosen as the mock
     * location app in the developer settings.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled(Context context) {
        if (VersionUtils.isMarshmallowOrLater()) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION,
                    Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static void openDeveloperSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    /**
     * Shows the terms of use page inside the app.
     */
    public static void openTermsOfUse(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", R.string.register_button_terms_sub_2);
        intent.putExtra("urlString", TERMS_OF_USE_URL);
        activity.startActivity(intent);
    }

    /**
     * Gives a ListView inside a scrolling parent the height of all its rows, so none is hidden.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0),
                width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View item = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            item = adapter.getView(i, item, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The foot of the perpendicular from p onto the line through a and b, in a local flat
     * projection (longitude scaled by the cosine of the latitude). a itself when a equals b.
     */
    public static LatLng projectPointOntoLine(LatLng a, LatLng b, LatLng p) {
        double t = projectionFactor(a, b, p);
        return new LatLng(a.latitude + t * (b.latitude - a.latitude),
                a.longitude + t * (b.longitude - a.longitude));
    }

    /**
     * Like projectPointOntoLine, but kept on the segment a-b: a point beyond an end snaps to it.
     */
    public static LatLng getSnappedPoint(LatLng a, LatLng b, LatLng p) {
        double t = Math.max(0, Math.min(1, projectionFactor(a, b, p)));
        return new LatLng(a.latitude + t * (b.latitude - a.latitude),
                a.longitude + t * (b.longitude - a.longitude));
    }

    /**
     * Position of the projection of p along a-b: 0 at a, 1 at b.
     */
    private static double projectionFactor(LatLng a, LatLng b, LatLng p) {
        double scale = Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        double abx = (b.longitude - a.longitude) * scale;
        double aby = b.latitude - a.latitude;
        double apx = (p.longitude - a.longitude) * scale;
        double apy = p.latitude - a.latitude;
        double length2 = abx * abx + aby * aby;
        if (length2 == 0) {
            return 0;
        }
        return (apx * abx + apy * aby) / length2;
    }

    /**
     * Calls the listener at once when the view is already laid out, else after its next layout.
     */
    public static void whenViewLaidOut(final View view, final ViewReadyListener listener) {
        if (ViewCompat.isLaidOut(view) && view.getMeasuredHeight() > 0) {
            listener.onViewReady(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onViewReady(view);
            }
        });
    }
}
