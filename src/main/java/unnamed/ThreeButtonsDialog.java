/*
 * Shows a dialog with a message and three buttons, configured through a fluent builder. Setters on
 * ThreeButtonsBuilder collect the texts and click listeners. show wraps the builder in a new
 * ThreeButtonsDialog and hands it to the activity, and bindViews later copies the builder's values
 * into the dialog_three_button layout. The dialog holds the builder itself, so changes made to the
 * builder before the views are bound still show up.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.widget.ExtendedTextView;

public class ThreeButtonsDialog extends BaseDialog {
	/**
	 * Source of every text and listener; it is read only in bindViews.
	 */
	private ThreeButtonsBuilder builder;

	@Override
	public void bindViews(Dialog dialog) {
		ExtendedTextView content = (ExtendedTextView) dialog.findViewById(R.id.dialog_three_btn_content);
		content.setTextValue(builder.getContent());
		LogUtils.logMessage("ThreeButtonsDialog: "+ content.getText().toString());

		ExtendedTextView firstButton = (ExtendedTextView) dialog.findViewById(R.id.first_btn);
		firstButton.setTextValue(builder.getFirstText());
		// Each button closes the dialog before calling its listener, so a listener always runs
		// after dismissal. A listener may be absent, in which case the click only closes the
		// dialog.
		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (builder.getFirstListener() != null) {
					builder.getFirstListener().onClick(v);
				}
			}
		});

		ExtendedTextView secondButton = (ExtendedTextView) dialog.findViewById(R.id.second_btn);
		secondButton.setTextValue(builder.getSecondText());
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (builder.getSecondListener() != null) {
					builder.getSecondListener().onClick(v);
				}
			}
		});

		ExtendedTextView thirdButton = (ExtendedTextView) dialog.findViewById(R.id.third_btn);
		thirdButton.setTextValue(builder.getThirdText());
		thirdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (builder.getThirdListener() != null) {
					builder.getThirdListener().onClick(v);
				}
			}
		});
	}

	public ThreeButtonsDialog(ThreeButtonsBuilder threeButtonsBuilder) {
		super(R.layout.dialog_three_button);
		this.builder = threeButtonsBuilder;
	}

	/**
	 * Texts are typed Object and passed straight to setTextValue, so they may be any value that
	 * method accepts.
	 */
	public static class ThreeButtonsBuilder {

		private Object firstText;
		private View.OnClickListener firstListener;
		private Object content;
		private Object secondText;
		private View.OnClickListener secondListener;
		private Object thirdText;
		private View.OnClickListener thirdListener;

		private BaseActivity activity;

		public Object getFirstText() {
			return firstText;
		}

		public View.OnClickListener getFirstListener() {
			return firstListener;
		}

		public Object getContent() {
			return content;
		}

		public Object getSecondText() {
			return secondText;
		}

		public View.OnClickListener getSecondListener() {
			return secondListener;
		}

		public Object getThirdText() {
			return thirdText;
		}

		public View.OnClickListener getThirdListener() {
			return thirdListener;
		}

		public ThreeButtonsBuilder() {
		}

		public ThreeButtonsBuilder setFirstText(Object firstText) {
			this.firstText = firstText;
			return this;
		}

		public ThreeButtonsBuilder setFirstListener(View.OnClickListener firstListener) {
			this.firstListener = firstListener;
			return this;
		}

		public ThreeButtonsBuilder setContent(Object content) {
			this.content = content;
			return this;
		}

		public ThreeButtonsBuilder setSecondText(Object secondText) {
			this.secondText = secondText;
			return this;
		}

		public ThreeButtonsBuilder setSecondListener(View.OnClickListener secondListener) {
			this.secondListener = secondListener;
			return this;
		}

		public ThreeButtonsBuilder setThirdText(Object thirdText) {
			this.thirdText = thirdText;
			return this;
		}

		public ThreeButtonsBuilder setThirdListener(View.OnClickListener thirdListener) {
			this.thirdListener = thirdListener;
			return this;
		}

		/**
		 * Records the activity, builds a dialog from this builder and lets the activity display
		 * it. Each call creates a new dialog, so one builder can be shown more than once.
		 */
		public void show(BaseActivity activity) {
			this.activity = activity;
			ThreeButtonsDialog dialog = new ThreeButtonsDialog(this);
			activity.showDialog(dialog);
		}
	}
}
