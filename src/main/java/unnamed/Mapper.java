package unnamed;

/**
 * A functional interface that transforms a value of type {@code T} to a value of type {@code R}.
 *
 * @param <T> the input type
 * @param <R> the return type
 */
public interface Mapper<T, R> extends io.reactivex.functions.Function<T, R> {

	/**
	 * Apply some calculation to the input value and return some other value.
	 *
	 * @param t the input value
	 * @return the output value
	 */
	R apply(@io.reactivex.annotations.NonNull T t);
}
