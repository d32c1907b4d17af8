package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * Message with an OK button, and a cancel button when setShowCancel(true). The message and the
 * button texts may be a string resource id or any object; they are read when the views are bound,
 * so set them before show.
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {
  private Object message;
  protected Object positiveText;
  protected Object negativeText;
  protected boolean showCancel = false;
  protected View.OnClickListener negativeListener;

  public <T> MessageDialog(BaseActivity activity, T message) {
    super(activity, R.layout.dialog_two_button);
    this.message = message;
  }

  public <T> MessageDialog(BaseActivity activity, T message, View.OnClickListener okListener) {
    this(activity, message);
    this.onOkListener = okListener;
  }

  public void setPositiveButtonText(int textRes) {
    this.positiveText = textRes;
  }

  public void setShowCancel(boolean showCancel) {
    this.showCancel = showCancel;
  }

  @Override
  public void bindViews(Dialog dialog) {
    ExtendedTextView content = dialog.findViewById(R.id.dialog_two_btn_content);
    content.setTextValue(message);
    ExtendedTextView okButton = dialog.findViewById(R.id.positive_btn);
    okButton.setTextValue(positiveText);
    okButton.setOnClickListener(this);
    ExtendedTextView cancelButton = dialog.findViewById(R.id.negative_btn);
    cancelButton.setTextValue(negativeText);
    cancelButton.setOnClickListener(this);
    cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
  }

  /**
   * Closes first (unless autoDismiss is off), then runs the button's listener if any.
   */
  @Override
  public void onClick(View v) {
    if (autoDismiss) {
      dismissDialog();
    }
    View.OnClickListener listener = v.getId() == R.id.positive_btn ? onOkListener : negativeListener;
    if (listener != null) {
      listener.onClick(v);
    }
  }
}
