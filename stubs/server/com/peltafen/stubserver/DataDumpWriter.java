package com.peltafen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;

import unnamed.PacketReader;

/**
 * Stands in for the backend's data export: writes the bus-data table dump that the app imports on
 * first run (assets/data) and after a sync (com.peltafen.sql.sync.DataParser.parseDatabase reads
 * it), from the readable source in stubs/server/data/hanoi-bus.json.
 *
 * <p>File: 7-byte tag; int32 key length; the key, even-indexed bytes first, then odd-indexed;
 * the payload XOR the repeated key; int32 CRC32 of all bytes before it. Payload: int32 version,
 * byte table count, then per table: byte-length name, byte column count, per column a
 * byte-length name and a DataType code, int32 row count, int32 data length, the rows. Numbers are
 * little-endian and strings carry PacketReader's length prefix (the app's own PacketReader writes
 * them, so both sides agree).
 *
 * <p>Usage: {@code DataDumpWriter OUT_FILE [SOURCE_JSON] [VERSION]}.
 */
public class DataDumpWriter {
  public static final String DEFAULT_SOURCE = "stubs/server/data/hanoi-bus.json";
  private static final byte[] TAG = "BUSDATA".getBytes(StandardCharsets.US_ASCII);
  private static final int KEY_LENGTH = 48;

  // DataType codes (com.peltafen.sql.sync.DataType)
  private static final int TEXT = 0;
  private static final int BYTE = 1;
  private static final int SHORT = 2;
  private static final int INTEGER = 3;
  private static final int FLOAT = 4;
  // FleetPolyline.DirectionType values
  private static final int GO = 1;
  private static final int RETURN = 0;

  /** One table of the dump: its header and its rows, written as DataParser reads them. */
  private static class Table {
    final String name;
    final Map<String, Integer> columns = new LinkedHashMap<>();
    final PacketReader rows = PacketReader.newWriter();
    int rowCount;

