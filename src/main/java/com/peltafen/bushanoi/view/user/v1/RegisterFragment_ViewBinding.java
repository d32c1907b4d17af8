/*
 * Connects `RegisterFragment`'s annotated fields and click methods to views in its layout. The
 * constructor looks up each required view by id, stores it in the fragment field and attaches a
 * debounced click listener that calls `onClick` or `onClickLanguage`. References to the clickable
 * views are kept here so that `unbind` can detach their listeners. `unbind` then clears the
 * fragment fields and may run only once per binding.
 */
package com.peltafen.bushanoi.view.user.v1;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

/**
 * Created by `ButterKnife.bind` and returned as the `Unbinder` that the fragment releases in
 * `onDestroyView`.
 */
public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in `unbind`, which is how a second `unbind` call is detected.
   */
  private RegisterFragment target;

  /**
   * Each clickable view is kept only so its listener can be removed in `unbind`.
   */
  private View viewTermCheckbox;

  private View viewTermTitle;

  private View viewNextButton;

  private View viewTermLayout;

  private View viewLanguageVietnamese;

  private View viewLanguageEnglish;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // `findRequiredViewAsType` fails on a missing id or a wrong view type; the quoted text names
    // the field in that error.
    target.iedtPhone = Utils.findRequiredViewAsType(source, R.id.user_register_input_phone, "field 'iedtPhone'", ImageEditTextLayout.class);
    target.iedtName = Utils.findRequiredViewAsType(source, R.id.user_register_input_name, "field 'iedtName'", ImageEditTextLayout.class);
    target.iedtEmail = Utils.findRequiredViewAsType(source, R.id.user_register_input_email, "field 'iedtEmail'", ImageEditTextLayout.class);
    // The checkbox is both a bound field and a click source, so it is looked up once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.reigister_term_of_used_checkbox, "field 'ckTermOfUsed' and method 'onClick'");
    target.ckTermOfUsed = Utils.castView(view, R.id.reigister_term_of_used_checkbox, "field 'ckTermOfUsed'", AppCompatCheckBox.class);
    viewTermCheckbox = view;
    // Debouncing listeners drop rapid repeat taps before forwarding to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.etvVILable = Utils.findRequiredViewAsType(source, R.id.register_language_vi_label, "field 'etvVILable'", ExtendedTextView.class);
    target.etvENLable = Utils.findRequiredViewAsType(source, R.id.register_language_en_label, "field 'etvENLable'", ExtendedTextView.class);
    view = Utils.findRequiredView(source, R.id.term_of_used_title, "method 'onClick'");
    viewTermTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_register_next_btn, "method 'onClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.term_of_used_layout, "method 'onClick'");
    viewTermLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Both language views forward to `onClickLanguage`, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.register_language_vietnamese, "method 'onClickLanguage'");
    viewLanguageVietnamese = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLanguage(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_language_english, "method 'onClickLanguage'");
    viewLanguageEnglish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLanguage(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // Unbinding twice fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the destroyed view tree.
    target.iedtPhone = null;
    target.iedtName = null;
    target.iedtEmail = null;
    target.ckTermOfUsed = null;
    target.etvVILable = null;
    target.etvENLable = null;

    // Each stored view has its listener removed so that it no longer holds this binding or the
    // fragment.
    viewTermCheckbox.setOnClickListener(null);
    viewTermCheckbox = null;
    viewTermTitle.setOnClickListener(null);
    viewTermTitle = null;
    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
    viewTermLayout.setOnClickListener(null);
    viewTermLayout = null;
    viewLanguageVietnamese.setOnClickListener(null);
    viewLanguageVietnamese = null;
    viewLanguageEnglish.setOnClickListener(null);
    viewLanguageEnglish = null;
  }
}
