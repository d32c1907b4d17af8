/*
 * Runs the screen where a user types a four-digit SMS code, sends it to be checked, and may ask
 * for a new code no more than once every five minutes. initViews relies on onInitView having
 * already stored the host UserActivity and its current user and bound the views. The resend lock
 * is held in memory by isTimerRunning and a ResendCountDownTimer that rewrites the resend button
 * each second. It is also held in BusPreferences as the last request time, so a reopened screen
 * resumes the remaining wait. Clicks and the keyboard's done action go through onClick, and server
 * replies reach two inner callbacks that hide the loading indicator and act on a status code.
 */
package com.peltafen.bushanoi.view.user.v1;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.UserRegisterController;
import com.peltafen.controller.VerifySmsRequest;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.MessageDialog;
import unnamed.PacketReader;
import unnamed.UserDao;

public class VerifyFragment extends BaseFragment implements TextView.OnEditorActionListener, ActivityResultListener {

    @BindView(R.id.create_active_phone)
    protected ExtendedTextView phoneRegisterTv;
    @BindView(R.id.user_verify_input_code)
    protected ImageEditTextLayout verifyEdt;
    @BindView(R.id.user_verify_btn)
    protected ExtendedTextView userVerifyBtn;
    @BindView(R.id.user_verify_try_btn)
    protected ExtendedTextView verifyTryBtn;

    /**
     * Set in onInitView by casting the host, and used by every callback below to reach the UI,
     * toasts and dialogs.
     */
    protected UserActivity activity;

    private ResendCountDownTimer resendTimer;
    private String resendLabel;
    /**
     * Mirrors whether resendTimer is counting; resendCode checks only this flag, so it must become
     * true on every start and false in onFinish.
     */
    private boolean isTimerRunning = false;
    /**
     * Captured once in onInitView and sent with resend requests, while verification reads the
     * activity's current user afresh.
     */
    private User user;
    private Unbinder unbinder;

    public static VerifyFragment newInstance() {
        VerifyFragment fragment = new VerifyFragment();

        // The title and layout travel as fragment arguments, so they survive the fragment being
        // recreated.
        fragment.setArguments(BaseFragment.argsForTitleAndLayout(
                R.string.confirmation_title,
                R.layout.user_verify_dialog_fragment
        ));

        return fragment;
    }

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
        // The host must be a UserActivity, or this cast throws ClassCastException.
        this.activity = (UserActivity) getActivity();
        this.activity.setToolbarVisibility(View.VISIBLE);
        this.activity.setupToolbar();
        this.user = this.activity.getCurrentUser();
        // Binding must happen before initViews touches any bound field.
        this.unbinder = ButterKnife.bind(this, rootView);
        if (this.activity.getWindow() != null) {
            // Asks for the keyboard to open and for the layout to shrink above it, so the buttons
            // stay reachable.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void initViews(View rootView) {
        // Cached here because the timer joins it to the remaining time on every tick.
        resendLabel = this.getString(R.string.confirmation_active_after);
        phoneRegisterTv.setText(this.activity.getCurrentUser().nickname);
        // Matches the four digits that isCodeValid demands.
        verifyEdt.setMaxLength(4);
        verifyEdt.setEditorActionListener(this);
        AndroidUtils.showKeyboardForEditText(this.activity, verifyEdt.getEditText());
        verifyEdt.showDefaultClearAction();


        // time passed since the last code was requested; resending is blocked for five minutes
        long remainTime = System.currentTimeMillis() - BusPreferences.getTimeWaitSms();
        // If the last request was 120000 ms ago, 120000 < 300000, so the timer starts at 180000 ms
        // and ticks each 1000 ms; after 300000 ms the button is ready at once.
        long maxWaitTime = 300000L;
        if (remainTime < maxWaitTime) {
            resendTimer = new ResendCountDownTimer(maxWaitTime - remainTime, 1000);
            isTimerRunning = true;
            resendTimer.start();
            verifyTryBtn.setBackgroundResource(R.drawable.btn_stroke_gray_bkg);
            verifyTryBtn.setTextColor(ContextCompat.getColor(activity, R.color.VerifyFragment_text_color));
        } else {
            verifyTryBtn.setBackgroundResource(R.drawable.btn_stroke_gray_bkg);
            verifyTryBtn.setTextColor(ContextCompat.getColor(activity, R.color.VerifyFragment_button_verify));
            verifyTryBtn.setText(this.getString(R.string.confirmation_button_resend));
            isTimerRunning = false;
        }
    }


