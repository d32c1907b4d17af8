/*
 * Checks the registered user's profile in UserActivity against the stub server. registerUser
 * registers a Facebook user through UserRegisterController, waits for the client id it gets back,
 * stores that id in preferences and saves the user locally, so openProfile can open UserActivity
 * in registered mode over that record. The same edit menu item first enters edit mode and then
 * saves. As the assertions show, the User fields lastName, district, nickname, expiresAt and city
 * carry the name, email, phone, birthday and avatar path.
 */
package com.peltafen.bushanoi.view.user.acount;

import static com.peltafen.bushanoi.view.user.UserScreens.lastToast;
import static com.peltafen.bushanoi.view.user.UserScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.getstart.ScreenLoadActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.UserRegisterController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.UserDao;

/** The profile of a registered user (UserActivity with USER_IS_REGISTED), edit/save and delete. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends WithStubServer {

    /**
     * A bare activity, never set up, used only as a Context for preferences and the local user
     * store.
     */
    private Activity context;
    private User user;

    /** A Facebook user, registered with the server through the app's controller and stored locally. */
    @Before
    public void registerUser() {
        context = Robolectric.buildActivity(Activity.class).get();
        BusPreferences.init(context);
        user = new User();
        user.accountType = User.AccountType.FACEBOOK;
        // nanoTime makes the username new on each run, so the stub server is not sent the same
        // account twice.
        user.username = "fb-" + System.nanoTime();
        user.lastName = "Tran Thi B";
        user.district = "b@example.com";
        user.nickname = "0912555666";
        user.verified = true;
        AtomicInteger clientId = new AtomicInteger();
        // The answer comes through the listener; onError does nothing, so a failed call leaves
        // clientId at 0 and the wait below fails the test.
        new UserRegisterController(new ResultListener<UserRegisterController.RegisterResponse>() {
            @Override
            public void onComplete(int status, UserRegisterController.RegisterResponse response) {
                clientId.set(response.code);
            }

            @Override
            public void onError(int status, Throwable error) {
            }
        }).register(user, "vi");
        assertTrue(Waits.until(() -> clientId.get() != 0));
        // The returned code becomes the client id the profile's update requests send, as the
        // failed-save test shows by switching to an unknown id.
        BusPreferences.setClientId(clientId.get());
        new UserDao(context).replaceUser(user);
    }

    private static UserActivity openProfile() {
        // With this extra, UserActivity shows the stored profile; without it, the delete test
        // shows the phone registration form instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra(UserActivity.EXTRA_USER_REGISTERED, true);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static void type(UserActivity activity, int id, String value) {
        ((ImageEditTextLayout) activity.findViewById(id)).getEditText().setText(value);
    }

    private static Uri pngFile() throws Exception {
        // Each call writes a new 40 by 30 PNG temp file, so two picks hand back different files.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void editedNameEmailBirthdayAndAvatarAreSentAndStored() throws Exception {
        UserActivity activity = openProfile();
        assertEquals("Tran Thi B", ((ImageEditTextLayout) activity.findViewById(R.id.user_name_view)).getText());
        assertEquals("b@example.com", ((ImageEditTextLayout) activity.findViewById(R.id.user_email_view)).getText());
        assertEquals("0912555666", ((ImageEditTextLayout) activity.findViewById(R.id.user_phone_view)).getText());

        // This click enters edit mode; the second menu_edit click, after the typing, saves.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        type(activity, R.id.user_name_view, "Tran Thi C");
        type(activity, R.id.user_email_view, "c@example.com");
        tap(activity.findViewById(R.id.user_birthday_layout));
        // The birthday picker is a DialogFragment found by its tag; its date is set and then
        // confirmed with the positive button.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DATE_PICKER_TAG")).getDialog();
        picker.updateDate(1990, Calendar.MARCH, 5);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The picked day shows as day/month/year with no zero padding.
        assertEquals("5/3/1990", ((TextView) activity.findViewById(R.id.user_birthday_view)).getText().toString());

        // Storage permission is granted before the avatar tap; the tap starts a pick for result,
        // answered with a new PNG.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(R.id.user_avatar));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pngFile()));

        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        assertTrue(Waits.until(() -> activity.getString(R.string.user_update_profile_succeed).equals(lastToast())));
        User stored = UserDao.getUser(activity);
        assertEquals("Tran Thi C", stored.lastName);
        assertEquals("c@example.com", stored.district);
        Calendar birthday = Calendar.getInstance();
        // expiresAt holds the birthday in milliseconds; read back through a Calendar in the
        // default zone, it must give the picked day.
        birthday.setTimeInMillis(stored.expiresAt);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(5, birthday.get(Calendar.DAY_OF_MONTH));
        // city holds the avatar path, which must name an existing .png file.
        assertTrue(stored.city.endsWith(".png") && new File(stored.city).exists());

        // a pick that Back cancels, then a save without a new pick: the stored avatar stays
        String avatar = stored.city;
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        tap(activity.findViewById(R.id.user_avatar));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pngFile()));
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        type(activity, R.id.user_name_view, "Tran Thi D");
        // The toast shadow is reset so the wait below cannot match the success toast left from the
        // first save.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        assertTrue(Waits.until(() -> activity.getString(R.string.user_update_profile_succeed).equals(lastToast())));
        // The path stored before the cancelled pick must be unchanged, and its file must still be
        // there.
        assertEquals(avatar, UserDao.getUser(activity).city);
        assertTrue(new File(avatar).exists());
    }

    @Test
    public void badInputsAreRefusedAndAFailedSaveKeepsTheStoredUser() {
        UserActivity activity = openProfile();
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        type(activity, R.id.user_email_view, "not-an-email");
        // The bad email is refused on the device: the toast is there at once, with no wait for the
        // server.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        assertEquals(activity.getString(R.string.notification_pattern_verify_email), lastToast());
        type(activity, R.id.user_email_view, "b@example.com");

        // A client id the server does not know: UpdateInfo answers 0.
        BusPreferences.setClientId(1);
        type(activity, R.id.user_name_view, "Someone Else");
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        assertTrue(Waits.until(() -> activity.getString(R.string.user_update_profile_fail).equals(lastToast())));
        // A failed save leaves the local record as it was.
        assertEquals("Tran Thi B", UserDao.getUser(activity).lastName);
    }

    @Test
    public void deleteSendsDeleteUserRemovesTheLocalUserAndRestartsAtRegistration() {
        // A Facebook token valid for an hour, 3,600,000 ms, is set so the test can check that
        // deletion clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("token", new Date(System.currentTimeMillis() + 3_600_000)));
        UserActivity activity = openProfile();
        tap(activity.findViewById(R.id.user_delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        // Confirming in the two-button dialog finishes the activity, shows the success toast and
        // restarts at ScreenLoadActivity with the task cleared.
        assertTrue(Waits.until(activity::isFinishing));
        assertEquals(activity.getString(R.string.user_delete_profile_succeed), lastToast());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenLoadActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserDao.getUser(activity).hasUserId());
        assertNull(AccessToken.getCurrentAccessToken());
        // Without the registered extra and with no local user id, UserActivity shows the phone
        // registration field.
        UserActivity next = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertTrue(next.findViewById(R.id.user_register_input_phone).isShown());

        // Deleting again: the server no longer knows the account, says so, and the local user stays.
        new UserDao(context).replaceUser(user);
        UserActivity again = openProfile();
        tap(again.findViewById(R.id.user_delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        assertTrue(Waits.until(() -> "Không tìm thấy tài khoản".equals(lastToast())));
        // A refused delete neither finishes the screen nor clears the local user.
        assertFalse(again.isFinishing());
        assertTrue(UserDao.getUser(again).hasUserId());
    }
}
