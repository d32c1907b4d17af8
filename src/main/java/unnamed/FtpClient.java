package unnamed;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FTP session (commons-net): connect and log in with an FtpModel, move whole files in binary
 * passive mode, disconnect.
 */
public class FtpClient {
  private static final int DEFAULT_PORT = 21;
  private static final int TIMEOUT_MS = 30000;

  private final FTPClient ftp = new FTPClient();

  /** Connects and logs in; false (and disconnected) when either fails. */
  public boolean connect(FtpModel model) {
    if (model == null || model.host == null || model.host.isEmpty()) {
      return false;
    }
    String host = model.host;
    int port = DEFAULT_PORT;
    int colon = host.lastIndexOf(':');
    if (colon > 0) {
      port = Integer.parseInt(host.substring(colon + 1));
      host = host.substring(0, colon);
    }
    try {
      ftp.setConnectTimeout(TIMEOUT_MS);
      ftp.connect(host, port);
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
          || !ftp.login(model.username, model.password)) {
        disconnect();
        return false;
      }
      ftp.setSoTimeout(TIMEOUT_MS);
      ftp.enterLocalPassiveMode();
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      return true;
    } catch (IOException e) {
      AppLog.logDebugException(e);
      disconnect();
      return false;
    }
  }

  /** The whole remote file, read into memory; null when the server refuses it. */
  public InputStream retrieveFile(String remotePath) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (!ftp.retrieveFile(remotePath, out)) {
      return null;
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  /** Downloads the remote file to localPath; false when the server refuses it. */
  public boolean downloadFile(String remotePath, String localPath) throws IOException {
    try (OutputStream out = new FileOutputStream(localPath)) {
      return ftp.retrieveFile(remotePath, out);
    }
  }

  /** Uploads file under remotePath; false when the server refuses it or the file can't be read. */
  public boolean transferFile(File file, String remotePath) {
    try (InputStream in = new FileInputStream(file)) {
      return ftp.storeFile(remotePath, in);
    } catch (IOException e) {
      AppLog.logDebugException(e);
      return false;
    }
  }

  /** Logs out and closes the connection, if any; errors are only logged. */
  public void disconnect() {
    if (!ftp.isConnected()) {
      return;
    }
    try {
      ftp.logout();
    } catch (IOException e) {
      AppLog.logDebugException(e);
    }
    try {
      ftp.disconnect();
    } catch (IOException e) {
      AppLog.logDebugException(e);
    }
  }
}
