/*
 * Adds no behaviour; each constructor forwards the queue file, the optional meta file and the
 * optional config to QueueFileBase.
 */
package unnamed;

import java.io.File;

public class FileStore extends QueueFileBase {

  public FileStore(File queueFile) {
    super(queueFile);
  }

  public FileStore(File queueFile, File metaFile) {
    super(queueFile, metaFile);
  }

  public FileStore(File queueFile, File metaFile, FileQueueConfig config) {
    super(queueFile, metaFile, config);
  }
}
