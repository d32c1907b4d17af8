/*
 * Shows the ticket registration page in an embedded web view inside TicketActivity. The web view
 * is looked up in onLoadData, which also loads the page, so back presses and activity results
 * reach it only after that call.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.content.Intent;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BackPressListener;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.widget.ExtendedWebviewLayoutV2;

public class RegisterWebDialog extends BaseView implements BackPressListener, ActivityResultListener {

    private TicketActivity ticketActivity;
    private ExtendedWebviewLayoutV2 webView;

    public RegisterWebDialog(TicketActivity activity) {
        super(activity, R.string.register_title, R.layout.registry_ticket_layout_web);
        this.ticketActivity = activity;
    }
    @Override
    public void handleBack() {
        // Back first walks the web history; with no page to return to, or before loading, it
        // cancels through TicketActivity.
        if (webView == null || !webView.goBackIfPossible()) {
            ticketActivity.onCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null)
            webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadData() {
        webView = rootView.findViewById(R.id.register_layout_webview_content);
        // The format string receives the portal base address, the user's language code and the
        // client id as text.
        String articleUrl = ticketActivity.getString(R.string.register_ticket_url,
                "http://transit-portal.example",
                BusPreferences.getLanguageCode(ticketActivity),
                String.valueOf(BusPreferences.getClientId()));
        webView.loadUrl(articleUrl);
    }
}
