/*
 * Runs the sign-up screen. A user can register by typing a phone number, a name and an optional
 * email, or through a Facebook login whose profile fills the shared `user` object. Both paths end
 * in `doRegister`, which sends `user` through `UserRegisterController`. `RegistrationCallback`
 * then maps the numeric result to a `RegistryCode` constant, and that constant shows a message,
 * saves the user, opens verification or opens the main screen. The `user` object comes from the
 * host `UserActivity` and is changed in place at every step, so later steps see what earlier ones
 * wrote.
 */
package com.peltafen.bushanoi.view.user.v1;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.Language;
import com.peltafen.controller.UserRegisterController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.MessageDialog;
import unnamed.UserDao;

/**
 * Fragment bound by ButterKnife that also acts as the email field's IME listener. It also takes
 * activity results, which must reach the Facebook callback manager.
 */
public class RegisterFragment extends BaseFragment implements TextView.OnEditorActionListener, ActivityResultListener {

    @BindView(R.id.user_register_input_phone)
    protected ImageEditTextLayout iedtPhone;
    @BindView(R.id.user_register_input_name)
    protected ImageEditTextLayout iedtName;
    @BindView(R.id.user_register_input_email)
    protected ImageEditTextLayout iedtEmail;
    @BindView(R.id.reigister_term_of_used_checkbox)
    protected AppCompatCheckBox ckTermOfUsed;
    @BindView(R.id.register_language_vi_label)
    protected ExtendedTextView etvVILable;
    @BindView(R.id.register_language_en_label)
    protected ExtendedTextView etvENLable;
    /**
     * Host activity, set in `onInitView`; every toast, dialog and navigation call goes through it.
     */
    private UserActivity activity;
    private Unbinder unbinder;
    private CallbackManager callbackManager;
    /**
     * The activity's current user, edited in place by form submission and by the Facebook profile
     * before each register call.
     */
    private User user;
    /**
     * Single source of truth for terms acceptance; the checkbox is only a mirror of it and is
     * reset from it on each tap.
     */
    private boolean termOfUsedChecked = false;

