/*
 * A dialog asks the user to confirm a data update, sends an update request built from stored
 * preferences and app and OS details, and shows its progress. setUpContent starts with a prompt
 * whose button calls startSync. The request goes through UpdateDataController with this dialog as
 * its SyncListener: onStart and onProgress drive the progress bar, onFailure switches to a retry
 * state, and onComplete closes the dialog, shows a toast and runs the callback. The show methods
 * share the same views and each sets which of the progress bar, retry and cancel are visible, so
 * they need setUpContent to have run.
 */
package com.peltafen.bushanoi.view.main;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.UpdateDataController;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.sync.SyncTask;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.image.RecyclingImageView;

import unnamed.BaseDialogFragment;
import unnamed.Converter;
import unnamed.SqlBuilder;

public class DbSyncDialog extends BaseDialogFragment implements SyncTask.SyncListener{

    /**
     * Set in bindViews; every method that uses it relies on bindViews having run first.
     */
    public BusActivity activity;
    /**
     * Run with a null argument only after a successful sync; may be null, which is checked before
     * the call.
     */
    private Converter<Object, Object> callback;
    private ProgressBar progressBar;
    private ExtendedTextView retryButton;
    private ExtendedTextView updateAlertText;
    private TextView alertText;
    private ExtendedTextView cancelButton;

    @Override
    public void dismissDialog() {

    }

    /**
     * Fills the request from the stored database version, the last update time, the OS type
     * integer resource, the OS release string and the app version code. The code is narrowed to a
     * byte and the version code to a short, so out-of-range values wrap; e.g. version code 40000
     * becomes -25536.
     */
    private UpdateDataController.UpdateDataRequest createSyncParams() {
        UpdateDataController.UpdateDataRequest syncObj = new UpdateDataController.UpdateDataRequest();
        syncObj.version = BusPreferences.getDatabaseVersion();
        syncObj.timestamp = BusPreferences.getPrefsUpdateTime();
        syncObj.updateCode = (byte) activity.getIntegerRes(R.integer.OS_TYPE);
        syncObj.dataHash = Build.VERSION.RELEASE;
        syncObj.pageCount = (short) AndroidUtils.getVersionCode(activity);
        LogUtils.logMessage(SqlBuilder.newBuilder("SharedPrefer.getDBVersion() ==").append(
                BusPreferences.getDatabaseVersion()).toString());
        return syncObj;
    }

    /**
     * The callback is set on the instance rather than in the arguments Bundle; the Bundle carries
     * only the title, the layout and a flag.
     */
    public static DbSyncDialog newInstance(Converter<Object, Object> callback) {
        DbSyncDialog frag = new DbSyncDialog();
        Bundle args = BaseDialogFragment.createArgumentsWithToolbar(R.string.login_waiting_sync, R.layout.dialog_waiting_update_db, false);
        frag.setArguments(args);
        frag.callback = callback;
        return frag;
    }

    /**
     * With no network it shows the retry state and sends nothing; otherwise it sends the request
     * and then shows the waiting state.
     */
    public void startSync() {
        if (!activity.isNetworkAvailable()) {
            showRetry(R.string.no_network_alert);
            return;
        }
        UpdateDataController controller = new UpdateDataController(this);
        controller.sendRequest(createSyncParams());
        showWaiting(R.string.login_waiting_sync);
    }

    /**
     * Shows waiting first, and stops for a missing network only when no update time has been
     * stored; once one is stored, the request is sent even without a network.
     */
    public void retrySync() {
        showWaiting(R.string.login_waiting_sync);
        if (!BusPreferences.isUpdateTimeSet() && !activity.isNetworkAvailable()) {
            showRetry(R.string.no_network_alert);
            return;
        }
        UpdateDataController controller = new UpdateDataController(this);
        controller.sendRequest(createSyncParams());
    }

    /**
     * Leaves only the message text visible; the progress bar, retry and cancel are all hidden.
     */
    public void showMessage(int message) {
        alertText.setText(message);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Shows both cancel and retry; the retry button is relabelled and rewired to retrySync, which
     * replaces the startSync listener set in setUpContent.
     */
    public void showRetry(int message) {
        alertText.setText(message);
        progressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(activity.getString(R.string.button_retry));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrySync();
            }
        });
    }

    /**
     * With an empty message, the text comes from the update_software_alert resource with each '#'
     * replaced by the installed version name; if the package lookup fails, the alert text is left
     * unchanged.
     */
    public void showUpdateSoftware(String message) {
        if(!TextUtils.isEmpty(message)){
            updateAlertText.setText(message);
        }else{
            try{
                String alert = activity.getResources().getString(R.string.update_software_alert);
                String packageName = activity.getPackageName();
                String versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
                alert = alert.replace("#", versionName);
                updateAlertText.setText(alert);
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
        }
        // The retry button becomes an app store button, and cancel is hidden.
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        retryButton.setText(activity.getString(R.string.button_update_soft));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.openAppStore(activity);
            }
        });
    }

    public void showWaiting(int message) {
        alertText.setText(message);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int percent) {
        // The value is measured against the maximum set in onStart, not against 100.
        progressBar.setProgress(percent);
    }

    @Override
    public void onStart(int totalLength) {
        // Resets the progress first, then sets the maximum to the total length reported for the
        // transfer.
        progressBar.setProgress(0);
        progressBar.setMax(totalLength);
    }

    @Override
    public void onFailure(int responseCode, Object object) {
        showRetry(R.string.login_waiting_not_sync);
    }

    @Override
    public void onComplete(int responseCode, Object object) {
        // Dismisses through the activity before the toast and before the callback runs.
        activity.dismissDialogFragment();
        ToastUtils.showBlackToast(activity, R.string.login_waiting_sync_success);
        if (callback != null) callback.convert(null);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The cast throws ClassCastException if the host activity is not a BusActivity.
        activity = (BusActivity) getBaseActivity();
    }


    @Override
    protected void setUpContent(View fragmentView) {
        RecyclingImageView logo = (RecyclingImageView) fragmentView.findViewById(R.id.login_transerco_logo);
        // Picks the splash image URL by the current orientation.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logo.setImageUrl(R.string.splash_screen_url_landscape);
        } else {
            logo.setImageUrl(R.string.splash_screen_url_portrait);
        }

        cancelButton = (ExtendedTextView) fragmentView.findViewById(R.id.login_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog and unlocks input on the activity.
                activity.dismissDialogFragment();
                activity.setInputLocked(false);
            }
        });
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        alertText = (TextView) fragmentView.findViewById(R.id.login_alert);
        retryButton = (ExtendedTextView) fragmentView.findViewById(R.id.login_retry_btn);
        updateAlertText = (ExtendedTextView) fragmentView.findViewById(R.id.update_software_alert);
        // Initial state: the prompt text, both buttons visible, retry labelled yes and wired to
        // startSync, and the progress bar hidden.
        alertText.setText(R.string.update_data_software_alert);
        cancelButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(activity.getResources().getString(R.string.button_yes));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
