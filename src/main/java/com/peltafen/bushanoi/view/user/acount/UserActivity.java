/*
 * Hosts the account screens and decides at start which one applies. onCreate loads the stored
 * user. When the registered extra is set, it shows the profile; otherwise it sends a user who
 * already has a non-registry account or a user id straight to BusActivity, and shows the
 * registration fragment to anyone else. Fragments share the loaded user through getCurrentUser and
 * setUser, and activity results are forwarded to the current fragment.
 */
package com.peltafen.bushanoi.view.user.acount;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.sql.bo.User;
import com.google.firebase.FirebaseApp;

import unnamed.UserDao;

/**
 * Activity hosting the user registration and profile screens
 */
public class UserActivity extends NavigationBackActivity {

    public static final int REQUEST_CODE = 67;
    public static final String EXTRA_USER_REGISTERED = "USER_IS_REGISTED";

    // region data variables
    protected User user;
    private boolean isRegistered = false;
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding lets the registration fragment pass Facebook login results on to its callback
        // manager.
        final Fragment fr = currentFragment;
        if (null != fr) {
            fr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase is initialised here, before any fragment requests an instance token.
        FirebaseApp.initializeApp(this);

        isRegistered = getIntent().getBooleanExtra(EXTRA_USER_REGISTERED, false);
        user = UserDao.getUser(this);
        if (isRegistered) {
            setupToolbar();
            replaceFragment(ProfileFragment.newInstance());
        } else {
            setupToolbarWithoutIcon();
            // Example: with no extra and a stored FACEBOOK user, BusActivity opens; a null user
            // falls through to registration.
            if (user != null && user.accountType != User.AccountType.USER_REGISTRY) {
                openBusActivity();
                return;
            }

            if (null != user && user.hasUserId()) {
                openBusActivity();
                return;
            }

            replaceFragment(RegisterFragmentV2.newInstance(false));
        }
    }


    // region method
    public void openBusActivity() {
        Intent busIntent = new Intent(this, BusActivity.class);
        // Together with finish, this removes the current activity from the back stack, so pressing
        // back in BusActivity does not return here.
        busIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(busIntent);
        finish();
    }
    // endregion

    public User getCurrentUser() {
        return this.user;
    }

    public boolean isUserRegistered() {
        return isRegistered;
    }

    public void restart() {
        restartApp();
    }

    public void setUser(final User user){
        this.user = user;
    }
}
