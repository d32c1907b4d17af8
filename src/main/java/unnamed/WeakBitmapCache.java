/*
 * A memory cache for Universal Image Loader that holds bitmaps through weak references, so the
 * garbage collector may reclaim any cached bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

public class WeakBitmapCache extends BaseMemoryCache implements ImageCache {

    @Override
    protected Reference<Bitmap> createReference(Bitmap bitmap) {
        return new WeakReference<>(bitmap);
    }
}
