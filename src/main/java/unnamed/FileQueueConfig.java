package unnamed;

/**
 * Options of a QueueFileBase.
 */
public class FileQueueConfig {
  /** Longest the queue file may grow to, in bytes; 0 means no limit. */
  public final long maxFileSize;

  public FileQueueConfig(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }
}
