package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache ảnh thô lưu trên đĩa có thời gian.
 * Thời gian tính bằng giây
 * Đặt thời gian mỗi lần lưu đĩa.
 */
public class ExpiringDiskCache extends DiskCache {

    /**
     * Save time in milliseconds for each file. It is filled on save, and on get from lastModified.
     * The synchronized wrapper makes each single call thread-safe.
     */
    private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap<File, Long>());
    private final long maxFileAge;

    /**
     * @param cacheDir     Thư mục chứa ảnh có thời gian
     * @param maxFileAge   Tối đa bao lâu thì xóa ảnh (tính bằng giây)
     */
    public ExpiringDiskCache(File cacheDir, long maxFileAge) {
        this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxFileAge);
    }

    /**
     * @param cacheDir        Thư mục chứa ảnh có thời gian
     * @param reserveCacheDir Thư mục dự phòng chứa ảnh có thời gian
     * @param maxFileAge      Tối đa bao lâu thì xóa ảnh (tính bằng giây)
     */
    public ExpiringDiskCache(File cacheDir, File reserveCacheDir, long maxFileAge) {
        this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxFileAge);
    }

    public ExpiringDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxFileAge) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
        // Seconds are converted to milliseconds to compare with System.currentTimeMillis(). For
        // example, 86400 s becomes 86400000 ms.
        this.maxFileAge = maxFileAge * 1000;
    }

    /**
     * Đặt lại thời gian sửa đổi tập tin.
     */
	private void touch(String key) {
		// The file and the map get the same time, so a get after the map is emptied (e.g. a new
		// process) reads the same age from lastModified.
		File file = getFile(key);
		long currentTime = System.currentTimeMillis();
		file.setLastModified(currentTime);
		loadingDates.put(file, currentTime);
	}

	@Override
	public boolean remove(String key) {
		loadingDates.remove(getFile(key));
		return super.remove(key);
	}

	@Override
	public boolean saveBitmap(String keyForLocalPath, Bitmap bitmap) throws FileNotFoundException {
		boolean rs = super.saveBitmap(keyForLocalPath, bitmap);
		// touch runs even when the save returned false.
		touch(keyForLocalPath);
		return rs;
	}

	@Override
	public void clear() {
		super.clear();
		loadingDates.clear();
	}

	@Override
	public boolean saveStream(String keyForLocalPath, InputStream imageStream, StreamUtils.CopyProgressCheck progressCheck) throws IOException {
		boolean rs = super.saveStream(keyForLocalPath, imageStream, progressCheck);
		touch(keyForLocalPath);
		return rs;
	}

	@Override
	public File get(String key) {
		File file = super.get(key);

		if (file != null && file.exists()) {
			boolean cached;
			Long loadingDate = loadingDates.get(file);
			// Not in the map: lastModified is used instead, and it is cached below only if still
			// fresh.
			if (loadingDate == null) {
				cached = false;
				loadingDate = file.lastModified();
			} else {
				cached = true;
			}

			// A stale file is deleted, but the same File object is still returned, now naming a
			// file that does not exist.
			if (System.currentTimeMillis() - loadingDate > maxFileAge) {
				file.delete();
				loadingDates.remove(file);
			} else if (!cached) {
				loadingDates.put(file, loadingDate);
			}
		}

		return file;
	}
}
