/*
 * Shows ticket lookup as a web page inside ExtendedWebviewLayoutV2. onLoadData builds the address
 * from the look_up_ticket_url string with a fixed host, the stored language code and the client
 * id, then loads it. Back presses step back through the page history first, and activity results
 * are forwarded to the web view; both leave the web view alone until onLoadData has found it.
 */
package com.peltafen.bushanoi.view.ticket.lookup;

import android.content.Intent;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BackPressListener;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.widget.ExtendedWebviewLayoutV2;

public class LookupWebTicketLayout extends BaseView implements BackPressListener, ActivityResultListener {
    private ExtendedWebviewLayoutV2 webView;
    private TicketActivity activity;

    public LookupWebTicketLayout(TicketActivity activity) {
        super(activity,
                R.string.ticket_lookup_title,
                R.layout.ticket_lookup_layout_web
        );
        this.activity = activity;
    }

    @Override
    public void handleBack() {
        if (webView != null && webView.goBackIfPossible()) return;
        // With no page history left, the back press ends ticket lookup through the activity's
        // onCancel.
        activity.onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadData() {
        webView = rootView.findViewById(R.id.ticket_lookup_layout_webview_content);
        webView.loadUrl(activity.getString(R.string.look_up_ticket_url, "http://ticket-portal.example", BusPreferences.getLanguageCode(activity), String.valueOf(BusPreferences.getClientId())));
    }
}
