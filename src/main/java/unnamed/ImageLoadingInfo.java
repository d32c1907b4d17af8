/*
 * Value holder for a single image load. It keeps the URI, both cache keys, the target size, scale
 * types, downloader and decoding settings. The constructor copies the decoding settings field by
 * field into a BitmapFactory.Options it owns, rather than keeping the object held by
 * DisplayImageOptions. All fields are final and exposed only through getters.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Holds the values for one image request. Scale type, extra data and the EXIF flag are read from
 * the options once, at construction.
 */
public class ImageLoadingInfo {

	private final String       imageUri;
	private final String       memoryCacheKey;
	private final String       diskCacheUri;
	/**
	 * Target size of the request, as returned by getImageAware.
	 */
	private final ImageSize imageAware;
	private final ImageScaleType         scaleType;
	private final ViewScaleType          viewScaleType;
	private final ImageDownloader        downloader;
	private final Object                 extraData;
	private final boolean                considerExifParams;
	private final BitmapFactory.Options  decodingOptions;

	public ImageLoadingInfo(String uri, String memoryCacheKey, String diskCacheUri, ImageSize imageAware, ViewScaleType viewScaleType, ImageDownloader downloader, DisplayImageOptions options) {
		this.imageUri = uri;
		this.memoryCacheKey = memoryCacheKey;
		this.diskCacheUri = diskCacheUri;
		this.imageAware = imageAware;
		this.scaleType = options.getImageScaleType();
		this.viewScaleType = viewScaleType;
		this.downloader = downloader;
		this.extraData = options.getExtraForDownloader();
		this.considerExifParams = options.isConsiderExifParams();

		// A fresh object, so changes made through getDecodingOptions stay with this request and do
		// not alter the Options held by options.
		decodingOptions = new BitmapFactory.Options();
		copyOptions(options.getDecodingOptions(), decodingOptions);
	}

	/**
	 * Copies the listed fields one by one. Any BitmapFactory.Options field not assigned here keeps
	 * its default value in the copy.
	 */
	private void copyOptions(BitmapFactory.Options srcOptions, BitmapFactory.Options targetOptions) {
		targetOptions.inDensity = srcOptions.inDensity;
		targetOptions.inDither = srcOptions.inDither;
		targetOptions.inInputShareable = srcOptions.inInputShareable;
		targetOptions.inJustDecodeBounds = srcOptions.inJustDecodeBounds;
		targetOptions.inPreferredConfig = srcOptions.inPreferredConfig;
		targetOptions.inPurgeable = srcOptions.inPurgeable;
		targetOptions.inSampleSize = srcOptions.inSampleSize;
		targetOptions.inScaled = srcOptions.inScaled;
		targetOptions.inScreenDensity = srcOptions.inScreenDensity;
		targetOptions.inTargetDensity = srcOptions.inTargetDensity;
		// inTempStorage, like inBitmap below, is a reference, so both Options objects share the
		// same buffer and bitmap.
		targetOptions.inTempStorage = srcOptions.inTempStorage;

		// Both helpers are always called. @TargetApi only quiets lint about the newer fields and
		// adds no runtime version check.
		copyGingerbreadOptions(srcOptions, targetOptions);
		copyHoneycombOptions(srcOptions, targetOptions);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void copyGingerbreadOptions(BitmapFactory.Options srcOptions, BitmapFactory.Options targetOptions) {
		targetOptions.inPreferQualityOverSpeed = srcOptions.inPreferQualityOverSpeed;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyHoneycombOptions(BitmapFactory.Options srcOptions, BitmapFactory.Options targetOptions) {
		targetOptions.inBitmap = srcOptions.inBitmap;
		targetOptions.inMutable = srcOptions.inMutable;
	}

	/** Returns decoding options for image. */
	public BitmapFactory.Options getDecodingOptions() {
		return decodingOptions;
	}

	public ImageDownloader getDownloader() {
		return downloader;
	}

	/**
	 * Returns extra data taken from the options passed to the constructor.
	 */
	public Object getExtraData() {
		return extraData;
	}

	public String getUri() {
		return imageUri;
	}

	public ImageScaleType getScaleType() {
		return scaleType;
	}

	public String getMemoryCacheKey() {
		return memoryCacheKey;
	}

	public String getDiskCacheUri() {
		return diskCacheUri;
	}

	public ImageSize getImageAware() {
		return imageAware;
	}

	public ViewScaleType getViewScaleType() {
		return viewScaleType;
	}

	/**
	 * The value comes from isConsiderExifParams at construction and never changes.
	 */
	public boolean shouldConsiderExifParams() {
		return considerExifParams;
	}
}
