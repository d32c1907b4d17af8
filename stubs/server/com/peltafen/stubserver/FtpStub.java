package com.peltafen.stubserver;

import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/**
 * Stand-in for the backend's FTP server (Apache FtpServer): one account whose home holds the
 * bus-data dump that GetDataUpdate names and receives the photos of UserReport. On start the dump
 * is written with DataDumpWriter one version above the data the app ships, so a device holding
 * the shipped data has an update to fetch.
 */
final class FtpStub {
  static final String HOST = "ftp.transit.example";
  static final String USER = "busdata";
  static final String PASSWORD = "busdata";
  static final String REPORT_DIR = "reports";

  final int port;
  final int dumpVersion;
  /** Remote path of the dump, relative to the account's home. */
  final String dumpPath;
  /** The account's home, where OfflinePackages writes the offline packages. */
  final Path home;
  private final FtpServer server;

  FtpStub(Path home, int port, JsonObject data) throws IOException {
    this.port = port;
    this.home = home;
    dumpVersion = data.get("version").getAsInt() + 1;
    dumpPath = "data/bus-data-v" + dumpVersion + ".dat";
    Files.createDirectories(home.resolve("data"));
    Files.createDirectories(home.resolve(REPORT_DIR));
    Files.write(home.resolve(dumpPath), DataDumpWriter.write(data, dumpVersion));

    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress(StubServer.ADDRESS);
    listener.setPort(port);
    factory.addListener("default", listener.createListener());
    BaseUser user = new BaseUser();
    user.setName(USER);
    user.setPassword(PASSWORD);
    user.setHomeDirectory(home.toAbsolutePath().toString());
    user.setAuthorities(Collections.singletonList(new WritePermission()));
    try {
      factory.getUserManager().save(user);
      server = factory.createServer();
      server.start();
    } catch (FtpException e) {
      throw new IOException(e);
    }
  }

  void stop() {
    server.stop();
  }
}
