/*
 * Reacts to an instance ID token refresh by reading the current token and logging it; the token is
 * not stored here.
 */
package com.peltafen.bushanoi.firebase;

import com.peltafen.libs.utils.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDManagerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.logMessage("FirebaseInstanceIDManagerService refresh token: " + refreshedToken);
    }
}
