/*
 * Drives BusActivity under Robolectric with a verified user stored, checking the navigation
 * drawer, the stamp entry while offline, how the LoadApps reply is saved and shown, and the
 * app-update dialogs. The @Before method installs the imported database, grants fine location,
 * initialises BusPreferences and clears the config map before any activity is built. start() then
 * builds the activity and blocks until the config map holds the load-app-state key. Each
 * assertStarted pops the next started-for-result intent, so the drawer checks must follow the
 * click order. dialogWith and texts find shown dialogs by their visible text.
 */
package com.peltafen.bushanoi.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.feedback.FeedbackActivity;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.help.HelpActivity;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.bushanoi.view.news.NewsActivity;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.sql.bo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseHelper;
import unnamed.SearchOfflineFragment;
import unnamed.StampFragment;
import unnamed.UserDao;

/** The main screen with a verified user, its drawer and the app state from LoadApps. */
@RunWith(RobolectricTestRunner.class)
public class BusActivityTest extends WithStubServer {
    /**
     * Robolectric's application for this test, also used to open the database and to reach the
     * package manager.
     */
    private Application app;

    @Before
    public void verifiedUser() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImportedDatabase.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BusPreferences.init(app);
        // The config map is reached statically, so a LOAD_APP_STATE_KEY left over from another
        // test would let start() return before this test's own LoadApps reply.
        ConfigParam.getConfigs().clear();
        // Stored before any activity is built, so the screen starts with this verified user
        // already in place.
        User user = new User();
        user.userId = 7;
        user.verified = true;
        new UserDao(app).replaceUser(user);
    }

    /** Starts the main screen and waits for the LoadApps reply. */
    private BusActivity start() {
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        // Waits.until returns false if the key never arrives, and the test fails here rather than
        // at a later check.
        assertTrue(Waits.until(() -> ConfigParam.getConfigs().containsKey(ConfigParam.LOAD_APP_STATE_KEY)));
        return activity;
    }

    private static void clickItem(BusActivity activity, int position) {
        ListView list = activity.findViewById(R.id.drawer_list);
        // getView builds a row view to pass to the click, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void assertStarted(BusActivity activity, Class<?> screen, int requestCode) {
        // Each call consumes one intent from Robolectric's queue. If a click started nothing,
        // started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void drawerItemsHeaderAndFooterOpenTheirScreens() {
        BusActivity activity = start();
        // Drops anything launched during startup, so the first assertStarted sees the first drawer
        // click.
        shadowOf(activity).clearNextStartedActivities();
        // the toolbar's icon on the route screen opens the drawer
        Waits.until(() -> false);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A one-slot array lets the anonymous listener write the state back; -1 means no state
        // change was seen.
        int[] drawerState = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MainScreenFixture.pressNavigationIcon(toolbar);
        // STATE_SETTLING shows the drawer began to move after the icon was pressed.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        ListView list = activity.findViewById(R.id.drawer_list);
        // The drawer has eight rows, and entry 3 of nav_drawer_items is the ticket item's label.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(activity.getResources().getStringArray(R.array.nav_drawer_items)[3],
                activity.getNavigationAdapter().getItems().get(BusActivity.ITEM_TICKET).name);

        clickItem(activity, BusActivity.ITEM_LOOKUP);
        // Lookup, news, ticket, feedback and help each launch for a result, with request codes 5,
        // 8, 6, 9 and 10 in that order.
        assertStarted(activity, LookupActivity.class, 5);
        clickItem(activity, BusActivity.ITEM_NEWS);
        assertStarted(activity, NewsActivity.class, 8);
        // Opening news resets its badge to 0.
        assertEquals(0, activity.getNavigationAdapter().getItems().get(BusActivity.ITEM_NEWS).badgeCount);
        clickItem(activity, BusActivity.ITEM_TICKET);
        assertStarted(activity, TicketActivity.class, 6);
        clickItem(activity, BusActivity.ITEM_FEEDBACK);
        assertStarted(activity, FeedbackActivity.class, 9);
        clickItem(activity, BusActivity.ITEM_HELP);
        assertStarted(activity, HelpActivity.class, 10);
        clickItem(activity, BusActivity.ITEM_BUS_LIST);
        // The bus-list and stamp rows show dialog fragments instead, so no intent is queued for
        // them.
        assertTrue(activity.getDialogFragment() instanceof SearchOfflineFragment);
        clickItem(activity, BusActivity.ITEM_STAMP);
        assertTrue(activity.getDialogFragment() instanceof StampFragment);

        activity.findViewById(R.id.header_drawer_layout).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), profile.intent.getComponent().getClassName());
        // With the verified user, the header opens the profile with the registered flag true and
        // request code 67.
        assertTrue(profile.intent.getBooleanExtra("USER_IS_REGISTED", false));
        assertEquals(67, profile.requestCode);
        activity.findViewById(R.id.footer_drawer_layout).performClick();
        // The footer starts a plain activity rather than one for a result, so the other
        // Robolectric queue is read.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.menu_hotline_number), dial.getDataString());
    }

    @Test
    public void stampOfflineOnlyTellsSo() {
        BusActivity activity = start();
        // There is no active network as the app sees it. This is set after start, so LoadApps has
        // already been answered.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickItem(activity, BusActivity.ITEM_STAMP);
        // Runs posted main-thread work so the toast exists before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(activity.getDialogFragment() instanceof StampFragment);
        // One of the toast's visible texts must equal the offline alert exactly.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.stamp_offline_alert)));
    }

    @Test
    public void appStateIsKeptAndShown() {
        // Set before start so the LoadApps request has a token to send.
        BusPreferences.setFirebaseTokenId("token-2");
        BusActivity activity = start();
        // a token not sent yet goes out with LoadApps and is marked as sent
        assertTrue(BusPreferences.isUpdateTokenEnabled());
        ConfigParam.AppState state = activity.getAppState();
        // The saved state is the Gson JSON of the same object getAppState returns, stored in the
        // Config table under LOAD_APP_STATE_KEY.
        Cursor row = new DatabaseHelper(app).openDatabase().rawQuery(
                "SELECT Value FROM Config WHERE Key = ?", new String[]{ConfigParam.LOAD_APP_STATE_KEY});
        assertTrue(row.moveToFirst());
        assertEquals(new Gson().toJson(state), row.getString(0));
        row.close();
        // news badge from the article counts, the offline-data dot while offline data is missing
        assertTrue(state.articleNumber + state.articleFeatureNumber > 0);
        assertEquals(state.articleNumber + state.articleFeatureNumber,
                activity.getNavigationAdapter().getItems().get(BusActivity.ITEM_NEWS).badgeCount);
        assertTrue(activity.getNavigationAdapter().getItems().get(BusActivity.ITEM_BUS_LIST).showDot);
        assertFalse(state.updateSoft);
        // the data is older than the server's: the data-update offer opens; no app update
        assertTrue(state.updateDatabase);
        // With updateDatabase true, DbSyncDialog is shown. A null from dialogWith means no
        // app-update dialog is showing.
        assertTrue(activity.getDialogFragment() instanceof DbSyncDialog);
        assertEquals(null, dialogWith(activity.getString(R.string.button_update_soft)));
    }

    @Test
    public void olderVersionsAreOfferedOrForcedAnUpdate() {
        // Sets the installed versionCode to 25 before start, so the update check in the LoadApps
        // handling runs against it. The message's # is expected to read 2.8.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 25;
        BusActivity activity = start();
        String message = activity.getString(R.string.update_software_alert).replace("#", "2.8");
        Dialog offered = dialogWith(message);
        // At versionCode 25 the update dialog carries a dismiss button.
        assertTrue(texts(offered.getWindow().getDecorView()).contains(activity.getString(R.string.button_dismiss)));

        // Without this clear, start() would find the key from the first run and return before the
        // second reply.
        ConfigParam.getConfigs().clear();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 10;
        start();
        // dialogWith returns the first showing match, so dismissing the earlier dialog makes it
        // find the new one.
        offered.dismiss();
        Dialog forced = dialogWith(message);
        // At versionCode 10 the dialog can't be cancelled and has no dismiss button.
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse(texts(forced.getWindow().getDecorView()).contains(activity.getString(R.string.button_dismiss)));
    }

    /** The dialog showing this text, if any. */
    private static Dialog dialogWith(String text) {
        // Compares whole visible strings, not substrings. It returns the first showing dialog in
        // Robolectric's shown order, or null when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks depth-first, parent text before children. A hidden view drops its whole subtree,
        // because the method returns before recursing.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
