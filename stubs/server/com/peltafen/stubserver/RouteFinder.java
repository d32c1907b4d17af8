package com.peltafen.stubserver;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltafen.bushanoi.view.tracking.realtime.Bus;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PacketReader;

/**
 * Stand-in for the backend's transit engine, over the bus data the app ships
 * (stubs/server/data/hanoi-bus.json, the source of DataDumpWriter's dump): bus routes between two
 * points (RouteBuytOptionV3), the street nearest a point (Geo2Address) and the buses running on
 * the lines by the clock (VehicleState).
 */
class RouteFinder {
  static final double BUS_SPEED = 18 / 3.6;
  static final double WALK_SPEED = 1.2;
  static final int WALK_RADIUS = 800;
  static final int WIDE_WALK_RADIUS = 2000;
  static final int TRANSFER_RADIUS = 300;
  static final int MAX_ROUTES = 5;
  private static final Pattern NUMBER = Pattern.compile("\\d+");

  static class Station {
    int id;
    int street;
    String name;
    double lat;
    double lng;
  }

  /** One fleet in one direction (1 GO = the "go" list, 0 RETURN = it backwards, as in the dump). */
  static class Line {
    int fleetId;
    String code;
    String name;
    int direction;
    int headway;
    int firstMinute;
    int lastMinute;
    final List<Station> stops = new ArrayList<>();
    double[] along;

    int ride(int from, int to) {
      return (int) Math.round(along[to] - along[from]);
    }
  }

  private static class Leg {
    final List<Line> lines = new ArrayList<>();
    final int board;
    final int alight;

    Leg(Line line, int board, int alight) {
      lines.add(line);
      this.board = board;
      this.alight = alight;
    }

    Line line() {
      return lines.get(0);
    }
  }

  private static class Candidate {
    final List<Leg> legs = new ArrayList<>();
    double walkIn;
    double seconds;
  }

  final Map<Integer, Station> stations = new LinkedHashMap<>();
  final Map<Integer, String> streets = new LinkedHashMap<>();
  final Map<Integer, JsonObject> fleets = new LinkedHashMap<>();
  final List<Line> lines = new ArrayList<>();

  RouteFinder(JsonObject data) {
    for (JsonElement e : data.getAsJsonArray("streets")) {
      streets.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
    }
    for (JsonElement e : data.getAsJsonArray("stations")) {
      JsonObject o = e.getAsJsonObject();
      Station s = new Station();
      s.id = o.get("id").getAsInt();
      s.street = o.get("street").getAsInt();
      s.name = o.get("name").getAsString();
      s.lat = o.get("lat").getAsDouble();
      s.lng = o.get("lng").getAsDouble();
      stations.put(s.id, s);
    }
    for (JsonElement e : data.getAsJsonArray("fleets")) {
      JsonObject o = e.getAsJsonObject();
      fleets.put(o.get("id").getAsInt(), o);
      List<Station> go = new ArrayList<>();
      for (JsonElement id : o.getAsJsonArray("go")) {
        go.add(stations.get(id.getAsInt()));
      }
      lines.add(line(o, 1, go));
      List<Station> back = new ArrayList<>(go);
      Collections.reverse(back);
      lines.add(line(o, 0, back));
    }
  }

  private static Line line(JsonObject fleet, int direction, List<Station> stops) {
    Line line = new Line();
    line.fleetId = fleet.get("id").getAsInt();
    line.code = fleet.get("code").getAsString();
    line.name = fleet.get("name").getAsString();
    line.direction = direction;
    Matcher m = NUMBER.matcher(fleet.get("frequency").getAsString());
    line.headway = m.find() ? Integer.parseInt(m.group()) : 15;
    m = NUMBER.matcher(fleet.get("operationsTime").getAsString());
    int[] hm = new int[4];
    for (int i = 0; i < 4 && m.find(); i++) {
      hm[i] = Integer.parseInt(m.group());
    }
    line.firstMinute = hm[0] * 60 + hm[1];
    line.lastMinute = hm[2] * 60 + hm[3];
    line.stops.addAll(stops);
    line.along = new double[stops.size()];
    for (int i = 1; i < stops.size(); i++) {
      line.along[i] = line.along[i - 1] + distance(stops.get(i - 1), stops.get(i));
    }
    return line;
  }

