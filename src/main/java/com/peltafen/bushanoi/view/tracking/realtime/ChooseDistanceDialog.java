/*
 * Dialog that lets the user step an alert distance up or down and confirm it with an OK button.
 * The caller's onOkListener then reads the chosen value through getDistance.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.app.Dialog;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;

public class ChooseDistanceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Bounds and step for the plus and minus buttons. Starting from 100, eight plus taps reach
     * 500, and further taps leave it there.
     */
    private final int minDistance = 100;
    private final int maxDistance = 500;
    private final int distanceStep = 50;
    private ExtendedTextView distanceText;
    private int distance = 0;

    public ChooseDistanceDialog(BaseActivity activity) {
        super(activity, R.layout.dialog_choose_distance_alert, true);

        distance = BusPreferences.getAlertDistance();
        // A stored value below minDistance starts the dialog at minDistance.
        if (distance < minDistance) {
            distance = minDistance;
        }
    }

    @Override
    public void onSetContent(Dialog dialog) {
        distanceText = (ExtendedTextView) dialog.findViewById(R.id.dialog_distance_alert_textview);
        distanceText.setText(String.valueOf(distance));

        dialog.findViewById(R.id.dialog_distance_minus_button).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_distance_minus_button_sub1).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_distance_minus_button_sub2).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_distance_plus_button).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_distance_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap redraws the text, even when a bound blocks the change.
        switch (v.getId()) {
            case R.id.dialog_distance_plus_button: {
                if (distance < maxDistance) {
                    distance += distanceStep;
                }
                distanceText.setText(String.valueOf(distance));
                break;
            }
            // All three minus ids share this branch.
            case R.id.dialog_distance_minus_button:
            case R.id.dialog_distance_minus_button_sub1:
            case R.id.dialog_distance_minus_button_sub2: {
                if (distance > minDistance) {
                    distance -= distanceStep;
                }
                distanceText.setText(String.valueOf(distance));
                break;
            }
            case R.id.dialog_distance_ok_btn: {
                // The dialog is dismissed before the listener runs. The listener receives the text
                // view, so the value itself is read from getDistance.
                dismiss();
                if (onOkListener != null) {
                    onOkListener.onClick(distanceText);
                }
                break;
            }
        }
    }

    public int getDistance() {
        return distance;
    }
}