    protected void showToast(@StringRes int message) {
        ToastUtils.showBlackToast(activity, message);
    }

    protected void closeVerifyScreen() {
        AndroidUtils.hideKeyboard(activity);
        activity.openBusActivity();
    }

    @Override
    public void handleBack() {
        // Back returns to registration rather than popping the stack.
        activity.replaceFragment(RegisterFragment.newInstance(true));
    }

    @OnClick({R.id.user_verify_btn, R.id.user_verify_try_btn, R.id.user_verify_cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_verify_btn:
                verifyCode();
                break;
            case R.id.user_verify_try_btn:
                resendCode();
                break;
            case R.id.user_verify_cancel_btn:
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
        // Cancelling stops onTick and onFinish from writing to verifyTryBtn after unbind has
        // cleared it.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroyView();
    }

    private void resendCode() {
        if (!activity.checkNetworkAvailable()) {
            return;
        }

        // While the countdown runs, taps on the resend button do nothing.
        if (!isTimerRunning) {
            verifyTryBtn.setBackgroundResource(R.drawable.btn_stroke_gray_bkg);
            verifyTryBtn.setTextColor(ContextCompat.getColor(activity, R.color.VerifyFragment_text_color));
            // The lock starts before the request is sent, so it also holds when the request fails.
            resendTimer = new ResendCountDownTimer(300000L, 1000);
            resendTimer.start();
            isTimerRunning = true;
            // initViews measures its five-minute window from this request time.
            BusPreferences.setTimeWaitSms(System.currentTimeMillis());

            // A new code is asked for by sending the registration again with the stored user and
            // the language code.
            new UserRegisterController(new ResendCodeCallback())
                    .register(this.user, BusPreferences.getLanguageCode(this.activity));

            Alerts.showLoading(activity);
        }
    }

    private void verifyCode() {
        // A code in the wrong format never reaches the network; the keyboard is reopened so the
        // user can correct it.
        if (!isCodeValid()) {
            AndroidUtils.showKeyboardForEditText(this.activity, verifyEdt.getEditText());
            return;
        }

        if (!activity.checkNetworkAvailable()) {
            return;
        }

        Alerts.showLoading(activity);

        new VerifySmsRequest(new VerifyResultCallback())
                .sendVerifyCode(
                        this.activity.getCurrentUser(),
                        verifyEdt.getText(),
                        getString(R.string.COUNTRY_CODE)
                );
    }

    private boolean isCodeValid() {
        // matches() tests the whole text, so "1234" passes while "123", "12345" and "12a4" fail.
        Pattern pattern = Pattern.compile("\\d{4}");
        Matcher matcher = pattern.matcher(verifyEdt.getText());

        if (!matcher.matches()) {
            showToast(R.string.notification_code_active_false);
            return false;
        }

        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.onClick(userVerifyBtn);
        }
        // Returning false leaves the event unconsumed, so the editor's own done handling still
        // runs.
        return false;
    }

    /**
     * The ordinal values are compared with the first byte of the verification reply.
     */
    private enum VerifyCode {
        VERIFY_WRONG(0),
        VERIFY_REGISTRY_SUCCESS(1),
        VERIFY_REGISTRY_OLD(2),
        VERIFY_EXPIRED(3);

        private int code;

        VerifyCode(int code) {
            this.code = code;
        }
    }

    /**
     * Maps the status the server returns for a resend to the dialog text it shows; a message id of
     * 0 means there is no fixed text.
     */
    private enum ResendCode {
        NONE_MESSAGE(-1, 0),
        VERIFY_CODE_SENT_TO_PHONENUMBER(1, R.string.notification_sms_active_send_to_you_one),
        VERIFY_CODE_SENT_BY_SMS(2, R.string.notification_sms_active_send_to_you_two),
        PHONENUMBER_IS_BLOCK(3, R.string.notification_phone_number_temp_lock_expired_part_1_three),
        PHONENUMBER_IS_BLOCK_TRY_AGAIN(4, R.string.notification_phone_number_temp_lock_four),
        PHONENUMBER_WRONG(5, R.string.notification_input_infomation_false_five),
        PHONENUMBER_REGISTRY_AFFTER_24H(6, R.string.notification_phone_number_send_several_times_a_day_six),
        PHONENUMBER_REGISTRY_AGAIN(7, R.string.notification_phone_send_several_times_a_day_sevent),
        /**
         * Shows the server's own text, falling back to a generic error when the text is empty.
         */
        SERVER_RESPONSE(8, 0) {
            @Override
            public void showMessage(BaseActivity activity, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showBlackToast(activity, message);
                } else {
                    ToastUtils.showBlackToast(activity, R.string.notification_register_has_error_please_try_again);
                }
            }
        };

