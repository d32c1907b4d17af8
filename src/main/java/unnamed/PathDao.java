package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.sync.TableName;

import java.util.ArrayList;
import java.util.List;

/**
 * FleetPolyline table: one drawn line per fleet and direction. Polyline is the text the data dump
 * carries: points separated by commas, each point "longitude latitude" (longitude first, as in
 * the rest of the dump), e.g. "105.8412 21.0245,105.8420 21.0251".
 */
public class PathDao {
  public static final String TABLE_NAME = TableName.FLEET_POLYLINE.getTableName();
  private static final String COL_FLEET_ID = "FleetID";
  private static final String COL_NAME = "Name";
  private static final String COL_DIRECTION = "Direction";
  private static final String COL_POLYLINE = "Polyline";

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_FLEET_ID + " INTEGER,"
        + COL_NAME + " VARCHAR," + COL_DIRECTION + " INTEGER," + COL_POLYLINE + " TEXT)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** The caller owns db and its transaction; the first failed insert throws. */
  public void insertAll(SQLiteDatabase db, ArrayList<FleetPolyline> polylines) {
    ContentValues values = new ContentValues();
    for (FleetPolyline p : polylines) {
      values.put(COL_FLEET_ID, p.fleetId);
      values.put(COL_NAME, p.name);
      values.put(COL_DIRECTION, p.direction.getValue());
      values.put(COL_POLYLINE, p.polyline);
      db.insertOrThrow(TABLE_NAME, null, values);
    }
  }

  /** Parses the stored text; a point that does not parse is skipped. */
  static ArrayList<LatLng> parsePolyline(String text) {
    ArrayList<LatLng> points = new ArrayList<>();
    if (text == null) {
      return points;
    }
    for (String point : text.split(",")) {
      String[] parts = point.trim().split("\\s+");
      try {
        points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
      } catch (RuntimeException e) {
        // an empty or malformed point
      }
    }
    return points;
  }

  /**
   * The whole line of a fleet in one direction (DirectionType value), or null when none is
   * stored. The database is left open.
   */
  public static ArrayList<LatLng> getPolyline(SQLiteDatabase db, int fleetId, int direction) {
    Cursor cursor = db.query(TABLE_NAME, new String[] {COL_POLYLINE},
        COL_FLEET_ID + " = ? AND " + COL_DIRECTION + " = ?",
        new String[] {String.valueOf(fleetId), String.valueOf(direction)}, null, null, null, "1");
    String text = cursor.moveToFirst() ? cursor.getString(0) : null;
    cursor.close();
    return text == null ? null : parsePolyline(text);
  }

  /**
   * The part of the fleet's line between its stops at orderStart and orderEnd (StationOfFleet
   * Orders, the range StationOfFleetTable.queryStationsInRange lists). Each end is cut at the line
   * point nearest that stop; a stop that is not found leaves the line's own end. Null when the
   * fleet has no line in this direction.
   */
  public static ArrayList<LatLng> loadPath(SQLiteDatabase db, int fleetId, int direction,
      short orderStart, short orderEnd) {
    ArrayList<LatLng> line = getPolyline(db, fleetId, direction);
    if (line == null || line.isEmpty()) {
      return line;
    }
    int from = 0;
    LatLng start = findStopLocation(db, fleetId, direction, orderStart);
    if (start != null) {
      from = nearestIndex(line, start, 0);
    }
    int to = line.size() - 1;
    LatLng end = findStopLocation(db, fleetId, direction, orderEnd);
    if (end != null) {
      to = nearestIndex(line, end, from);
    }
    return new ArrayList<>(line.subList(from, to + 1));
  }

  private static LatLng findStopLocation(SQLiteDatabase db, int fleetId, int direction, int order) {
    Cursor cursor = db.rawQuery("SELECT STA.latLng FROM StationOfFleet SOF INNER JOIN Stations STA"
            + " ON SOF.StationID = STA.StationID WHERE SOF.FleetID = ? AND SOF.Direction = ?"
            + " AND SOF.Orders = ? LIMIT 1",
        new String[] {String.valueOf(fleetId), String.valueOf(direction), String.valueOf(order)});
    LatLng location = cursor.moveToFirst() ? CursorDao.parseLatLng(cursor.getString(0)) : null;
    cursor.close();
    return location;
  }

  /** Index, at or after fromIndex, of the line point closest to target. */
  private static int nearestIndex(List<LatLng> line, LatLng target, int fromIndex) {
    double lngScale = Math.cos(Math.toRadians(target.latitude));
    int best = fromIndex;
    double bestDistance = Double.MAX_VALUE;
    for (int i = fromIndex; i < line.size(); i++) {
      double dLat = line.get(i).latitude - target.latitude;
      double dLng = (line.get(i).longitude - target.longitude) * lngScale;
      double distance = dLat * dLat + dLng * dLng;
      if (distance < bestDistance) {
        bestDistance = distance;
        best = i;
      }
    }
    return best;
  }

  /**
   * The whole line of the fleet with this code (Bus.routeId) in one direction, or null when the
   * code or line is unknown.
   */
  public List<LatLng> getPath(BaseActivity activity, String fleetCode, int direction) {
    DatabaseHelper helper = new DatabaseHelper(activity);
    try {
      SQLiteDatabase db = helper.openDatabase();
      int fleetId = FleetDao.findIdByCode(db, fleetCode);
      return fleetId < 0 ? null : getPolyline(db, fleetId, direction);
    } catch (Exception e) {
      Log.e("", "", e);
      return null;
    } finally {
      helper.close();
    }
  }
}
