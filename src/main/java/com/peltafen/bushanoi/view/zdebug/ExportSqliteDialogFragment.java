/*
 * A debug dialog that exports the app database through DatabaseHelper.exportDatabase and offers
 * the resulting file to other apps through a send chooser. The export button click goes to
 * exportFile, which the companion view binding wires up. exportFile shows either the file name or
 * a failure message in exportFileName. On success it builds a send intent whose stream list holds
 * one URI from AndroidUtils.getFileUri. The activity field is filled in bindViews, so exportFile
 * relies on bindViews having run first.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseDialogFragment;
import unnamed.DatabaseHelper;

public class ExportSqliteDialogFragment extends BaseDialogFragment {

    @BindView(R.id.zexportfile_name)
    protected ExtendedTextView exportFileName;

    private Activity activity;
    private Unbinder unbinder;

    /**
     * Packs the title string resource and the content layout id into the arguments through
     * createDefaultArguments.
     */
    public static ExportSqliteDialogFragment newInstance() {
        ExportSqliteDialogFragment fragment = new ExportSqliteDialogFragment();
        Bundle args = BaseDialogFragment.createDefaultArguments(
                R.string.help_about, R.layout.zexport_sqlite);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.z_exportfile)
    public void exportFile(View v) {
        // A null return means the export failed; the chooser opens only when a file came back.
        File file = DatabaseHelper.exportDatabase(activity);
        if (file != null) {
            exportFileName.setText(file.getName());
            shareDatabaseFile(file);
        } else {
            exportFileName.setText("Không export được file");
        }
    }

    private void shareDatabaseFile(File file) {
        String subject = "[Export Database File] " + file.getName();
        // ACTION_SEND_MULTIPLE pairs with the EXTRA_STREAM list set below, which here holds a
        // single URI.
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@example.com"});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, "file database mới nhất của ứng dụng");

        try {
            ArrayList<Uri> uriList = new ArrayList<>();
            // The file is passed as a URI from AndroidUtils.getFileUri rather than a path, and
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
            uriList.add(AndroidUtils.getFileUri(activity, file));
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Gửi file Database"));
        } catch (Exception e) {
            LogUtils.logMessage(e.getMessage());
        }
    }

    @Override
    protected void setUpContent(View rootView) {

    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // exportFile and shareDatabaseFile both read this field, so it must be set before the
        // export button is used.
        this.activity = getBaseActivity();
    }

}
