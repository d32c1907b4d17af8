package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.peltafen.bushanoi.view.base.BaseActivity;

/**
 * Base of the app's small dialogs. It wraps an android Dialog built from a layout id on the first
 * show and hands it to the subclass hooks to bind views. BaseActivity.showDialog tracks at most one
 * of these at a time; the layout id doubles as the dialog id.
 */
public class BaseDialog {

  /**
   * Told when the dialog goes away by any path (button, Back, outside touch).
   */
  public interface DialogListener {
    void onDismiss(BaseDialog dialog);
  }

  protected Context context;
  protected BaseActivity activity;
  protected Dialog dialog;
  protected View.OnClickListener clickListener;
  protected View.OnClickListener onOkListener;
  /**
   * Whether a button closes the dialog before its listener runs; on by default.
   */
  protected boolean autoDismiss = true;

  private final int layoutId;
  private boolean cancelable = true;
  private View.OnClickListener closeListener;
  private DialogListener dialogListener;

  /**
   * The activity is given later, by show(BaseActivity).
   */
  public BaseDialog(int layoutId) {
    this.layoutId = layoutId;
  }

  public BaseDialog(BaseActivity activity, int layoutId) {
    this(activity, layoutId, true);
  }

  /**
   * cancelable false keeps the dialog up on Back and on a touch outside it.
   */
  public BaseDialog(BaseActivity activity, int layoutId, boolean cancelable) {
    this(layoutId);
    this.activity = activity;
    this.context = activity;
    this.cancelable = cancelable;
  }

  /**
   * Shows through the activity, so the activity tracks this dialog. display() and showDialog()
   * are the same call.
   */
  public void show() {
    if (activity != null) {
      activity.showDialog(this);
    }
  }

  public void display() {
    show();
  }

  public void showDialog() {
    show();
  }

  /**
   * Builds the android Dialog on the first show for this activity and binds its views once. The
   * onShow hook runs on every show.
   */
  public void show(BaseActivity host) {
    if (dialog == null || activity != host) {
      activity = host;
      context = host;
      dialog = new Dialog(host);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(layoutId);
      dialog.setCancelable(cancelable);
      dialog.setCanceledOnTouchOutside(cancelable);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
          if (closeListener != null) {
            closeListener.onClick(dialog.findViewById(android.R.id.content));
          }
        }
      });
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
          if (dialogListener != null) {
            dialogListener.onDismiss(BaseDialog.this);
          }
        }
      });
      configureWindow();
      bindViews(dialog);
    }
    dialog.show();
    onShow(dialog);
  }

  /**
   * dismissDialog() and close() end here too, so an override of this sees every close.
   */
  public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public void dismissDialog() {
    dismiss();
  }

  public void close() {
    dismiss();
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  public int getDialogId() {
    return layoutId;
  }

  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    if (dialog != null) {
      dialog.setCancelable(cancelable);
      dialog.setCanceledOnTouchOutside(cancelable);
    }
  }

  public void setAutoDismiss(boolean autoDismiss) {
    this.autoDismiss = autoDismiss;
  }

  public void setDialogListener(DialogListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  /**
   * The OK action. setButtonListener and setPositiveListener are the same call.
   */
  public void setOnOkClickListener(View.OnClickListener listener) {
    this.onOkListener = listener;
  }

  public void setButtonListener(View.OnClickListener listener) {
    setOnOkClickListener(listener);
  }

  public void setPositiveListener(View.OnClickListener listener) {
    setOnOkClickListener(listener);
  }

  /**
   * Runs when the user cancels the dialog with Back or a touch outside it.
   */
  public void setOnCloseListener(View.OnClickListener listener) {
    this.closeListener = listener;
  }

  /**
   * Hook before the views are bound, for window settings. Nothing to set by default.
   */
  protected void configureWindow() {
  }

  /**
   * Binds the content views, once per built dialog. Subclasses override this or one of the
   * other names below, each of which this default calls.
   */
  public void bindViews(Dialog dialog) {
    bindDialogViews(dialog);
    setupDialog(dialog);
    setUpDialog(dialog);
    onSetContent(dialog);
    onDialogCreated(dialog);
    initView(dialog);
  }

  public void bindDialogViews(Dialog dialog) {
  }

  public void setupDialog(Dialog dialog) {
  }

  public void setUpDialog(Dialog dialog) {
  }

  public void onSetContent(Dialog dialog) {
  }

  public void onDialogCreated(Dialog dialog) {
  }

  public void initView(Dialog dialog) {
  }

  /**
   * Runs after every show, once the views are bound.
   */
  public void onShow(Dialog dialog) {
  }
}
