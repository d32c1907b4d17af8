package unnamed;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @param id        : file id
     * @param fileCache : cache file storager
     * @return null: nếu không có file. File nếu có file và file tồn tại
     */
    public static File getExistingFile(String id, DiskCache fileCache) {
        // A cached entry whose file no longer exists on disk counts as missing.
        File f = fileCache.get(id);
        if (f == null || !f.exists())
            return null;
        return f;
    }

    /**
     * Xóa cache file
     */
    public static boolean deleteFile(String id, DiskCache fileCache) {
        File existingFile = getExistingFile(id, fileCache);
        // False both when there is no file and when the delete fails.
        return existingFile != null && existingFile.delete();
    }
}
