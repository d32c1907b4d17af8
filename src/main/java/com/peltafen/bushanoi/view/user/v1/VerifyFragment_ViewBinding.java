/*
 * Wires VerifyFragment's annotated fields and click handler to the views in its layout. The
 * constructor finds each required view under the source view and assigns the four fields. It
 * attaches click listeners on the verify, resend and cancel buttons, all forwarding to the
 * fragment's onClick. unbind reverses this by clearing the fields and listeners, and it may be
 * called only once per binding.
 */
package com.peltafen.bushanoi.view.user.v1;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class VerifyFragment_ViewBinding implements Unbinder {
    private VerifyFragment target;

    private View verifyButtonView;
    private View tryButtonView;
    private View cancelButtonView;

    @UiThread
    public VerifyFragment_ViewBinding(final VerifyFragment fragment, View source) {
        this.target = fragment;

        fragment.phoneRegisterTv = Utils.findRequiredViewAsType(source, R.id.create_active_phone, "field 'phoneRegisterTv'", ExtendedTextView.class);
        fragment.verifyEdt = Utils.findRequiredViewAsType(source, R.id.user_verify_input_code, "field 'verifyEdt'", ImageEditTextLayout.class);
        verifyButtonView = Utils.findRequiredView(source, R.id.user_verify_btn, "field 'userVerifyBtn' and method 'onClick'");
        fragment.userVerifyBtn = Utils.castView(verifyButtonView, R.id.user_verify_btn, "field 'userVerifyBtn'", ExtendedTextView.class);
        // The debouncing listener drops a rapid second click, so one tap cannot trigger two
        // requests.
        verifyButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        tryButtonView = Utils.findRequiredView(source, R.id.user_verify_try_btn, "field 'verifyTryBtn' and method 'onClick'");
        fragment.verifyTryBtn = Utils.castView(tryButtonView, R.id.user_verify_try_btn, "field 'verifyTryBtn'", ExtendedTextView.class);
        tryButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        // The cancel button has no field and is kept only to attach and later remove its listener.
        cancelButtonView = Utils.findRequiredView(source, R.id.user_verify_cancel_btn, "method 'onClick'");
        cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyFragment target = this.target;
        // Clearing target first turns a second unbind into an IllegalStateException instead of a
        // silent repeat.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.phoneRegisterTv = null;
        target.verifyEdt = null;
        target.userVerifyBtn = null;
        target.verifyTryBtn = null;
        // Removing the listeners stops views that outlive the binding from calling into the
        // fragment.
        this.verifyButtonView.setOnClickListener(null);
        this.verifyButtonView = null;
        this.tryButtonView.setOnClickListener(null);
        this.tryButtonView = null;
        this.cancelButtonView.setOnClickListener(null);
        this.cancelButtonView = null;
    }
}
