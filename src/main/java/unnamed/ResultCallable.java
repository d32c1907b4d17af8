package unnamed;

import java.util.concurrent.Callable;

/**
 * Extends {@link Callable} by removing the throws clause and indicating a concrete
 * (inherited) result type.
 *
 * @param <T> result type
 */
public interface ResultCallable<T> extends Callable<T> {

  /**
   * Redeclared without throws, so implementations cannot throw checked exceptions.
   */
  @Override
  T call();

}
