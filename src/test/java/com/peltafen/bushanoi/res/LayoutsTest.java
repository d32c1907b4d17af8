/*
 * Inflates every layout in R.layout except those whose names start with the listed prefixes, and
 * collects each failure by its root cause, so a single run reports all broken layouts at once.
 * Each layout gets a freshly built WebViewActivity as its host. A second test inflates four
 * progress dialogs and the news row, then checks that their bars are determinate and that the
 * row's height is wrap_content.
 */
package com.peltafen.bushanoi.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;


import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates in an app screen: its view classes exist and fit. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The host intent gives WebViewActivity a title resource and a url extra of -1; the same
        // intent is reused for every host built below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", R.string.app_name).putExtra("url", -1);
        List<String> failed = new ArrayList<>();
        int count = 0;
        // R.layout's public static int fields are the layout ids, read by reflection.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // Layouts with these prefixes are skipped and not counted. abc_, design_ and mtrl_,
            // for instance, are the prefixes of the AndroidX and Material library layouts merged
            // into R.
            if (name.startsWith("abc_") || name.startsWith("design_") || name.startsWith("mtrl_")
                    || name.startsWith("notification_") || name.startsWith("select_dialog")
                    || name.startsWith("support_") || name.startsWith("custom_dialog")
                    || name.startsWith("material_") || name.startsWith("test_") || name.startsWith("text_view_")
                    || name.startsWith("amu_") || name.startsWith("fragment_")) {
                continue;
            }
            // Only the layouts actually tried are counted, so the count >= 130 check below catches
            // a filter that skips too much.
            count++;
            try {
                // Views cast their context to the app's BaseActivity; a map fragment id may be
                // inflated once per activity, so each layout gets its own host.
                BaseActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                // Inflating with attachToRoot true into a real FrameLayout parent resolves the
                // root's layout params against that parent. getInt(null) works because the fields
                // are static.
                LayoutInflater.from(activity).inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // Inflation errors arrive wrapped, often several levels deep; the innermost cause
                // names the real problem.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        // The whole failure list is the assertion message, so every broken layout shows up in one
        // run.
        assertTrue(failed.toString(), failed.isEmpty());
        assertTrue(count >= 130);
    }

    @Test
    public void progressDialogsShowTheirProgressAndNewsRowsFitTheirContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", R.string.app_name).putExtra("url", -1);
        BaseActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // the dialogs set max and progress: a bar shows them, a spinner does not
        int[][] bars = {{R.layout.dialog_progress, R.id.dialog_progress_bar},
                {R.layout.dialog_progress_bar, R.id.progress_upload_image},
                {R.layout.dialog_read_data, R.id.dialog_progress_bar},
                {R.layout.dialog_waiting_update_db, R.id.progress_bar}};
        // Each pair is a layout and the id of its ProgressBar; the bar must be determinate.
        for (int[] bar : bars) {
            View dialog = inflater.inflate(bar[0], new FrameLayout(activity), false);
            assertFalse(((ProgressBar) dialog.findViewById(bar[1])).isIndeterminate());
        }
        // The row is inflated against a ListView parent without being attached, so the height read
        // back is the one the XML declares.
        View row = inflater.inflate(R.layout.news_item, new ListView(activity), false);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
    }
}
