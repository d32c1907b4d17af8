// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the callback registered for their
// request code. There is no Facebook sign-in screen, so a login result carries no account and ends in onCancel.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.login.LoginResult;

public class CallbackManager {

    private final SparseArray<FacebookCallback<LoginResult>> loginCallbacks = new SparseArray<>();

    private CallbackManager() {
    }

    /** LoginButton registers here under its request code. */
    public void registerLoginCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        loginCallbacks.put(requestCode, callback);
    }

    /** Returns false for request codes nobody registered. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = loginCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onCancel();
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
