/*
 * Shows the end-of-registration message: the ticket code, the ticket time formatted by
 * AppUtils.formatDate, and a fixed note, each from an HTML string resource. Each of its two
 * buttons closes the dialog and then runs the confirm or cancel listener, if one was set.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.AppUtils;
import unnamed.BaseDialog;

public class TicketCompleteDialog extends BaseDialog {
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;
    private String ticketCode;
    private long ticketTime;

    public TicketCompleteDialog(BaseActivity activity, String ticketCode, long ticketTime) {
        super(activity, R.layout.registry_complete_dialog);
        this.ticketCode = ticketCode;
        this.ticketTime = ticketTime;
    }

    @Override
    public void initView(Dialog dialog) {
        ExtendedTextView tvMsg3 = (ExtendedTextView) dialog.findViewById(R.id.ticket_complete_3);
        // A null or empty code is shown as an empty string, so the message never reads null.
        if (TextUtils.isEmpty(ticketCode))
            ticketCode = "";
        tvMsg3.setText(AppUtils.htmlToSpanned(context.getString(R.string.ticket_complete_3, ticketCode)));
        ExtendedTextView tvMsg4 = (ExtendedTextView) dialog.findViewById(R.id.ticket_complete_4);
        tvMsg4.setText(AppUtils.htmlToSpanned(context.getString(R.string.ticket_complete_4, AppUtils.formatDate(ticketTime))));
        ExtendedTextView tvMsg5 = (ExtendedTextView) dialog.findViewById(R.id.ticket_complete_5);
        tvMsg5.setText(AppUtils.htmlToSpanned(context.getString(R.string.ticket_complete_5)));
        // Listeners are read when a button is clicked, not when it is wired here, so
        // setOnConfirmListener and setOnCancelListener also work after the dialog is shown; an
        // unset listener leaves only the dismissal.
        dialog.findViewById(R.id.ticket_complete_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the listener, so a listener that opens another screen
                // starts with this dialog already closed.
                dismissDialog();
                if (onConfirmListener != null)
                    onConfirmListener.onClick(v);
            }
        });
        dialog.findViewById(R.id.ticket_complete_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onCancelListener != null)
                    onCancelListener.onClick(v);
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
