/*
 * Looks up the profile layout's views and assigns them to the fragment's fields, wiring the
 * avatar, gender overlay, delete button and birthday row to the fragment's onClick. Each click
 * goes through a debouncing listener. unbind undoes all of it, clearing the fields and listeners
 * so the fragment keeps no views after its own view is destroyed.
 */
package com.peltafen.bushanoi.view.user.acount;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
    private ProfileFragment target;

    private View avatarClickView;
    private View genderOverClickView;
    private View deleteClickView;
    private View birthdayClickView;

    /**
     * Every lookup uses a required-view call that fails when the id is missing from the layout.
     */
    @UiThread
    public ProfileFragment_ViewBinding(final ProfileFragment fragment,
            View source) {
        this.target = fragment;
        View view = Utils.findRequiredView(source, R.id.user_avatar, "field 'avatarView' and method 'onClick'");
        fragment.avatarView = Utils.castView(view, R.id.user_avatar, "field 'avatarView'", RoundedImageView.class);
        avatarClickView = view;
        // The debouncing listener drops rapid repeat clicks and forwards the rest to the
        // fragment's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        fragment.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'userNameView'", ImageEditTextLayout.class);
        fragment.emailView = Utils.findRequiredViewAsType(source, R.id.user_email_view, "field 'emailView'", ImageEditTextLayout.class);
        fragment.birthDayView = Utils.findRequiredViewAsType(source, R.id.user_birthday_view, "field 'birthDayView'", ExtendedTextView.class);
        fragment.spGenderView = Utils.findRequiredViewAsType(source, R.id.user_gender_view, "field 'spGenderView'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.profile_view_over, "field 'genderViewOver' and method 'onClick'");
        fragment.genderViewOver = view;
        genderOverClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        fragment.jobView = Utils.findRequiredViewAsType(source, R.id.user_job_view, "field 'jobView'", ImageEditTextLayout.class);
        fragment.editDisableView = Utils.findRequiredView(source, R.id.edit_profile_diable_view, "field 'editDisableView'");
        fragment.phoneView = Utils.findRequiredViewAsType(source, R.id.user_phone_view, "field 'phoneView'", ImageEditTextLayout.class);
        // The delete button and birthday row have no fragment field; they are kept here only so
        // unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.user_delete_btn, "method 'onClick'");
        deleteClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_birthday_layout, "method 'onClick'");
        birthdayClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
    }

    /**
     * A second call throws, because target is cleared on the first one.
     */
    @Override
    @CallSuper
    public void unbind() {
        ProfileFragment fragment = this.target;
        if(fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        fragment.avatarView = null;
        fragment.userNameView = null;
        fragment.emailView = null;
        fragment.birthDayView = null;
        fragment.spGenderView = null;
        fragment.genderViewOver = null;
        fragment.jobView = null;
        fragment.editDisableView = null;
        fragment.phoneView = null;
        // Removing the listeners stops the views from holding the fragment through these
        // callbacks.
        this.avatarClickView.setOnClickListener(null);
        this.avatarClickView = null;
        this.genderOverClickView.setOnClickListener(null);
        this.genderOverClickView = null;
        this.deleteClickView.setOnClickListener(null);
        this.deleteClickView = null;
        this.birthdayClickView.setOnClickListener(null);
        this.birthdayClickView = null;
    }
}
