/*
 * Shows a single web page in a WebKitLayout on a titled back-navigation screen. onCreate reads the
 * title and the page from intent extras. Both the back button and the home menu item close the
 * activity instead of stepping back through the WebView's history.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;

public class WebViewActivity extends NavigationBackActivity
{

    private WebView webView;

    private void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The title extra carries a string resource id that is resolved right away.
        int stringRes = getIntent().getIntExtra("title", 0);
        this.setTitle(getResources().getString(stringRes));
        WebKitLayout webKitLayout = (WebKitLayout) this.findViewById(R.id.widget_webview_content);
        this.webView = webKitLayout.getWebView();


        if (getIntent() != null)
        {
            Intent intent = getIntent();
            // "url" holds a string resource id, "urlString" a literal URL
            if (intent.hasExtra("url"))
            {
                int urlRes = intent.getIntExtra("url", -1);
                // Ids of zero or less, including the -1 default, load nothing. urlString is read
                // only when the url extra is absent.
                if (urlRes > 0)
                    loadUrl(getResources().getString(urlRes));
            }
            else if (intent.hasExtra("urlString"))
                loadUrl(intent.getStringExtra("urlString"));
        }

    }



    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        // After the activity is closed, the item still goes on to the base class handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId()
    {

        return R.layout.activity_webview_layout;
    }
}
