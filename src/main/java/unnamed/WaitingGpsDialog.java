/*
 * Dialog that waits for a usable location. Once shown, it polls the last known location at once
 * and then every RETRY_INTERVAL_MS, until a location is valid or TIMEOUT_MS has passed since
 * showing. A valid location goes to the listener before the dialog closes; a timeout shows a toast
 * and closes it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.widget.ProgressBar;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.utils.ToastUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.LatLng;

public class WaitingGpsDialog extends BaseDialog {

	public interface LocationCallback<P>  {
		void onLocation(P data);
	}

	public static final int TIMEOUT_MS = 6000;
	public static final int RETRY_INTERVAL_MS = 1000;

	private ProgressBar progressBar;
	private Handler handler;

	private LocationCallback<LatLng> listener;
	private FusedLocationProviderClient locationClient;

	private Object tag;

	public <T> WaitingGpsDialog setTag(T tag) {
		this.tag = tag;
		return this;
	}

	public <T> WaitingGpsDialog(BaseActivity activity, LocationCallback<LatLng> listener) {
		super(activity, R.layout.dialog_waiting_gps);
		this.listener = listener;
	}

	/**
	 * Clears pending polls so none runs after the dialog is gone.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onShow(final Dialog dialog) {
		progressBar = (ProgressBar)dialog.findViewById(R.id.progressBar);

		final long startTime = System.currentTimeMillis();
		// Reusing the handler and dropping its queued polls keeps a second show from running two
		// loops; startTime restarts with each show.
		if (handler == null) {
			handler = new Handler();
		} else {
			handler.removeCallbacksAndMessages(null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				LatLng latLng = FusedLocation.getInstance().findLastKnownLatLng();
				if (!AppUtils.isInvalidLatLng(latLng)) {
					if (listener != null) {
						listener.onLocation(latLng);
					}
					dismiss();
				} else {
					// With 1000 ms retries, polls at about 0 through 5000 ms repost themselves.
					// The first poll at 6000 ms or later gives up.
					long time = System.currentTimeMillis() - startTime;
					if (time < TIMEOUT_MS) {
						handler.postDelayed(this, RETRY_INTERVAL_MS);
					} else {
						ToastUtils.showBlackToast(dialog.getContext(), R.string.no_get_location);
						dismiss();
					}
				}
			}
		});
	}
}
