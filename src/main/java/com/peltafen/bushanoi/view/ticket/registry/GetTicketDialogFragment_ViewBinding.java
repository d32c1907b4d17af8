/*
 * Finds the spinner and address field of a GetTicketDialogFragment in a root view by id and stores
 * them in the fragment's fields, with findRequiredViewAsType failing if either view is absent or
 * of the wrong type. unbind nulls those fields again.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedEditText;

public class GetTicketDialogFragment_ViewBinding implements Unbinder {
    private GetTicketDialogFragment target;

    @UiThread
    public GetTicketDialogFragment_ViewBinding(GetTicketDialogFragment target, View source) {
        this.target = target;

        target.spDistrictView = Utils.findRequiredViewAsType(source, R.id.get_ticket_sp_district, "field 'spDistrictView'", Spinner
                .class);
        target.etdAddress = Utils.findRequiredViewAsType(source, R.id.get_ticket_sp_address, "field 'etdAddress'", ExtendedEditText
                .class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GetTicketDialogFragment target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spDistrictView = null;
        target.etdAddress = null;
    }
}
