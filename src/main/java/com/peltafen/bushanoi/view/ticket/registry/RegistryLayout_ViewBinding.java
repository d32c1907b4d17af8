/*
 * Connects RegistryLayout's view fields to views in an inflated hierarchy and later clears them.
 * The constructor fills six fields by resource id, and unbind nulls the same six fields and drops
 * the target, so the binding can be undone once.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

public class RegistryLayout_ViewBinding implements Unbinder {
  private RegistryLayout target;

  @UiThread
  public RegistryLayout_ViewBinding(RegistryLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is absent, instead
    // of leaving a null field.
    target.registratorBtn = Utils.findRequiredViewAsType(source, R.id.registrator_btn, "field 'registratorBtn'", Button.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.upload_image_layout, "field 'imageLayout'", ListView.class);
    target.tickerInfo = Utils.findRequiredViewAsType(source, R.id.ticker_info, "field 'tickerInfo'", ListView.class);
    target.textAddressGetTicket = Utils.findRequiredViewAsType(source, R.id.register_text_date_get_ticket, "field 'textAddressGetTicket'", ExtendedTextView.class);
    target.linearLayoutGetTicket = Utils.findRequiredViewAsType(source, R.id.address_get_ticket_layout, "field 'linearLayoutGetTicket'", LinearLayout.class);
    target.registerTicketStation = Utils.findRequiredViewAsType(source, R.id.register_ticket_station, "field 'registerTicketStation'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistryLayout target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target lets the layout be collected even if a caller keeps this binding.
    this.target = null;

    target.registratorBtn = null;
    target.imageLayout = null;
    target.tickerInfo = null;
    target.textAddressGetTicket = null;
    target.linearLayoutGetTicket = null;
    target.registerTicketStation = null;
  }
}