    Table(String name, Object... columnsAndTypes) {
      this.name = name;
      for (int i = 0; i < columnsAndTypes.length; i += 2) {
        columns.put((String) columnsAndTypes[i], (Integer) columnsAndTypes[i + 1]);
      }
    }
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: DataDumpWriter OUT_FILE [SOURCE_JSON] [VERSION]");
      System.exit(2);
    }
    Path source = Paths.get(args.length > 1 ? args[1] : DEFAULT_SOURCE);
    JsonObject data = JsonParser.parseString(
        new String(Files.readAllBytes(source), StandardCharsets.UTF_8)).getAsJsonObject();
    int version = args.length > 2 ? Integer.parseInt(args[2]) : data.get("version").getAsInt();
    byte[] dump = write(data, version);
    Path out = Paths.get(args[0]);
    if (out.getParent() != null) {
      Files.createDirectories(out.getParent());
    }
    Files.write(out, dump);
    System.out.println("wrote " + out + " (" + dump.length + " bytes, version " + version + ")");
  }

  /**
   * The dump of this data under the given database version. The XOR key comes from a generator
   * seeded with the version, so the same data and version give the same bytes.
   */
  public static byte[] write(JsonObject data, int version) {
    List<Table> tables = buildTables(data);
    PacketReader payload = PacketReader.newWriter();
    payload.writeInt(version);
    payload.writeByte((byte) tables.size());
    for (Table table : tables) {
      writeShortString(payload, table.name);
      payload.writeByte((byte) table.columns.size());
      for (Map.Entry<String, Integer> column : table.columns.entrySet()) {
        writeShortString(payload, column.getKey());
        payload.writeByte(column.getValue().byteValue());
      }
      byte[] rows = table.rows.toByteArray();
      payload.writeInt(table.rowCount);
      payload.writeInt(rows.length);
      payload.writeBytes(rows);
    }
    return frame(payload.toByteArray(), version);
  }

  private static byte[] frame(byte[] payload, int version) {
    byte[] key = new byte[KEY_LENGTH];
    new Random(version).nextBytes(key);
    int half = KEY_LENGTH - KEY_LENGTH / 2;
    byte[] storedKey = new byte[KEY_LENGTH];
    for (int i = 0; i < KEY_LENGTH; i++) {
      storedKey[i % 2 == 0 ? i / 2 : half + i / 2] = key[i];
    }
    byte[] cipher = payload.clone();
    for (int i = 0; i < cipher.length; i++) {
      cipher[i] ^= key[i % KEY_LENGTH];
    }
    PacketReader file = PacketReader.newWriter();
    file.writeBytes(TAG);
    file.writeInt(KEY_LENGTH);
    file.writeBytes(storedKey);
    file.writeBytes(cipher);
    CRC32 crc = new CRC32();
    crc.update(file.toByteArray());
    file.writeInt((int) crc.getValue());
    return file.toByteArray();
  }

  /** Names in the header carry a 1-byte length (DataParser reads readFixedString(readByte())). */
  private static void writeShortString(PacketReader out, String text) {
    byte[] bytes = text.getBytes(PacketReader.CHARSET);
    out.writeByte((byte) bytes.length);
    out.writeBytes(bytes);
  }

  private static List<Table> buildTables(JsonObject data) {
    JsonArray stations = data.getAsJsonArray("stations");
    JsonArray fleets = data.getAsJsonArray("fleets");
    Map<Integer, JsonObject> stationById = new LinkedHashMap<>();
    for (JsonElement e : stations) {
      stationById.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }
    // the codes of the fleets stopping at each station, in fleet order
    Map<Integer, Set<String>> routesPassing = new LinkedHashMap<>();
    for (JsonElement e : fleets) {
      JsonObject fleet = e.getAsJsonObject();
      for (int stationId : stops(fleet)) {
        routesPassing.computeIfAbsent(stationId, k -> new LinkedHashSet<>())
            .add(fleet.get("code").getAsString());
      }
    }

    List<Table> tables = new ArrayList<>();

    Table enterprise = new Table("Enterprise", "EnterpriseID", SHORT, "Name", TEXT, "IsTSC", BYTE);
    for (JsonElement e : data.getAsJsonArray("enterprises")) {
      JsonObject o = e.getAsJsonObject();
      enterprise.rows.writeShort(o.get("id").getAsShort());
      enterprise.rows.writeString(o.get("name").getAsString());
      enterprise.rows.writeBoolean(o.get("enabled").getAsBoolean());
      enterprise.rowCount++;
    }
    tables.add(enterprise);

    Table feedback = new Table("FeedbackType", "TypeID", BYTE, "Name", TEXT);
    for (JsonElement e : data.getAsJsonArray("feedbackTypes")) {
      JsonObject o = e.getAsJsonObject();
      feedback.rows.writeByte(o.get("id").getAsByte());
      feedback.rows.writeString(o.get("name").getAsString());
      feedback.rowCount++;
    }
    tables.add(feedback);

    Table fleet = new Table("Fleet", "FleetID", INTEGER, "EnterpriseID", SHORT, "Code", TEXT,
        "Name", TEXT, "BusCount", TEXT, "OperationsTime", TEXT, "Frequence", TEXT, "Cost", TEXT,
        "AnomalyGo", INTEGER, "TrajectoryGo", TEXT, "AnomalyReturn", INTEGER,
        "TrajectoryReturn", TEXT, "ChartTime", TEXT, "Note", TEXT);
    Table polyline = new Table("FleetPolyline", "FleetID", INTEGER, "Name", TEXT, "Direction", BYTE,
        "Polyline", TEXT);
    Table stationOfFleet = new Table("StationOfFleet", "FleetID", INTEGER, "Orders", SHORT,
        "PartRemainedEnd", INTEGER, "Direction", BYTE, "StationID", INTEGER);
    Set<String> links = new LinkedHashSet<>();
    for (JsonElement e : fleets) {
      JsonObject o = e.getAsJsonObject();
      int fleetId = o.get("id").getAsInt();
      List<Integer> go = stops(o);
      List<Integer> back = new ArrayList<>(go);
      Collections.reverse(back);
      PacketReader row = fleet.rows;
      row.writeInt(fleetId);
      row.writeShort(o.get("enterprise").getAsShort());
      row.writeString(o.get("code").getAsString());
      row.writeString(o.get("name").getAsString());
      row.writeString(o.get("fare").getAsString());
      row.writeString(o.get("hoursTable").getAsString()); // OperationsTime: the hours table
      row.writeString(o.get("frequency").getAsString());
      row.writeString(o.get("cost").getAsString());
      row.writeInt(o.get("capacity").getAsInt());
      row.writeString(trajectory(go, stationById));
      row.writeInt(go.size());
      row.writeString(trajectory(back, stationById));
      row.writeString(o.get("chartTime").getAsString()); // ChartTime, read as Fleet.vehicleType
      row.writeString(o.get("note").getAsString());
      fleet.rowCount++;
      String code = o.get("code").getAsString();
      addDirection(polyline, stationOfFleet, links, fleetId, code + " - chiều đi", GO, go, stationById);
      addDirection(polyline, stationOfFleet, links, fleetId, code + " - chiều về", RETURN, back,
          stationById);
    }
    tables.add(fleet);
    tables.add(polyline);

    Table station = new Table("Stations", "StationID", INTEGER, "ListRoutePass", TEXT,
        "PointName", TEXT, "Longitude", FLOAT, "Latitude", FLOAT, "StreetID", INTEGER);
    for (JsonObject o : stationById.values()) {
      int id = o.get("id").getAsInt();
      Set<String> codes = routesPassing.getOrDefault(id, new LinkedHashSet<>());
      station.rows.writeInt(id);
      station.rows.writeString(String.join(",", codes));
      station.rows.writeString(o.get("name").getAsString());
      station.rows.writeFloat(o.get("lng").getAsFloat());
      station.rows.writeFloat(o.get("lat").getAsFloat());
      station.rows.writeInt(o.get("street").getAsInt());
      station.rowCount++;
    }
    tables.add(station);

    Table street = new Table("Streets", "StreetID", INTEGER, "Name", TEXT);
    for (JsonElement e : data.getAsJsonArray("streets")) {
      JsonObject o = e.getAsJsonObject();
      street.rows.writeInt(o.get("id").getAsInt());
      street.rows.writeString(o.get("name").getAsString());
      street.rowCount++;
    }
    tables.add(street);
    tables.add(stationOfFleet);

    Table ticket = new Table("Ticket", "TicketsID", INTEGER, "Code", TEXT, "pointName", TEXT,
        "Longitude", FLOAT, "Latitude", FLOAT, "Organism", BYTE, "Hotline", TEXT, "Address", TEXT,
        "Content", TEXT);
    for (JsonElement e : data.getAsJsonArray("tickets")) {
      JsonObject o = e.getAsJsonObject();
      ticket.rows.writeInt(o.get("id").getAsInt());
      ticket.rows.writeString(o.get("code").getAsString());
      ticket.rows.writeString(o.get("name").getAsString());
      ticket.rows.writeFloat(o.get("lng").getAsFloat());
      ticket.rows.writeFloat(o.get("lat").getAsFloat());
      ticket.rows.writeByte(o.get("organism").getAsByte());
      ticket.rows.writeString(o.get("phone").getAsString());
      ticket.rows.writeString(o.get("address").getAsString());
      ticket.rows.writeString(o.get("description").getAsString());
      ticket.rowCount++;
    }
    tables.add(ticket);

    Table linker = new Table("StationLinker", "FK_BusStopID", INTEGER, "FK_NextBusStopID", INTEGER);
    for (String link : links) {
      String[] ids = link.split(">");
      linker.rows.writeInt(Integer.parseInt(ids[0]));
      linker.rows.writeInt(Integer.parseInt(ids[1]));
      linker.rowCount++;
    }
    tables.add(linker);

    Table organism = new Table("Organism", "OrganismID", BYTE, "Name", TEXT);
    for (JsonElement e : data.getAsJsonArray("organisms")) {
      JsonObject o = e.getAsJsonObject();
      organism.rows.writeByte(o.get("id").getAsByte());
      organism.rows.writeString(o.get("name").getAsString());
      organism.rowCount++;
    }
    tables.add(organism);

    Table district = new Table("District", "DistrictID", INTEGER, "Name", TEXT);
    for (JsonElement e : data.getAsJsonArray("districts")) {
      JsonObject o = e.getAsJsonObject();
      district.rows.writeInt(o.get("id").getAsInt());
      district.rows.writeString(o.get("name").getAsString());
      district.rowCount++;
    }
    tables.add(district);
    return tables;
  }

  private static List<Integer> stops(JsonObject fleet) {
    List<Integer> ids = new ArrayList<>();
    for (JsonElement e : fleet.getAsJsonArray("go")) {
      ids.add(e.getAsInt());
    }
    return ids;
  }

  private static String trajectory(List<Integer> stops, Map<Integer, JsonObject> stationById) {
    List<String> names = new ArrayList<>();
    for (int id : stops) {
      names.add(stationById.get(id).get("name").getAsString());
    }
    return String.join(" - ", names);
  }

  /**
   * One direction of a fleet: its line (the stops joined, with a midpoint between each two, as
   * "lng lat" pairs separated by commas, the text PathDao parses), its ordered stops
   * (Orders from 1; PartRemainedEnd = stops left to the end) and its stop-to-next-stop links.
   */
  private static void addDirection(Table polyline, Table stationOfFleet, Set<String> links,
      int fleetId, String name, int direction, List<Integer> stops,
      Map<Integer, JsonObject> stationById) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < stops.size(); i++) {
      JsonObject s = stationById.get(stops.get(i));
      if (i > 0) {
        JsonObject prev = stationById.get(stops.get(i - 1));
        appendPoint(line, (prev.get("lng").getAsDouble() + s.get("lng").getAsDouble()) / 2,
            (prev.get("lat").getAsDouble() + s.get("lat").getAsDouble()) / 2);
      }
      appendPoint(line, s.get("lng").getAsDouble(), s.get("lat").getAsDouble());

      stationOfFleet.rows.writeInt(fleetId);
      stationOfFleet.rows.writeShort((short) (i + 1));
      stationOfFleet.rows.writeInt(stops.size() - 1 - i);
      stationOfFleet.rows.writeByte((byte) direction);
      stationOfFleet.rows.writeInt(stops.get(i));
      stationOfFleet.rowCount++;
      if (i + 1 < stops.size()) {
        links.add(stops.get(i) + ">" + stops.get(i + 1));
      }
    }
    polyline.rows.writeInt(fleetId);
    polyline.rows.writeString(name);
    polyline.rows.writeByte((byte) direction);
    polyline.rows.writeString(line.toString());
    polyline.rowCount++;
  }

  private static void appendPoint(StringBuilder line, double lng, double lat) {
    if (line.length() > 0) {
      line.append(',');
    }
    line.append(String.format(Locale.ROOT, "%.6f %.6f", lng, lat));
  }
}
