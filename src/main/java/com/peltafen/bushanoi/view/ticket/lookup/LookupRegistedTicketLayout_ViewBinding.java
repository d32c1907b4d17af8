/*
 * Butter Knife binding for LookupRegistedTicketLayout. The constructor resolves each @BindView
 * field from the inflated source view by id, and unbind sets those fields back to null so the
 * layout no longer holds its views. Utils.findRequiredViewAsType fails when an id is missing or
 * the view has the wrong type, and it names the field in its message.
 */
package com.peltafen.bushanoi.view.ticket.lookup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.NestedListView;

public class LookupRegistedTicketLayout_ViewBinding implements Unbinder {
    private LookupRegistedTicketLayout target;

    @UiThread
    public LookupRegistedTicketLayout_ViewBinding(LookupRegistedTicketLayout target, View source) {
        this.target = target;

        target.statusName = Utils.findRequiredViewAsType(source, R.id.ticket_lookup_card_state, "field 'statusName'", ExtendedTextView.class);
        target.ticketName = Utils.findRequiredViewAsType(source, R.id.ticket_lookup_card_plate, "field 'ticketName'", ExtendedTextView.class);
        target.receiverDate = Utils.findRequiredViewAsType(source, R.id.ticket_lookup_time, "field 'receiverDate'", ExtendedTextView.class);
        target.emptyCode = Utils.findRequiredViewAsType(source, R.id.empty_code_ticket, "field 'emptyCode'", ExtendedTextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.ticket_lookup_code_list, "field 'listView'", NestedListView.class);
        // layoutNote is a plain View, so only its presence is checked, not its type.
        target.layoutNote = Utils.findRequiredView(source, R.id.ticket_lookup_note_layout, "field 'layoutNote'");
        target.tvNote = Utils.findRequiredViewAsType(source, R.id.ticket_lookup_note, "field 'tvNote'", ExtendedTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LookupRegistedTicketLayout target = this.target;
        // Clearing target first makes a second unbind throw instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.statusName = null;
        target.ticketName = null;
        target.receiverDate = null;
        target.emptyCode = null;
        target.listView = null;
        target.layoutNote = null;
        target.tvNote = null;
    }
}
