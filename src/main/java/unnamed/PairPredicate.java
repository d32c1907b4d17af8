package unnamed;

/**
 * A functional interface (callback) that returns a boolean for the two provided parameter values.
 * @param <T1> the first value type
 * @param <T2> the second value type
 */
public interface PairPredicate<T1, T2> {
    /**
     * Test the given input values and return a boolean.
     * @param t1 the first value
     * @param t2 the second value
     * @return the boolean result
     */
    boolean test(@io.reactivex.annotations.NonNull T1 t1, @io.reactivex.annotations.NonNull T2 t2);
}
