package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays bitmap with "fade-in" animation
 *
 */
public class FadeInDisplayer implements BitmapPresenter {

	private final int durationMs;
	private final boolean fadeFromNetwork;
	private final boolean fadeFromDisc;
	private final boolean fadeFromMemory;

	/**
	 * @param durationMillis
	 *            Duration of "fade-in" animation
	 */
	public FadeInDisplayer(int durationMillis) {
		this(durationMillis, true, true, true);
	}

	/**
	 * @param durationMillis
	 *            Duration of "fade-in" animation
	 * @param fadeInImageLoadedFromNetwork
	 *            <b>true</b> - if "fade-in" animation is needed for images which have loaded from network;<br />
	 *            <b>false</b> - if not
	 * @param fadeInImageLoadedFromDisc
	 *            <b>true</b> - if "fade-in" animation is needed for images which have loaded from disc cache;<br />
	 *            <b>false</b> - if not
	 * @param fadeInImageLoadedFromMemory
	 *            <b>true</b> - if "fade-in" animation is needed for images which have loaded from memory cache;<br />
	 *            <b>false</b> - if not
	 */
	public FadeInDisplayer(int durationMillis, boolean fadeInImageLoadedFromNetwork, boolean fadeInImageLoadedFromDisc,
			boolean fadeInImageLoadedFromMemory) {
		this.durationMs = durationMillis;
		this.fadeFromNetwork = fadeInImageLoadedFromNetwork;
		this.fadeFromDisc = fadeInImageLoadedFromDisc;
		this.fadeFromMemory = fadeInImageLoadedFromMemory;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The bitmap is set first so the fade runs over the new image.
		imageAware.setImageBitmap(bitmap);

		// Each source has its own flag. Any other LoadedFrom value shows the image without a fade.
		if ((fadeFromNetwork && loadedFrom == LoadedFrom.NETWORK)
				|| (fadeFromDisc && loadedFrom == LoadedFrom.DISC_CACHE)
				|| (fadeFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
			FadeInDisplayer.fadeIn(imageAware.getWrappedView(), durationMs);
		}
	}

	/**
	 * Does nothing for a null view. Alpha runs from fully transparent to opaque, changing fast at
	 * first and slowing at the end.
	 */
	public static void fadeIn(View view, int duration) {
		if (view != null) {
			AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
			fadeImage.setDuration(duration);
			fadeImage.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(fadeImage);
		}
	}
}
