package unnamed;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * The loading indicator of each activity: one spinner dialog per activity, shown and hidden under
 * the several names the screens use. Back cancels it, so a reply that never comes can't trap the
 * user behind it.
 */
public final class Alerts {
  private static final WeakHashMap<Activity, android.app.ProgressDialog> LOADING =
      new WeakHashMap<Activity, android.app.ProgressDialog>();

  private Alerts() {
  }

  public static void showLoading(Activity activity) {
    showLoading(activity, 0);
  }

  /**
   * Shows the activity's spinner, or keeps the one already up. A non-zero messageRes is shown
   * beside it; 0 shows the spinner alone.
   */
  public static void showLoading(Activity activity, int messageRes) {
    if (activity == null || activity.isFinishing()) return;
    android.app.ProgressDialog loading = LOADING.get(activity);
    if (loading == null) {
      loading = new android.app.ProgressDialog(activity);
      loading.setIndeterminate(true);
      loading.setCanceledOnTouchOutside(false);
      LOADING.put(activity, loading);
    }
    loading.setMessage(messageRes != 0 ? activity.getString(messageRes) : null);
    if (!loading.isShowing()) {
      loading.show();
    }
  }

  /**
   * Hides the activity's spinner if it is up. A destroyed activity has lost its window already.
   */
  public static void hideLoading(Activity activity) {
    if (activity == null) return;
    android.app.ProgressDialog loading = LOADING.remove(activity);
    if (loading != null && loading.isShowing() && !activity.isDestroyed()) {
      loading.dismiss();
    }
  }

  public static void showProgress(Activity activity) {
    showLoading(activity);
  }

  public static void showProgressDialog(Activity activity) {
    showLoading(activity);
  }

  public static void hideProgress(Activity activity) {
    hideLoading(activity);
  }

  public static void dismissProgress(Activity activity) {
    hideLoading(activity);
  }

  public static void dismissProgressDialog(Activity activity) {
    hideLoading(activity);
  }

  /**
   * The ZAlert debug screen waits here while it loads the ride paths; refreshAlerts ends the wait
   * once all of them are in.
   */
  public static void initAlerts(Activity activity) {
    showLoading(activity);
  }

  public static void refreshAlerts(Activity activity) {
    hideLoading(activity);
  }

  /**
   * A download run without a listener ends the loading shown while it was requested.
   */
  public static void notifyOfflineDownloadFinished(Activity activity) {
    hideLoading(activity);
  }
}
