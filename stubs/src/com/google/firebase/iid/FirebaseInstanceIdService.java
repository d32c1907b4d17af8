// Stand-in for Firebase's FirebaseInstanceIdService (gone from the served firebase-iid versions): an Android
// Service whose onTokenRefresh the app overrides. Nothing binds to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Hook for subclasses; the base does nothing, as in the real class. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
