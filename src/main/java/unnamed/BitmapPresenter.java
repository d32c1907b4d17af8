package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Single-method callback. It receives the bitmap together with where it was loaded from.
 */
public interface BitmapPresenter extends BitmapDisplayer {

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
	@Override
	void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
