package com.peltafen.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltafen.controller.MethodType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, run on this machine: the SearchBuyt HTTP API on
 * 127.0.0.1:9149 (FrameCodec + Endpoints), its FTP server (FtpStub) and the Google Directions
 * replacement on HTTPS port 443 (DirectionsStub). The app's URLs stay as written; the JVM maps
 * their host names to 127.0.0.1 with -Djdk.net.hosts.file=stubs/server/hosts and trusts the
 * HTTPS certificate with -Djavax.net.ssl.trustStore.
 *
 * <p>Paths are relative to -Dstubserver.root (default: the working directory, the project):
 * data from stubs/server/data/hanoi-bus.json and stubs/server/content.json, FTP home
 * target/stub-ftp, key store -Dstubserver.keystore (default target/stub-server.jks, password
 * -Dstubserver.keystorePassword, default changeit).
 */
public final class StubServer {
  public static final int HTTP_PORT = 9149;
  public static final int FTP_PORT = 2121;
  public static final int HTTPS_PORT = 443;
  static final String BASE_URL = "http://www.transit.example:" + HTTP_PORT;
  private static final String API_PATH = "/SearchBuyt/";
  /** The place-autocomplete service LoadApps names, and the key it hands out with it. */
  static final String AUTOCOMPLETE_PATH = "/autocomplete";
  static final String AUTOCOMPLETE_KEY = "stub-autocomplete-key";

  /** The time the server goes by (bus positions, route times, SMS expiry); tests may fix it. */
  public static volatile Clock clock = Clock.systemDefaultZone();

  private static HttpServer http;
  private static ExecutorService executor;
  private static FtpStub ftp;
  private static DirectionsStub directions;
  private static Endpoints endpoints;

  private StubServer() {
  }

  /** Loopback address the servers listen on (-Dstubserver.address), where the hosts file points. */
  static final String ADDRESS = System.getProperty("stubserver.address", "127.0.0.1");

  /** Starts the three servers; does nothing when they run already. */
  public static synchronized void start() throws IOException {
    if (http != null) {
      return;
    }
    System.setProperty("java.awt.headless", "true");
    Path root = Paths.get(System.getProperty("stubserver.root", "."));
    JsonObject data = readJson(root.resolve(DataDumpWriter.DEFAULT_SOURCE));
    JsonObject content = readJson(root.resolve("stubs/server/content.json"));
    try {
      ftp = new FtpStub(root.resolve(System.getProperty("stubserver.ftpdir", "target/stub-ftp")), FTP_PORT, data);
      directions = new DirectionsStub(HTTPS_PORT,
          root.resolve(System.getProperty("stubserver.keystore", "target/stub-server.jks")),
          System.getProperty("stubserver.keystorePassword", "changeit").toCharArray());
      endpoints = new Endpoints(new RouteFinder(data), data, content, ftp);
      http = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 0);
    } catch (IOException | RuntimeException e) {
      stop();
      throw e;
    }
    http.createContext(API_PATH, StubServer::handleApi);
    http.createContext("/adv/", StubServer::handleAdvertImage);
    http.createContext("/help/", StubServer::handleHelpIcon);
    http.createContext(AUTOCOMPLETE_PATH, StubServer::handleAutocomplete);
    executor = Executors.newCachedThreadPool();
    http.setExecutor(executor);
    http.start();
    log("started: api " + BASE_URL + API_PATH + ", ftp " + FtpStub.HOST + ":" + FTP_PORT
        + " (dump v" + ftp.dumpVersion + "), directions https://maps.googleapis.com:" + HTTPS_PORT);
  }

  /** Stops whatever runs; does nothing when nothing does. */
  public static synchronized void stop() {
    if (http != null) {
      http.stop(0);
      executor.shutdownNow();
    }
    if (ftp != null) {
      ftp.stop();
    }
    if (directions != null) {
      directions.stop();
    }
    http = null;
    executor = null;
    ftp = null;
    directions = null;
    endpoints = null;
  }

  public static void main(String[] args) throws IOException {
    start();
    Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
  }

  static void log(String message) {
    System.out.println("[stub-server] " + message);
  }

  /**
   * GET /SearchBuyt/METHOD?ReqParams=FRAME. An unknown method gets 404 (the app's
   * REFUSE_CONNECTION); a frame the app's decode rejects, or a body that is not the method's
   * request, gets an empty 200 body (the app's NO_RESULT_ERROR).
   */
  private static void handleApi(HttpExchange exchange) throws IOException {
    MethodType method = Endpoints.method(exchange.getRequestURI().getPath().substring(API_PATH.length()));
    if (method == null) {
      send(exchange, 404, "text/plain", new byte[0]);
      return;
    }
    String reply = "";
    try {
      FrameCodec.Request request = FrameCodec.decode(query(exchange, "ReqParams"));
      byte[] payload = endpoints.answer(method, request.clientId, request.body);
      if (payload != null) {
        reply = FrameCodec.encode(payload);
      }
    } catch (Exception e) {
      log(method.getName() + ": bad request: " + e);
    }
    send(exchange, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.US_ASCII));
  }

  /** The banner image GetAdvs names: /adv/CAMPAIGN.png, drawn with the campaign's number. */
  private static void handleAdvertImage(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/adv/".length());
    BufferedImage image = new BufferedImage(640, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0x1565C0));
    g.fillRect(0, 0, 640, 100);
    g.setColor(Color.WHITE);
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
    g.drawString("Bus Hanoi " + name.replace(".png", ""), 24, 62);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    send(exchange, 200, "image/png", png.toByteArray());
  }

  /** The help row icon HelpRequest names: /help/ID.png, a 48 px square. */
  private static void handleHelpIcon(HttpExchange exchange) throws IOException {
    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0x1565C0));
    g.fillRect(0, 0, 48, 48);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    send(exchange, 200, "image/png", png.toByteArray());
  }

  /**
   * GET /autocomplete?input=&key=&location=LAT,LNG&radius=M&language=, as AddressSearchPage asks;
   * a wrong key gets the Places REQUEST_DENIED answer, which carries no predictions.
   */
  private static void handleAutocomplete(HttpExchange exchange) throws IOException {
    String reply = "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"The provided API key is invalid.\"}";
    if (AUTOCOMPLETE_KEY.equals(query(exchange, "key"))) {
      String[] location = query(exchange, "location").split(",");
      reply = endpoints.autocomplete(query(exchange, "input"), Double.parseDouble(location[0]),
          Double.parseDouble(location[1]));
    }
    send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
  }

  /** The URL-decoded value of a query parameter, or null. */
  static String query(HttpExchange exchange, String key) throws UnsupportedEncodingException {
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw == null) {
      return null;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && pair.substring(0, eq).equals(key)) {
        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      }
    }
    return null;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static JsonObject readJson(Path path) throws IOException {
    JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
    return json.getAsJsonObject();
  }
}
