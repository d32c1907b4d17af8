/*
 * Keeps an access-ordered map of bitmaps next to the base size-limited cache, so that when the
 * base cache needs room, removeNext evicts the least recently used bitmap. Put, get, remove and
 * clear update both stores, and each bitmap is weighed by its pixel byte count.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache;

public class BitmapLruCache2 extends LimitedMemoryCache implements ImageCache {
    private static final float LOAD_FACTOR = 1.1f;
    private static final int INITIAL_CAPACITY = 10;
    /**
     * The third constructor argument, true, orders entries by access, so iteration starts at the
     * least recently used key.
     */
    private final Map<String, Bitmap> cacheMap = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(INITIAL_CAPACITY, LOAD_FACTOR, true));

    public BitmapLruCache2(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    public Bitmap remove(String key) {
        cacheMap.remove(key);
        return super.remove(key);
    }

    @Override
    public boolean put(String key, Bitmap value) {
        boolean result = super.put(key, value);
        if (result) {
            cacheMap.put(key, value);
        }
        return result;
    }

    @Override
    public void clear() {
        cacheMap.clear();
        super.clear();
    }

    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }

    @Override
    protected int getSize(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected Bitmap removeNext() {
        synchronized (cacheMap) {
            // Iterating a synchronized map needs its lock. The loop returns on the first and
            // eldest entry, so iteration stops after the removal. It yields null when the map is
            // empty.
            for (Map.Entry<String, Bitmap> eldest : cacheMap.entrySet()) {
                Bitmap b = eldest.getValue();
                cacheMap.remove(eldest.getKey());
                return b;
            }
            return null;
        }
    }

    @Override
    public Bitmap get(String key) {
        // The cacheMap lookup only marks the key as recently used; the bitmap returned comes from
        // the base cache.
        Bitmap result = cacheMap.get(key);
        result = super.get(key);
        return result;
    }
}
