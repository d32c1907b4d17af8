/*
 * Drives the new-user registration screen in UserActivity through its widgets, then checks what
 * the stub backend and local storage end up holding. Each test opens a fresh activity with open()
 * and fills and sends the form with submit(). It then polls with Waits.until for the asynchronous
 * reply before asserting on the dialog, toast, started activity or the user row read through
 * UserDao. In the first test the order matters: the verified state left on the server by the first
 * pass is what lets the second registration of the same phone skip the code screen.
 */
package com.peltafen.bushanoi.view.user.acount;

import static com.peltafen.bushanoi.view.user.UserScreens.lastDialogText;
import static com.peltafen.bushanoi.view.user.UserScreens.lastSmsCode;
import static com.peltafen.bushanoi.view.user.UserScreens.lastToast;
import static com.peltafen.bushanoi.view.user.UserScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.user.WithSmsReader;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserDao;

/** Registration on RegisterFragmentV2, as UserActivity opens it for a new user. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentV2Test extends WithSmsReader {

    /**
     * setup() runs create, start and resume, so the registration views can be found as soon as
     * this returns.
     */
    private static UserActivity open() {
        return Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    /**
     * Tapping the checkbox toggles it, so acceptTerms true ticks the box from its unticked start.
     * The next button is tapped last so the screen checks both the phone text and the box.
     */
    private static void submit(UserActivity activity, String phone, boolean acceptTerms) {
        ((ImageEditTextLayout) activity.findViewById(R.id.user_register_input_phone)).getEditText().setText(phone);
        if (acceptTerms) tap(activity.findViewById(R.id.reigister_term_of_used_checkbox));
        tap(activity.findViewById(R.id.user_register_next_btn));
    }

    /**
     * Gives the class name of the next activity the shadow recorded as started, or null when none
     * was. getNextStartedActivity removes the intent it returns, so each call sees only what is
     * still queued.
     */
    private static String startedActivity(UserActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Runs two registrations of one phone in sequence: first the code path, then the shortcut the
     * server allows once the phone is verified.
     */
    @Test
    public void phoneRegistrationWithSmsCodeOpensBusScreenAndAVerifiedPhoneGoesStraightOn() {
        String phone = "0912345678";
        UserActivity activity = open();
        submit(activity, phone, true);
        // The verify input exists only after the server has answered and the code screen has
        // replaced the form, so a single immediate check would fail.
        assertTrue(Waits.until(() -> activity.findViewById(R.id.user_verify_input_code) != null));
        assertEquals(activity.getString(R.string.notification_sms_active_send_to_you_two), lastDialogText());
        // A non-zero client id shows the registration reply was stored before the code was typed,
        // while the local user stays unverified until the code is accepted.
        assertNotEquals(0, BusPreferences.getClientId());
        assertFalse(UserDao.getUser(activity).verified);

        // A missing or wrong code would leave the screen open, and the isFinishing wait below
        // would then fail.
        String code = lastSmsCode(phone);
        assertNotNull(code);
        ((ImageEditTextLayout) activity.findViewById(R.id.user_verify_input_code)).getEditText().setText(code);
        tap(activity.findViewById(R.id.user_verify_btn));
        assertTrue(Waits.until(activity::isFinishing));
        assertEquals(BusActivity.class.getName(), startedActivity(activity));
        // After verification, the stored user carries the phone as its nickname and is marked
        // verified.
        User stored = UserDao.getUser(activity);
        assertTrue(stored.verified);
        assertEquals(phone, stored.nickname);

        // The server now knows the phone as verified: registering it again replies "registered".
        new UserDao(activity).deleteAll();
        // The local rows were just cleared, so this activity starts as for a new device, and only
        // the server's record of the phone decides the path.
        UserActivity again = open();
        submit(again, phone, true);
        // No code screen appears this time. The activity finishes straight into the bus screen and
        // reports success by toast.
        assertTrue(Waits.until(again::isFinishing));
        assertEquals(BusActivity.class.getName(), startedActivity(again));
        assertEquals(again.getString(R.string.notification_register_account_suucces), lastToast());
        assertTrue(UserDao.getUser(again).verified);
    }

    @Test
    public void refusedInputsAndServerErrorsShowTheirMessages() {
        UserActivity activity = open();
        // An empty phone is refused on the screen itself with the phone-pattern toast.
        submit(activity, "", true);
        assertEquals(activity.getString(R.string.notification_pattern_verify_phone), lastToast());

        UserActivity noTerms = open();
        submit(noTerms, "0912000111", false);
        assertEquals(noTerms.getString(R.string.notification_not_agree_term), lastToast());
        // A condition that never holds makes the wait run its full length, so an SMS sent despite
        // the unticked terms would have had time to appear.
        Waits.until(() -> false);
        assertNull(lastSmsCode("0912000111"));

        // 14 digits pass the screen's length check; the server replies 5 (not a phone number).
        UserActivity wrong = open();
        submit(wrong, "12345678901234", true);
        assertTrue(Waits.until(() -> wrong.getString(R.string.notification_input_infomation_false_five)
                .equals(lastDialogText())));
        // Reply 5 keeps the user on the form: the activity stays open and no code screen is added.
        assertFalse(wrong.isFinishing());
        assertNull(wrong.findViewById(R.id.user_verify_input_code));
    }

    @Test
    public void facebookButtonNeedsTermsAndACancelledSignInLeavesTheUserOnTheScreen() {
        UserActivity activity = open();
        // This cover view takes taps meant for the social sign-in button while the terms are
        // unticked, which is why the first tap only gives the terms toast.
        View cover = activity.findViewById(R.id.user_register_view_facebook);
        tap(cover);
        assertEquals(activity.getString(R.string.notification_not_agree_term), lastToast());

        tap(activity.findViewById(R.id.reigister_term_of_used_checkbox));
        // Ticking the terms hides the cover, so the next tap reaches the real sign-in button.
        assertEquals(View.GONE, cover.getVisibility());
        tap(activity.findViewById(R.id.user_register_facebook_btn));
        // Letting the wait run out gives the sign-in time to end. When it is cancelled, nothing is
        // started, the phone form stays shown and the local user has no user id.
        Waits.until(() -> false);
        assertFalse(activity.isFinishing());
        assertNull(startedActivity(activity));
        assertTrue(activity.findViewById(R.id.user_register_input_phone).isShown());
        assertFalse(UserDao.getUser(activity).hasUserId());
    }
}
