/*
 * The Universal Image Loader memory cache contract, restated here for Bitmap values keyed by
 * String.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;

public interface ImageCache extends MemoryCache {
	boolean put(String key, Bitmap value);
	Collection<String> keys();
	void clear();
	Bitmap get(String key);
	Bitmap remove(String key);
}
