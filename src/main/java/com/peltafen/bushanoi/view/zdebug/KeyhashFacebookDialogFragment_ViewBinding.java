/*
 * Fills KeyhashFacebookDialogFragment's three EditText fields from the inflated view in the
 * constructor and sets them back to null in unbind. unbind may be called only once per binding.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltafen.bushanoi.R;

public class KeyhashFacebookDialogFragment_ViewBinding implements Unbinder {
  private KeyhashFacebookDialogFragment target;

  @UiThread
  public KeyhashFacebookDialogFragment_ViewBinding(KeyhashFacebookDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in its message.
    target.keyHash = Utils.findRequiredViewAsType(source, R.id.keyhash_fb, "field 'keyHash'", EditText.class);
    target.packageName = Utils.findRequiredViewAsType(source, R.id.keyhash_packagename, "field 'packageName'", EditText.class);
    target.idFb = Utils.findRequiredViewAsType(source, R.id.fb_id, "field 'idFb'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KeyhashFacebookDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyHash = null;
    target.packageName = null;
    target.idFb = null;
  }
}
