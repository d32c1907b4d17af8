/*
 * Shows a dialog with a message label, a text input and an OK button, built by BaseDialog from the
 * dialog_input layout. Callers set the message, an optional OK button text (extra), the dismiss
 * behavior and the listener; bindViews applies the message and extra. Pressing OK optionally
 * dismisses the dialog and then passes the input layout, not the button, to the listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

/*Input dialog for user text input
 * include: message label (R.id.dialog_input_alert_textview), ok button (R.id.dialog_input_ok_btn) and input edit text
 *
 * Action: OK dismisses the dialog (if enabled) and passes the input layout to the click listener*/
public class InputDialog extends BaseDialog implements View.OnClickListener {
    private ImageEditTextLayout inputLayout;
    private ExtendedTextView okButton;
    /**
     * When false, OK leaves the dialog open and only calls the listener.
     */
    private boolean dismissOnClick = true;

    private Object message;
    /**
     * Text for the OK button; read only in bindViews, so a value set after binding shows only if
     * bindViews runs again.
     */
    private Object extra;

    public <T> InputDialog(BaseActivity parent, T message) {
        super(parent, R.layout.dialog_input);
        this.message = message;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public <T> void setMessage(T message) {
        this.message = message;
    }

    @Override
    protected void configureWindow() {
        if (this.dialog != null && this.dialog.getWindow() != null) {
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input and OK
            // button stay visible.
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void bindViews(Dialog dialog) {
        //binding views
        inputLayout = (ImageEditTextLayout) dialog.findViewById(R.id.dialog_input);
        inputLayout.showDefaultClearAction();

        ExtendedTextView label = (ExtendedTextView) dialog.findViewById(R.id.dialog_input_alert_textview);
        label.setTextValue(message);
        okButton = (ExtendedTextView) dialog.findViewById(R.id.dialog_input_ok_btn);
        okButton.setOnClickListener(this);

        if (extra != null) {
            okButton.setTextValue(extra);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the listener runs, whichever listener is set.
        if (dismissOnClick) {
            dismiss();
        }
        if (this.clickListener != null) {
            // The listener receives inputLayout as its View argument, so it can read the entered
            // text from that layout.
            this.clickListener.onClick(inputLayout);
        }
    }

    public <T> InputDialog(BaseActivity parent, T message, View.OnClickListener defaultClickListener) {
        super(parent, R.layout.dialog_input);
        this.message = message;
        this.clickListener = defaultClickListener;
    }

    /**
     * inputLayout is assigned in bindViews; before that, getInputLayout returns null and this
     * method throws a NullPointerException.
     */
    public EditText getInputEditText() {
        return inputLayout.getEditText();
    }

    public ImageEditTextLayout getInputLayout() {
        return inputLayout;
    }

    public ExtendedTextView getOkButton() {
        return okButton;
    }

    public <T> void setExtra(T extra) {
        this.extra = extra;
    }
}
