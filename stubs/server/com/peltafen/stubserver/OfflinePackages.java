package com.peltafen.stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the backend's offline packages that GetDataUpdate names for flags 2 (map) and 3
 * (route database), written into the FTP home on first request: the map as a zip of 256 px tiles
 * "ZOOM/X_Y.png" over the stations at zooms 13-14, the route database as an SQLite file with the
 * Stations and StationOfFleet tables of the app's own database. The SQLite file is written through
 * android.database.sqlite, so it is there only when the server runs inside the Robolectric tests.
 */
final class OfflinePackages {
  static final int VERSION = 1;
  /** In the home itself: the app names its local copy "SLOT_" + this path. */
  static final String MAP_PATH = "offline-map-v" + VERSION + ".zip";
  static final String ROUTE_DB_PATH = "offline-routes-v" + VERSION + ".s3db";

  private OfflinePackages() {
  }

  /** The remote path of the package for the flag, written first when missing. */
  static synchronized String path(Path home, byte flag, JsonObject data) throws IOException {
    String path = flag == 2 ? MAP_PATH : ROUTE_DB_PATH;
    Path file = home.resolve(path);
    if (!Files.exists(file)) {
      if (flag == 2) {
        writeMap(file, data);
      } else {
        writeRouteDb(file, data);
      }
    }
    return path;
  }

  private static void writeMap(Path file, JsonObject data) throws IOException {
    try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
      for (int zoom = 13; zoom <= 14; zoom++) {
        int minX = Integer.MAX_VALUE, maxX = 0, minY = Integer.MAX_VALUE, maxY = 0;
        for (JsonElement e : data.getAsJsonArray("stations")) {
          JsonObject s = e.getAsJsonObject();
          int x = tileX(s.get("lng").getAsDouble(), zoom);
          int y = tileY(s.get("lat").getAsDouble(), zoom);
          minX = Math.min(minX, x);
          maxX = Math.max(maxX, x);
          minY = Math.min(minY, y);
          maxY = Math.max(maxY, y);
        }
        zip.putNextEntry(new ZipEntry(zoom + "/"));
        for (int x = minX; x <= maxX; x++) {
          for (int y = minY; y <= maxY; y++) {
            zip.putNextEntry(new ZipEntry(zoom + "/" + x + "_" + y + ".png"));
            zip.write(tile(x, y));
          }
        }
      }
    }
  }

  /** A plain tile with its grid line, enough to see the overlay drawn. */
  private static byte[] tile(int x, int y) throws IOException {
    BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor((x + y) % 2 == 0 ? new Color(0xF2EFE9) : new Color(0xE8E4DC));
    g.fillRect(0, 0, 256, 256);
    g.setColor(Color.GRAY);
    g.drawRect(0, 0, 255, 255);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return png.toByteArray();
  }

  static int tileX(double lng, int zoom) {
    return (int) Math.floor((lng + 180) / 360 * (1 << zoom));
  }

  static int tileY(double lat, int zoom) {
    double rad = Math.toRadians(lat);
    return (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom));
  }

  /** Stations (id, "lat,lng") and the stops of each line both ways, as the app's tables hold them. */
  private static void writeRouteDb(Path file, JsonObject data) {
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.toFile(), null);
    try {
      db.execSQL("CREATE TABLE Stations (StationID INTEGER PRIMARY KEY, latLng TEXT)");
      db.execSQL("CREATE TABLE StationOfFleet (FleetID INTEGER, Direction INTEGER, StationID INTEGER,"
          + " Orders INTEGER)");
      for (JsonElement e : data.getAsJsonArray("stations")) {
        JsonObject s = e.getAsJsonObject();
        ContentValues row = new ContentValues();
        row.put("StationID", s.get("id").getAsInt());
        row.put("latLng", s.get("lat").getAsDouble() + "," + s.get("lng").getAsDouble());
        db.insert("Stations", null, row);
      }
      for (JsonElement e : data.getAsJsonArray("fleets")) {
        JsonObject fleet = e.getAsJsonObject();
        List<Integer> go = new ArrayList<>();
        for (JsonElement id : fleet.getAsJsonArray("go")) {
          go.add(id.getAsInt());
        }
        List<Integer> back = new ArrayList<>(go);
        Collections.reverse(back);
        insertStops(db, fleet.get("id").getAsInt(), 1, go);
        insertStops(db, fleet.get("id").getAsInt(), 0, back);
      }
    } finally {
      db.close();
    }
  }

  private static void insertStops(SQLiteDatabase db, int fleetId, int direction, List<Integer> stops) {
    for (int i = 0; i < stops.size(); i++) {
      ContentValues row = new ContentValues();
      row.put("FleetID", fleetId);
      row.put("Direction", direction);
      row.put("StationID", stops.get(i));
      row.put("Orders", i);
      db.insert("StationOfFleet", null, row);
    }
  }
}
