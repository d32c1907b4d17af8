/*
 * Wraps another ImageCache so that storing a bitmap first evicts an existing entry whose key the
 * supplied comparator reports as equal to the new key. Every other operation passes straight
 * through to the wrapped cache.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

public class FuzzyKeyBitmapCache implements ImageCache {
    private final ImageCache delegate;
    private final Comparator<String> keyComparator;

    public FuzzyKeyBitmapCache(ImageCache delegate, Comparator<String> keyComparator) {
        this.delegate = delegate;
        this.keyComparator = keyComparator;
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Locking on the delegate keeps the key scan and the eviction together. The put itself
        // runs after the lock is released.
        synchronized (delegate) {
            String matchingKey = null;
            // Only the first key that compares equal is evicted; any later matches stay in the
            // cache.
            for (String cacheKey : delegate.keys()) {
                if (keyComparator.compare(key, cacheKey) == 0) {
                    matchingKey = cacheKey;
                    break;
                }
            }
            if (matchingKey != null) {
                delegate.remove(matchingKey);
            }
        }
        return delegate.put(key, value);
    }

    @Override
    public Collection<String> keys() {
        return delegate.keys();
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public Bitmap get(String key) {
        return delegate.get(key);
    }
}
