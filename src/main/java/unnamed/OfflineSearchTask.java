package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.controller.StreetSearchOfflineHandler;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.model.RouteQuery;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Route search over the offline route database (a SQLite file with the app's Stations and
 * StationOfFleet tables), for the result list. doInBackground builds the same bytes the server
 * sends for a route search and StreetSearchOfflineHandler parses them: byte status; byte route
 * count; per route float start lng, float start lat, short-length start name, byte leg count, per
 * leg int start station, short hour, short minute, byte fleet count, int fleet ids, int end
 * station, short hour, short minute, int distance (m), int duration (s), byte direction; then
 * float end lng, float end lat, short-length end name. No route gives an empty array (NO_DATA).
 */
public class OfflineSearchTask extends AsyncTask<LatLng, Void, StreetSearchOfflineHandler.StreetSearchOfflineResult> {

  public interface Callback {
    void onOfflineSearchResult(StreetSearchOfflineHandler.StreetSearchOfflineResult result);
  }

  /** Walking distance searched around each end, then the wider one if nothing is there. */
  private static final int WALK_RADIUS = 700;
  private static final int WIDE_WALK_RADIUS = 1500;
  /** Nearest stations kept per end. */
  private static final int MAX_END_STATIONS = 15;
  /** Longest walk between two stations to change bus. */
  private static final int TRANSFER_RADIUS = 300;
  /** A metre walked counts as this many metres by bus. */
  private static final int WALK_WEIGHT = 3;
  /** Cost in metres of changing bus. */
  private static final int TRANSFER_PENALTY = 1500;
  private static final double BUS_SPEED_MPS = 5.0;
  private static final int MAX_ROUTES = 5;

  private final BaseActivity activity;
  private final String dbPath;
  private final RouteQuery routeQuery;
  private final Callback callback;
  private boolean timedOut;
  private boolean delivered;

  public OfflineSearchTask(BaseActivity activity, String dbPath, RouteQuery routeQuery, Callback callback) {
    this.activity = activity;
    this.dbPath = dbPath;
    this.routeQuery = routeQuery;
    this.callback = callback;
  }

  /**
   * Marks the search as timed out: the caller gets a NO_DATA result now and the late result, if
   * any, is dropped.
   */
  public void setTimedOut(boolean timedOut) {
    this.timedOut = timedOut;
    if (timedOut) {
      StreetSearchOfflineHandler.StreetSearchOfflineResult result = new StreetSearchOfflineHandler.StreetSearchOfflineResult();
      result.status = StreetSearchOfflineHandler.STATUS_NO_DATA;
      result.streets = new ArrayList<>();
      deliver(result);
    }
  }

  private void deliver(StreetSearchOfflineHandler.StreetSearchOfflineResult result) {
    if (delivered || callback == null) return;
    delivered = true;
    callback.onOfflineSearchResult(result);
  }

  @Override
  protected StreetSearchOfflineHandler.StreetSearchOfflineResult doInBackground(LatLng... points) {
    byte[] response = findRoutes(dbPath, points[0], points[1],
        routeQuery.from.toDisplayString(), routeQuery.to.toDisplayString(), this);
    return new StreetSearchOfflineHandler(activity, routeQuery).parseResponse(response);
  }

  @Override
  protected void onPostExecute(StreetSearchOfflineHandler.StreetSearchOfflineResult result) {
    if (!timedOut) deliver(result);
  }

  /** One fleet in one direction: its stations in order and the distance along it to each. */
  private static class Line {
    int fleetId;
    int direction;
    final ArrayList<Integer> stations = new ArrayList<>();
    final ArrayList<Integer> along = new ArrayList<>();

    int ride(int from, int to) {
      return along.get(to) - along.get(from);
    }
  }

  /** One bus leg of a found route. */
  private static class Leg {
    final Line line;
    final int board;
    final int alight;

    Leg(Line line, int board, int alight) {
      this.line = line;
      this.board = board;
      this.alight = alight;
    }
  }

  private static class Candidate {
    final List<Leg> legs = new ArrayList<>();
    int cost;
  }

