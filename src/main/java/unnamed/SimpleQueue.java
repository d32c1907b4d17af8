package unnamed;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * Simple queue.
 * 
 * @param <T> the value type
 */
public interface SimpleQueue<T> {

    /**
     * Enqueue a single value.
     * 
     * @param value the value to enqueue, not null
     * @return true if successful
     */
    boolean offer(@NonNull T value);

    /**
     * Returns true if the queue is empty.
     * 
     * @return true if empty
     */
    boolean isEmpty();

    /**
     * Clear the queue.
     */
    void clear();

    /**
     * Try to poll a value.
     * @return the value polled or null
     */
    @Nullable
    T poll();

    /**
     * Both values must be non-null. What counts as equal is left to each implementation.
     */
    boolean areEqual(@NonNull T v1, @NonNull T v2);
}
