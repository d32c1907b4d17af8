package unnamed;

/**
 * Told when an AnimationHelper animation has finished.
 */
public interface AnimationCallback {
  void onFinished();
}
