package unnamed;

/**
 * A function of four independently typed arguments returning R.
 */
public interface QuadFunction<T1, T2, T3, T4, R> {

  /**
   * Apply this function to the given arguments.
   *
   * @param t1 the first parameter
   * @param t2 the second parameter
   * @param t3 the third parameter
   * @param t4 the fourth parameter
   * @return the function result
   */
  @io.reactivex.annotations.NonNull
  R apply(@io.reactivex.annotations.NonNull T1 t1, @io.reactivex.annotations.NonNull T2 t2, @io.reactivex.annotations.NonNull T3 t3,
      @io.reactivex.annotations.NonNull T4 t4);
}
