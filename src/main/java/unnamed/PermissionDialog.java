package unnamed;

import android.view.View;

import com.peltafen.bushanoi.view.base.BaseActivity;

/**
 * Asks the user to allow or deny something: a MessageDialog that always shows both buttons.
 * Allow is the OK button and deny the cancel button.
 */
public class PermissionDialog extends MessageDialog {

  public <T> PermissionDialog(BaseActivity activity, T message) {
    super(activity, message);
    this.showCancel = true;
  }

  /**
   * Each text may be a string resource id or any object.
   */
  public PermissionDialog(BaseActivity activity, Object message, Object allowText, Object denyText) {
    this(activity, message);
    this.positiveText = allowText;
    this.negativeText = denyText;
  }

  public void setNegativeButtonText(int textRes) {
    this.negativeText = textRes;
  }

  public void setAllowListener(View.OnClickListener listener) {
    setOnOkClickListener(listener);
  }

  public void setDenyListener(View.OnClickListener listener) {
    this.negativeListener = listener;
  }
}
