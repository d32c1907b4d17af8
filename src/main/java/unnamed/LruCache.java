package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache;

/**
 * Size-limited bitmap cache on UIL's LimitedMemoryCache: sizeOf measures an entry, and
 * removeEldest gives the entry to drop while the total is over maxSize.
 */
public abstract class LruCache extends LimitedMemoryCache implements ImageCache {

  public LruCache(int maxSize) {
    super(maxSize);
  }

  protected abstract int sizeOf(Bitmap value);

  protected abstract Bitmap removeEldest();

  @Override
  protected int getSize(Bitmap value) {
    return sizeOf(value);
  }

  @Override
  protected Bitmap removeNext() {
    return removeEldest();
  }
}
