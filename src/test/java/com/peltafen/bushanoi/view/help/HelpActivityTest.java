/*
 * Tests HelpActivity against the stub server under Robolectric. Before each test, preferences are
 * initialised and the shared click debounce is reset. The helpers reach the ListView inside
 * WaitContent, count its rows without the footer, tap and then idle, and find the open dialog
 * fragment by BaseDialogFragment.TAG. The tests cover a server refresh with its stored copy, row
 * icon and item dialog; a stored list that survives a stopped server; and the hotline, about,
 * operator and warning buttons.
 */
package com.peltafen.bushanoi.view.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.Help;
import com.peltafen.stubserver.StubServer;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.WaitContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseDialogFragment;
import unnamed.HelpDao;
import unnamed.WebViewDialog;

/** The help list (stored, then HelpRequest), its item dialog, hotline, about, operator and warning pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends WithStubServer {

    @Before
    public void setUp() {
        BusPreferences.init(RuntimeEnvironment.getApplication());
        // Clears the click debounce so a tap made in an earlier test cannot swallow the first tap
        // here.
        MainScreenFixture.resetClickDebounce();
    }

    private static ListView list(HelpActivity activity) {
        return ((WaitContent) activity.findViewById(R.id.help_list)).listView;
    }

    /** Listed entries, less the list's load-more footer. */
    private static int entries(ListView list) {
        // Before the first load there is no adapter, which counts as zero entries.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** A tap; the looper then runs so ButterKnife's debounce lets the next tap through. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment dialog(HelpActivity activity) {
        ShadowLooper.idleMainLooper();
        // Idling first lets a pending fragment transaction commit. Every dialog uses the same tag,
        // so this returns whichever one is showing.
        return activity.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.TAG);
    }

    @Test
    public void helpListRefreshesFromServerAndItemOpensDialog() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = list(activity);
        // The server's two entries replace the list, and the same two are stored under COMMON.
        assertTrue(Waits.until(() -> entries(list) == 2));
        Help first = (Help) list.getAdapter().getItem(0);
        assertEquals("Tìm đường đi xe buýt", first.title);
        assertEquals(2, new HelpDao(activity).loadHelps(Help.Type.COMMON).size());

        // the row's icon: the image the server serves at the URL in the entry's phone slot
        list.getAdapter().getView(0, null, list);
        assertTrue(Waits.until(() -> {
            File icon = ImageLoader.getInstance().getDiskCache().get(first.phone);
            return icon != null && icon.exists();
        }));

        shadowOf(list).performItemClick(0);
        Fragment dialog = dialog(activity);
        assertTrue(dialog instanceof WebViewDialog);
        Toolbar toolbar = dialog.getView().getRootView().findViewById(R.id.toolbar);
        assertEquals(first.title, toolbar.getTitle().toString());
        // The dialog gets the entry's text through its web_content argument.
        assertEquals("Chọn điểm đi và điểm đến rồi bấm Tìm đường.", dialog.getArguments().getString("web_content"));
    }

    @Test
    public void storedListShowsFirstAndStaysWhenServerFails() throws Exception {
        Help stored = new Help();
        stored.helpId = 9;
        stored.title = "Đã lưu";
        stored.helpType = Help.Type.COMMON;
        ArrayList<Help> helps = new ArrayList<>();
        helps.add(stored);
        new HelpDao(RuntimeEnvironment.getApplication()).saveHelps(helps, Help.Type.COMMON);

        // With the server stopped the refresh request fails. The finally block restarts it so
        // later tests still have it even if an assertion here fails.
        StubServer.stop();
        try {
            // Only create runs, and the stored entry is expected to be listed at once.
            HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).create().get();
            ListView list = list(activity);
            assertEquals(1, entries(list));
            // A condition that never holds turns this into a plain wait for the failing request to
            // finish.
            Waits.until(() -> false);
            // the request failed: the stored entry is still listed
            assertEquals(1, entries(list));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.help_list).getVisibility());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void buttonsOpenDialerAboutOperatorAndWarning() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        click(activity.findViewById(R.id.help_hotline_transerco));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.menu_hotline_number), dial.getDataString());

        click(activity.findViewById(R.id.help_about));
        View about = dialog(activity).getView();
        // Each call to dialog idles again before looking up the tagged fragment.
        assertTrue(dialog(activity) instanceof AboutAppDialogFragment);
        ExtendedTextView version = about.findViewById(R.id.app_version);
        assertTrue(version.getText().toString().startsWith(activity.getString(R.string.help_about_version_app, "")));
        ShareButton share = about.findViewById(R.id.help_share_button);
        assertEquals("http://bus-operator.example/", share.getShareContent().getContentUrl().toString());
        about.findViewById(R.id.help_like_app).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        ((BaseDialogFragment) dialog(activity)).dismiss();
        click(activity.findViewById(R.id.help_transerco_review));
        View operator = dialog(activity).getView();
        assertTrue(dialog(activity) instanceof OperatorAboutFragment);
        operator.findViewById(R.id.transerco_website_btn).performClick();
        assertEquals("http://bus-operator.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        ((BaseDialogFragment) dialog(activity)).dismiss();
        click(activity.findViewById(R.id.help_warning));
        WebView warning = dialog(activity).getView().findViewById(R.id.warning_content);
        // The shadow records the last URL loaded into the WebView, which must be the warning URL
        // from resources.
        assertEquals(activity.getString(R.string.warning_url), shadowOf(warning).getLastLoadedUrl());
    }
}
