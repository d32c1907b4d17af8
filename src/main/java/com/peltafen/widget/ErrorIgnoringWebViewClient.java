/*
 * WebView client built on WebKitLayout's inner client whose only override leaves the legacy
 * onReceivedError callback empty, so page-load errors get no reaction here.
 */
package com.peltafen.widget;

import android.webkit.WebView;

class ErrorIgnoringWebViewClient extends WebKitLayout.LoggingWebViewClient {
    final ExtendedWebviewLayoutV2 owner;
    ErrorIgnoringWebViewClient(ExtendedWebviewLayoutV2 owner, WebKitLayout layout) {
        // The superclass is an inner class, so this qualified super call supplies the WebKitLayout
        // instance it is bound to.
        layout.super();
        this.owner = owner;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Ignore webpage error
    }
}