  /**
   * Runs the search on the database file and returns the response bytes described above. A file
   * that is missing gives status NOT_FOUND, one that cannot be opened FAILED, and one without the
   * expected tables UNKNOWN.
   */
  static byte[] findRoutes(String dbPath, LatLng from, LatLng to, String fromName, String toName,
      AsyncTask<?, ?, ?> task) {
    if (dbPath == null || !new File(dbPath).exists()) {
      return new byte[]{StreetSearchOfflineHandler.STATUS_NOT_FOUND};
    }
    SQLiteDatabase db;
    try {
      db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    } catch (Exception e) {
      LogUtils.logException("OfflineSearchTask open: ", e);
      return new byte[]{StreetSearchOfflineHandler.STATUS_FAILED};
    }
    Map<Integer, LatLng> stations = new HashMap<>();
    List<Line> lines = new ArrayList<>();
    try {
      readStations(db, stations);
      readLines(db, stations, lines);
    } catch (Exception e) {
      LogUtils.logException("OfflineSearchTask read: ", e);
      return new byte[]{StreetSearchOfflineHandler.STATUS_UNKNOWN};
    } finally {
      db.close();
    }

    Map<Integer, Integer> startWalk = nearStations(stations, from);
    Map<Integer, Integer> endWalk = nearStations(stations, to);
    if (startWalk.isEmpty() || endWalk.isEmpty()) {
      return new byte[0];
    }

    List<Candidate> candidates = new ArrayList<>();
    for (Line line : lines) {
      Candidate direct = bestDirect(line, startWalk, endWalk);
      if (direct != null) candidates.add(direct);
    }
    if (task != null && task.isCancelled()) return new byte[0];
    candidates.addAll(bestTransfers(lines, stations, startWalk, endWalk, task));
    if (candidates.isEmpty()) {
      return new byte[0];
    }

    Collections.sort(candidates, new Comparator<Candidate>() {
      @Override
      public int compare(Candidate a, Candidate b) {
        return Integer.compare(a.cost, b.cost);
      }
    });
    List<Candidate> chosen = new ArrayList<>();
    HashSet<String> seen = new HashSet<>();
    for (Candidate c : candidates) {
      StringBuilder key = new StringBuilder();
      for (Leg leg : c.legs) key.append(leg.line.fleetId).append('/');
      if (seen.add(key.toString())) chosen.add(c);
      if (chosen.size() == MAX_ROUTES) break;
    }
    return write(chosen, from, to, fromName, toName);
  }

  private static void readStations(SQLiteDatabase db, Map<Integer, LatLng> out) {
    Cursor cursor = db.rawQuery("SELECT StationID, latLng FROM Stations", null);
    try {
      while (cursor.moveToNext()) {
        LatLng location = CursorDao.parseLatLng(cursor.getString(1));
        if (location != null) out.put(cursor.getInt(0), location);
      }
    } finally {
      cursor.close();
    }
  }

  private static void readLines(SQLiteDatabase db, Map<Integer, LatLng> stations, List<Line> out) {
    Cursor cursor = db.rawQuery("SELECT FleetID, Direction, StationID FROM StationOfFleet"
        + " ORDER BY FleetID, Direction, Orders", null);
    try {
      Line line = null;
      LatLng last = null;
      while (cursor.moveToNext()) {
        int fleetId = cursor.getInt(0);
        int direction = cursor.getInt(1);
        LatLng location = stations.get(cursor.getInt(2));
        if (location == null) continue;
        if (line == null || line.fleetId != fleetId || line.direction != direction) {
          line = new Line();
          line.fleetId = fleetId;
          line.direction = direction;
          out.add(line);
          last = null;
        }
        int step = last == null ? 0 : (int) SphericalUtil.computeDistanceBetween(last, location);
        line.along.add(line.along.isEmpty() ? 0 : line.along.get(line.along.size() - 1) + step);
        line.stations.add(cursor.getInt(2));
        last = location;
      }
    } finally {
      cursor.close();
    }
  }

  /** Nearest stations to the point with their walking distance, within the walk radius. */
  private static Map<Integer, Integer> nearStations(Map<Integer, LatLng> stations, LatLng point) {
    Map<Integer, Integer> near = collectNear(stations, point, WALK_RADIUS);
    return near.isEmpty() ? collectNear(stations, point, WIDE_WALK_RADIUS) : near;
  }

  private static Map<Integer, Integer> collectNear(Map<Integer, LatLng> stations, LatLng point, int radius) {
    List<int[]> found = new ArrayList<>();
    for (Map.Entry<Integer, LatLng> e : stations.entrySet()) {
      int d = (int) SphericalUtil.computeDistanceBetween(point, e.getValue());
      if (d <= radius) found.add(new int[]{e.getKey(), d});
    }
    Collections.sort(found, new Comparator<int[]>() {
      @Override
      public int compare(int[] a, int[] b) {
        return Integer.compare(a[1], b[1]);
      }
    });
    Map<Integer, Integer> near = new HashMap<>();
    for (int i = 0; i < found.size() && i < MAX_END_STATIONS; i++) {
      near.put(found.get(i)[0], found.get(i)[1]);
    }
    return near;
  }

