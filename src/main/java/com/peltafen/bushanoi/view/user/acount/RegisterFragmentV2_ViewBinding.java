/*
 * Connects RegisterFragmentV2's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each view by id, stores it in the fragment's field, and wires the clickable
 * views to onClick or onClickLanguage through debouncing listeners. It also keeps its own
 * reference to each clickable view. unbind uses those references to remove the listeners, clears
 * the fragment's fields, and may run only once per binding.
 */
package com.peltafen.bushanoi.view.user.acount;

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

public class RegisterFragmentV2_ViewBinding implements Unbinder {
  private RegisterFragmentV2 target;

  private View viewTermCheckbox;

  private View viewLanguageEnglish;

  private View viewLanguageVietnamese;

  private View viewTermTitle;

  private View viewNextButton;

  private View viewTermLayout;

  private View viewFacebookCover;

  /**
   * A required lookup throws IllegalStateException naming the field or method when its id is
   * missing from the layout, so a layout without any one of these views fails here.
   */
  @UiThread
  public RegisterFragmentV2_ViewBinding(final RegisterFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.iedtPhone = Utils.findRequiredViewAsType(source, R.id.user_register_input_phone, "field 'iedtPhone'", ImageEditTextLayout.class);
    // The checkbox is looked up once, cast for the typed field, and reused as the click view, so
    // the same view fills ckTermOfUsed and calls onClick.
    view = Utils.findRequiredView(source, R.id.reigister_term_of_used_checkbox, "field 'ckTermOfUsed' and method 'onClick'");
    target.ckTermOfUsed = Utils.castView(view, R.id.reigister_term_of_used_checkbox, "field 'ckTermOfUsed'", AppCompatCheckBox.class);
    viewTermCheckbox = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not run the
    // handler twice, for example submitting twice from the next button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etvVILable = Utils.findRequiredViewAsType(source, R.id.register_language_vi_label, "field 'etvVILable'", ExtendedTextView.class);
    target.etvENLable = Utils.findRequiredViewAsType(source, R.id.register_language_en_label, "field 'etvENLable'", ExtendedTextView.class);
    // The Facebook cover is both a bound field, whose visibility the fragment toggles, and a click
    // source routed to onClick.
    view = Utils.findRequiredView(source, R.id.user_register_view_facebook, "field 'viewOverFacebook' and method 'onClick'");
    target.viewOverFacebook = view;
    viewFacebookCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.term_of_used_title, "method 'onClick'");
    viewTermTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_register_next_btn, "method 'onClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.term_of_used_layout, "method 'onClick'");
    viewTermLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_language_vietnamese, "method 'onClickLanguage'");
    viewLanguageVietnamese = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLanguage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_language_english, "method 'onClickLanguage'");
    viewLanguageEnglish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLanguage(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragmentV2 target = this.target;
    // Clearing target first makes a second unbind throw instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iedtPhone = null;
    target.ckTermOfUsed = null;
    target.etvVILable = null;
    target.etvENLable = null;
    target.viewOverFacebook = null;

    // Listeners are removed from the stored views so that those views no longer call into the
    // fragment after unbinding.
    viewTermCheckbox.setOnClickListener(null);
    viewTermCheckbox = null;
    viewFacebookCover.setOnClickListener(null);
    viewFacebookCover = null;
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
