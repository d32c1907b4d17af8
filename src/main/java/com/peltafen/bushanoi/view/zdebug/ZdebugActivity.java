/*
 * A debug screen whose buttons open diagnostic tools: the key hash and export dialogs, the station
 * and alert lookups, a data sync check, a version summary and a messaging token reset. Clicks for
 * the seven ids arrive through the companion view binding, and onClick routes them by id. onCreate
 * wires a switch straight to a BusPreferences flag. The token reset runs RecreateTokenTask in the
 * background while progress is shown, and ends by asking the user to restart.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.getstart.SyncDataDialog;
import com.peltafen.bushanoi.view.zdebug.alert.ZAlertSearchDialogFragment;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.AppLog;
import unnamed.Alerts;
import unnamed.Converter;
import unnamed.MessageDialog;
import unnamed.StationLookupFragment;

public class ZdebugActivity extends NavigationBackActivity implements View.OnClickListener {

    /**
     * Deletes the Firebase instance id off the main thread. Back on the main thread it hides
     * progress, reports any error and offers a restart. Holding the activity weakly means a
     * pending task does not keep a closed activity alive.
     */
    static class RecreateTokenTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<ZdebugActivity> activityRef;
        /** Set on the worker thread when the delete fails; shown from onPostExecute. */
        private String error;

        private RecreateTokenTask(ZdebugActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (Exception e) {
                // Any exception, checked or unchecked, becomes the message, and the task still
                // returns normally so onPostExecute runs.
                error = "Lỗi khi tạo lại token: " + e.getMessage();
                AppLog.logError(error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // A finished or recreated activity gets neither the error nor the restart dialog.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            Alerts.hideProgress(activityRef.get());
            if (error != null) {
                ToastUtils.showBlackToast(activityRef.get(), error);
            }

            // The restart dialog follows in both cases, so a failed delete still ends with a
            // restart prompt after its toast.
            MessageDialog messageDialog = new MessageDialog(activityRef.get(),
                "Bạn phải khởi động lại ứng dụng",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activityRef.get().restartApp();
                    }
                });
            activityRef.get().showDialog(messageDialog);
        }
    }

    private void regenerateToken() {
        // The task starts before progress is shown, but onPostExecute is posted to this same main
        // thread and so cannot run before this method returns and showProgress has run.
        new RecreateTokenTask(this).execute();

        Alerts.showProgress(this);
    }

    @OnClick({R.id.zdebug_keyhash,
            R.id.check_search_route, R.id.check_alert, R.id.zcheck_update_sync, R.id.zexport_database,
            R.id.zexport_re_create_token, R.id.zdebug_show_version_app_db})
    @Override
    public void onClick(View v) {
        // Only the seven ids listed in the annotation reach here; any other id matches no case and
        // nothing happens.
        switch (v.getId()) {
            case R.id.zdebug_keyhash:
                showDialogFragment(KeyhashFacebookDialogFragment.newInstance());
                break;
            case R.id.check_search_route:
                showFragment(StationLookupFragment.newInstance());
                break;
            case R.id.check_alert:
                showFragment(ZAlertSearchDialogFragment.newInstance());
                break;
            case R.id.zcheck_update_sync:
                AppLog.logError("check_update_sync.........");
                // The converter receives the sync result. It dismisses the sync dialog first and
                // then toasts the outcome; only a success writes the fixed libs version.
                showDialog(new SyncDataDialog(this, new Converter<Boolean, Boolean>() {
                    @Override
                    public Boolean convert(Boolean isSucceed) {
                        dismissDialog();
                        if (isSucceed) {
                            ToastUtils.showBlackToast(getApplicationContext(), R.string.update_data_succeed);
                            BusPreferences.setAppLibsVersion(28);
                        } else {
                            ToastUtils.showBlackToast(getApplicationContext(), R.string.update_data_fail);
                        }

                        return true;
                    }
                }));
                break;
            case R.id.zexport_database:
                showFragment(ExportSqliteDialogFragment.newInstance());
                break;
            case R.id.zexport_re_create_token:
                regenerateToken();
                break;
            case R.id.zdebug_show_version_app_db:
                // Builds a six-line summary, each line ending in ";\n": app version code, stored
                // database version, map offline version, map file existence, DB offline version
                // and DB offline file existence.
                String app = "[App version] = " + AndroidUtils.getVersionCode(getApplicationContext());
                String dbApp = "[Database version] = " + BusPreferences.getDatabaseVersion();
                String mapVersion = "[Map offline version] = " + BusPreferences.getMapOfflineVersion();
                // exists() checks the stored path on disk, so the version recorded in preferences
                // can be compared with whether its file is really there.
                File fileMap = new File(BusPreferences.getMapOfflineFilePath());
                String mapExist = "[Dữ liệu map có thực sự tồn tại] = " + fileMap.exists();
                String dbOfflineVersion = "[DB offline version] = " + BusPreferences.getDbOfflineVersion();
                File fileDbOffline = new File(BusPreferences.getSearchOfflineDbFilePath());
                String dbOfflineExist = "[Dữ liệu DB Offline có thực sự tồn tại] = " + fileDbOffline.exists();

                showDialog(new MessageDialog(this, app + ";\n" + dbApp + ";\n" + mapVersion + ";\n" +
                        mapExist + ";\n" + dbOfflineVersion + ";\n" + dbOfflineExist + ";\n"));
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.zdebug_activity;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than running the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The switch starts from the stored flag and writes each toggle straight back to
        // preferences.
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.zdebug_allow_allway_show_map_offline);
        switchCompat.setChecked(BusPreferences.isAllwayShowMapOffline());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BusPreferences.setAllwayShowMapOffline(isChecked);
            }
        });
    }
}
