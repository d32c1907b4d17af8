package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Turns an image URI into a cache key; as a UIL FileNameGenerator the key names the cached file.
 */
public interface UriKeyGenerator extends FileNameGenerator {

  String hashKey(String imageUri);

  @Override
  default String generate(String imageUri) {
    return hashKey(imageUri);
  }
}
