/*
 * Wraps a WebView and a progress view from one inflated layout and configures the WebView for
 * JavaScript, DOM storage, fit-to-width layout and pinch zoom. LoggingWebViewClient hides the
 * WebView and shows progress when a page starts. It reverses that when the page's content first
 * becomes visible or the page finishes, whichever comes first. LoggingChromeClient only logs
 * before deferring to the default behavior.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.LogUtils;

public
class WebKitLayout extends RelativeLayout{

    View progressBar;
    WebView webView;

    public WebKitLayout(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private
    void initViews(Context context) {
        inflate(context, R.layout.webkit_layout, this);


        webView = (WebView) findViewById(R.id.widget_webview_detail);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);


        // Both clients are inner classes that read the webView and progressBar fields when
        // callbacks fire. That happens only after a load starts, so assigning progressBar at the
        // end of initViews is early enough.
        webView.setWebChromeClient(new LoggingChromeClient());
        webView.setWebViewClient(new LoggingWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport zooms the page out to fit the view's width. Built-in
        // zoom keeps pinch gestures while the on-screen zoom buttons stay hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Safe browsing is started only where the installed WebView reports the feature, and the
        // callback only logs.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(context,result -> LogUtils.logMessage("WebViewCompat.startSafeBrowsing: $value"));
        }

        progressBar = findViewById(R.id.tab_progressbar);
    }

    public class LoggingWebViewClient extends WebViewClientCompat {

        @Override
        public
        void onPageCommitVisible(@NonNull WebView view, @NonNull String url) {
            super.onPageCommitVisible(view, url);
            LogUtils.logMessage("CustomWebViewClient onPageCommitVisible =>>>>>>>>");
            // The same reveal runs in onPageFinished, so whichever of the two callbacks arrives
            // second changes nothing.
            webView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }

        @Override public void onPageFinished(WebView view, String url) {
            LogUtils.logMessage("CustomWebViewClient onPageFinished =>>>>>>>>" + url);
            webView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.logMessage("CustomWebViewClient onPageStarted =>>>>>>>>");
            // Each onPageStarted hides the page again until the next commit-visible or finished
            // callback.
            webView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    public class LoggingChromeClient extends WebChromeClient {

        @Override
        public
        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            LogUtils.logMessage("CustomWebChromeClient ---- onCreateWindow: " + isUserGesture);
            // Returning the default result keeps the WebView's own handling. The override only
            // adds a log line, here of the user-gesture flag.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public
        boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtils.logMessage("CustomWebChromeClient ---- onJsAlert: " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public
        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LogUtils.logMessage("CustomWebChromeClient ---- onJsPrompt: " + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public
    View getProgressBar() {
        return progressBar;
    }

    public
    WebView getWebView() {
        return webView;
    }

    public
    void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * All three constructors call initViews, so inflation from XML, with or without a style
     * attribute, gets the same setup.
     */
    public WebKitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public WebKitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
