/*
 * Lets the user turn offline search on or off and download or refresh the offline database and
 * map. setUpContent wires the switch and buttons, and refreshLayouts picks which download or sync
 * panel to show from the switch, AppUtils file checks and the pending-update flags in configParam.
 * A button press runs requestDbDownload or requestMapDownload, then requestServerDownload asks the
 * server for an FtpModel, and runOfflineDownload hands that to OfflineDownloadTask. The task's
 * callbacks clear the flag, redraw the panels and navigation dot, and show a toast. bindViews must
 * run first, because the other methods use activity and configParam.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.main.ProgressListener;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.controller.UpdateDataController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;

public class SearchOfflineFragment extends BaseDialogFragment implements View.OnClickListener {
    private View alertNoteLayout, syncLayout, downloadLayout, syncMapLayout, downloadMapLayout;

    /**
     * configParam holds the shared updateDbOffline and updateMap flags, which this dialog reads to
     * choose panels and clears after a successful download.
     */
    private BusActivity activity; private ConfigParam.AppState configParam;
    private ProgressListener callback;

    /**
     * The callback is kept in a field rather than in the arguments Bundle, so it is null if the
     * system recreates the fragment, and onDismiss then skips it.
     */
    public static SearchOfflineFragment newInstance(ProgressListener callback) {
        SearchOfflineFragment fragment = new SearchOfflineFragment();
        fragment.setArguments(BaseDialogFragment.createArgumentsWithToolbar(R.string.search_offline_title, R.layout.search_offline_dialog_fragment, false));
        fragment.callback = callback;

        return fragment;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        activity = (BusActivity) getBaseActivity();

        configParam = activity.getAppState();
    }

    @Override
    protected void setUpContent(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.search_offline_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dismissDialog();}});

        SwitchCompat switchBtn = (SwitchCompat) rootView.findViewById(R.id.search_direction_switch_btn_alert);
        // The switch starts from the stored preference, and each toggle saves the new value and
        // redraws the panels at once.
        switchBtn.setChecked(BusPreferences.isSearchOfflineEnabled());
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BusPreferences.setSearchOfflineEnabled(isChecked);
                refreshLayouts(isChecked);
            }
        });

        alertNoteLayout = rootView.findViewById(R.id.search_offline_alert_note_layout);
        rootView.findViewById(R.id.btn_temp_temp).setOnClickListener(this);

        //Database
        downloadLayout = rootView.findViewById(R.id.search_offline_download_layout);
        syncLayout = rootView.findViewById(R.id.search_offline_sync_layout);
        rootView.findViewById(R.id.search_offline_download_btn).setOnClickListener(this);
        rootView.findViewById(R.id.search_offline_update_btn).setOnClickListener(this);

        //Map
        downloadMapLayout = rootView.findViewById(R.id.search_offline_download_map_layout);
        syncMapLayout = rootView.findViewById(R.id.search_offline_sync_map_layout);
        rootView.findViewById(R.id.search_offline_download_map_btn).setOnClickListener(this);
        rootView.findViewById(R.id.search_offline_update_map_btn).setOnClickListener(this);


        // The first draw happens only after every panel field is assigned, because refreshLayouts
        // hides and shows those fields.
        refreshLayouts(switchBtn.isChecked());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // Clears the stored database version, database file path and map version, then
            // recomputes the navigation dot and panels from the current switch state.
            case R.id.btn_temp_temp:
                BusPreferences.setDbOfflineVersion(0);
                BusPreferences.setSearchOfflineDbFilePath("");
                BusPreferences.setMapOfflineVersion(0);

                updateNotice(BusPreferences.isSearchOfflineEnabled());
                refreshLayouts(BusPreferences.isSearchOfflineEnabled());
                break;
            case R.id.search_offline_download_btn:
                // false marks a first download and true an update, and the flag only selects which
                // success or failure toast is shown.
                requestDbDownload(false);
                break;
            case R.id.search_offline_download_map_btn:
                requestMapDownload(false);
                break;
            case R.id.search_offline_update_btn:
                requestDbDownload(true);
                break;
            case R.id.search_offline_update_map_btn:
                requestMapDownload(true);
                break;
            default: break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            // Reports progress 12 to the caller and drops the reference, so a second dismiss does
            // not notify again.
            callback.onProgress(12);
            callback = null;
        }

        super.onDismiss(dialog);
    }


    /**
     * Every panel is hidden first, so a disabled switch leaves nothing visible. In the database
     * part, a present config file shows the sync panel only when updateDbOffline is set, and a
     * missing one shows the download panel. The map part follows the same pattern, keyed on
     * AppUtils.isDatabaseAvailable and updateMap. A null configParam suppresses both sync panels
     * but not the download panels.
     */
    private void refreshLayouts(boolean enable) {
        hideAllLayouts();
        if (!enable) return;

        //DATABASE
        if (AppUtils.isConfigFileExists()) {
            if (configParam != null && configParam.updateDbOffline) {
                showDbSyncLayout();
            }
        } else {
            showDbDownloadLayout();
        }

        //MAP
        if (AppUtils.isDatabaseAvailable()) {
            if (configParam != null && configParam.updateMap) {
                showMapSyncLayout();
            }
        } else {
            showMapDownloadLayout();
        }
    }

    private void hideAllLayouts() {
        AndroidUtils.hideViews(syncLayout, downloadLayout, syncMapLayout, downloadMapLayout, alertNoteLayout);
    }

    /**
     * Each show helper hides the other panel of its own kind before showing its panel, so download
     * and sync for the same resource are never visible together.
     */
    private void showDbDownloadLayout() {
        AndroidUtils.hideViews(syncLayout);
        AndroidUtils.showViews(downloadLayout, alertNoteLayout);
    }

    private void showMapDownloadLayout() {
        AndroidUtils.hideViews(syncMapLayout);
        AndroidUtils.showViews(downloadMapLayout, alertNoteLayout);
    }

    private void showDbSyncLayout() {
        AndroidUtils.hideViews(downloadLayout);
        AndroidUtils.showViews(syncLayout, alertNoteLayout);
    }

    private void showMapSyncLayout() {
        AndroidUtils.hideViews(downloadMapLayout);
        AndroidUtils.showViews(syncMapLayout, alertNoteLayout);
    }

    /**
     * resId is passed through to OfflineDownloadTask, and update only picks the toast text.
     * Progress and cancellation are ignored, so the loading alert opened in requestServerDownload
     * is hidden only on success, failure or no-update.
     */
    private void runOfflineDownload(FtpModel ftpModel, int downloadType, int resId, final boolean update) {
        OfflineDownloadTask task = new OfflineDownloadTask(activity, ftpModel, downloadType, resId, new OfflineDownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) { }

            @Override
            public void onSuccess(int downloadType) {
                // 1: database, 2: map
                if (downloadType == 1) {
                    // The flag is cleared before refreshLayouts runs. For example, a finished
                    // database update with the config file present then leaves no database panel
                    // showing, and the dot can turn off.
                    if (configParam != null && configParam.updateDbOffline) {
                        configParam.updateDbOffline = false;
                    }
                } else if (downloadType == 2) {
                    if (configParam != null && configParam.updateMap) {
                        configParam.updateMap = false;
                    }
                }

                boolean isEnabled = BusPreferences.isSearchOfflineEnabled();

                refreshLayouts(isEnabled);
                updateNotice(isEnabled);
                Alerts.hideLoading(activity);

                // The value stays -1 when downloadType is neither 1 nor 2, and the stringId > 0
                // test then skips the toast.
                int stringId = -1;

                if (downloadType == 1) {
                    stringId = update ? R.string.search_offline_update_success_toast : R.string.search_offline_download_success_toast;
                } else if (downloadType == 2) {
                    stringId = update ? R.string.search_offline_update_map_success_toast : R.string.search_offline_download_map_success_toast;
                }

                if (stringId > 0) {
                    ToastUtils.showBlackToast(activity, stringId);
                }
            }

            @Override
            public void onFailure(int downloadType) {
                Alerts.hideLoading(activity);
                int stringId = -1;

                if (downloadType == 1) {
                    stringId = update ? R.string.search_offline_update_fail_toast : R.string.search_offline_download_fail_toast;
                } else if (downloadType == 2) {
                    stringId = update ? R.string.search_offline_update_map_fail_toast : R.string.search_offline_download_map_fail_toast;
                }

                if (stringId > 0) {
                    ToastUtils.showBlackToast(activity, stringId);
                }
            }

            @Override
            public void onNoUpdate(int downloadType) {
                Alerts.hideLoading(activity);

                ToastUtils.showBlackToast(activity, R.string.search_offline_not_enough_memory);
            }

            @Override
            public void onCancelled(int downloadType) {

            }
        });


        task.execute();
    }

    /**
     * hasDbOfflineNew is true when updateDbOffline is set or the config file is missing, and
     * hasMapOfflineNew works the same way with updateMap and the database check. configParam is
     * read here without a null check.
     */
    private void updateNotice(boolean isEnabled) {
        boolean hasDbOfflineNew = !(!configParam.updateDbOffline && AppUtils.isConfigFileExists());
        boolean hasMapOfflineNew = !(!configParam.updateMap && AppUtils.isDatabaseAvailable());

        // Navigation item 5 shows its dot while either the database or the map has something new.
        activity.getNavigationAdapter().setDotVisible(5, hasDbOfflineNew || hasMapOfflineNew);
    }

    private void requestDbDownload(final boolean isUpdate) {
        if (!activity.checkNetworkAvailable()) {
            return;
        }

        // 3 is the database code, and requestMapDownload uses 2. requestServerDownload,
        // buildRequestInfo and the error toasts all branch on these two values.
        final byte type = 3;
        // When the storage permission is already held, the call returns true and the server
        // request starts just below. Otherwise, the request's onResult callback is the path that
        // starts it.
        boolean hasSdcardPermission = activity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_settings_storage_guide) {
            @Override public void onResult() {
                requestServerDownload(isUpdate, type);
            }
        });

        if (hasSdcardPermission) {
            requestServerDownload(isUpdate, type);
        }
    }

    private void requestMapDownload(final boolean isUpdate) {
        if (!activity.checkNetworkAvailable()) {
            return;
        }

        final byte type = 2;
        boolean hasSdcardPermission = activity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_settings_storage_guide) {
            @Override public void onResult() {
                requestServerDownload(isUpdate, type);
            }
        });

        if (hasSdcardPermission) {
            requestServerDownload(isUpdate, type);
        }
    }

    /**
     * Fills version and timestamp from BusPreferences and sets updateCode from the OS_TYPE integer
     * resource narrowed to a byte. dataHash holds the Android release string, pageCount holds the
     * app version code narrowed to a short, and flag holds the type.
     */
    private UpdateDataController.UpdateDataRequest buildRequestInfo(byte type) {
        UpdateDataController.UpdateDataRequest requestInfo = new UpdateDataController.UpdateDataRequest();

        requestInfo.version = BusPreferences.getDatabaseVersion();
        requestInfo.timestamp = BusPreferences.getPrefsUpdateTime();
        requestInfo.updateCode = (byte) activity.getIntegerRes(R.integer.OS_TYPE);
        requestInfo.dataHash = android.os.Build.VERSION.RELEASE;
        requestInfo.pageCount = (short)AndroidUtils.getVersionCode(activity);
        requestInfo.flag = type;//2 : map; 3 : db
        return requestInfo;
    }

    private void requestServerDownload(final boolean update, final byte type) {
        // Both callers pass 2 or 3, and a zero or negative type returns before any loading alert
        // appears.
        if (type <= 0) return;

        int alertTitle = (type == 2) ? R.string.map_offline_downloading_from_server_alert : R.string.db_offline_downloading_from_server_alert;
        Alerts.showLoading(activity, alertTitle);

        ServerDataRequest request = new ServerDataRequest(new ResultListener<ServerDataRequest.Result>() {
            @Override public void onComplete(int status, ServerDataRequest.Result data) {
                // A missing result or FtpModel goes to onError, which hides the loading alert and
                // shows a failure toast. Type 3 maps to resId 1 and anything else to 2, so a map
                // request passes resId 2. The listener's downloadType comes from the server
                // response.
                if (data != null && data.ftpModel != null) {
                    int resId = type == 3 ? 1 : 2;
                    runOfflineDownload(data.ftpModel, data.downloadType, resId, update);
                } else {
                    onError(status, null);
                }
            }

            @Override public void onError(int errorCode, Throwable error) {
                Alerts.hideLoading(activity);
                int stringId = -1;

                if (type == 3) {
                    stringId = update ? R.string.search_offline_update_fail_toast : R.string.search_offline_download_fail_toast;
                } else if (type == 2) {
                    stringId = update ? R.string.search_offline_update_map_fail_toast : R.string.search_offline_download_map_fail_toast;
                }

                if (stringId > 0) {
                    ToastUtils.showBlackToast(activity, stringId);
                }
            }
        });

        // The loading alert stays up until onComplete hands over to the download task or onError
        // hides it.
        request.sendRequest(buildRequestInfo(type));
    }


}