  static double distance(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
  }

  static double distance(Station a, Station b) {
    return distance(a.lat, a.lng, b.lat, b.lng);
  }

  // ---- RouteBuytOptionV3

  /**
   * The raw route list StreetSearchController parses: byte route count; per route the boarding
   * station (float lng, float lat, short-length name), byte leg count, per leg int board station,
   * short hour, short board order, byte fleet count + int fleet ids, int alight station, short
   * hour, short alight order, int ride metres, int ride seconds, byte direction; then the last
   * alighting station (lng, lat, name). The second short of each pair is read by DirectionsOnMap
   * as the station's Orders along the line (PathDao.loadPath), so it carries that order. Lines
   * serving the same two stations share one leg. maxLegs 2 also allows one change of bus.
   */
  byte[] findRoutes(double fromLat, double fromLng, double toLat, double toLng, int maxLegs,
      ZonedDateTime now) {
    Map<Station, Double> starts = near(fromLat, fromLng);
    Map<Station, Double> ends = near(toLat, toLng);
    List<Candidate> found = new ArrayList<>();
    Set<Integer> direct = new HashSet<>();
    for (Line line : lines) {
      Candidate best = null;
      for (int i = 0; i < line.stops.size(); i++) {
        Double in = starts.get(line.stops.get(i));
        for (int j = i + 1; in != null && j < line.stops.size(); j++) {
          Double out = ends.get(line.stops.get(j));
          if (out == null) continue;
          Candidate c = candidate(in, out, new Leg(line, i, j));
          if (best == null || c.seconds < best.seconds) best = c;
        }
      }
      if (best != null) {
        found.add(best);
        direct.add(line.fleetId);
      }
    }
    if (maxLegs >= 2) {
      found.addAll(transfers(starts, ends, direct));
    }
    // routes through the same stations become one, each leg listing every line that serves it
    Map<String, Candidate> merged = new LinkedHashMap<>();
    found.sort((a, b) -> Double.compare(a.seconds, b.seconds));
    for (Candidate c : found) {
      StringBuilder key = new StringBuilder();
      for (Leg leg : c.legs) {
        key.append(leg.line().stops.get(leg.board).id).append('>')
            .append(leg.line().stops.get(leg.alight).id).append(';');
      }
      Candidate same = merged.putIfAbsent(key.toString(), c);
      for (int i = 0; same != null && i < c.legs.size(); i++) {
        for (Line line : c.legs.get(i).lines) {
          if (!same.legs.get(i).lines.contains(line)) same.legs.get(i).lines.add(line);
        }
      }
    }
    found = new ArrayList<>(merged.values());
    found.sort((a, b) -> Double.compare(a.seconds, b.seconds));
    List<Candidate> routes = found.subList(0, Math.min(MAX_ROUTES, found.size()));

    PacketReader out = PacketReader.newWriter();
    out.writeByte((byte) routes.size());
    for (Candidate route : routes) {
      Leg first = route.legs.get(0);
      writePlace(out, first.line().stops.get(first.board));
      out.writeByte((byte) route.legs.size());
      ZonedDateTime time = now.plusSeconds((long) (route.walkIn / WALK_SPEED));
      Station last = null;
      for (Leg leg : route.legs) {
        Line line = leg.line();
        Station board = line.stops.get(leg.board);
        if (last != null) {
          time = time.plusSeconds((long) (distance(last, board) / WALK_SPEED));
        }
        time = time.plusMinutes(line.headway / 2);
        int ride = line.ride(leg.board, leg.alight);
        int seconds = (int) (ride / BUS_SPEED);
        out.writeInt(board.id);
        out.writeShort((short) time.getHour());
        out.writeShort((short) (leg.board + 1));
        out.writeByte((byte) leg.lines.size());
        for (Line l : leg.lines) {
          out.writeInt(l.fleetId);
        }
        time = time.plusSeconds(seconds);
        last = line.stops.get(leg.alight);
        out.writeInt(last.id);
        out.writeShort((short) time.getHour());
        out.writeShort((short) (leg.alight + 1));
        out.writeInt(ride);
        out.writeInt(seconds);
        out.writeByte((byte) line.direction);
      }
      writePlace(out, last);
    }
    return out.toByteArray();
  }

