/*
 * Asks the user to confirm deleting their profile and then carries out the deletion. setupDialog
 * fills the two-button layout. Any tap closes the dialog; a positive tap with network shows a
 * loading indicator and hands the current user and country code to a DeleteUserController, with
 * this dialog as its result listener. onError and onComplete both hide the loading indicator
 * first. onComplete then reads a status byte from the reply and either shows a failure message or
 * clears local account data and restarts the app.
 */
package com.peltafen.bushanoi.view.user.acount;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.controller.DeleteUserController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;
import com.facebook.login.LoginManager;

import unnamed.Alerts;
import unnamed.BaseDialog;
import unnamed.PacketReader;
import unnamed.UserDao;

class DeleteProfileDialog extends BaseDialog
        implements ResultListener<byte[]>, View.OnClickListener {

    private UserActivity activity;

    DeleteProfileDialog(UserActivity context) {
        super(context, R.layout.dialog_two_button);

        this.activity = context;
    }

    @Override
    public void setupDialog(Dialog container) {
        ExtendedTextView tvContent = container.findViewById(R.id.dialog_two_btn_content);
        tvContent.setText(activity.getResources().getString(R.string.user_profile_manager_delete_detail));

        ExtendedTextView tvNegativeButton = container.findViewById(R.id.negative_btn);
        tvNegativeButton.setOnClickListener(this);
        ExtendedTextView tvPositiveButton = container.findViewById(R.id.positive_btn);
        tvPositiveButton.setTextColor(ContextCompat.getColor(context, R.color.ProfileFragment_delete_button));
        tvPositiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the id check means the negative button needs no branch of its own: it
        // only closes the dialog.
        dismiss();

        if (v.getId() == R.id.positive_btn
                && activity.checkNetworkAvailable()) {
            Alerts.showLoading(activity);

            // Passing this dialog as the listener routes the server reply to onComplete or onError
            // below, after the dialog has already been dismissed.
            DeleteUserController deleteUserController = new DeleteUserController(DeleteProfileDialog.this);
            deleteUserController.requestDelete(activity.getCurrentUser(),
                    activity.getString(R.string.COUNTRY_CODE));
        }
    }

    @Override
    public void onError(int statusCode, Throwable e) {
        Alerts.hideLoading(activity);

        ToastUtils.showBlackToast(activity, R.string.user_delete_profile_fail);
    }

    @Override
    public void onComplete(int statusCode, byte[] response) {
        Alerts.hideLoading(activity);

        if (null == response) {
            ToastUtils.showBlackToast(activity, R.string.user_delete_profile_fail);
            return;
        }

        // The reply starts with one status byte. A 0 is followed by a message string and a 1 means
        // deleted; any other value only hides the loading indicator.
        PacketReader reader = PacketReader.wrap(response);
        byte result = reader.readByte();
        switch (result) {
            case 0:
                String message = reader.readString();
                // A null or empty server message falls back to the generic failure text.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showBlackToast(context, message);
                } else {
                    ToastUtils.showBlackToast(activity, R.string.user_delete_profile_fail);
                }
                break;
            case 1:
                //if case is logged in by facebook we have to logOut it.
                if (activity.getCurrentUser().accountType == User.AccountType.FACEBOOK) {
                    LoginManager.getInstance().logOut();
                }

                // Local user records are wiped only for status 1, after the Facebook logout has
                // read the current account type and before the app restarts.
                UserDao dao = new UserDao(activity);
                dao.deleteAll();

                ToastUtils.showBlackToast(activity, R.string.user_delete_profile_succeed);
                activity.restart();
                break;
        }
    }
}
