package com.peltafen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Google Directions API (https://maps.googleapis.com/maps/api/directions/json)
 * that RouteDirectionsTask and RouteDistanceTask call for walking legs: the path goes from the
 * origin along its latitude to the destination's longitude, then to the destination (two straight
 * pieces, as along two streets), and the reply gives it as routes[0].overview_polyline.points
 * (encoded polyline) with its length in metres in routes[0].legs[0].distance.value.
 */
final class DirectionsStub {
  private final HttpsServer server;

  DirectionsStub(int port, Path keystore, char[] password) throws IOException {
    try (InputStream in = Files.newInputStream(keystore)) {
      KeyStore store = KeyStore.getInstance("JKS");
      store.load(in, password);
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, password);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(keys.getKeyManagers(), null, null);
      server = HttpsServer.create(new InetSocketAddress(StubServer.ADDRESS, port), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    } catch (GeneralSecurityException e) {
      throw new IOException("keystore " + keystore, e);
    }
    server.createContext("/maps/api/directions/json", this::handle);
    server.start();
  }

  void stop() {
    server.stop(0);
  }

  /**
   * The reply is always the fixed two-piece walk and no key or travel mode is read, whereas the
   * real service routes along roads and answers REQUEST_DENIED without a valid key.
   */
  private void handle(HttpExchange exchange) throws IOException {
    double[] from = point(StubServer.query(exchange, "origin"));
    double[] to = point(StubServer.query(exchange, "destination"));
    String json;
    // An origin or destination given as an address gets INVALID_REQUEST here, while the real
    // service geocodes it.
    if (from == null || to == null) {
      json = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
    } else {
      double[][] path = {from, {from[0], to[1]}, to};
      long metres = Math.round(RouteFinder.distance(from[0], from[1], from[0], to[1])
          + RouteFinder.distance(from[0], to[1], to[0], to[1]));
      long seconds = Math.round(metres / RouteFinder.WALK_SPEED);
      json = String.format(Locale.ROOT, "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":"
          + "{\"points\":\"%s\"},\"legs\":[{\"distance\":{\"value\":%d,\"text\":\"%d m\"},"
          + "\"duration\":{\"value\":%d,\"text\":\"%d min\"}}]}]}",
          encode(path).replace("\\", "\\\\"), metres, metres, seconds, (seconds + 59) / 60);
    }
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** "lat,lng" as {lat, lng}; null when it is not that. */
  private static double[] point(String text) {
    try {
      String[] parts = text.split(",");
      return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Google's encoded polyline: each coordinate's delta in 1e-5 degrees, 5-bit chunks + 63. */
  static String encode(double[][] points) {
    StringBuilder out = new StringBuilder();
    long lastLat = 0;
    long lastLng = 0;
    for (double[] p : points) {
      long lat = Math.round(p[0] * 1e5);
      long lng = Math.round(p[1] * 1e5);
      encodeValue(out, lat - lastLat);
      encodeValue(out, lng - lastLng);
      lastLat = lat;
      lastLng = lng;
    }
    return out.toString();
  }

  private static void encodeValue(StringBuilder out, long value) {
    long v = value < 0 ? ~(value << 1) : value << 1;
    while (v >= 0x20) {
      out.append((char) ((0x20 | (v & 0x1f)) + 63));
      v >>= 5;
    }
    out.append((char) (v + 63));
  }
}
