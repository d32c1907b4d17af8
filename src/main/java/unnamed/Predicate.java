package unnamed;

/**
 * Get a boolean value for the given input.
 * @param <T> the input type
 */
public interface Predicate<T extends Object> {
    /**
     * Return the boolean value for the input.
     * @param t the input value
     * @return the result
     */
    boolean test(@io.reactivex.annotations.NonNull T t);
}
