package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into zip archives, one entry per call.
 */
public abstract class ArchiveWriter {
  protected int mode;

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Stores the file at input as entry entryName of the archive at entryPath. With append the
   * archive's existing entries are kept (an entry of the same name is replaced); otherwise the
   * archive is written anew.
   */
  protected void writeEntry(String input, String entryPath, String entryName, boolean append)
      throws IOException {
    File archive = new File(entryPath);
    File old = null;
    if (append && archive.exists()) {
      old = new File(entryPath + ".old");
      if (!archive.renameTo(old)) {
        throw new IOException("Cannot update " + entryPath);
      }
    }
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
      if (old != null) {
        try (ZipFile zip = new ZipFile(old)) {
          for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.getName().equals(entryName)) {
              out.putNextEntry(new ZipEntry(entry.getName()));
              copy(zip.getInputStream(entry), out);
            }
          }
        }
      }
      out.putNextEntry(new ZipEntry(entryName));
      copy(new FileInputStream(input), out);
    } catch (IOException | RuntimeException ex) {
      if (old != null) {
        archive.delete();
        old.renameTo(archive);
      }
      throw ex;
    }
    if (old != null) {
      old.delete();
    }
  }

  private static void copy(InputStream in, ZipOutputStream out) throws IOException {
    try {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      out.closeEntry();
    } finally {
      in.close();
    }
  }
}
