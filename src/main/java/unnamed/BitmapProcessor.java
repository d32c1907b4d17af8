package unnamed;

import android.graphics.Bitmap;

/**
 * Single-method hook that takes a bitmap and returns the processed result.
 */
public interface BitmapProcessor {
	/**
	 * Process incoming image
	 * 
	 * @param bitmap
	 *            Original bitmap
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
