package unnamed;

/**
 * Where a file is fetched from or sent to by FTP: the server's host ("name" or "name:port"), the
 * account, the remote file, and for ticket photo uploads the ticket the photo belongs to.
 */
public class FtpModel {
  public String host;
  public String username;
  public String password;
  /** Remote path of the file to download. */
  public String srcFile;
  public String ticketCode;
  public String routeName;
  public String stationName;

  /** For logs: everything but the password. */
  @Override
  public String toString() {
    return "host = " + host + ";username = " + username + ";srcFile = " + srcFile
        + ";ticketCode = " + ticketCode + ";routeName = " + routeName
        + ";stationName = " + stationName;
  }
}
