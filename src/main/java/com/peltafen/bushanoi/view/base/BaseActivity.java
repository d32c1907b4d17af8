/*
 * Base for the app's activities, bundling dialog and fragment display, a runtime permission flow,
 * screen size classification, locale switching and a key-value store shared across screens.
 * onCreate sets up locale, device type, status bar colour and portrait orientation, and restarts
 * the app when fragments already exist. A permission request enters through
 * requestPermissionsWithRetry or requestPermissionsNoRetry, which save it;
 * onRequestPermissionsResult and onActivityResult then re-check it and call its onResult once
 * every permission is held. One BaseDialog and one BaseDialogFragment are tracked at a time.
 * Subclasses supply the fragment container by overriding getFrameContainerId.
 */
package com.peltafen.bushanoi.view.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.application.App;
import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.Language;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.libs.utils.VersionUtils;

import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.BaseDialog;
import unnamed.BaseDialogFragment;
import unnamed.GpsSettingsDialog;

@SuppressLint("InlinedApi")
public abstract class BaseActivity extends AppCompatActivity implements MessageReceiver {

    /**
     * Results under REQUEST_CODE_SETTINGS trigger a permission re-check in onActivityResult; other
     * request codes are ignored there.
     */
    public static final int REQUEST_CODE_PERMISSION = 2010;
    public static final int REQUEST_CODE_SETTINGS = 168;

    /**
     * Class chứa QUyền cần cấp
     */
    public static abstract class PermissionRequest {

        /**
         * retryable picks the mode of the guide dialog in onRequestPermissionsResult; granted,
         * once true, stops requestPermissionsIfNeeded from raising the system prompt again.
         */
        private boolean retryable = true;
        public boolean granted = false;
        public Object extra = null;

        /**
         * permission is the single permission this request guards; extra is passed on untouched to
         * PermissionGuideDialog.
         */
        public PermissionRequest(String permission, Object extra) {
            this.permission = permission;
            this.extra = extra;
        }

        String permission;

        /**
         * Called by the activity once every needed permission is held, at most once per request,
         * because the activity drops its reference right after.
         */
        public abstract void onResult();


        private boolean isGranted() {
            return granted;
        }

        /**
         * Builds a request whose onResult does nothing, for callers that only need the check.
         */
        public static PermissionRequest create(String permission, Object extra) {
            return new PermissionRequest(permission, extra) {
                @Override
                public void onResult() {
                }
            };
        }

        private void setRetryable(boolean retryable) {
            this.retryable = retryable;
        }

        private void setGranted(boolean granted) {
            this.granted = granted;
        }
    }

    /**
     * Size classes derived from the screen diagonal computed in initDeviceType.
     */
    public enum DeviceMonitorType {
        SMALL, MIDDLE, LARGE, WIDE
    }

    protected App app;
    /**
     * True between onStop and the next onResume; restartWithAlarm uses it to tell whether the
     * activity is out of view.
     */
    private boolean stopped = false;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
     */
    protected boolean exitPending = false;
    /**
     * Only read through isBusy; nothing in this class sets it.
     */
    protected boolean busy = false;

    /**
     * Null until initDeviceType runs in onCreate.
     */
    protected DeviceMonitorType deviceType;
    /**
     * Khóa của dữ liệu lưu trong dataStore
     */
    public interface DataKey {

    }

    protected ActivityHelper helper;
    protected BaseFragment currentFragment;
    protected BaseDialog dialog;
    protected BaseDialogFragment dialogFragment;
    protected ActivityResultListener backPressHandler;
    /**
     * The request in progress; replaced by each requestPermissions call and cleared after its
     * onResult runs.
     */
    public PermissionRequest permissionRequest;
    /**
     * Shared by all callers of putData, getData, removeData and clearData on this activity
     * instance.
     */
    public final ArrayMap<DataKey, Object> dataStore = new ArrayMap<>();

    /**
     * True as soon as one permission is not granted; an empty list yields false.
     */
    private boolean hasMissingPermission(@NonNull String... permissions) {
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        }

