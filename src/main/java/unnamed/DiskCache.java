package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * UIL's BaseDiskCache under the project's save names: the library's save(...) calls land in
 * saveBitmap/saveStream, so a subclass sees every write.
 */
public abstract class DiskCache extends BaseDiskCache {

  public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
    super(cacheDir, reserveCacheDir, fileNameGenerator);
  }

  @Override
  public boolean save(String imageUri, Bitmap bitmap) throws IOException {
    return saveBitmap(imageUri, bitmap);
  }

  @Override
  public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
      throws IOException {
    return saveStream(imageUri, imageStream, listener == null ? null : listener::onBytesCopied);
  }

  /** Compresses the bitmap into the key's file; false when it could not be written. */
  public boolean saveBitmap(String key, Bitmap bitmap) throws FileNotFoundException {
    try {
      return super.save(key, bitmap);
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      // Only opening the file throws here; the library closes the stream quietly.
      return false;
    }
  }

  /** Copies the stream into the key's file; false when progressCheck cancelled the copy. */
  public boolean saveStream(String key, InputStream imageStream,
      StreamUtils.CopyProgressCheck progressCheck) throws IOException {
    return super.save(key, imageStream, progressCheck == null ? null : progressCheck::accept);
  }
}
