// Stand-in for Firebase's FirebaseMessagingService: an Android Service whose onMessageReceived and onNewToken
// the app overrides. No server pushes anything; a test delivers a RemoteMessage by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Hook for subclasses; the base does nothing, as in the real class. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Hook for subclasses; the base does nothing, as in the real class. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
