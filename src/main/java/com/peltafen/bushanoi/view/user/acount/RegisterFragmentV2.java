/*
 * Registers a user for the bus app, either by phone number or through Facebook login. Phone
 * registration starts from the next button or the keyboard's done action and goes through
 * submitRegistration, which checks network, phone length and the terms flag. Facebook registration
 * starts from the login callback or an existing valid token and goes through
 * requestFacebookProfile and handleFacebookProfile. Both paths fill the User object shared with
 * UserActivity and call registerWithServer, which first obtains a Firebase instance token and then
 * sends the user and language code. LoginResultCallback receives the reply, and the RegistryCode
 * enum maps its result value to what the user is shown.
 */
package com.peltafen.bushanoi.view.user.acount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.user.v1.VerifyFragment;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.Language;
import com.peltafen.controller.UserRegisterController;
import com.peltafen.controller.UserRegisterController.RegisterResponse;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.MessageDialog;
import unnamed.SqlBuilder;
import unnamed.UserDao;

public class RegisterFragmentV2 extends BaseFragment
        implements TextView.OnEditorActionListener, ActivityResultListener {

    /**
     * Applied as the input's maximum length in initViews, so the field cannot hold more characters
     * than validatePhone accepts.
     */
    private final int maxPhoneLength = 20;
    // region view components
    @BindView(R.id.user_register_input_phone)
    protected ImageEditTextLayout iedtPhone;
    @BindView(R.id.reigister_term_of_used_checkbox)
    protected AppCompatCheckBox ckTermOfUsed;
    @BindView(R.id.register_language_vi_label)
    protected ExtendedTextView etvVILable;
    @BindView(R.id.register_language_en_label)
    protected ExtendedTextView etvENLable;
    @BindView(R.id.user_register_view_facebook)
    protected View viewOverFacebook;
    private final int minPhoneLength = 10;
    // endregion
    // region data variables
    private boolean agreedToTerms = false;
    /**
     * Same object the activity returns from getCurrentUser, so fields written here are visible to
     * the activity and are what the RegistryCode handlers save.
     */
    private User user;
    // endregion
    // region view variable
    private UserActivity activity;
    // endregion
    private CallbackManager callbackManager;

    public RegisterFragmentV2() {
    }

    /**
     * The agreement flag is set directly on the new instance rather than in the arguments bundle,
     * so a fragment rebuilt from its arguments through the empty constructor starts with the flag
     * false.
     */
    public static RegisterFragmentV2 newInstance(boolean agreedToTerms) {
        Bundle args = argsForTitleAndLayout(R.string.register_title, R.layout.user_register_fragment_v2);

        RegisterFragmentV2 f = new RegisterFragmentV2();
        f.setArguments(args);
        f.agreedToTerms = agreedToTerms;

        return f;
    }

    /**
     * Kiểm tra xem người dùng đã điền đầy đủ thông tin chưa
     * Nếu đã đủ thì tiến hành đăng ký tài khoản
     * Nếu chưa đủ thì thông báo cho người dùng bổ sung thông tin
     */
    private void submitRegistration() {
        // Checks run in the order network, phone length, terms, and the first one that fails stops
        // registration. The phone and terms checks show their own message.
        if (!activity.checkNetworkAvailable()) {
            return;
        }

        if (!validatePhone()) {
            return;
        }

        if (!agreedToTerms) {
            ToastUtils.showBlackToast(activity, R.string.notification_not_agree_term);
            return;
        }

        // The typed phone number goes into nickname, and the account type marks this as a phone
        // registration before the shared user is sent.
        user.nickname = iedtPhone.getText();
        user.accountType = User.AccountType.USER_REGISTRY;
        user.email = activity.getString(R.string.COUNTRY_CODE);

        registerWithServer();
    }

    /**
     * Initial graph request facebook to get user's profile
     * @param accessToken
     */
    private void requestFacebookProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        handleFacebookProfile(object);
                    }
                });

        Bundle parameters = new Bundle();
        // The fields string decides what the profile JSON holds. handleFacebookProfile reads
        // email, name and id from it with getString, which throws JSONException if one is absent.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * @param object jsonObject chứa thông tin facebook
     */
    private void handleFacebookProfile(JSONObject object) {
        // A null object means the Graph request returned no profile, so the user is told to retry
        // and nothing is sent.
        if (object == null) {
            ToastUtils.showBlackToast(activity,
                    R.string.notification_register_has_error_please_try_again);
            return;
        }

        // Any field read that fails jumps to the catch before registerWithServer runs. A profile
        // missing one of these fields is then only logged: no toast is shown and no registration
        // starts.
        try {
            user.district = object.getString("email");
            user.lastName = object.getString("name");
            user.username = object.getString("id");
            user.accountType = User.AccountType.FACEBOOK;
            // The avatar string resource is formatted with the Facebook id.
            user.city = activity.getString(R.string.Link_Avatar_facebook,
                    object.getString("id"));
            user.email = activity.getString(R.string.COUNTRY_CODE);
            registerWithServer();
        } catch (JSONException e) {
            LogUtils.logMessage("Lỗi khi lấy thông tin facebook: " + e);
        }
    }

    /**
     * Kiểm tra số điện thoại
     */
    private boolean validatePhone() {
        String phone = iedtPhone.getText();
        // Both bounds are inclusive: a 10-character number such as 0912345678 passes, while 9 or
        // 21 characters fail. Only the length is checked, not which characters were typed.
        if (phone.length() < 10 || phone.length() > 20) {
            showPhoneError(iedtPhone, R.string.notification_pattern_verify_phone);
            return false;
        }
        return true;
    }

    /**
     * Hiện thông báo lỗi khi nhập số điện thoại
     *
     * @param layout
     * @param messageId
     */
    private void showPhoneError(ImageEditTextLayout layout, @StringRes int messageId) {
        ToastUtils.showBlackToast(activity, messageId);
        // The input is made focusable before requestFocus so the focus request can take effect.
        // The keyboard is then opened on its inner EditText so the user can correct the number at
        // once.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        AndroidUtils.showKeyboardForEditText(activity, layout.getEditText());
    }

    /**
     * Tiến hành đăng ký tào hệ thống bus hanoi
     */
    private void registerWithServer() {
        // The loading indicator shown here is hidden on every exit: in each failure branch below,
        // and in LoginResultCallback when the reply arrives.
        Alerts.showLoading(activity);

        try {
            // Registration waits for the Firebase instance token. The server request is built only
            // inside the completion listener, once a token result exists.
            Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
            instanceIdTask.addOnCompleteListener(task -> {
                if (task.isSuccessful() && null != task.getResult()) {
                    String instanceId = task.getResult().getToken();
                    LogUtils.logMessage("tokenKeyFirebase = " + instanceId);
                    BusPreferences.setFirebaseTokenId(instanceId);
                    BusPreferences.setUpdateTokenEnabled(false);
                    try {
                        // A new controller is made for each attempt and reports to
                        // LoginResultCallback. The language code is read at send time, so a
                        // language switched on this screen applies.
                        UserRegisterController registerController = new UserRegisterController(new LoginResultCallback());
                        String lang = BusPreferences.getLanguageCode(activity);
                        registerController.register(user, lang);
                    } catch (Exception e) {
                        Alerts.hideLoading(activity);
                        ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
                        Log.e("", "", e);
                    }
                } else {
                    Alerts.hideLoading(activity);
                    ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
                }
            }).addOnFailureListener(e -> {
                // Failure and cancellation each have their own listener; both end the loading
                // state and show the not-connected message.
                Alerts.hideLoading(activity);
                ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
            }).addOnCanceledListener(() -> {
                Alerts.hideLoading(activity);
                ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously while requesting the token or attaching the
            // listeners.
            Alerts.hideLoading(activity);
            ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
            Log.e("", "", e);
        }
    }

    private void openTerms() {
        AndroidUtils.openTermsOfUse(activity);
    }

    // region override fragment
    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
        // The fragment must be hosted by UserActivity, because the cast throws ClassCastException
        // otherwise. The toolbar is hidden for this screen.
        activity = (UserActivity) getActivity();
        activity.setToolbarVisibility(View.GONE);

        user = activity.getCurrentUser();
    }

    @Override
    public void initViews(View rootView) {
        final LoginButton loginButton = rootView.findViewById(R.id.user_register_facebook_btn);

        // The email permission requested here backs the email field that handleFacebookProfile
        // reads.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        // The callback manager must exist before any login result arrives, because
        // onActivityResult hands the login activity's result to it.
        callbackManager = CallbackManager.Factory.create();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that is still valid starts the profile request, and so registration, as soon as
        // the view is built, without a tap on the login button.
        if (null != accessToken && !accessToken.isExpired()) {
            Log.e("fb accessToken", accessToken.toString());
            requestFacebookProfile(accessToken);
        }

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookProfile(loginResult.getAccessToken());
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

        iedtPhone.showClearAction(R.color.dark_sub);
        // Prefills the field from the shared user's nickname, which submitRegistration fills with
        // the phone number, so a returning phone user sees their number.
        iedtPhone.setText(user.nickname);
        iedtPhone.setEditorActionListener(this);
        iedtPhone.setMaxLength(maxPhoneLength);
        // While the terms box is unchecked, the cover view is visible and its click shows the
        // not-agreed toast in onClick. Checking the box hides the cover.
        ckTermOfUsed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewOverFacebook.setVisibility(View.GONE);
            } else {
                viewOverFacebook.setVisibility(View.VISIBLE);
            }
        });
        // Matching the box to the passed flag triggers the listener above only if this changes the
        // box's state.
        ckTermOfUsed.setChecked(agreedToTerms);

        // Highlights the label of the active language. Any other language code leaves both labels
        // as they are in the layout.
        Language language = Language.fromCode(BusPreferences.getLanguageCode(activity));
        if (language == Language.LOCALE_VIETNAMESE) {
            etvVILable.setTextColor(ContextCompat.getColor(activity, R.color.white_full));
        } else if (language == Language.LOCALE_ENGLISH) {
            etvENLable.setTextColor(ContextCompat.getColor(activity, R.color.white_full));
        }

        ExtendedTextView tvTermsLink = rootView.findViewById(R.id.tv_term_of_used);
        try {
            String fullText = activity.getString(R.string.register_button_terms);
            String subText = activity.getString(R.string.register_button_terms_sub_2);
            SpannableString spannableString = new SpannableString(fullText);
            // If subText does not occur in fullText, indexOf gives -1 and setSpan throws; the
            // catch then shows the plain agree and title views instead. Example: fullText 'I agree
            // to the Terms of Use' with subText 'Terms of Use' gives start 15, so both spans cover
            // 15 to 27.
            int startPosition = fullText.indexOf(subText);

            int color = ContextCompat.getColor(activity, R.color.RegistryFragment_term_title);
            spannableString.setSpan(new ForegroundColorSpan(color), startPosition,
                    startPosition + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openTerms();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link coloured by the span above but drops the default underline.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, startPosition,
                    startPosition + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            tvTermsLink.setMovementMethod(LinkMovementMethod.getInstance());
            tvTermsLink.setText(spannableString);
        } catch (Exception ex) {
            tvTermsLink.setVisibility(View.GONE);
            View viewIAgreeToTerm = rootView.findViewById(R.id.term_of_used_i_agree);
            View viewTermOfUsTitle = rootView.findViewById(R.id.term_of_used_title);
            viewIAgreeToTerm.setVisibility(View.VISIBLE);
            viewTermOfUsTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleBack() {
        activity.handleBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing results to the callback manager is what delivers the Facebook login outcome to
        // the FacebookCallback registered in initViews. UserActivity forwards its activity results
        // to this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    // endregion
    // region butterknife
    @OnClick({
            R.id.user_register_next_btn,

            R.id.reigister_term_of_used_checkbox,
            R.id.term_of_used_title,
            R.id.term_of_used_layout,
            R.id.user_register_view_facebook
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_register_next_btn:
                submitRegistration();
                break;
            case R.id.reigister_term_of_used_checkbox:
            case R.id.term_of_used_layout:
                // The flag is the source of truth: tapping either the box or its row flips the
                // flag and then sets the box to match it.
                if (agreedToTerms) {
                    agreedToTerms = false;
                    ckTermOfUsed.setChecked(false);
                } else {
                    agreedToTerms = true;
                    ckTermOfUsed.setChecked(true);
                }
                break;
            case R.id.term_of_used_title:
                openTerms();
                break;
            case R.id.user_register_view_facebook:
                // With the flag already set, a tap on the cover does nothing here.
                if (!agreedToTerms) {
                    ToastUtils.showBlackToast(activity, R.string.notification_not_agree_term);
                }
                break;
        }
    }

    @OnClick({
            R.id.register_language_vietnamese,
            R.id.register_language_english
    })
    public void onClickLanguage(View v) {
        switch (v.getId()) {
            case R.id.register_language_vietnamese:
                activity.switchLanguage(true);
                break;
            case R.id.register_language_english:
                activity.switchLanguage(false);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits. Returning false leaves the event unconsumed, so the
        // system's default handling for the action still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitRegistration();
        }

        return false;
    }
    // endregion


    /**
     * Xử lý kết quả đăng ký hệ thống bus hà nội trả về từ máy chủ
     */
    private class LoginResultCallback implements ResultListener<RegisterResponse> {

        /**
         * A null reply counts as a connection failure. Otherwise the reply's code is stored as the
         * client id, and its userId value selects the RegistryCode whose handle method reacts. An
         * unknown value maps to NONE_MESSAGE, and nothing is shown.
         */
        @Override
        public void onComplete(int statusCode, RegisterResponse response) {
            Alerts.hideLoading(activity);
            if (null == response) {
                ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
                return;
            }

            BusPreferences.setClientId(response.code);

            RegistryCode code = RegistryCode.fromCode(response.userId);
            code.handle(activity, RegisterFragmentV2.this, response);
        }

        @Override
        public void onError(int e, Throwable ex) {
            Alerts.hideLoading(activity);
            ToastUtils.showBlackToast(activity, R.string.login_waiting_not_connect_server);
        }

    }

    /**
     * Each entry pairs a server result value with a message resource. Entries whose resource is 0
     * override handle with their own action. The others use the default handle, which shows their
     * resource in a MessageDialog.
     */
    private enum RegistryCode {
        NONE_MESSAGE(-1, 0),

        REGISTRY_VERIFY_CODE(1, 0) {
            @Override
            public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                               RegisterResponse response) {
                // update user
                fragment.user.createdAt = System.currentTimeMillis();
                // The same timestamp is kept as the start of the SMS wait, and the user is marked
                // verified before being saved. openBusActivity then finishes this activity.
                BusPreferences.setTimeWaitSms(fragment.user.createdAt);
                fragment.user.verified = true;
                new UserDao(activity).replaceUser(fragment.user);

                ToastUtils.showBlackToast(activity, R.string.notification_register_account_suucces);
                activity.openBusActivity();
            }
        },
        VERIFY_CODE_SENT_TO_SMS(2, 0) {
            @Override
            public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                               RegisterResponse response) {
                // The user is saved before the screen switches to code entry.
                new UserDao(activity).replaceUser(fragment.user);

                activity.showDialog(new MessageDialog(activity, R.string.notification_sms_active_send_to_you_two));
                // Mended: nothing led on to typing the code; the code screen takes it as in v1.
                activity.replaceFragment(VerifyFragment.newInstance());
            }
        },
        PHONENUMBER_IS_BLOCK(3, 0) {
            @Override
            public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                               RegisterResponse response) {
                String message;
                // A time of 0 or less means a lock with no end date. A positive time is multiplied
                // by 1000 before formatting (for example, 90 becomes 90000) and appended after the
                // prefix text and a space.
                if (response.time <= 0) {
                    message = activity.getString(R.string.notification_phone_number_locked_three_sub);
                } else {
                    message = SqlBuilder.join(activity.getString(R.string.notification_phone_number_temp_lock_expired_part_1_three), " ")
                            .append(AppUtils.formatTimeDayMonthYear(response.time * 1000))
                            .toString();
                }
                activity.showDialog(new MessageDialog(activity, message));
            }
        },
        PHONENUMBER_IS_BLOCK_CONTACT_SERVER(4, R.string.notification_phone_number_temp_lock_four),
        PHONENUMBER_IS_WRONG(5, R.string.notification_input_infomation_false_five),
        PHONENUMBER_IS_BLOCK_24H(6, R.string.notification_phone_number_send_several_times_a_day_six),
        PHONENUMBER_IS_BLOCK_REGISTRY(7, R.string.notification_phone_send_several_times_a_day_sevent),
        PHONENUMBER_LIFT_BAN_TIME(8, 0) {
            @Override
            public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                               RegisterResponse response) {
                String message = "";
                // Uses the same time rule as PHONENUMBER_IS_BLOCK, but the formatted time replaces
                // every '#' in the resource text instead of being appended.
                if (response.time <= 0) {
                    message = activity.getString(R.string.notification_account_rule_violence_terms_nine);
                } else {
                    message = activity.getString(R.string.notification_account_rule_violence_terms_expired_part_1_nine_sub)
                            .replace("#", SqlBuilder.start("")
                                    .append(AppUtils.formatTimeDayMonthYear(response.time * 1000))
                                    .toString());
                }
                activity.showDialog(new MessageDialog(activity, message));
            }
        },
        SERVER_RESPONSE(9, 0) {
            @Override
            public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                               RegisterResponse response) {
                // Shows the server's own text when there is one, and otherwise the generic retry
                // message.
                if (!TextUtils.isEmpty(response.message)) {
                    ToastUtils.showBlackToast(activity, SqlBuilder.start("")
                            .append(response.message).toString());
                } else {
                    ToastUtils.showBlackToast(activity, R.string.notification_register_has_error_please_try_again);
                }
            }
        },
        REF_CODE_FAIL(10, R.string.notification_refercence_code_invalidate_please_try_again_teen),
        ;

        private int code;
        private int messageRes;

        RegistryCode(int code, @StringRes int messageRes) {
            this.code = code;
            this.messageRes = messageRes;
        }

        /**
         * Searches all entries in order and returns the first with a matching code. Unmatched
         * values such as 0 or 11 give NONE_MESSAGE.
         */
        public static RegistryCode fromCode(int code) {
            for (RegistryCode entry : RegistryCode.values()) {
                if (code == entry.code) {
                    return entry;
                }
            }

            return NONE_MESSAGE;
        }

        public void handle(UserActivity activity, RegisterFragmentV2 fragment,
                           RegisterResponse response) {
            // NONE_MESSAGE is the only entry with code -1 and stays silent. Every other entry that
            // reaches this default has a non-zero message resource.
            if (code == -1) {
                return;
            }

            activity.showDialog(new MessageDialog(activity, messageRes));
        }
    }
}
