package unnamed;

public class StringHashKeyGenerator implements UriKeyGenerator {

  @Override
  public String hashKey(String imageUri) {
    // Different URIs can share a hash code, so keys may collide. A null URI throws.
    return String.valueOf(imageUri.hashCode());
  }
}
