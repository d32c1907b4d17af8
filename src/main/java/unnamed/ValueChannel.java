package unnamed;

/**
 * Combines ValueReceiver and Cancellable and declares nothing of its own.
 */
public interface ValueChannel<T> extends ValueReceiver<T>, Cancellable {
  
}
