/*
 * Starts WebViewActivity from an intent under Robolectric and checks what the shadow WebView last
 * loaded. The terms-of-use intent built by AndroidUtils loads its urlString extra. A url extra
 * naming a string resource loads that resource's text. A url extra of -1 loads nothing.
 */
package com.peltafen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebViewActivity takes its title and page from the intent extras. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds and sets up the activity and checks that its title is the string resource named by
     * the int title extra. It then returns the WebView held by the content WebKitLayout.
     */
    private static WebView pageOf(Intent intent) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(intent.getIntExtra("title", 0)), activity.getTitle().toString());
        return ((WebKitLayout) activity.findViewById(R.id.widget_webview_content)).getWebView();
    }

    @Test
    public void termsOfUseOpenTheirPage() {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtils.openTermsOfUse(starter);
        // The intent that AndroidUtils starts is only recorded by the shadow activity, not
        // launched, so it can be reused here to build WebViewActivity.
        Intent intent = shadowOf(starter).getNextStartedActivity();

        WebView page = pageOf(intent);
        assertEquals(intent.getStringExtra("urlString"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void urlResourceIsLoadedAndANonPositiveOneIsNot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", R.string.help_title);
        WebView page = pageOf(new Intent(intent).putExtra("url", R.string.ticket_demo_image_anhthe));
        assertEquals("http://transit-portal.example/demo/photo.jpg", shadowOf(page).getLastLoadedUrl());

        // Each copy of the base intent keeps the title extra. With url -1 no page is loaded, so
        // the last loaded URL stays null.
        assertNull(shadowOf(pageOf(new Intent(intent).putExtra("url", -1))).getLastLoadedUrl());
    }
}
