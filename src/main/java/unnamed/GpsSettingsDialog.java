/*
 * Two-button dialog saying location is not enabled. Cancel closes it. OK closes it straight away
 * when FusedLocation reports an enabled provider; otherwise OK opens the system location settings
 * screen and then closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.widget.ExtendedTextView;

public class GpsSettingsDialog extends BaseDialog {
	/**
	 * Kept for reading resources and for starting the settings intent.
	 */
	private Activity activity;

	public GpsSettingsDialog(BaseActivity activity) {
		super(activity, com.peltafen.bushanoi.R.layout.dialog_two_button);
		this.activity = activity;
	}

	@Override
	public void bindDialogViews(Dialog dialog) {
		ExtendedTextView content = (ExtendedTextView) dialog
				.findViewById(com.peltafen.bushanoi.R.id.dialog_two_btn_content);
		content.setText(activity.getResources().getString(
				com.peltafen.bushanoi.R.string.gps_network_not_enabled));
		ExtendedTextView cancelBtn = dialog
				.findViewById(com.peltafen.bushanoi.R.id.negative_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		ExtendedTextView okBtn = dialog
				.findViewById(com.peltafen.bushanoi.R.id.positive_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at click time, so a provider the user enabled while the dialog was open
				// skips the settings screen.
				if (FusedLocation.isAnyProviderEnabled(activity)) {
					close();
				} else {
					Intent callSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(callSettingIntent);
					// Closed after the settings screen is launched, so the dialog is gone when the
					// user returns.
					close();
				}
			}
		});
	}
}