        private int code;
        private int messageResId;

        ResendCode(int code, int resId) {
            this.code = code;
            this.messageResId = resId;
        }

        /**
         * A linear search, so an unlisted status such as 9 yields NONE_MESSAGE, which shows
         * nothing.
         */
        public static ResendCode fromCode(int code) {
            for (ResendCode value : ResendCode.values()) {
                if (code == value.code) {
                    return value;
                }
            }
            return NONE_MESSAGE;
        }

        public void showMessage(BaseActivity activity, String message) {
            // Only NONE_MESSAGE (-1) is silent; every other fixed status opens a dialog with its
            // text.
            if (this.code != -1) {
                activity.showDialog(new MessageDialog(activity, this.messageResId));
            }
        }
    }

    private class ResendCodeCallback implements ResultListener<UserRegisterController.RegisterResponse> {
        @Override
        public void onComplete(int status, UserRegisterController.RegisterResponse response) {
            Alerts.hideLoading(activity);
            // A null body is treated like a connection failure.
            if (response == null) {
                ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
                return;
            }
            // The status code is carried in the response's userId field.
            ResendCode code = ResendCode.fromCode(response.userId);
            code.showMessage(activity, response.message);
        }

        @Override
        public void onError(int status, Throwable error) {
            Alerts.hideLoading(activity);
            ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
        }
    }

    private class VerifyResultCallback implements ResultListener<byte[]> {
        @Override
        public void onComplete(int status, byte[] response) {
            Alerts.hideLoading(activity);
            if (response == null) {
                ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
                return;
            }
            PacketReader reader = PacketReader.of(response);
            // The first byte of the reply is the status; any further content depends on it.
            byte code = reader.readByte();

            // A wrong code makes the field focusable again and reopens the keyboard for another
            // try. Statuses other than 0 to 3 match no branch, so only the loading indicator is
            // hidden.
            if (code == VerifyCode.VERIFY_WRONG.code) {
                ToastUtils.showBlackToast(activity, R.string.notification_input_code_active_false_please_input_again);
                verifyEdt.getEditText().setFocusable(true);
                verifyEdt.getEditText().setFocusableInTouchMode(true);
                verifyEdt.getEditText().requestFocus();
                AndroidUtils.showKeyboardForEditText(activity, verifyEdt.getEditText());
            } else if (code == VerifyCode.VERIFY_REGISTRY_SUCCESS.code
                    || code == VerifyCode.VERIFY_REGISTRY_OLD.code) {
                // The screen is about to close, so the countdown is stopped.
                if (resendTimer != null) {
                    resendTimer.cancel();
                }
                User user = activity.getCurrentUser();
                user.verified = true;
                // Only VERIFY_REGISTRY_OLD carries three strings after the status byte. They are
                // read in packet order: district, lastName, city.
                // Mended: decodeString was a second name; readString already gives the UTF-8 text.
                if (code == VerifyCode.VERIFY_REGISTRY_OLD.code) {
                    user.district = reader.readString();
                    user.lastName = reader.readString();
                    user.city = reader.readString();
                }
                // The verified flag and any fields read from the reply are saved before the screen
                // closes.
                new UserDao(activity).updateAccount(user);

                ToastUtils.showBlackToast(activity,
                        R.string.notification_register_account_suucces);
                closeVerifyScreen();
            } else if (code == VerifyCode.VERIFY_EXPIRED.code) {
                new MessageDialog(activity,
                        R.string.notification_code_active_time_over_please_get_code_new).show();
            }
        }

        @Override
        public void onError(int status, Throwable error) {
            Alerts.hideLoading(activity);
            ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
        }
    }

    /**
     * Counts down the resend lock, showing the time left on the resend button and unlocking it at
     * zero.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows resendLabel, a space, then the remaining milliseconds as formatted by
            // AppUtils.
            verifyTryBtn.setText(resendLabel + " " + AppUtils.formatElapsedHms(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            verifyTryBtn.setText(activity.getString(R.string.confirmation_button_resend));
            verifyTryBtn.setBackgroundResource(R.drawable.btn_stroke_gray_bkg);
            verifyTryBtn.setTextColor(ContextCompat.getColor(activity, R.color.VerifyFragment_button_verify));
            // Clearing the flag is what lets the next resend tap through.
            isTimerRunning = false;
        }
    }

}