  private static Candidate bestDirect(Line line, Map<Integer, Integer> startWalk, Map<Integer, Integer> endWalk) {
    Candidate best = null;
    for (int i = 0; i < line.stations.size(); i++) {
      Integer walkIn = startWalk.get(line.stations.get(i));
      if (walkIn == null) continue;
      for (int j = i + 1; j < line.stations.size(); j++) {
        Integer walkOut = endWalk.get(line.stations.get(j));
        if (walkOut == null) continue;
        int cost = WALK_WEIGHT * (walkIn + walkOut) + line.ride(i, j);
        if (best == null || cost < best.cost) {
          best = new Candidate();
          best.legs.add(new Leg(line, i, j));
          best.cost = cost;
        }
      }
    }
    return best;
  }

  /**
   * Routes with one change: a first line boarded near the start, a second line left near the end,
   * and a change between stations at most TRANSFER_RADIUS apart. Keeps the best per line pair.
   */
  private static List<Candidate> bestTransfers(List<Line> lines, Map<Integer, LatLng> stations,
      Map<Integer, Integer> startWalk, Map<Integer, Integer> endWalk, AsyncTask<?, ?, ?> task) {
    List<Candidate> result = new ArrayList<>();
    for (Line first : lines) {
      int board = -1;
      int walkIn = 0;
      for (int i = 0; i < first.stations.size(); i++) {
        Integer w = startWalk.get(first.stations.get(i));
        if (w != null && (board < 0 || w < walkIn)) {
          board = i;
          walkIn = w;
        }
      }
      if (board < 0) continue;
      if (task != null && task.isCancelled()) break;
      for (Line second : lines) {
        if (second == first || second.fleetId == first.fleetId) continue;
        int alight = -1;
        int walkOut = 0;
        for (int j = 0; j < second.stations.size(); j++) {
          Integer w = endWalk.get(second.stations.get(j));
          if (w != null && (alight < 0 || w < walkOut)) {
            alight = j;
            walkOut = w;
          }
        }
        if (alight <= 0) continue;
        Candidate best = null;
        for (int k = board + 1; k < first.stations.size(); k++) {
          LatLng change = stations.get(first.stations.get(k));
          for (int m = 0; m < alight; m++) {
            int walk = first.stations.get(k).equals(second.stations.get(m)) ? 0
                : (int) SphericalUtil.computeDistanceBetween(change, stations.get(second.stations.get(m)));
            if (walk > TRANSFER_RADIUS) continue;
            int cost = WALK_WEIGHT * (walkIn + walk + walkOut) + TRANSFER_PENALTY
                + first.ride(board, k) + second.ride(m, alight);
            if (best == null || cost < best.cost) {
              best = new Candidate();
              best.legs.add(new Leg(first, board, k));
              best.legs.add(new Leg(second, m, alight));
              best.cost = cost;
            }
          }
        }
        if (best != null) result.add(best);
      }
    }
    return result;
  }

  private static byte[] write(List<Candidate> routes, LatLng from, LatLng to, String fromName, String toName) {
    PacketReader out = PacketReader.create();
    out.writeByte((byte) StreetSearchOfflineHandler.STATUS_SUCCESS);
    out.writeByte((byte) routes.size());
    Calendar now = Calendar.getInstance();
    for (Candidate route : routes) {
      out.writeFloat((float) from.longitude);
      out.writeFloat((float) from.latitude);
      writeName(out, fromName);
      out.writeByte((byte) route.legs.size());
      long time = now.getTimeInMillis();
      for (Leg leg : route.legs) {
        int distance = leg.line.ride(leg.board, leg.alight);
        int duration = (int) (distance / BUS_SPEED_MPS);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(time + duration * 1000L);
        out.writeInt(leg.line.stations.get(leg.board));
        out.writeShort((short) start.get(Calendar.HOUR_OF_DAY));
        out.writeShort((short) start.get(Calendar.MINUTE));
        out.writeByte((byte) 1);
        out.writeInt(leg.line.fleetId);
        out.writeInt(leg.line.stations.get(leg.alight));
        out.writeShort((short) end.get(Calendar.HOUR_OF_DAY));
        out.writeShort((short) end.get(Calendar.MINUTE));
        out.writeInt(distance);
        out.writeInt(duration);
        out.writeByte((byte) leg.line.direction);
        time = end.getTimeInMillis();
      }
      out.writeFloat((float) to.longitude);
      out.writeFloat((float) to.latitude);
      writeName(out, toName);
    }
    return out.toByteArray();
  }

  /** Short byte length, then the UTF-8 bytes (what readString(readShort()) reads back). */
  private static void writeName(PacketReader out, String name) {
    byte[] bytes = (name == null ? "" : name).getBytes(StandardCharsets.UTF_8);
    out.writeShort((short) bytes.length);
    out.writeBytes(bytes);
  }
}
