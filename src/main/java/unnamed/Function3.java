package unnamed;

import io.reactivex.annotations.NonNull;

/**
 * A functional interface (callback) that computes a value based on multiple input values.
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <T3> the third value type
 * @param <R> the result value type
 */
public interface Function3<T1, T2, T3, R> {

	/**
	 * Thao tác tính toán trên 3 giá trị để ra 1 tập kết quả
	 * @param p1 đối số # 1
	 * @param p2 đối số # 2
	 * @param p3 đối số # 3
	 * @return kêt quả
	 */
	@NonNull
	R apply(@NonNull T1 p1, @NonNull T2 p2, @NonNull T3 p3);
}
