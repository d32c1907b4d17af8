/*
 * Dialog with a message, a progress bar and a button, built from the dialog_progress layout. The
 * views are looked up only in bindViews, which also shows the stored data as the message. The
 * progress setters and getters therefore work only after bindViews has run. Button clicks are
 * passed to the optional listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.utils.VersionUtils;
import com.peltafen.widget.ExtendedTextView;

/**
 * Cửa sổ nhỏ có 1 thanh tiến độ
 */
public class ProgressDialog extends BaseDialog implements View.OnClickListener {
	private ProgressBar progressBar;
	private ExtendedTextView alertText, button;
	/**
	 * Written by setTag and setButtonVisible. It is not read in this class.
	 */
	private Object tag;
	private Object data;
	
	public <T> ProgressDialog(BaseActivity activity, T data, View.OnClickListener clickListener) {
		super(activity, R.layout.dialog_progress);
		this.data = data;
		// Assigns the inherited clickListener field; the two-argument constructor leaves it as the
		// parent sets it.
		this.clickListener = clickListener;
	}

	public <T> ProgressDialog(BaseActivity activity, T data) {
		super(activity, R.layout.dialog_progress);
		this.data = data;
	}

	/**
	 * setProgress(int, boolean) exists only from Nougat on. Older versions set the value without
	 * animation.
	 */
	public void setProgressWithAnimation(int progresss, boolean enableAnim) {
		if (VersionUtils.isNougatOrLater()) {
			progressBar.setProgress(progresss, enableAnim);
		} else {
			progressBar.setProgress(progresss);
		}
	}
	
	public void setProgressAnimated(int progress) {
		setProgressWithAnimation(progress, true);
	}
	
	public void setMax(int max) {
		progressBar.setMax(max);
	}
	
	/**
	 * Data set after bindViews is not shown until the views are bound again.
	 */
	public <T> void setData(T data) {
		this.data = data;
	}
	
	@Override
	public void bindViews(Dialog dialog) {
		alertText = (ExtendedTextView) dialog.findViewById(R.id.dialog_progress_alert);
		progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_progress_bar);
		button = (ExtendedTextView) dialog.findViewById(R.id.dialog_progress_btn);
		button.setOnClickListener(this);
		
		// The message shows whatever data was supplied through a constructor or setData before
		// binding.
		alertText.setTextValue(data);
	}

	@Override
	public void onClick(View view) {
		// With no listener, button clicks do nothing.
		if (clickListener != null) clickListener.onClick(view);
	}
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public ExtendedTextView getAlertText() {
		return alertText;
	}
	
	public <T> void setTag(T value) {
		tag = value;
	}
	
	public <T> void setButtonVisible(boolean visible, T tag) {
		// GONE also removes the button from the layout. The tag is stored whether the button is
		// shown or hidden.
		if (visible)
			button.setVisibility(View.VISIBLE);
		else button.setVisibility(View.GONE);
		setTag(tag);
	}
}
