package unnamed;

/**
 * A {@link io.reactivex.Observable} variant that is tagged with a key of type {@code K}.
 *
 * @param <K> the tag or key type
 * @param <T> the value type
 */
public abstract class KeyedSingle<K, T> extends io.reactivex.Observable<T> {

  /**
   * Set once in the constructor; package-private, so same-package code reads it directly.
   */
  final K key;

  /**
   * Constructor with key value.
   *
   * @param key the key
   */
  protected KeyedSingle(@io.reactivex.annotations.Nullable K key) {
    this.key = key;
  }

  /**
   * Returns the key associated with this instance.
   *
   * @return the key
   */
  @io.reactivex.annotations.Nullable public K getKey() {
    return key;
  }
}