  /** Walk in + half a headway of waiting + the ride (+ the change) + walk out, in seconds. */
  private static Candidate candidate(double walkIn, double walkOut, Leg... legs) {
    Candidate c = new Candidate();
    c.walkIn = walkIn;
    c.seconds = (walkIn + walkOut) / WALK_SPEED;
    Station last = null;
    for (Leg leg : legs) {
      c.legs.add(leg);
      if (last != null) {
        c.seconds += distance(last, leg.line().stops.get(leg.board)) / WALK_SPEED;
      }
      c.seconds += leg.line().headway * 30 + leg.line().ride(leg.board, leg.alight) / BUS_SPEED;
      last = leg.line().stops.get(leg.alight);
    }
    return c;
  }

  /**
   * Best route per pair of lines with one change between stations at most TRANSFER_RADIUS apart,
   * for first lines that do not reach the end themselves.
   */
  private List<Candidate> transfers(Map<Station, Double> starts, Map<Station, Double> ends,
      Set<Integer> direct) {
    List<Candidate> result = new ArrayList<>();
    for (Line a : lines) {
      for (Line b : lines) {
        if (a.fleetId == b.fleetId || direct.contains(a.fleetId)) continue;
        Candidate best = null;
        for (int i = 0; i < a.stops.size(); i++) {
          Double in = starts.get(a.stops.get(i));
          if (in == null) continue;
          for (int k = i + 1; k < a.stops.size(); k++) {
            for (int m = 0; m < b.stops.size(); m++) {
              if (distance(a.stops.get(k), b.stops.get(m)) > TRANSFER_RADIUS) continue;
              for (int j = m + 1; j < b.stops.size(); j++) {
                Double out = ends.get(b.stops.get(j));
                if (out == null) continue;
                Candidate c = candidate(in, out, new Leg(a, i, k), new Leg(b, m, j));
                if (best == null || c.seconds < best.seconds) best = c;
              }
            }
          }
        }
        if (best != null) result.add(best);
      }
    }
    return result;
  }

  /** Stations within walking distance of the point (a wider circle when none), with the metres. */
  private Map<Station, Double> near(double lat, double lng) {
    Map<Station, Double> near = new LinkedHashMap<>();
    for (int radius : new int[] {WALK_RADIUS, WIDE_WALK_RADIUS}) {
      for (Station s : stations.values()) {
        double d = distance(lat, lng, s.lat, s.lng);
        if (d <= radius) near.put(s, d);
      }
      if (!near.isEmpty()) break;
    }
    return near;
  }

  private static void writePlace(PacketReader out, Station s) {
    out.writeFloat((float) s.lng);
    out.writeFloat((float) s.lat);
    byte[] name = s.name.getBytes(StandardCharsets.UTF_8);
    out.writeShort((short) name.length);
    out.writeBytes(name);
  }

  // ---- Geo2Address

  /** The nearest street to a point: the point on it, a house number, the street's name. */
  static class Address {
    LatLng location;
    short number;
    String street;
  }

