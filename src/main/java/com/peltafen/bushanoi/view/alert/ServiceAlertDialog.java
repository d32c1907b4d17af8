/*
 * Shows a confirmation dialog that names a from station and a to station and offers a negative and
 * a positive button. The constructor stores the two names, bindDialogViews writes them into the
 * layout and wires the buttons, and the setters supply optional callbacks that run once the dialog
 * has been dismissed.
 */
package com.peltafen.bushanoi.view.alert;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;

public class ServiceAlertDialog extends BaseDialog {

    private String fromStation;
    private String toStation;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private Activity activity;

    public ServiceAlertDialog(BaseActivity activity, String fromStation, String toStation) {
        // The layout resource goes to the base dialog, and bindDialogViews later looks up its
        // views by id.
        super(activity, R.layout.dialog_alert_service_list);
        this.activity = activity;
        this.fromStation = fromStation;
        this.toStation = toStation;
    }

    @Override
    public void bindDialogViews(Dialog dialog) {
        ExtendedTextView btnAlertFrom = dialog.findViewById(R.id.dialog_alert_bus2station_from);
        btnAlertFrom.setTextValue(fromStation);

        ExtendedTextView btnAlertTo = dialog.findViewById(R.id.dialog_alert_bus2station_to);
        btnAlertTo.setTextValue(toStation);

        ExtendedTextView btnAlertNegativeBtn = dialog.findViewById(R.id.dialog_alert_negative_btn);
        btnAlertNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, whether or not a callback is
                // set.
                dismissDialog();
                // The field is read at click time, so a listener set after binding still takes
                // effect; with none set, a click only dismisses.
                if (negativeListener != null) {
                    negativeListener.onClick(view);
                }
            }
        });
        ExtendedTextView btnAlertPositiveBtn = dialog.findViewById(R.id.dialog_alert_positive_btn);
        btnAlertPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (positiveListener != null) {
                    positiveListener.onClick(view);
                }
            }
        });
    }


    /**
     * Either listener may be left null.
     */
    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
