package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * First-in first-out queue of byte records kept in a file, so it survives the process. Records
 * are appended as a length and the bytes; the meta file keeps where the head record starts and
 * how many records are queued.
 */
public class QueueFileBase {
  private final File queueFile;
  private final File metaFile;
  private final FileQueueConfig config;
  private long head;
  private int count;

  public QueueFileBase(File queueFile) {
    this(queueFile, new File(queueFile.getPath() + ".meta"));
  }

  public QueueFileBase(File queueFile, File metaFile) {
    this(queueFile, metaFile, null);
  }

  public QueueFileBase(File queueFile, File metaFile, FileQueueConfig config) {
    this.queueFile = queueFile;
    this.metaFile = metaFile;
    this.config = config;
    if (metaFile.exists() && queueFile.exists()) {
      try (DataInputStream in = new DataInputStream(new FileInputStream(metaFile))) {
        head = in.readLong();
        count = in.readInt();
      } catch (IOException e) {
        head = 0;
        count = 0;
      }
    }
  }

  /** Appends a record; false when the configured file size would be passed. */
  public synchronized boolean add(byte[] data) throws IOException {
    long length = queueFile.length();
    if (config != null && config.maxFileSize > 0 && length + 4 + data.length > config.maxFileSize) {
      return false;
    }
    try (RandomAccessFile file = new RandomAccessFile(queueFile, "rw")) {
      file.seek(length);
      file.writeInt(data.length);
      file.write(data);
    }
    count++;
    saveMeta();
    return true;
  }

  /** The head record, or null when the queue is empty. */
  public synchronized byte[] peek() throws IOException {
    if (count == 0) {
      return null;
    }
    try (RandomAccessFile file = new RandomAccessFile(queueFile, "r")) {
      file.seek(head);
      byte[] data = new byte[file.readInt()];
      file.readFully(data);
      return data;
    }
  }

  /** Drops the head record; the file is emptied once no record is left. */
  public synchronized void remove() throws IOException {
    if (count == 0) {
      return;
    }
    if (--count == 0) {
      clear();
      return;
    }
    try (RandomAccessFile file = new RandomAccessFile(queueFile, "r")) {
      file.seek(head);
      head += 4 + file.readInt();
    }
    saveMeta();
  }

  public synchronized int size() {
    return count;
  }

  public synchronized boolean isEmpty() {
    return count == 0;
  }

  public synchronized void clear() throws IOException {
    new FileOutputStream(queueFile).close();
    head = 0;
    count = 0;
    saveMeta();
  }

  private void saveMeta() throws IOException {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(metaFile))) {
      out.writeLong(head);
      out.writeInt(count);
    }
  }
}
