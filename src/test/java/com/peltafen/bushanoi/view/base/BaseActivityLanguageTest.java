/*
 * Walks through one language switch. With the imported database, a libs version, fine location and
 * a verified user stored, BusActivity opens in Vietnamese. Tapping the English button stores "en",
 * finishes the activity and starts ScreenLoadActivity with FLAG_ACTIVITY_CLEAR_TASK. That restart
 * leads on to a BusActivity whose drawer is in English, and a second tap there changes nothing.
 * WithStubServer keeps the backend replacement running for the class.
 */
package com.peltafen.bushanoi.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.getstart.ScreenLoadActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserDao;

/** The drawer's language buttons store the choice and restart the app in that language. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityLanguageTest extends WithStubServer {

    private static String firstDrawerItem(BusActivity activity) {
        // The route-search item's label changes with the language, so it shows which language the
        // drawer was built in.
        return activity.getNavigationAdapter().getItems().get(BusActivity.ITEM_ROUTE_SEARCH).name;
    }

    @Test
    public void englishButtonRestartsTheAppInEnglishAndAgainDoesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImportedDatabase.install(app);
        BusPreferences.init(app);
        BusPreferences.setAppLibsVersion(28);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        User user = new User();
        user.userId = 7;
        user.verified = true;
        // A verified user with id 7 is stored; replaceUser's result is not checked here.
        new UserDao(app).replaceUser(user);

        BusActivity vietnamese = Robolectric.buildActivity(BusActivity.class).setup().get();
        // With no language stored yet, the app opens in Vietnamese.
        assertEquals("Tìm đường", firstDrawerItem(vietnamese));
        vietnamese.findViewById(R.id.navigation_btn_en).performClick();
        assertEquals("en", BusPreferences.getLanguageCode(app));
        assertTrue(vietnamese.isFinishing());
        Intent restart = shadowOf(vietnamese).getNextStartedActivity();
        assertEquals(ScreenLoadActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task when the restart starts, so the app
        // comes back fresh in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The exact restart intent BusActivity sent is replayed, so ScreenLoadActivity sees the
        // same extras and flags.
        ScreenLoadActivity start = Robolectric.buildActivity(ScreenLoadActivity.class, restart).setup().get();
        assertTrue(Waits.until(start::isFinishing));
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(BusActivity.class.getName(), main.getComponent().getClassName());
        BusActivity english = Robolectric.buildActivity(BusActivity.class, main).setup().get();
        assertEquals("Find a route", firstDrawerItem(english));
        // The button's label is compared with label_english as resolved by the English activity
        // itself.
        assertEquals(english.getString(R.string.label_english),
                ((android.widget.TextView) english.findViewById(R.id.navigation_btn_en)).getText().toString());

        // the language in use again: no restart
        shadowOf(app).clearNextStartedActivities();
        // Started activities were cleared just before this, so the null checked below can only
        // come from this second tap.
        english.findViewById(R.id.navigation_btn_en).performClick();
        assertFalse(english.isFinishing());
        assertNull(shadowOf(english).getNextStartedActivity());
    }
}
