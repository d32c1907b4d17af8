/*
 * Connects the about dialog's two tappable views to its onClick and disconnects them again. The
 * constructor finds each required view in the source tree, stores it and installs a debouncing
 * listener that forwards the tap. unbind clears the target, the listeners and the stored views.
 */
package com.peltafen.bushanoi.view.help;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class AboutAppDialogFragment_ViewBinding implements Unbinder {
  private AboutAppDialogFragment target;

  private View helpLikeAppView;
  private View copyrightView;

  @UiThread
  public AboutAppDialogFragment_ViewBinding(final AboutAppDialogFragment fragment, View source) {
    this.target = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.help_like_app, "method 'onClick'");
    helpLikeAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_copyright_transerco, "method 'onClick'");
    copyrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws, because the first one already cleared the target and the views.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    helpLikeAppView.setOnClickListener(null);
    helpLikeAppView = null;
    copyrightView.setOnClickListener(null);
    copyrightView = null;
  }
}
