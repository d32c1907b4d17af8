/*
 * Names disk-cache files after the decimal String.hashCode of the image URI, so equal URIs always
 * share a name.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class StringHashKeyGenerator implements FileNameGenerator {

  @Override
  public String generate(String imageUri) {
    return String.valueOf(imageUri.hashCode());
  }
}
