/*
 * Turns incoming Firebase data messages into one app notification. onMessageReceived hands the
 * payload to handleMessage, which reads the body, type and plate, then calls showNotification with
 * a fixed ID. A bus-passed-stop message is also broadcast in-app, and when its plate equals the
 * followed bus stored in BusPreferences, BusPreferences.initPreferences is called; its
 * notification gets no tap action. Other types open BusActivity with the type code as an extra.
 * New tokens are stored in BusPreferences with the token-update flag set to false, and static
 * helpers cancel posted notifications by ID.
 */
package com.peltafen.bushanoi.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.TrackedVehicle;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.AndroidUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingHandleService extends FirebaseMessagingService {

    /**
     * Every message is posted under this single ID, and showNotification cancels before posting,
     * so a new message replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 2010;

    public static final String BODY_KEY = "body";
    public static final String TITLE_KEY = "title";
    public static final String TYPE_KEY = "type";
    public static final String VEHICLE_PLATE_KEY = "VehiclePlate";

    public static final String EXTRA_NOTIFICATION = "NOTIFICATION_EXTRA_KEY";
    public static final String EXTRA_VEHICLE_PLATE = "VEHICLE_PLATE_EXTRA_KEY";
    public static final String ACTION_NOTIFICATION = "com.peltafen.bushanoi.firebase.NOTIFICATION_ACTION_KEY";

    /**
     * Codes sent in the payload's type field; any code not listed maps to NONE.
     */
    public enum NotifyType {
        NONE(0), FOLLOW_BUS(1), BUS_OVER_STOP_POINT(2), BUS_TO_STATION(100);

        public int value;

        NotifyType(int value) {
            this.value = value;
        }

        public static NotifyType fromValue(int value) {
            for (NotifyType n : NotifyType.values()) {
                if (n.value == value) {
                    return n;
                }
            }

            return NONE;
        }

        /**
         * Only all-digit strings are parsed, so null, empty, "-1" or " 2" give NONE, while "2"
         * gives BUS_OVER_STOP_POINT; a digit string beyond int range makes Integer.valueOf throw.
         */
        public static NotifyType parse(String value) {
            if (TextUtils.isEmpty(value)) {
                return NONE;
            }

            if (value.matches("[0-9]+")) {
                return fromValue(Integer.valueOf(value));
            }

            return NONE;
        }
    }

    public static void cancelDefaultNotification(Context context) {
        cancelNotification(context, NOTIFICATION_ID);
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case nothing is cancelled.
        if (notificationManager != null)
            notificationManager.cancel(notifyId);
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        // Messages with no data payload are dropped without showing a notification.
        if (remoteMessage == null || remoteMessage.getData() == null || remoteMessage.getData().isEmpty()) return;
        Map<String, String> data = remoteMessage.getData();
        String bodyMessage = data.get(BODY_KEY);
        String title = data.get(TITLE_KEY);

        NotifyType notifyType = NotifyType.parse(data.get(TYPE_KEY));

        String vehiclePlate = data.get(VEHICLE_PLATE_KEY);

        // The default target opens BusActivity carrying the type code; for BUS_OVER_STOP_POINT
        // this intent is replaced.
        Intent intent = new Intent(this, BusActivity.class);

        intent.putExtra(EXTRA_NOTIFICATION, notifyType.value);
        if (notifyType == NotifyType.BUS_OVER_STOP_POINT) {
            // A stop-point pass is broadcast under ACTION_NOTIFICATION with its type and plate, so
            // registered receivers learn of it without an activity being opened.
            intent = new Intent(ACTION_NOTIFICATION);
            intent.putExtra(EXTRA_NOTIFICATION, notifyType.value);
            intent.putExtra(EXTRA_VEHICLE_PLATE, vehiclePlate);
            intent.setAction(ACTION_NOTIFICATION);

            sendBroadcast(intent);

            TrackedVehicle trackedVehicle = BusPreferences.getFollowBusInfo(this);
            if (!TextUtils.isEmpty(trackedVehicle.busPlate)) {
                if (trackedVehicle.busPlate.equals(vehiclePlate)) {
                    BusPreferences.initPreferences(this);
                }
            }

            // no content intent: the notification only informs
            intent = null;
        } else {
            // SINGLE_TOP lets a BusActivity already on top receive the intent instead of stacking
            // a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        showNotification(bodyMessage, NOTIFICATION_ID, intent);
    }

    private void showNotification(String message, int notifyId, Intent mainIntent) {
        // An empty body means no notification at all, even if a broadcast was already sent.
        if (TextUtils.isEmpty(message)) return;
        // The package name serves as the notification channel ID.
        String notifyChannelId = getPackageName();
        PendingIntent contentIntent = null;
        AndroidUtils.wakeUpScreen(this);

        if (mainIntent != null) {
            // Request code 7 with FLAG_UPDATE_CURRENT makes each new pending intent overwrite the
            // extras of the earlier one with the same code.
            contentIntent = PendingIntent.getActivity(this, 7, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notifyChannelId);

        builder
                .setTicker(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_search_street_bus)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(ContextCompat.getColor(this, R.color.color_main))
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
        ;

        if (contentIntent != null)
            builder.setContentIntent(contentIntent);

        // Notifications that open the app are ongoing, so they cannot be swiped away; the
        // informational one can be dismissed.
        builder.setOngoing(mainIntent != null);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are required from Android O on; creating one again with the same ID does not
        // make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notifyChannelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Cancel and then notify under the same ID, so at most one such notification is shown.
        notificationManager.cancel(notifyId);
        notificationManager.notify(notifyId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        if (message == null) return;

        handleMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        BusPreferences.setFirebaseTokenId(token);
        BusPreferences.setUpdateTokenEnabled(false);
    }
}
