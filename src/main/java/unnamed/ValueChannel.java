package unnamed;

import io.reactivex.Emitter;
import io.reactivex.functions.Cancellable;

/**
 * Combines Emitter (the value receiver) and Cancellable and declares nothing of its own.
 */
public interface ValueChannel<T> extends Emitter<T>, Cancellable {
  
}
