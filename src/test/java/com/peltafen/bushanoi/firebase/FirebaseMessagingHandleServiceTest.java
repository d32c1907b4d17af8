/*
 * Drives FirebaseMessagingHandleService directly under Robolectric: setUp creates a fresh service,
 * and each test calls onNewToken or onMessageReceived on it. The tests then check BusPreferences,
 * the broadcasts the app recorded, the notification posted under NOTIFICATION_ID, or the activity
 * started next. Messages carry only a data map, built by message(). Two tests first install the
 * imported database and grant fine location so BusActivity or ScreenLoadActivity can run. The
 * cold-start test also stores a verified user and a libs version before ScreenLoadActivity is
 * started from an intent.
 */
package com.peltafen.bushanoi.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.common.TrackedVehicle;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.getstart.ScreenLoadActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.UserDao;

/** Firebase token and messages, BusActivity's receiver, cold start from the tray. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingHandleServiceTest {
    private Application app;
    private FirebaseMessagingHandleService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BusPreferences is static state that the service and every test read or write, so it is
        // initialised before the service is set up.
        BusPreferences.init(app);
        service = Robolectric.setupService(FirebaseMessagingHandleService.class);
    }

    /**
     * Builds a data-only message: "type" picks the handling (the tests use "1" and "2") and
     * "title" is fixed. "VehiclePlate" and "body" are left out entirely when null, so the service
     * finds them absent rather than empty.
     */
    private static RemoteMessage message(String type, String plate, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "Bus");
        if (plate != null) data.put("VehiclePlate", plate);
        if (body != null) data.put("body", body);
        return new RemoteMessage(data);
    }

    @Test
    public void newTokenIsStoredAndMarkedToSend() {
        // Set to true first, so the assertFalse below can only pass if onNewToken switched it off.
        BusPreferences.setUpdateTokenEnabled(true);
        service.onNewToken("token-1");
        assertEquals("token-1", BusPreferences.getFirebaseTokenId());
        assertFalse(BusPreferences.isUpdateTokenEnabled());
    }

    @Test
    public void busOverStopReachesBusActivityAndEndsTheFollow() throws Exception {
        ImportedDatabase.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BusActivity is built so its BroadCastFireBase receiver gets registered. Waits.until(()
        // -> false) never succeeds, so it simply runs the main looper for its full ten seconds
        // (200 rounds of 50 ms) to let the activity's start-up work finish.
        Robolectric.buildActivity(BusActivity.class).setup();
        Waits.until(() -> false);
        // The followed vehicle has an id and the same plate as the type-2 message, so the hasId()
        // check below shows the message ended this follow.
        TrackedVehicle followed = new TrackedVehicle();
        followed.recordId = 5;
        followed.busPlate = "29B-010.03";
        BusPreferences.setFollowBusInfo(followed);

        service.onMessageReceived(message("2", "29B-010.03", "Xe đã qua điểm dừng"));
        // The first recorded broadcast is taken to be the service's; the action check on the next
        // line confirms it.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(FirebaseMessagingHandleService.ACTION_NOTIFICATION, sent.getAction());
        assertEquals(2, sent.getIntExtra("NOTIFICATION_EXTRA_KEY", 0));
        // Exactly one receiver matches the broadcast, and it must be BusActivity's inner receiver.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sent);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof BusActivity.BroadCastFireBase);
        assertFalse(BusPreferences.getFollowBusInfo().hasId());
        // The notification only informs: it opens nothing.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FirebaseMessagingHandleService.NOTIFICATION_ID);
        assertNull(shown.contentIntent);
    }

    @Test
    public void otherTypesPostANotificationOpeningBusActivity() {
        service.onMessageReceived(message("1", null, "Đã dừng theo dõi xe"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FirebaseMessagingHandleService.NOTIFICATION_ID);
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent. The
        // string type "1" must arrive as the int extra 1. FLAG_ACTIVITY_SINGLE_TOP means a
        // BusActivity already on top receives the intent instead of a second one being started.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("NOTIFICATION_EXTRA_KEY", -1));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void messageWithoutBodyPostsNothing() {
        // With no body, nothing is posted at all; size() counts every notification the manager
        // holds.
        service.onMessageReceived(message("1", null, null));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void coldStartFromTheTrayHandsTheTypeToBusActivity() throws Exception {
        ImportedDatabase.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The user's account type and gender are the first constants of their enums, whatever
        // those are; replaceUser must report a written row.
        User user = new User();
        user.phone = "0912345678";
        user.verified = true;
        user.accountType = User.AccountType.values()[0];
        user.gender = User.Gender.values()[0];
        assertTrue(new UserDao(app).replaceUser(user) > 0);
        BusPreferences.setAppLibsVersion(28);
        // The start intent carries "type" as the string "1", as message data does. It is expected
        // to reach BusActivity converted to the int NOTIFICATION_EXTRA_KEY 1.
        ScreenLoadActivity start = Robolectric.buildActivity(ScreenLoadActivity.class,
                new Intent(app, ScreenLoadActivity.class).putExtra("type", "1")).setup().get();
        // Waits.until returns the condition's final value, so this fails if ScreenLoadActivity has
        // not finished within ten seconds.
        assertTrue(Waits.until(() -> start.isFinishing()));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("NOTIFICATION_EXTRA_KEY", -1));
    }
}
