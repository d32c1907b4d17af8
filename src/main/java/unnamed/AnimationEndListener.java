package unnamed;

/**
 * AnimationCallback under the name onAnimationEnd.
 */
public abstract class AnimationEndListener implements AnimationCallback {

  public abstract void onAnimationEnd();

  @Override
  public final void onFinished() {
    onAnimationEnd();
  }
}
