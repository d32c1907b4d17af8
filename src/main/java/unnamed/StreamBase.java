package unnamed;

import java.io.InputStream;

/**
 * Holds one input stream handed in by a producer, with the mode flags it was set up with.
 */
public abstract class StreamBase {
  protected InputStream stream;
  protected int mode;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setStream(InputStream stream) {
    this.stream = stream;
  }
}