        return false;
    }

    /**
     * A null or empty result array counts as not granted; Android delivers an empty one when a
     * request is interrupted.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }

        for (int result: grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    /**
     * True only if the system would show a rationale for every permission; false for empty input,
     * so a refused request with nothing to explain goes to the guide dialog.
     */
    private boolean canShowRationale(String[] permissions) {
        if (permissions == null || permissions.length < 1) {
            return false;
        }
        for (String permission: permissions)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;

        return true;
    }

    private void initDeviceType() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixels divided by dots per inch give inches per side, and their hypotenuse is the
        // diagonal; 1080 by 1920 at 420 dpi gives 2.57 and 4.57 inches, a diagonal of about 5.25,
        // so MIDDLE.
        double x = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        // Each band includes its lower edge: 7 and up is WIDE, 6 to under 7 LARGE, 5 to under 6
        // MIDDLE, below 5 SMALL.
        if (x >= 7) {
            deviceType = DeviceMonitorType.WIDE;
        } else if (x >= 6) {
            deviceType = DeviceMonitorType.LARGE;
        } else if (x >= 5) {
            deviceType = DeviceMonitorType.MIDDLE;
        } else {
            deviceType = DeviceMonitorType.SMALL;
        }
    }

    /**
     * Returns true when nothing needs asking: below API 23, with no saved request, or with every
     * permission already held; returns false while any is missing, the flow then waiting for a
     * system callback.
     */
    private boolean requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT < 23 || permissionRequest == null)
            return true;

        String[] permissions;

        // The storage write permission joins the same prompt whenever the app allows storage.
        if(isStorageAllowed())
            permissions = new String[]{permissionRequest.permission, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else
            permissions = new String[]{permissionRequest.permission};

        if (hasMissingPermission(permissions)) {
            // A request already marked granted still reports missing permissions but no longer
            // opens the system prompt.
            if (!permissionRequest.isGranted())
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
            return false;
        }

        return true;
    }

    public int getIntegerRes(@IntegerRes int id) {
        return getResources().getInteger(id);
    }



    /**
     * @return Fragment đang được đưa lên
     */
    public Fragment findCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null)
            return null;

        Fragment fragment;

        // Scans from the end so the most recently added fragment of a base type wins; fragments of
        // other types are skipped.
        for (int k = fragments.size() - 1; k >= 0; k --) {
            fragment = fragments.get(k);
            if (fragment != null && (fragment instanceof BaseFragment || fragment instanceof BaseDialogFragment)) {
                Log.e("", fragment.toString());
                return fragment;
            }
        }
        return null;
    }

    /**
     * Unchecked cast: a wrong T is not caught here but throws ClassCastException where the caller
     * assigns the result.
     */
    public <T> T getData(DataKey dataKey) {
        return (T) dataStore.get(dataKey);
    }

    /**
     * A key mapped to null also yields defaultValue, so stored nulls and absent keys look alike.
     */
    public <T> T getDataOrDefault(DataKey dataKey, T defaultValue) {
        Object o = dataStore.get(dataKey);
        if (o == null)
            return defaultValue;

        return (T) o;
    }

    public void dismissDialogFragment() {
        // While finishing, nothing is dismissed and the field keeps its value.
        if (isFinishing()) {
            LogUtils.logMessage("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }

            // Cleared even when no fragment was set, but left as is if dismiss throws.
            dialogFragment = null;
        } catch (Exception e) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    public boolean getBoolRes(@BoolRes int id) {
        return getResources().getBoolean(id);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isStorageAllowed() {
        return App.isStorageAllowed();
    }

    public boolean isDebugBuild() {
        // Reads the debuggable flag of the installed application.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Kiểm tra xem GPS có được bật không. Nếu không kích hoạt GPS thì thông báo cho người dùng.
     * Nếu GPS đã bật nhưng không biết vị trí thì cũng thông báo đển người dùng
     * @return true nếu GPS đã bật.
     */
    public boolean checkLocationEnabled() {
        // Two failure paths: no enabled provider opens the GPS settings dialog, and an invalid
        // last known position shows a toast.
        if (!FusedLocation.isAnyProviderEnabled(this)) {

            new GpsSettingsDialog(this).show();
            return false;
        }

        if (AppUtils.isInvalidLatLng(FusedLocation.getInstance().findLastKnownLatLng())) {
            ToastUtils.showBlackToast(this, R.string.notification_could_not_get_current_location);
            return false;
        }

        return true;
    }

    /**
     * Kiểm tra xem có đang connect mạng hay không
     * @return true nếu đang có kết nối mạng
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        boolean isConnected = false;
        if (networkInfo != null) {
            // A network that is still connecting counts as connected; no active network yields
            // false.
            isConnected = networkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * Có đang xử lý việc gì đó không
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Thông báo đển người dùng neeus không có mạng
     * @return true nếu có mạng
     */
    public boolean checkNetworkAvailable() {
        boolean isConnected = isNetworkConnected();

        if (!isConnected) {
            ToastUtils.showBlackToast(this, R.string.confirm_not_network);
        }

        return isConnected;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * True for diagonals of 6 inches or more.
     */
    public boolean isLargeScreen() {
        return deviceType == DeviceMonitorType.LARGE || deviceType == DeviceMonitorType.WIDE;
    }

    public boolean isCurrentFragmentVisible() {
        // viewCreated is the fragment's own flag, so a current fragment whose view is not yet
        // built reports false.
        return currentFragment != null && currentFragment.viewCreated;
    }

    public void removeCurrentFragment() {
        removeFragment(currentFragment);
    }

    /**
     * commitAllowingStateLoss lets this run after state is saved without throwing, though the
     * removal can be lost if the activity is recreated.
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);

        ft.commitAllowingStateLoss();
    }

    /**
     * Xóa dữ liệu theo key
     * @param key ID của dữ liệu
     */
    public void removeData(DataKey key) {
        dataStore.remove(key);
    }

    /**
     * Khởi động lại ứng dụng
     */
    public void restartApp() {
        Context context = getBaseContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // Clearing the task ends every activity of the app, so the launch activity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        finish();


        // Zero animations make the finish and the new start look like one swap.
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    protected void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public void applyLocale() {
        String code = BusPreferences.getLanguageCode(this);

        // Sets both the JVM default locale and the resources configuration, so formatted text and
        // loaded strings follow the saved language.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public void setBackPressHandler(ActivityResultListener handler) {
        backPressHandler = handler;
    }

    public void addFrameContent(View v) {
        // Does nothing when no view has the container id, as with the base id of 0.
        FrameLayout frameLayout = findViewById(getFrameContainerId());
        if (frameLayout == null) return;
        // Earlier children are removed so the container holds only this view, stretched to fill
        // it.
        frameLayout.removeAllViews();
        frameLayout.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Đặt màu status bar
     * @param color màu status bar
     */
    @SuppressLint("NewApi")
    public void setStatusBarColor(int color) {
        // The status bar colour call exists only from Lollipop; earlier versions keep their bar
        // unchanged.
        if (VersionUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(color);
        }
    }



    /**
     * Put data vào map
     * @param dataKey id
     * @param item obj
     * @param <T> class của element
     */
    public <T> void putData(DataKey dataKey, T item) {
        // Replaces any value already stored under the same key.
        dataStore.put(dataKey, item);
    }

    public void showDialog(BaseDialog dialog) {
        showDialog(dialog, null);
    }

    public void showDialog(BaseDialog dialog, BaseDialog.DialogListener dialogListener) {
        if (isFinishing()) {
            LogUtils.logMessage("showDialog: Activity is Finishing..................");
            return;
        }
        if (dialog == null) {
            LogUtils.logMessage("showDialog: đối tượng truyền vào null");
            return;
        }
        try {
            // A dialog whose id equals that of the one on screen is ignored, so repeated calls
            // don't stack; a different id replaces it.
            if (this.dialog != null && this.dialog.isShowing()) {
                // only dont show the dialog if it is already showing
                if (this.dialog.getDialogId() == dialog.getDialogId()) {
                    return;
                }
            }
            // The previous dialog is dismissed and forgotten before the new one becomes the
            // tracked dialog.
            dismissDialog();

            this.dialog = dialog;

            this.dialog.show(this);

            // The listener is attached after show; the one-argument overload attaches null.
            this.dialog.setDialogListener(dialogListener);
        } catch (Exception e) {
            // An exception during show is logged and swallowed, leaving this.dialog pointing at
            // the new dialog.
            LogUtils.logException("showDialog Lỗi chưa tạo xong activity", e);
        }
    }

    @Override
    public synchronized void onMessage(int what, Object message) {}

    public void showDialogFragment(BaseDialogFragment dialog) {
        if (dialog == null) return;
        if (isFinishing()) {
            LogUtils.logMessage("showDialog: Activity is Finishing..................");
            return;
        }

        try {
            // Unlike showFragment, the previous dialog fragment is dismissed first.
            dismissDialogFragment();

            this.dialogFragment = dialog;
            this.dialogFragment.showDialog(getSupportFragmentManager());
        } catch (Exception e) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    /**
     * Overload for dialog fragments (TwoRadioTextLayout); the same as showDialogFragment.
     */
    public void showDialog(BaseDialogFragment dialog) {
        showDialogFragment(dialog);
    }

    /**
     * Returns null here; subclasses may override.
     */
    public synchronized Object getProperty(String key) {
        return null;
    }

    public void showFragment(BaseDialogFragment fragment) {
        if (fragment == null) return;
        if (isFinishing()) {
            LogUtils.logMessage("showDialog: Activity is Finishing..................");
            return;
        }

        try {
            // The previous dialog fragment is not dismissed, only replaced as the tracked one; the
            // class name serves as the tag.
            this.dialogFragment = fragment;
            this.dialogFragment.show(getSupportFragmentManager(), fragment.getClass().getName());
        } catch (Exception e) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    /**
     * Thay đổi ngôn ngữ, activity sẽ restart
     *
     * @param languageCode code của ngôn ngữ được chọn. @see Language.LOCALE_ENGLISH.languageCode,
     *                     @see Language.LOCALE_VIETNAMESE.languageCode
     */
    public void changeLanguage(String languageCode) {
        // A case-insensitive match with the saved code returns early, so choosing the current
        // language causes no restart.
        if (BusPreferences.getLanguageCode(this).equalsIgnoreCase(languageCode)) return;

        // The code is saved before restartApp, so relaunched activities read it in onCreate
        // through initLocale.
        BusPreferences.setLanguageCode(languageCode);

        applyLocale();
        restartApp();
    }

    /**
     * Xử lý cho thanh push back của thiết bị - default là thoát ứng dụng
     * Cần override lại nếu muốn có sự kiện xử lý khác
     */
    public void handleBackPress() {
        // A first press shows a warning toast and opens a 2000 ms window; a second press inside it
        // reaches the default back behaviour.
        if (!exitPending) {
            ToastUtils.showBlackToast(this, R.string.exit_app_alert);

            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // Calls the framework handler directly; calling this class's onBackPressed would route
            // back here.
            super.onBackPressed();
        }
    }

    public void replaceFragment(final BaseFragment fragment) {
        // Uses the subclass's container id; the base returns 0.
        replaceFragmentInContainer(fragment, getFrameContainerId(), null);
    }

    public void switchLanguage(boolean localeVietnamese) {
        if (localeVietnamese) {
            changeLanguage(Language.LOCALE_VIETNAMESE.languageCode);
        } else
            changeLanguage(Language.LOCALE_ENGLISH.languageCode);
    }

    public void replaceFragmentInContainer(final BaseFragment fragment, final int containerId, final BaseFragment.OnViewCreatedListener listener) {
        if (fragment == null)
            return;

        // The outgoing fragment is notified before the transaction is built.
        if (currentFragment != null) {
            currentFragment.onReplaced();
        }

        fragment.setOnViewCreatedListener(listener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();


        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The class name is the tag, so two fragments of one class share a tag.
        ft.replace(containerId, fragment, fragment.getClass().getName());
        ft.commitAllowingStateLoss();

        // Set at once although the commit runs later, so currentFragment can point to a fragment
        // whose view is not created yet.
        setCurrentFragment(fragment);
    }

    public void replaceFragmentWithCallback(final BaseFragment fragment, final BaseFragment.OnViewCreatedListener callback) {
        replaceFragmentInContainer(fragment, getFrameContainerId(), callback);
    }

    /**
     * Đánh thức màn hình, và nếu activity đã dừng thì đặt alarm để mở lại activity.
     *
     * @param forward:               giá trị "NAVIGATION_FORWARD" truyền vào intent
     * @param defaultReturnActivity: activity được mở lại
     */
    public void restartWithAlarm(String forward, Class<? extends Activity> defaultReturnActivity) {
        try {

            // The screen is woken on every call; the alarm is set only when the activity is
            // stopped.
            wakeScreen();
            if(!isStopped()) return;

            Intent restart = new Intent(this, defaultReturnActivity);
            // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new
            // copy.
            restart.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            restart.putExtra("NAVIGATION_FORWARD", forward);

            // FLAG_UPDATE_CURRENT with the fixed request code 0 makes each call overwrite the
            // extras of the earlier pending intent for the same activity.
            PendingIntent piKick = PendingIntent.getActivity(this,
                    0,
                    restart, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The trigger time is now, so the alarm fires as soon as the system delivers it.
            long restartTime = System.currentTimeMillis();

            // From KitKat plain set may be deferred, so setExact keeps the restart immediate.
            if (VersionUtils.isKitKatOrLater())
                alarm.setExact(AlarmManager.RTC_WAKEUP, restartTime, piKick);
            else
                alarm.set(AlarmManager.RTC_WAKEUP, restartTime, piKick);

        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     *
     * Yêu cầu cấp quyền lần duy nhất, không yêu cầu cấp lại nếu người dùng bỏ qua
     *
     * @param request Permission bất kì
     * @return true neeus được cấp
     */
    public boolean requestPermissionsNoRetry(@NonNull PermissionRequest request) {
        // Below Android 6 permissions are granted at install, so true is returned without saving
        // the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        this.permissionRequest = request;
        this.permissionRequest.setRetryable(false);
        boolean result = requestPermissionsIfNeeded();
        // Marking the request granted after the first check keeps later re-checks in the result
        // callbacks from prompting again, which makes this a single attempt.
        this.permissionRequest.setGranted(true);
        return result;
    }

    /**
     * Đánh thức màn hình.
     */
    @SuppressLint({"NewApi", "Wakelock"})
    public void wakeScreen() {
        // Stays false if an exception occurs before it is assigned, so the window flags below are
        // then still added.
        boolean isScreenOn = false;
        try {

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // isInteractive is used from API 20, isScreenOn before it.
            if (VersionUtils.isKitKatWatchOrLater()) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }

            if (!isScreenOn) {
                PowerManager.WakeLock wl = powerManager.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, getPackageName() + ":tag");
                // Acquire and immediate release: ACQUIRE_CAUSES_WAKEUP turns the screen on and
                // ON_AFTER_RELEASE keeps it lit briefly afterwards.
                wl.acquire();
                wl.release();
            }

        } catch (Exception e) {
            LogUtils.logObject(e);
        }

        if (!isScreenOn) {
            // These flags let the window show over the lock screen and keep the screen on while it
            // is visible.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Yêu cầu cấp quyền, cho phép yêu cầu lại nếu người dùng bỏ qua.
     */
    public boolean requestPermissionsWithRetry(@NonNull PermissionRequest request) {
        // granted is reset so every re-check may raise the system prompt again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        this.permissionRequest = request;
        this.permissionRequest.setRetryable(true);
        this.permissionRequest.setGranted(false);
        return requestPermissionsIfNeeded();
    }

    /**
     * Thiết lập màu status bar theo màu header
     */
    public void setStatusBarColorPrimary() {
        // Set Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.header_color));
        }
    }

    /**
     * Xóa toàn bộ dữ liệu đã lưu trong map datastore
     */
    public void clearData() {
        dataStore.clear();
    }

    /**
     * Áp dụng ngôn ngữ đã lưu.
     */
    public void initLocale() {
        applyLocale();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns under the settings code re-check permissions; once all are held, the open
        // dialog closes and onResult fires once.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (requestPermissionsIfNeeded()) {
                dismissDialog();
                if (permissionRequest != null) {
                    permissionRequest.onResult();
                    permissionRequest = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.handleBack();
        } else {
            handleBackPress();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App)getApplication();
        if (VersionUtils.isNougatOrLater()) {
            // A system property set here applies to the whole process, not just this activity.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // These run after super.onCreate and before a subclass sets its content view.
        setSoftInputAdjust();
        initLocale();
        initDeviceType();
        setStatusBarColorPrimary();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Fragments present at this point, such as ones the fragment manager restored from saved
        // state, trigger a full restart instead of being resumed.
        if (findCurrentFragment() != null) {
            restartApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused permissions with no rationale to show, including an empty result, open the guide
        // dialog and leave the request pending.
        if (!allGranted(grantResults) && !canShowRationale(permissions)) {
            // True is passed when the saved request was made non-retryable by
            // requestPermissionsNoRetry.
            boolean retryable = permissionRequest != null && !permissionRequest.retryable;
            Object extra = permissionRequest != null ? permissionRequest.extra : null;
            showDialog(new PermissionGuideDialog(this, retryable, extra));
            return;
        }

        // Otherwise permissions are checked again, which may raise the prompt again for a
        // retryable request.
        if (requestPermissionsIfNeeded()) {
            dismissDialog();
            if (permissionRequest != null) {
                permissionRequest.onResult();
                permissionRequest = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in onResume, not onStart, so a started but not resumed activity still counts as
        // stopped.
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        LogUtils.flushLogs();
    }

    public void setSoftInputAdjust() {
        // ADJUST_NOTHING leaves the layout unchanged when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void dismissDialog() {
        // While finishing, the dialog reference is kept and no dismiss is tried.
        if (isFinishing()) {
            LogUtils.logMessage("dismissDialog: Activity is Finishing..................");
            return;
        }

        try {
            if (dialog != null) {
                dialog.dismissDialog();
                // Not reached if dismissDialog throws, so a failed dismiss keeps the reference.
                dialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException("dismissDialog Lỗi chưa tạo xong activity", e);
        }
    }

    public BaseDialog getDialog() {
        return dialog;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public ActivityResultListener getBackPressHandler() {
        return backPressHandler;
    }

    public int getColorRes(@ColorRes int id) {
        return ContextCompat.getColor(this, id);
    }

    public BaseDialogFragment getDialogFragment() {
        return dialogFragment;
    }

    public int getDimensionPixelSize(@DimenRes int known) {
        // The cast truncates, so 10.7 pixels becomes 10.
        return (int)getResources().getDimension(known);
    }

    public synchronized Object getSetting(String key) {
        return null;
    }

    public ActivityHelper getHelper() {
        // Created on first use and reused afterwards.
        if (helper == null)
            helper = new ActivityHelper();
        return helper;
    }

    public FrameLayout getFrameContainer() {
        return null;
    }

    /**
     * 0 is not a valid view id, so replaceFragment and addFrameContent need a subclass that
     * returns a real container id.
     */
    public int getFrameContainerId() {
        return 0;
    }

    public AdvertisementWidget getAdvertisementWidget() {
        return null;
    }

}
