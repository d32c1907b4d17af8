package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache;

/**
 * A synchronized list records insertion order so that removeNext evicts the earliest put. The
 * superclass holds only weak references.
 */
public class BitmapLruCache extends LimitedMemoryCache implements ImageCache {
    private final List<Bitmap> bitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Tim kiem va xoa phan tu bitmap dua vao id
     *
     * @param id : id cua bo nho dem can lay
     * @return bitmap da xoa
     */
    @Override
    public Bitmap remove(String id) {
        // The bitmap is fetched before super.remove so it can also be dropped from the order list.
        Bitmap bitmap = super.get(id);
        if (bitmap != null)
            bitmaps.remove(bitmap);
        return super.remove(id);
    }

    /**
     * Them phan tu lam cache vao 2 noi chua
     *
     * @param id       la id cua cache
     * @param bitmap   bitmap ma ban can luu cache
     * @return true neu phan tu duoc cache, nguoc lai la false
     */
    @Override
    public boolean put(String id, Bitmap bitmap) {
        if (super.put(id, bitmap)) {
            bitmaps.add(bitmap);
            return true;
        }
        return false;
    }

    /** Xoa tat ca cac phan tu cache */
    @Override
    public void clear() {
        bitmaps.clear();
        super.clear();
    }

    /** Tao reference tro den phan tu can luu */
    @Override
    protected Reference<Bitmap> createReference(Bitmap data) {
        return new WeakReference<>(data);
    }

    /** Tinh kich thuoc bitmap */
    @Override
    protected int getSize(Bitmap data) {
        // Byte size is row bytes times height. A 100x100 ARGB_8888 bitmap gives 400 * 100 =
        // 40,000.
        return data.getRowBytes() * data.getHeight();
    }

    /** Xoa phan tu dau tien trong list de giai phong vung nho */
    @Override
    protected Bitmap removeNext() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return bitmaps.remove(0);
    }
}
