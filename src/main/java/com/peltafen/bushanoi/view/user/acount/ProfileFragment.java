/*
 * Shows the current user's profile read-only and switches it into an editable form through the
 * edit menu item. Saving validates the fields, sends an update request, and, on success, writes
 * the values to the local user record. onInitView takes the activity and user, and initViews then
 * sets up the gender spinner and calls bindProfileData, which fills and locks every field. Pending
 * edits live in fragment state (gender, birthdayMillis, avatarPath) until the server reply, except
 * the phone, which is copied into the user before the request. A picked avatar is written as a PNG
 * file whose path waits in avatarPath until it is saved or discarded.
 */
package com.peltafen.bushanoi.view.user.acount;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.image.ImagePicker;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.UpdateUserInfoRequest;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import jp.seesaa.android.datetimepicker.date.DatePickerDialog;

import unnamed.AppUtils;
import unnamed.Alerts;
import unnamed.SqlBuilder;
import unnamed.UserDao;

/**
 * Acts as its own click, editor-action and date-set listener, and registers itself with the
 * activity as the back-press handler.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener,
        ActivityResultListener, TextView.OnEditorActionListener,
        DatePickerDialog.OnDateSetListener {
    /*
    Constants
     */
    private static final int REQUEST_PICK_IMAGE = 234;

    /*
    Views
     */
    @BindView(R.id.user_avatar)
    protected RoundedImageView avatarView;
    @BindView(R.id.user_name_view)
    protected ImageEditTextLayout userNameView;
    @BindView(R.id.user_email_view)
    protected ImageEditTextLayout emailView;
    @BindView(R.id.user_birthday_view)
    protected ExtendedTextView birthDayView;
    @BindView(R.id.user_gender_view)
    protected Spinner spGenderView;
    /**
     * Overlay on the gender spinner, shown while locked when no gender is saved; clicking it opens
     * the spinner only while editing.
     */
    @BindView(R.id.profile_view_over)
    protected View genderViewOver;
    @BindView(R.id.user_job_view)
    protected ImageEditTextLayout jobView;
    /**
     * Shown while the fields are locked and hidden by unlockProfileFields.
     */
    @BindView(R.id.edit_profile_diable_view)
    protected View editDisableView;
    @BindView(R.id.user_phone_view)
    protected ImageEditTextLayout phoneView;

    /*
    Variables
     */
    protected boolean editing = false;
    /**
     * Empty when no new avatar is pending; otherwise the path of an unsaved PNG, deleted on back
     * or when another image replaces it.
     */
    protected String avatarPath = "";
    private UserActivity activity;
    private User user;
    private Calendar calendar;
    private Unbinder unbinder;
    /**
     * Pending gender, sent on save and stored into the user only after the server confirms; it
     * changes through spinner events.
     */
    private User.Gender gender = User.Gender.NONE;
    /**
     * When true, the next onItemSelected callback is swallowed. initViews sets it only when no
     * gender is saved, so the spinner's first automatic selection does not turn NONE into the
     * gender at position 0.
     */
    private boolean skipGenderEvent = true;
    /**
     * Pending birthday in epoch millis, where 0 means none; sent with the request and copied to
     * user.expiresAt on success.
     */
    private long birthdayMillis = 0;
    /**
     * Captured on each onOptionsItemSelected call and stays null until the first one, which is why
     * bindProfileData checks it before setting the icon.
     */
    protected MenuItem menuItem;

    /**
     * Builds root/TimBuyt/avatar<millis>.png and creates the folder if needed. Using the current
     * millis keeps names apart between picks, so 123 gives avatar123.png, and any file already at
     * that name is removed so the write starts fresh.
     */
    private File createAvatarFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(SqlBuilder.concat(root, "/TimBuyt"));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String filName = SqlBuilder.newBuilder("avatar")
                .append(System.currentTimeMillis()).append(".png").toString();
        File file = new File(myDir, filName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Does nothing for a null or empty path and swallows every exception, so cleanup never breaks
     * the caller's flow.
     */
    private void deleteFileAt(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * If requestPermissionsNoRetry returns false, this method stops and leaves the work to the
     * request's onResult, which repeats the same two steps: drop the old unsaved avatar file, then
     * launch the picker.
     */
    private void requestPickImage() {
        if (!activity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_settings_storage_guide) {
            @Override
            public void onResult() {
                deleteFileAt(avatarPath);
                Intent photoPickerIntent = ImagePicker.createPickIntent(activity);
                activity.startActivityForResult(photoPickerIntent,
                        REQUEST_PICK_IMAGE);
            }
        })) {
            return;
        }
        deleteFileAt(avatarPath);
        Intent photoPickerIntent = ImagePicker.createPickIntent(activity);
        activity.startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    /**
     * Returns every field to read-only: no focus, no clear buttons, keyboard hidden, spinner
     * disabled, overlay shown. The birthday text and gender overlay follow the saved user, not the
     * pending values.
     */
    private void lockProfileFields() {
        emailView.getEditText().setFocusable(false);
        emailView.getEditText().setFocusableInTouchMode(false);
        emailView.hideClearButton();

        userNameView.getEditText().setFocusable(false);
        userNameView.getEditText().setFocusableInTouchMode(false);
        userNameView.hideClearButton();

        editDisableView.setVisibility(View.VISIBLE);
        AndroidUtils.hideKeyboard(activity);

        phoneView.getEditText().setFocusableInTouchMode(false);
        phoneView.getEditText().setFocusable(false);
        phoneView.hideClearButton();

        birthDayView.setFocusable(false);
        birthDayView.setFocusableInTouchMode(false);
        // A saved birthday greater than 0 is drawn from calendar; otherwise the hint is shown.
        if (user.expiresAt > 0) {
            updateBirthdayText(false);
        } else {
            updateBirthdayText(true);
        }

        spGenderView.setEnabled(false);
        spGenderView.setClickable(false);

        if (user.gender == User.Gender.NONE) {
            genderViewOver.setVisibility(View.VISIBLE);
        } else {
            genderViewOver.setVisibility(View.GONE);
        }
        jobView.getEditText().setFocusable(false);
        jobView.getEditText().setFocusableInTouchMode(false);
        jobView.hideClearButton();
        editing = false;
    }

    /**
     * Makes the fields editable and puts the keyboard on the name field. The phone stays locked
     * for USER_REGISTRY accounts, which matches the save path, where their phone is neither
     * validated nor copied into the user.
     */
    private void unlockProfileFields() {
        editDisableView.setVisibility(View.GONE);

        emailView.getEditText().setFocusableInTouchMode(true);

        userNameView.getEditText().requestFocus();
        userNameView.getEditText().setFocusable(true);
        userNameView.getEditText().setFocusableInTouchMode(true);

        birthDayView.setFocusable(true);
        birthDayView.setFocusableInTouchMode(true);

        spGenderView.setEnabled(true);
        spGenderView.setClickable(true);
        genderViewOver.setVisibility(View.GONE);
        User.Gender currentGender = user.gender;
        if (currentGender != User.Gender.NONE) {
            // Spinner positions sit one below the gender ordinal, so ordinal 2 shows position 1;
            // initViews maps back with position + 1.
            spGenderView.setSelection(currentGender.ordinal() - 1, false);
        } else {
            // Moves the selection away and back so position 0 is set anew even when it was already
            // current.
            spGenderView.setSelection(1, false);
            spGenderView.setSelection(0, false);
        }

        jobView.getEditText().setFocusable(true);
        jobView.getEditText().setFocusableInTouchMode(true);

        AndroidUtils.showKeyboardForEditText(activity,
                userNameView.getEditText());
        if (user.accountType == User.AccountType.USER_REGISTRY) {
            phoneView.getEditText().setFocusableInTouchMode(false);
            phoneView.getEditText().setFocusable(false);
            phoneView.hideClearButton();
        } else {
            phoneView.getEditText().setFocusableInTouchMode(true);
            phoneView.getEditText().setFocusable(true);
            if (!phoneView.isClearButtonShown()) {
                phoneView.showClearButton();
            }
        }

        if (!emailView.isClearButtonShown()) {
            emailView.showClearButton();
        }

        if (!userNameView.isClearButtonShown()) {
            userNameView.showClearButton();
        }

        if (!jobView.isClearButtonShown()) {
            jobView.showClearButton();
        }

        editing = true;
    }

    /**
     * Packs no page id, the title, the layout and the edit menu into the arguments through
     * BaseFragment.buildArgs.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = BaseFragment.buildArgs(ControllerId.NO_PAGE,
                R.string.profile_title, R.layout.user_profile_fragment,
                R.menu.edit);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toasts the message, focuses the failing field and opens the keyboard. Callers return false
     * right after, so the fields stay unlocked and no request is sent.
     */
    private void showFieldError(ImageEditTextLayout editTextLayout,
            int messageRes) {
        // Show error message
        ToastUtils.showBlackToast(activity, messageRes);
        // Focus
        editTextLayout.setFocusable(true);
        editTextLayout.setFocusableInTouchMode(true);
        editTextLayout.requestFocus();
        // Show keyboard
        AndroidUtils.showKeyboardForEditText(
                activity,
                editTextLayout.getEditText());
    }

    /**
     * Deletes the previous pending avatar first, so at most one unsaved file remains, then writes
     * the bitmap to a new file and returns its absolute path. PNG is lossless, so the quality
     * value 60 is ignored by the compressor.
     */
    private String saveAvatarBitmap(Bitmap bitmap) {
        deleteFileAt(avatarPath);
        // Create new avatar path
        File file = createAvatarFile();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * With reset, shows the gray hint; otherwise shows day/month/year from calendar.
     * Calendar.MONTH starts at 0, hence the + 1: MONTH 0, day 5, year 1990 prints 5/1/1990.
     */
    private void updateBirthdayText(boolean reset) {
        if (reset) {
            birthDayView.setText(R.string.user_profile_manager_hint_birthday);
            birthDayView.setTextColor(ContextCompat.getColor(activity,
                    R.color.gray_dark));
        } else {
            birthDayView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/"
                    + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.YEAR));
            birthDayView.setTextColor(ContextCompat.getColor(activity,
                    R.color.dark_main));
        }
    }

    /**
     * Fills every view from the saved user, which also discards unsaved edits; used at init and
     * when back is pressed while editing. The user's city holds the avatar, lastName the name,
     * district the email, nickname the phone, token the job and expiresAt the birthday.
     */
    private void bindProfileData() {
        if (!TextUtils.isEmpty(user.city)) {
            avatarView.setImageUrl(user.city);
        } else {
            avatarView.setImageResource(R.drawable.ic_user_menu);
        }

        // Name
        if (!TextUtils.isEmpty(user.lastName)) {
            userNameView.setText(user.lastName);
        } else {
            userNameView.setText("");
            userNameView.setHint(activity.getString(
                    R.string.user_profile_name_placeholder));
        }
        userNameView.showDefaultClearAction();

        // Email
        if (!TextUtils.isEmpty(user.district)) {
            emailView.setText(user.district);
        } else {
            emailView.setText("");
            emailView.setHint(activity.getString(
                    R.string.user_profile_manager_hint_email));
        }
        emailView.showDefaultClearAction();

        // Phone
        if (!TextUtils.isEmpty(user.nickname)) {
            phoneView.setText(user.nickname);
        } else {
            phoneView.setText("");
            phoneView.setHint(activity.getString(
                    R.string.user_profile_info_phone_hint));
        }
        phoneView.showDefaultClearAction();

        // Job
        if (!TextUtils.isEmpty(user.token)) {
            jobView.setText(user.token);
        } else {
            jobView.setText("");
            jobView.setHint(activity.getString(
                    R.string.user_profile_manager_hint_job));
        }
        jobView.showDefaultClearAction();

        // Gender
        User.Gender currentGender = user.gender;
        if (currentGender == User.Gender.NONE) {
            genderViewOver.setVisibility(View.VISIBLE);
            gender = User.Gender.NONE;
        } else {
            spGenderView.setSelection(currentGender.ordinal() - 1, false);
            genderViewOver.setVisibility(View.GONE);
        }

        // Birthday
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.YEAR, 1970);
        // Resets the pending birthday to the saved one, dropping any date picked during editing.
        birthdayMillis = user.expiresAt;
        if (birthdayMillis > 0) {
            calendar.setTimeInMillis(birthdayMillis);
            updateBirthdayText(false);
        } else {
            updateBirthdayText(true);
        }

        // Lock all fields
        editDisableView.setVisibility(View.VISIBLE);
        if (menuItem != null) {
            menuItem.setIcon(R.drawable.ic_edit);
        }
        lockProfileFields();
        AndroidUtils.hideKeyboard(activity);
    }

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
        // The cast requires the host to be a UserActivity. activity and user must be set here
        // because initViews and every handler rely on them.
        activity = (UserActivity) getActivity();
        activity.setBackPressHandler(this);
        user = activity.getCurrentUser();
        gender = user.gender;
        // The returned Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);
    }

    @Override
    public void initViews(View view) {
        skipGenderEvent = user.gender == User.Gender.NONE;
        String[] items = activity.getResources().getStringArray(
                R.array.user_profile_gender);
        ProfileSpinnerAdapter adapter = new ProfileSpinnerAdapter(items);
        spGenderView.setAdapter(adapter);
        spGenderView.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        if (skipGenderEvent) {
                            skipGenderEvent = false;
                            return;
                        }
                        // Position + 1 gives the gender index, so position 0 yields fromIndex(1).
                        gender = User.Gender.fromIndex(position + 1);
                        genderViewOver.setVisibility(View.GONE);
                        spGenderView.setEnabled(true);
                        spGenderView.setClickable(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        bindProfileData();
        jobView.setEditorActionListener(this);
    }

    /**
     * While editing, back reverts to the saved data and stays on the screen; otherwise it finishes
     * the activity with RESULT_OK. In both cases an unsaved avatar file is removed and avatarPath
     * cleared.
     */
    @Override
    public void handleBack() {
        if (editing) {
            bindProfileData();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        deleteFileAt(avatarPath);
        avatarPath = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, leaving the current avatar and avatarPath as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            try {
                // The preview updates at once, but the image reaches the server only on save,
                // through avatarPath. If decoding throws, nothing changes apart from the log and
                // the toast.
                Bitmap bitmap = ImagePicker.getBitmapFromResult(activity,
                        resultCode, data);
                avatarView.setImageBitmap(bitmap);
                avatarPath = saveAvatarBitmap(bitmap);
            } catch (Exception e) {
                LogUtils.logMessage("L\u1ed7i khi ch\u1ecdn \u1ea3nh avatar:  " + e);
                ToastUtils.showBlackToast(activity,
                        activity.getString(
                                R.string.help_report_load_image_alert));
            }
        }
    }

    /**
     * The view ids listed here are wired to this method by the binding class. The avatar and
     * delete buttons work in either state; the overlay and birthday row act only while editing.
     */
    @OnClick({R.id.user_delete_btn, R.id.user_birthday_layout,
            R.id.user_avatar, R.id.profile_view_over})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar:
                requestPickImage();
                break;
            case R.id.profile_view_over:
                if (editing) {
                    spGenderView.performClick();
                }
                break;
            case R.id.user_delete_btn:
                new DeleteProfileDialog(activity).showDialog();
                break;
            case R.id.user_birthday_layout:
                if (editing) {
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            this, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The current moment is the latest date allowed, so future birthdays cannot be
                    // picked.
                    datePickerDialog.setMaxDate(Calendar.getInstance());
                    datePickerDialog.setYearRange(1900, 2050);
                    datePickerDialog.show(activity
                            .getSupportFragmentManager(), "DATE_PICKER_TAG");
                }
                break;
            default:

        }
    }

    /**
     * monthOfYear uses the same zero-based months as Calendar. Only the pending birthdayMillis
     * changes here; the user keeps the old value until a save succeeds.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
            int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        birthdayMillis = calendar.getTimeInMillis();
        updateBirthdayText(false);
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears down the view.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard runs the same save path as the menu item; returning false keeps the
        // default IME handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onOptionsItemSelected(menuItem);
        }
        return false;
    }

    /**
     * First tap unlocks and switches the icon to save. The next tap checks, in order, the network,
     * a non-empty name, the phone and the email; any failure returns false with the fields still
     * editable.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menuItem = item;
        if (item.getItemId() == R.id.menu_edit) {
            if (!editing) {
                item.setIcon(R.drawable.ic_save);
                unlockProfileFields();
            } else {
                // Check net here
                if (!activity.checkNetworkAvailable()) {
                    return false;
                }
                // Check field validate
                if (TextUtils.isEmpty(userNameView.getText())) {
                    showFieldError(userNameView, R.string.notification_not_input_name);
                    return false;
                }
                String phone = AppUtils.normalizePhoneNumber(phoneView.getText());
                // The phone is rejected only when it is non-empty, fails validation after
                // normalization, and belongs to an account that is not USER_REGISTRY.
                if (!TextUtils.isEmpty(phoneView.getText())
                        && (!AppUtils.isValidPhoneNumber(phone))
                        && user.accountType != User.AccountType.USER_REGISTRY) {
                    showFieldError(phoneView, R.string.notification_pattern_verify_phone);
                    return false;
                }
                String mail = emailView.getText();
                if (!TextUtils.isEmpty(mail) && (!AppUtils.isValidEmail(mail))) {
                    showFieldError(emailView, R.string.notification_pattern_verify_email);
                    return false;
                }
                // Valid
                item.setIcon(R.drawable.ic_edit);
                lockProfileFields();
                Alerts.showProgressDialog(activity);
                // A newly picked file wins; otherwise the stored avatar is sent again.
                String avatar = TextUtils.isEmpty(avatarPath) ? user.city
                        : avatarPath;
                String[] items = activity.getResources().getStringArray(
                        R.array.user_profile_gender);
                // Sends the label text from the gender array, not an index, e.g. ordinal 1 sends
                // items[0]; NONE sends an empty string.
                String genderValue = (gender == User.Gender.NONE) ? ""
                        : items[gender.ordinal() - 1];
                // The request sends the phone from user, so the edited one is set first.
                if (user.accountType != User.AccountType.USER_REGISTRY) {
                    user.nickname = phoneView.getText();
                }
                new UpdateUserInfoRequest(
                        new ProfileUpdateCallback()).updateUserInfo(user,
                        emailView.getText(),
                        userNameView.getText(),
                        avatar,
                        getString(R.string.COUNTRY_CODE),
                        BusPreferences.getLanguageCode(activity),
                        jobView.getText(),
                        genderValue, birthdayMillis);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null body counts as a connection failure, and a first byte of 1 as success. Pending edits
     * reach the user object only on success, so a failed save keeps the previous saved values.
     */
    private class ProfileUpdateCallback implements ResultListener<byte[]> {

        @Override
        public void onComplete(int rs, byte[] resultRaw) {
            Alerts.dismissProgressDialog(activity);
            if (resultRaw == null) {
                ToastUtils.showBlackToast(activity,
                        R.string.login_waiting_not_connect_server);
                return;
            }
            if (resultRaw[0] == 1) {
                ToastUtils.showBlackToast(activity,
                        R.string.user_update_profile_succeed);
                // Copies the pending edits into the user; the avatar changes only when a new file
                // was picked, and the old value is kept for deletion.
                user.district = emailView.getText();
                user.lastName = userNameView.getText();
                String backupOldAvatar = "";
                if (!TextUtils.isEmpty(avatarPath)) {
                    backupOldAvatar = user.city;
                    user.city = avatarPath;
                }
                user.expiresAt = birthdayMillis;
                user.gender = gender;
                user.token = jobView.getText();
                long result = new UserDao(activity).updateProfile(user);
                // Once the local update succeeds, the replaced avatar file is deleted. avatarPath
                // is cleared, so later deleteFileAt(avatarPath) calls no longer reach the avatar
                // now stored in user.city, and the next save sends that stored avatar.
                if (result > 0) {
                    avatarPath = "";
                    deleteFileAt(backupOldAvatar);
                }
                // Reloads the user from the database and hands it to the activity, so both hold
                // the stored copy before the fields lock again.
                user = UserDao.getUser(activity);
                activity.setUser(user);
                lockProfileFields();
            } else {
                ToastUtils.showBlackToast(activity,
                        R.string.user_update_profile_fail);
            }
        }

        /**
         * Same outcome as a null reply: the dialog closes and the pending values stay out of the
         * user object.
         */
        @Override
        public void onError(int rs, Throwable error) {
            Alerts.dismissProgressDialog(activity);
            ToastUtils.showBlackToast(activity,
                    R.string.login_waiting_not_connect_server);
        }

    }

    /**
     * Serves the gender labels as spinner rows; each position is the gender ordinal minus one.
     */
    private class ProfileSpinnerAdapter extends BaseAdapter {
        private String[] items;
        private LayoutInflater inflater;
        private final int textColor;

        ProfileSpinnerAdapter(String[] items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
            textColor = ContextCompat.getColor(activity,
                    R.color.dark_main);
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no view to reuse, and keeps the row's text view in
            // a tag so recycled rows skip findViewById.
            ViewHolder holder = null;
            View rowView = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.simple_spinner_item_ticket,
                        parent, false);
                holder.textView = (ExtendedTextView) rowView
                        .findViewById(R.id.simple_textview_item_ticket);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(getItem(position));
            holder.textView.setTextColor(ProfileSpinnerAdapter.this.textColor);
            return rowView;
        }

        private class ViewHolder {
            private ExtendedTextView textView;
        }

    }

}
// end of ProfileFragment.java
