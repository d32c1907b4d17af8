/*
 * Dialog built from dialog_permission_guide that sends the user to this app's system settings
 * page. After creation, a button, an icon and a text view, each only if present, all call
 * openSettings. A message, if one is set, is shown in the notify view. openSettings dismisses the
 * dialog first when auto-dismiss is on, then starts the app-details settings screen with a request
 * code that returns to the activity's onActivityResult.
 */
package com.peltafen.bushanoi.view.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;

class PermissionGuideDialog extends BaseDialog {
    private Object message;
    private BaseActivity activity;

    /**
     * This constructor turns auto-dismiss off, so the dialog stays open after settings are opened.
     */
    PermissionGuideDialog(BaseActivity activity) {
        super(activity, R.layout.dialog_permission_guide, false);
        this.activity = activity;
        setAutoDismiss(false);
    }

    PermissionGuideDialog(BaseActivity activity, boolean ok, Object s) {
        // ok is passed both to the base dialog and as the auto-dismiss flag.
        super(activity, R.layout.dialog_permission_guide, ok);
        this.activity = activity;
        this.message = s;
        setAutoDismiss(ok);
    }

    @Override
    public void onDialogCreated(Dialog view) {
        View openSetting = view.findViewById(R.id.get_start_go_setting_btn);
        if (openSetting != null) {
            openSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
        }
        openSetting = view.findViewById(R.id.get_start_go_setting_icon);
        if (openSetting != null) {
            openSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
        }
        openSetting = view.findViewById(R.id.get_start_go_setting_text);
        if (openSetting != null) {
            openSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
        }
        // Set only when non-null; otherwise the layout's own text stays.
        if (message != null) {
            ExtendedTextView notify = (ExtendedTextView) view.findViewById(R.id.dialog_permission_notify);
            notify.setTextValue(message);
        }

    }

    public void openSettings() {
        if (autoDismiss)
            dismiss();
        // With no activity, nothing is launched; with auto-dismiss on, the dialog has already been
        // dismissed.
        if (activity == null) {
            return;
        }
        // The package: URI points the settings screen at this app's own details page.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 168);
    }

    public void setMessage(Object s) {
        // Read in onDialogCreated, so it shows only if set before the dialog is created.
        this.message = s;
    }
}
