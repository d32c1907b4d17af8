/*
 * Shows a progress dialog that loads data through a SyncTask reading from its asset source, and
 * reports the outcome through a Boolean callback. setUpDialog looks up the views, wires the reload
 * and exit buttons and starts the first sync; SyncTask then calls onStart, onProgress and either
 * onComplete or onFailure on this listener. A failure hides the progress bar and reveals the
 * button row. Reload runs startSync again, exit sends false, and completion sends true.
 */
package com.peltafen.bushanoi.view.getstart;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.sql.sync.SyncTask;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;
import unnamed.Converter;

public class SyncDataDialog extends BaseDialog implements SyncTask.SyncListener {

    private ExtendedTextView statusText;
    private ProgressBar progressBar;
    private ExtendedTextView reloadButton;
    private ExtendedTextView exitButton;
    private Converter<Boolean, Boolean> resultCallback;

    private Object pendingResult;
    private Object pendingData;


    public <T> SyncDataDialog(BaseActivity activity, Converter<Boolean, Boolean> callback) {
        super(activity, R.layout.dialog_read_data);
        this.resultCallback = callback;
    }

    /**
     * Resets the status text and shows the bar before each run, so a retry after a failure
     * restores the waiting state that onFailure replaced.
     */
    private void startSync() {
        statusText.setText(R.string.login_waiting_sync);
        progressBar.setVisibility(View.VISIBLE);
        SyncTask sync = new SyncTask(activity, this);
        sync.useAssetSource();
        sync.execute();
    }

    @Override
    public void onProgress(int index) {
        progressBar.setProgress(index);
    }

    /**
     * Hides the button row and sets the bar's maximum to total, so the indices later passed to
     * onProgress fill it in step; with total 50, index 25 shows the bar half full.
     */
    @Override
    public void onStart(int total) {
        dialog.findViewById(R.id.btn_layout).setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setMax(total);
    }

    @Override
    public void setUpDialog(Dialog dialog) {
        statusText = dialog.findViewById(R.id.dialog_progress_alert);
        progressBar = dialog.findViewById(R.id.dialog_progress_bar);
        reloadButton = dialog.findViewById(R.id.reload_progressbar);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
        exitButton = dialog.findViewById(R.id.exit_progressbar);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCallback.convert(false);
            }
        });

        startSync();
    }

    @Override
    public void onFailure(int type, Object result) {
        statusText.setText(R.string.update_data_fail);
        progressBar.setVisibility(View.GONE);

        dialog.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(int type, Object result) {
        resultCallback.convert(true);
    }
}