  /**
   * A street runs through its stations, joined where a line goes from one to the next on the same
   * street. The point is snapped onto the nearest such piece; the house number counts 10 m steps
   * from the piece's start, odd on the left side and even on the right.
   */
  Address nearestStreet(double lat, double lng) {
    Address best = null;
    double bestDistance = Double.MAX_VALUE;
    double kx = Math.cos(Math.toRadians(lat));
    Set<String> seen = new HashSet<>();
    for (Line line : lines) {
      for (int i = 0; i < line.stops.size(); i++) {
        Station a = line.stops.get(i);
        Station b = i + 1 < line.stops.size() && line.stops.get(i + 1).street == a.street
            ? line.stops.get(i + 1) : a;
        if (!seen.add(a.id + ">" + b.id)) continue;
        double ax = (a.lng - lng) * kx;
        double ay = a.lat - lat;
        double dx = (b.lng - a.lng) * kx;
        double dy = b.lat - a.lat;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        double pLat = a.lat + t * dy;
        double pLng = a.lng + t * (b.lng - a.lng);
        double d = distance(lat, lng, pLat, pLng);
        if (d < bestDistance) {
          bestDistance = d;
          best = new Address();
          best.location = new LatLng(pLat, pLng);
          best.street = streets.get(a.street);
          int steps = (int) (distance(a.lat, a.lng, pLat, pLng) / 10);
          boolean left = dx * -ay - dy * -ax > 0;
          best.number = (short) (2 * steps + (left ? 1 : 2));
        }
      }
    }
    return best;
  }

  // ---- VehicleState

  /**
   * The buses of the lines at a station, by the clock: each line direction sends a bus from its
   * first stop every headway minutes within its hours, running at BUS_SPEED. A bus still to reach
   * the station has status 1, with its distance and seconds to it; one past it has status 0 and is
   * listed only when asked for by plate. codes, when it names lines there, keeps only those.
   */
  List<Bus> vehicles(int stationId, String codes, String plate, ZonedDateTime now) {
    Set<String> wanted = new HashSet<>(Arrays.asList((codes == null ? "" : codes).split("[,;\\s]+")));
    boolean anyNamed = false;
    for (Line line : lines) {
      anyNamed |= wanted.contains(line.code) && indexOf(line, stationId) >= 0;
    }
    List<Bus> buses = new ArrayList<>();
    double minute = now.getHour() * 60 + now.getMinute() + now.getSecond() / 60.0;
    for (Line line : lines) {
      int at = indexOf(line, stationId);
      if (at < 0 || (anyNamed && !wanted.contains(line.code))) continue;
      double length = line.along[line.along.length - 1];
      for (int k = 0; line.firstMinute + k * line.headway <= line.lastMinute; k++) {
        double pos = (minute - line.firstMinute - k * line.headway) * 60 * BUS_SPEED;
        if (pos < 0 || pos > length) continue;
        String busPlate = String.format("29B-%03d.%02d", line.fleetId * 10 + line.direction, k % 100);
        boolean coming = pos <= line.along[at];
        if (plate != null && !plate.isEmpty() ? !plate.equals(busPlate) : !coming) continue;
        Bus bus = new Bus();
        bus.plate = busPlate;
        bus.routeId = line.code;
        bus.distance = (int) Math.abs(line.along[at] - pos);
        bus.time = coming ? (int) (bus.distance / BUS_SPEED) : 0;
        bus.velocity = (byte) Math.round(BUS_SPEED * 3.6);
        bus.direction = line.direction == 1 ? Bus.Direction.GO : Bus.Direction.RETURN;
        bus.status = (byte) (coming ? 1 : 0);
        int next = 1;
        while (next < line.stops.size() - 1 && line.along[next] < pos) next++;
        Station s0 = line.stops.get(next - 1);
        Station s1 = line.stops.get(next);
        double f = (pos - line.along[next - 1]) / Math.max(1, line.along[next] - line.along[next - 1]);
        bus.location = new LatLng(s0.lat + f * (s1.lat - s0.lat), s0.lng + f * (s1.lng - s0.lng));
        bus.stationName = s1.name;
        buses.add(bus);
      }
    }
    return buses;
  }

  private static int indexOf(Line line, int stationId) {
    for (int i = 0; i < line.stops.size(); i++) {
      if (line.stops.get(i).id == stationId) return i;
    }
    return -1;
  }
}
