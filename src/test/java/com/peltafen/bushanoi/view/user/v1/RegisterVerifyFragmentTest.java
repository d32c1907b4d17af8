/*
 * Exercises the two-step flow of registration form then four-digit code screen, both hosted in
 * UserActivity. registerUntilCodeScreen swaps in RegisterFragment, fills phone, name and e-mail,
 * ticks the terms and sends, then waits for the code input; both tests start from there. The tests
 * move between the two screens with onBackPressed and the next button, and count SMS sends per
 * phone by splitting smsCodes on spaces. The resend test also moves the stored SMS request time in
 * BusPreferences back to match the looper's advanced clock, because the five-minute wait depends
 * on both.
 */
package com.peltafen.bushanoi.view.user.v1;

import static com.peltafen.bushanoi.view.user.UserScreens.lastSmsCode;
import static com.peltafen.bushanoi.view.user.UserScreens.lastToast;
import static com.peltafen.bushanoi.view.user.UserScreens.smsCodes;
import static com.peltafen.bushanoi.view.user.UserScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.user.WithSmsReader;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.UserDao;

/** Legacy pair: RegisterFragment (phone, name, e-mail) and VerifyFragment (4-digit code). */
@RunWith(RobolectricTestRunner.class)
public class RegisterVerifyFragmentTest extends WithSmsReader {

    /**
     * The id must name an ImageEditTextLayout, otherwise the cast throws; the text goes into its
     * inner EditText.
     */
    private static void type(UserActivity activity, int id, String text) {
        ((ImageEditTextLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Opens the legacy registration in UserActivity and sends it; returns once the code screen shows. */
    private static UserActivity registerUntilCodeScreen(String phone) {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The fragment replacement is posted to the main looper, so the looper is idled before any
        // form field is looked up.
        activity.replaceFragment(RegisterFragment.newInstance(false));
        ShadowLooper.idleMainLooper();
        type(activity, R.id.user_register_input_phone, phone);
        type(activity, R.id.user_register_input_name, "Nguyen Van A");
        type(activity, R.id.user_register_input_email, "a@example.com");
        tap(activity.findViewById(R.id.reigister_term_of_used_checkbox));
        tap(activity.findViewById(R.id.user_register_next_btn));
        // Returns only once the code input exists, so callers can type the code at once.
        assertTrue(Waits.until(() -> activity.findViewById(R.id.user_verify_input_code) != null));
        return activity;
    }

    @Test
    public void registerSendsCodeThenTheTypedCodeVerifiesAndOpensBusScreen() {
        String phone = "0987654321";
        UserActivity activity = registerUntilCodeScreen(phone);
        // The code screen echoes the phone that was sent.
        assertEquals(phone, ((TextView) activity.findViewById(R.id.create_active_phone)).getText().toString());

        // Back returns to registration with terms ticked; the same inputs go on without a new SMS.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The terms box is still ticked on return, so tapping next alone sends the form again.
        assertTrue(((CheckBox) activity.findViewById(R.id.reigister_term_of_used_checkbox)).isChecked());
        tap(activity.findViewById(R.id.user_register_next_btn));
        // The code screen is back at once with no wait, and the phone still has one code. A repeat
        // send with unchanged input therefore produced no new SMS.
        assertNotNull(activity.findViewById(R.id.user_verify_input_code));
        assertEquals(1, smsCodes(phone).split(" ").length);

        // Typing the only code sent completes verification.
        type(activity, R.id.user_verify_input_code, lastSmsCode(phone));
        tap(activity.findViewById(R.id.user_verify_btn));
        assertTrue(Waits.until(activity::isFinishing));
        assertEquals(BusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserDao.getUser(activity).verified);
        // The stored last name comes from the form's name field, so the entered data survives the
        // trip back and forth.
        assertEquals("Nguyen Van A", UserDao.getUser(activity).lastName);
    }

    @Test
    public void shortOrWrongCodesAreRefusedAndResendWaitsFiveMinutes() {
        String phone = "0987000222";
        UserActivity activity = registerUntilCodeScreen(phone);
        // A two-character code is refused on the screen with the code-false toast. A wrong
        // four-digit code, further down, goes to the server and gets a different toast.
        type(activity, R.id.user_verify_input_code, "12");
        tap(activity.findViewById(R.id.user_verify_btn));
        assertEquals(activity.getString(R.string.notification_code_active_false), lastToast());

        String code = lastSmsCode(phone);
        // Picks a four-digit code sure to differ from the real one: "0000", or "1111" when "0000"
        // is the real code.
        type(activity, R.id.user_verify_input_code, code.equals("0000") ? "1111" : "0000");
        tap(activity.findViewById(R.id.user_verify_btn));
        assertTrue(Waits.until(() -> activity.getString(
                R.string.notification_input_code_active_false_please_input_again).equals(lastToast())));
        assertFalse(activity.isFinishing());

        // A new phone starts the five-minute wait: resend is ignored until it ends, then sends a new code.
        TextView resend = activity.findViewById(R.id.user_verify_try_btn);
        String waiting = activity.getString(R.string.confirmation_active_after);
        // Right after the first send, the resend label shows the waiting text instead of the
        // resend text.
        assertTrue(resend.getText().toString().startsWith(waiting));
        tap(resend);
        Waits.until(() -> false);
        // After the full wait the phone still has one code, so the tap on resend during the wait
        // sent nothing.
        assertEquals(1, smsCodes(phone).split(" ").length);
        // The looper's clock runs five minutes on; the stored request time is moved back to match.
        BusPreferences.setTimeWaitSms(System.currentTimeMillis() - 301_000);
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        // Once the wait ends, the label switches to the resend text.
        assertEquals(activity.getString(R.string.confirmation_button_resend), resend.getText().toString());
        // Leaving the code screen and coming back once the wait is over keeps resend open.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Reopening goes through the next button. resend is then looked up again because the
        // rebuilt screen has its own views.
        tap(activity.findViewById(R.id.user_register_next_btn));
        resend = activity.findViewById(R.id.user_verify_try_btn);
        assertEquals(activity.getString(R.string.confirmation_button_resend), resend.getText().toString());
        tap(resend);
        // This tap sends a second code, and the label returns to the waiting text.
        assertTrue(Waits.until(() -> smsCodes(phone).split(" ").length == 2));
        assertTrue(resend.getText().toString().startsWith(waiting));
        // The wait counts from that request: the screen reopened at once still waits.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Reopened at once, the screen counts the wait from the second request, so it is still
        // waiting.
        tap(activity.findViewById(R.id.user_register_next_btn));
        resend = activity.findViewById(R.id.user_verify_try_btn);
        assertTrue(resend.getText().toString().startsWith(waiting));

        // lastSmsCode now gives the second code, which verifies and finishes the activity.
        type(activity, R.id.user_verify_input_code, lastSmsCode(phone));
        tap(activity.findViewById(R.id.user_verify_btn));
        assertTrue(Waits.until(activity::isFinishing));
        assertTrue(UserDao.getUser(activity).verified);
    }
}
