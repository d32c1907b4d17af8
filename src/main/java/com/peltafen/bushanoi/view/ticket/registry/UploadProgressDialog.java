/*
 * Uploads the registration form's images one at a time and shows progress in a dialog. For each
 * index, the bitmap is written to a PNG temp file in external storage and handed to a
 * SaveFileThread with FTP credentials and a file name built from the ticket id. The thread reports
 * back through onResult, which moves to the next index or, after the last, shows
 * TicketCompleteDialog. A failed upload or closing the dialog shows an error toast, re-enables the
 * register button and dismisses. currentIndex, uploading and closed are shared between the UI
 * callbacks and the upload results.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ResultCallback;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.controller.TicketRegisterAddController;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.widget.ExtendedTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppLog;
import unnamed.BaseDialog;
import unnamed.FtpModel;
import unnamed.SaveFileThread;

public class UploadProgressDialog extends BaseDialog implements ResultCallback {
    private static final String IMAGE_EXTENSION = ".PNG";
    private int currentIndex = 0;
    private int totalCount;
    private TicketActivity activity;
    private RegistryLayout.FormState formState;
    private TicketRegisterAddController.TicketRegisterResponse registerRequest;
    private ProgressBar progressBar;
    private ExtendedTextView percentText, infoText;
    private File tempFile;
    private File currentFile;
    private Button registerButton;
    private FtpModel ticketData;
    private ExtendedTextView reloadButton;
    private String ticketCode;
    private long ticketTime;
    /**
     * Set once the user closes the dialog; results that arrive later are dropped.
     */
    private boolean closed;
    /**
     * True while a SaveFileThread is running, so the reload button cannot start a second upload of
     * the same image.
     */
    private boolean uploading;

    public UploadProgressDialog(TicketActivity activity,
                                RegistryLayout.FormState formState,
                                TicketRegisterAddController.TicketRegisterResponse registeredTicket,
                                Button registerButton, String ticketCode, long ticketTime) {
        super(activity, R.layout.dialog_progress_bar);
        this.activity = activity;
        this.registerButton = registerButton;
        this.formState = formState;
        this.registerRequest = registeredTicket;
        ticketData = new FtpModel();
        // The reply's last three strings name the FTP server, account and password the photos go
        // to; FtpClient connects with host, username and password.
        ticketData.host = registeredTicket.ticketCode;
        ticketData.username = registeredTicket.routeName;
        ticketData.password = registeredTicket.stationName;
        // A null code becomes empty, so the completion dialog gets a non-null code.
        if (ticketCode == null)
            this.ticketCode = "";
        else
            this.ticketCode = ticketCode;
        this.ticketTime = ticketTime;
    }

    private File saveBitmap(Bitmap bmp) throws IOException {
        tempFile = createTempFile();
        FileOutputStream out;
        try {
            out = new FileOutputStream(tempFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.close();

        } catch (Exception e) {
            // A failed write is only logged; the file is still returned and its upload proceeds.
            AppLog.logErrorWithException("", e);
        }
        return tempFile;
    }

    private void deleteCurrentFile() {
        if (currentFile != null && currentFile.exists())
            currentFile.delete();
    }

    private void resetRegisterButton() {
        registerButton.setEnabled(true);
        dismissDialog();
    }

    private String imageFileName() {
        String fileName = "";
        // Each of the four image slots gets a fixed name suffix: with ticketId 57, index 2 gives
        // "57.2S.Img2S.PNG". An index above 3 yields an empty name.
        if (currentIndex == 0) {
            fileName = registerRequest.ticketId + ".1.CardImg.PNG";
        } else if (currentIndex == 1) {
            fileName = registerRequest.ticketId + ".2T.Img2T.PNG";
        } else if (currentIndex == 2) {
            fileName = registerRequest.ticketId + ".2S.Img2S.PNG";
        } else if (currentIndex == 3) {
            fileName = registerRequest.ticketId + ".3.Img3.PNG";
        }
        return fileName;
    }

    /**
     * Starts the upload of the image at currentIndex on a SaveFileThread; the outcome returns
     * through onResult. The reload button also calls this to retry the same index.
     */
    private synchronized void uploadCurrentImage() {
        try {
            currentFile = saveBitmap(formState.images.get(currentIndex));
            String imageName = imageFileName();
            new SaveFileThread(this, ticketData, currentFile, imageName).start();
            // The flag is set after start(); if saving the bitmap throws, no thread starts and
            // uploading stays false, so reload can retry.
            uploading = true;
        } catch (Exception e) {
        }
    }

    private void updateProgressText() {
        // Integer arithmetic: currentIndex 1 of totalCount 4 shows "25%" and "1/4".
        percentText.setText(currentIndex * 100 / totalCount + "%");
        infoText.setText(currentIndex + "/" + totalCount);
    }

    public File createTempFile() throws IOException {
        // Only one temp file exists at a time, because the previous one is deleted before a new
        // one is made.
        if (tempFile != null)
            tempFile.delete();

        // Create an image file name
        String imageFileName = activity.getPackageName() + "_" + "temp" + System.currentTimeMillis();
        File storageDir = Environment.getExternalStorageDirectory();
        // createTempFile inserts a unique number between the prefix and the .PNG suffix, so names
        // do not collide.
        tempFile = File.createTempFile(imageFileName, IMAGE_EXTENSION, storageDir);
        return tempFile;
    }

    @Override
    public <T> void onResult(T result) {
        // result must be a Boolean; any other type throws ClassCastException here, on whichever
        // thread calls onResult.
        final boolean success = (Boolean) result;
        // Work moves to the UI thread because the views and the shared flags are touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploading = false;
                // Once the dialog is closed, the result is ignored, so no further upload or
                // completion dialog follows.
                if (closed)
                    return;
                if (success) {
                    updateProgressText();
                    deleteCurrentFile();
                    // Advances while images remain: with 4 images, indexes 0 to 2 start the next
                    // upload and index 3 finishes.
                    if (currentIndex < totalCount - 1) {
                        currentIndex++;
                        progressBar.setProgress(currentIndex);
                        uploadCurrentImage();
                    } else {
                        resetRegisterButton();
                        activity.resetRegistryTab();
                        TicketCompleteDialog ticketDialog = new TicketCompleteDialog(activity, ticketCode, ticketTime);
                        ticketDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.selectTab(2);
                            }
                        });

                        ticketDialog.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.selectTab(0);
                            }
                        });
                        activity.showDialog(ticketDialog);
                    }
                } else {
                    ToastUtils.showBlackToast(activity, R.string.error_registry_ticket);
                    resetRegisterButton();
                }
            }
        });
    }

    @Override
    public void initView(Dialog dialog) {
        progressBar = (android.widget.ProgressBar) dialog.findViewById(R.id.progress_upload_image);
        reloadButton = (ExtendedTextView) dialog.findViewById(R.id.reload_progressbar);
        // totalCount is only known here, so the progress text and bar depend on initView running
        // before any upload.
        totalCount = formState.images.size();
        progressBar.setMax(totalCount);
        this.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking closed before cleanup makes a result that arrives afterwards return
                // early in onResult.
                closed = true;
                deleteCurrentFile();
                registerButton.setEnabled(true);
                ToastUtils.showBlackToast(activity, R.string.error_registry_ticket);
                resetRegisterButton();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploading)
                    return;
                // Bold type marks that a retry was requested; the same currentIndex is uploaded
                // again.
                reloadButton.setTypeface(null, Typeface.BOLD);
                uploadCurrentImage();
            }
        });
        percentText = (ExtendedTextView) dialog.findViewById(R.id.progress_percent);
        infoText = (ExtendedTextView) dialog.findViewById(R.id.progress_info);
        updateProgressText();
        uploadCurrentImage();
    }
}