    /**
     * Maps the server's result number to a reaction. Constants without an override fall back to
     * the base `handleResponse`, which shows the dialog for their `messageResId`.
     */
    private enum RegistryCode {
        NONE_MESSAGE(-1, 0),
        REGISTRY_VERIFY_CODE(1, 0) {
            @Override
            public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
                // The same timestamp is stored as the user's creation time and as the start of the
                // SMS wait.
                long now = System.currentTimeMillis();
                fragment.user.createdAt = now;
                BusPreferences.setTimeWaitSms(now);
                fragment.user.verified = false;
                // Only a typed registration still needs SMS verification; a Facebook account is
                // marked verified at once.
                if (fragment.user.accountType != User.AccountType.USER_REGISTRY) {
                    fragment.user.verified = true;
                }

                UserDao userDao = new UserDao(activity);
                userDao.replaceUser(fragment.user);
                // Manual sign-ups continue to the code entry screen; any other account type gets a
                // success toast and goes straight to the main screen.
                if (fragment.user.accountType == User.AccountType.USER_REGISTRY) {
                    fragment.goToVerify();
                } else {
                    ToastUtils.showBlackToast(activity,
                            R.string.notification_register_account_suucces);
                    activity.openBusActivity();
                }

            }
        },
        VERIFY_CODE_SENT_TO_SMS(2, 0) {
            @Override
            public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
                UserDao userDao = new UserDao(activity);
                // Saves the user locally before moving on, so the verify screen can find the
                // record the code was sent for.
                userDao.replaceUser(fragment.user);
                activity.showDialog(new MessageDialog(activity,
                        R.string.notification_sms_active_send_to_you_two));
                fragment.goToVerify();
            }
        },
        PHONENUMBER_IS_BLOCK(3, 0) {
            @Override
            public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
                final long time = response.time;
                String content;
                // A zero or negative time means a lock with no end date; otherwise the end time is
                // multiplied by 1000 before formatting and appended after a space.
                if (time <= 0) {
                    content = activity.getResources()
                            .getString(R.string.notification_phone_number_locked_three_sub);
                } else {
                    content = activity.getResources()
                            .getString(R.string.notification_phone_number_temp_lock_expired_part_1_three) + " " +
                            AppUtils.formatTimeDayMonthYear(time * 1000);
                }
                activity.showDialog(new MessageDialog(activity, content));

            }
        },
        PHONENUMBER_IS_BLOCK_CONTACT_SERVER(4, R.string.notification_phone_number_temp_lock_four),
        PHONENUMBER_IS_WRONG(5, R.string.notification_input_infomation_false_five),
        PHONENUMBER_IS_BLOCK_24H(6, R.string.notification_phone_number_send_several_times_a_day_six),
        PHONENUMBER_IS_BLOCK_REGISTRY(7, R.string.notification_phone_send_several_times_a_day_sevent),
        SERVER_RESPONSE(9, 0) {
            @Override
            public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
                // Prefers the server's own message text; an empty or null message falls back to a
                // generic retry string.
                if (!TextUtils.isEmpty(response.message)) {
                    ToastUtils.showBlackToast(activity, "" + response.message);
                } else {
                    ToastUtils.showBlackToast(activity,
                            R.string.notification_register_has_error_please_try_again);
                }
            }
        },
        PHONENUMBER_LIFT_BAN_TIME(8, 0) {
            @Override
            public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
                String content;
                long time = response.time;
                if (time <= 0) {
                    content = activity.getResources().getString(R.string.notification_account_rule_violence_terms_nine);
                } else {
                    content = activity.getResources().getString(R.string.notification_account_rule_violence_terms_expired_part_1_nine_sub);
                    // The localized string holds a `#` placeholder that is replaced by the
                    // formatted unban date.
                    content = content.replace("#", "" + AppUtils.formatTimeDayMonthYear(time * 1000));
                }
                activity.showDialog(new MessageDialog(activity, content));
            }
        },
        REF_CODE_FAIL(10, R.string.notification_refercence_code_invalidate_please_try_again_teen);
        /**
         * Result number sent by the server; -1 on `NONE_MESSAGE` marks "no reaction".
         */
        private int code;
        private int messageResId;

        RegistryCode(int code, int messageId) {
            this.code = code;
            this.messageResId = messageId;
        }

        /**
         * Default reaction: a dialog with the constant's string. `NONE_MESSAGE` is the only
         * constant left silent; the others sharing a zero `messageResId` all override this method.
         */
        public void handleResponse(UserActivity activity, RegisterFragment fragment, UserRegisterController.RegisterResponse response) {
            if (code != -1) {
                activity.showDialog(new MessageDialog(activity, messageResId));
            }
        }

        /**
         * Linear search over all constants. Any number not listed, for example 0 or 11, yields
         * `NONE_MESSAGE`, so nothing is shown for it.
         */
        public static RegistryCode fromCode(int code) {
            for (RegistryCode registryCode : RegistryCode.values()) {
                if (code == registryCode.code) {
                    return registryCode;
                }
            }
            return NONE_MESSAGE;
        }
    }

    /**
     * The initial terms state is copied onto the instance field rather than into the arguments
     * bundle.
     */
    public static RegisterFragment newInstance(boolean termOfUsedChecked) {
        RegisterFragment regist = new RegisterFragment();
        Bundle args = argsForTitleAndLayout(R.string.register_title, R.layout.user_register_fragment);
        regist.setArguments(args);
        regist.termOfUsedChecked = termOfUsedChecked;
        return regist;
    }

    @Override
    public void onInitView(View v) {
        super.onInitView(v);
        // The activity must be captured and `user` read before views are bound, because
        // `initViews` uses both right away.
        activity = (UserActivity) getActivity();
        activity.setToolbarVisibility(View.GONE);
        user = activity.getCurrentUser();
        unbinder = ButterKnife.bind(this, v);
    }

    @Override
    public void initViews(View v) {
        LoginButton loginButton = v.findViewById(R.id.user_register_facebook_btn);
        // Asks for profile, email and birthday read permissions before any login happens.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        callbackManager = CallbackManager.Factory.create();
        // If a still-valid Facebook token exists, the profile is fetched at once. Since that fetch
        // ends in `doRegister`, opening this screen while logged in starts a registration with no
        // tap.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            Log.e("fb accessToken", accessToken.toString());
            requestFacebookProfile(accessToken);
        }
        // The login button's outcome only reaches this callback if `onActivityResult` forwards
        // results to `callbackManager`.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                requestFacebookProfile(accessToken);
            }

            @Override
            public void onCancel() {
                LogUtils.logMessage("Cancel Login Facebook");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("TAG", "Lỗi đăng ký facebook: " + e);
                ToastUtils.showBlackToast(activity,
                        R.string.notification_register_has_error_please_try_again);
            }
        });
        // Pressing Done on the email field submits the form through `onEditorAction`.
        iedtEmail.setEditorActionListener(this);
        iedtPhone.showClearAction(R.color.dark_sub);
        iedtName.showClearAction(R.color.dark_sub);
        iedtEmail.showClearAction(R.color.dark_sub);

        // Pre-fills the form from fields the previous submission wrote: phone from `nickname`,
        // name from `lastName`, email from `district`.
        iedtPhone.setText(user.nickname);
        iedtName.setText(user.lastName);
        iedtEmail.setText(user.district);
        ckTermOfUsed.setChecked(termOfUsedChecked);
        // Highlights the label for the saved language. A language that is neither Vietnamese nor
        // English leaves both labels uncoloured.
        Language currLang = Language.fromCode(BusPreferences.getLanguageCode(activity));
        if (currLang == Language.LOCALE_VIETNAMESE) {
            etvVILable.setTextColor(ContextCompat.getColor(activity, R.color.color_main));
        } else if (currLang == Language.LOCALE_ENGLISH) {
            etvENLable.setTextColor(ContextCompat.getColor(activity, R.color.color_main));
        }

        ExtendedTextView tvContent = v.findViewById(R.id.tv_term_of_used);
        try {
            String text = getString(R.string.register_button_terms);
            String clickable = getString(R.string.register_button_terms_sub_2);
            SpannableString ss = new SpannableString(text);
            // If the linked phrase is missing from the full text, `pos` is -1 and `setSpan`
            // throws. The catch below then shows the fallback views instead.
            int pos = text.indexOf(clickable);
            int color = ContextCompat.getColor(activity, R.color.RegistryFragment_term_title);
            // Both spans cover the same range, so the linked phrase is coloured and clickable. For
            // example, a phrase found at index 20 with length 10 spans 20 to 30.
            ss.setSpan(new ForegroundColorSpan(color), pos, pos+clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openTermsOfUse();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the span's link colour behaviour but removes the default underline.
                    ds.setUnderlineText(false);
                }
            }, pos, pos+clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without `LinkMovementMethod` the `ClickableSpan` would not receive taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(ss);
        } catch (Exception ex) {
            tvContent.setVisibility(View.GONE);
            View iAgree = v.findViewById(R.id.term_of_used_i_agree);
            View title = v.findViewById(R.id.term_of_used_title);
            iAgree.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void handleBack() {
        activity.handleBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results on to the Facebook SDK so `registerCallback`'s `onSuccess`,
        // `onCancel` or `onError` fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({
            R.id.term_of_used_title,
            R.id.user_register_next_btn,
            R.id.reigister_term_of_used_checkbox,
            R.id.term_of_used_layout
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_register_next_btn: {
                submitRegistration();
            }
            break;
            case R.id.reigister_term_of_used_checkbox:
            // Tapping either the checkbox or its surrounding row flips the flag. The checkbox's
            // own toggle is then overwritten by `setChecked` from the flag, so the two cannot
            // drift apart.
            case R.id.term_of_used_layout: {
                if (termOfUsedChecked) {
                    termOfUsedChecked = false;
                    ckTermOfUsed.setChecked(false);
                } else {
                    termOfUsedChecked = true;
                    ckTermOfUsed.setChecked(true);
                }
            }
            break;
            case R.id.term_of_used_title: {
                openTermsOfUse();
            }
            break;
            default:
                break;
        }
    }

    @OnClick({
            R.id.register_language_vietnamese,
            R.id.register_language_english,
    })
    public void onClickLanguage(View v) {
        int id = v.getId();
        // `switchLanguage` takes true for Vietnamese and false for English.
        if (id == R.id.register_language_vietnamese) {
            activity.switchLanguage(true);
        } else if (id == R.id.register_language_english) {
            activity.switchLanguage(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases view bindings before the superclass tears down the view; `unbinder` is null if
        // `onInitView` never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits; returning false leaves the event unconsumed for default
        // keyboard handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitRegistration();
        }
        return false;
    }

    private void submitRegistration() {
        // Checks run in order (network, field validation, then terms acceptance), and each one
        // stops at the first failure with its own feedback.
        if (!activity.checkNetworkAvailable()) {
            return;
        }
        if (!validateInputs()) {
            return;
        }
        if (!termOfUsedChecked) {
            ToastUtils.showBlackToast(activity,
                    R.string.notification_not_agree_term);
            return;
        }
        // Form values go into `user`'s `nickname`, `lastName` and `district` fields. `email` is
        // set to the `COUNTRY_CODE` string.
        user.nickname = iedtPhone.getText();
        user.lastName = iedtName.getText();
        user.district = iedtEmail.getText();
        user.accountType = User.AccountType.USER_REGISTRY;
        user.email = getString(R.string.COUNTRY_CODE);
        boolean isRegister = true;
        UserDao userDao = new UserDao(activity);
        // Compares with the locally stored user. If phone, name and email all match, no request is
        // sent and the verify screen opens directly.
        User u = UserDao.getUser(activity);
        if (u != null) {
            if (user.nickname.equals(u.nickname)) {
                if (user.lastName.equals(u.lastName) && user.district.equals(u.district) ) {
                    isRegister = false;
                }
            }else {
                // A different phone number restarts the SMS wait timer from now.
                BusPreferences.setTimeWaitSms(System.currentTimeMillis());
            }
        }
        if (isRegister) {
            doRegister();
        } else {
            goToVerify();
        }
    }

    private boolean validateInputs() {
        String phoneNo = iedtPhone.getText();
        if (TextUtils.isEmpty(phoneNo)) {
            showInputError(iedtPhone, R.string.notification_not_input_phone_number);
            return false;
        }
        // The normalized number is only used for the format check; `submitRegistration` reads the
        // raw field text again.
        phoneNo = AppUtils.normalizePhoneNumber(phoneNo);
        if (!AppUtils.isValidPhoneNumber(phoneNo)) {
            showInputError(iedtPhone, R.string.notification_pattern_verify_phone);
            return false;
        }
        String email = iedtEmail.getText();
        // Email is optional: an empty field passes, and only non-empty text must be valid.
        if (!TextUtils.isEmpty(email)) {
            if (!AppUtils.isValidEmail(email)) {
                showInputError(iedtEmail, R.string.notification_pattern_verify_email);
                return false;
            }
        }

        return true;
    }

    private void showInputError(ImageEditTextLayout inputField, int msgResId) {
        ToastUtils.showBlackToast(activity, msgResId);
        // Makes the field focusable before requesting focus, then opens the keyboard on its inner
        // edit text so the user can correct it at once.
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        AndroidUtils.showKeyboardForEditText(activity, inputField.getEditText());
    }

    private void goToVerify() {
        VerifyFragment fragment = VerifyFragment.newInstance();
        activity.replaceFragment(fragment);
    }

    private void openTermsOfUse() {
        AndroidUtils.openTermsOfUse(activity);
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        onFacebookProfileReceived(object);
                    }
                });
        Bundle param = new Bundle();
        // Requests the id, name, email, gender and birthday fields; `onFacebookProfileReceived`
        // reads only id, name and email.
        param.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(param);
        request.executeAsync();
    }

    private void onFacebookProfileReceived(JSONObject object) {
        // A null profile object means the Graph request gave no usable data, so registration is
        // not attempted.
        if (object == null) {
            ToastUtils.showBlackToast(activity,
                    R.string.notification_register_has_error_please_try_again);
            return;
        }
        try {
            // `getString` throws if a key is absent, for example when no email permission was
            // granted. Then the catch only logs and no registration is sent.
            user.district = object.getString("email");
            user.lastName = object.getString("name");
            user.username = object.getString("id");
            user.accountType = User.AccountType.FACEBOOK;
            // The avatar URL is built from a format string with the profile id and stored in
            // `user.city`.
            user.city = getResources().getString(R.string.Link_Avatar_facebook, object.getString("id"));
            user.email = getString(R.string.COUNTRY_CODE);
            // Registers straight away with `accountType` `FACEBOOK`, so a success result skips SMS
            // verification.
            doRegister();
        } catch (JSONException e) {
            LogUtils.logMessage("Lỗi khi lấy thông tin facebook: " + e);
        }
    }

    private void doRegister() {
        // The progress indicator shown here is hidden in both `RegistrationCallback` paths.
        Alerts.showProgress(activity);
        String lang = BusPreferences.getLanguageCode(activity);
        UserRegisterController controller = new UserRegisterController(new RegistrationCallback());
        controller.register(user, lang);
    }

    private class RegistrationCallback implements ResultListener<UserRegisterController.RegisterResponse> {

        @Override
        public void onComplete(int code, UserRegisterController.RegisterResponse response) {
            // A completed call with a null body is reported as a server connection problem.
            Alerts.hideProgress(activity);
            if (response == null) {
                ToastUtils.showBlackToast(activity,
                        R.string.login_waiting_not_connect_server);
                return;
            }
            // `response.code` is stored as the client id. `response.userId` is the number matched
            // against `RegistryCode`; for example, 2 selects `VERIFY_CODE_SENT_TO_SMS`.
            BusPreferences.setClientId(response.code);
            RegistryCode registryCode = RegistryCode.fromCode(response.userId);
            registryCode.handleResponse(activity, RegisterFragment.this, response);
        }

        @Override
        public void onError(int code, Throwable e) {
            // Any transport failure gets the same connection toast; the `code` and throwable are
            // not used.
            Alerts.hideProgress(activity);
            ToastUtils.showBlackToast(activity,
                    R.string.login_waiting_not_connect_server);
        }

    }
}
