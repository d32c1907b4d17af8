package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

/**
 * Single-method callback. It receives the bitmap together with where it was loaded from.
 */
public interface BitmapPresenter {

	/**
	 * Presents the loaded bitmap in the given {@link ImageAware}.
	 *
	 * @param loadedBitmap
	 *            bitmap to present
	 * @param imageAware
	 *            {@link ImageAware} which should display image
	 * @param loadedFrom
	 *            where the bitmap was loaded from
     */
	void present(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
