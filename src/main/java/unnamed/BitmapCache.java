package unnamed;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

/**
 * Unlimited bitmap cache on UIL's BaseMemoryCache; subclasses choose the reference kind that
 * holds each bitmap (createReference).
 */
public abstract class BitmapCache extends BaseMemoryCache implements ImageCache {
}
