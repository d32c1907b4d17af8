/*
 * Reads and writes bus-route rows of the Fleet table, joining Enterprise (and StationOfFleet for
 * station lookups) and turning each row into a Fleet through fromCursor. Each public query method
 * opens DatabaseHelper, logs any exception through AppLog and closes the helper in finally, so it
 * returns whatever was gathered before a failure. insertAll and findIdByCode work on a database
 * the caller passes in and leave it open.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.collection.ArrayMap;

import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.sync.TableName;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FleetDao extends CursorDao {

  private DatabaseHelper dbHelper;

  public FleetDao(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  /**
   * Lấy toàn bộ thông tin tuyến
   *
   * @return the all fleet
   */
  public ArrayList<Fleet> getAll() {

    ArrayList<Fleet> ds = new ArrayList<Fleet>();

    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // The inner join drops any fleet whose enterpriseId has no Enterprise row, and fromCursor
      // reads both the fleet and its enterprise from the same row.
      String query = "SELECT " + FleetDao.selectColumns("FLT") + ", " + EnterpriseDao.selectColumns("ETP")
        + " FROM Fleet FLT INNER JOIN Enterprise ETP ON FLT.enterpriseId = ETP.EnterpriseID";
      Cursor cursor = db.rawQuery(query, null);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Fleet fleet = FleetDao.fromCursor(cursor);
        fleet.keyword = SearchNormalizer.normalize(fleet.name + " " + fleet.code).toLowerCase();
        try {
          // Codes that start with a digit sort by their number, so "09A" keeps "09" and gives 9.
          // "10.5" fails parseInt and an empty or null code fails charAt, so both get 0. Codes
          // starting with a letter get Integer.MAX_VALUE.
          if (Character.isDigit(fleet.code.charAt(0))) {
            String codeNumber = fleet.code.replaceAll("[^0-9.]", "");
            fleet.sortIndex = Integer.parseInt(codeNumber);
          } else {
            fleet.sortIndex = Integer.MAX_VALUE;
          }
        } catch (Exception e) {
          AppLog.logErrorWithException("", e);
          fleet.sortIndex = 0;
        }
        ds.add(fleet);
        cursor.moveToNext();
      }
      cursor.close();

    } catch (Exception e) {
      AppLog.logErrorWithException("", e);
    } finally {
      dbHelper.close();
    }

    // Sorting also runs after a failed query, on the rows read so far. Fleets with equal
    // sortIndex, such as all letter-prefixed codes, are ordered by code with
    // AppUtils.compareVietnamese.
    Collections.sort(ds, new Comparator<Fleet>() {
      @Override
      public int compare(Fleet t1, Fleet t2) {
        int val1 = t1.sortIndex;
        int val2 = t2.sortIndex;
        if (val1 != val2) {
          return AppUtils.compareFloatsAscending(val1, val2);
        }
        return AppUtils.compareVietnamese(t1.code, t2.code);
      }
    });

    return ds;
  }

  /**
   * stationIds is pasted into the IN clause as it stands, so it must be a comma-separated list of
   * numeric FleetIDs. GROUP BY returns each code once. Rows "01" and "32" give "01,32", while no
   * rows or a failure give an empty string.
   */
  public String getCodesByIds(String stationIds) {

    StringBuffer ids = new StringBuffer();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // step 1: select
      String query = "SELECT FLT.code"
        + " FROM Fleet FLT "
        + "WHERE FLT.FleetID IN ("
        + stationIds
        + ") GROUP BY FLT.code";
      Cursor cursor = db.rawQuery(query, null);

      // step 2: get codes
      cursor.moveToFirst();
      ids = new StringBuffer();
      while (!cursor.isAfterLast()) {
        ids.append(cursor.getString(0) + ",");
        cursor.moveToNext();
      }
      cursor.close();

    } catch (Exception e) {
      AppLog.logErrorWithException("", e);
    } finally {
      dbHelper.close();
    }

    return ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "";
  }

  /**
   * codes is split on commas and bound as one ? per code, so "01,32" becomes IN (?,?). Only fleets
   * whose enterprise has IsTSC > 0 and that stop at stationId are kept. The map is keyed by code,
   * so a later row with the same code replaces an earlier one.
   */
  public ArrayMap<String, Fleet> getByCodesAndStation(String codes, int stationId) {

    ArrayMap<String, Fleet> ds = new ArrayMap<>();
    SQLiteDatabase db = null;
    try {
      db = dbHelper.openDatabase();
      db.beginTransaction();

      String[] codeArr = codes.split(",");
      StringBuffer _codes = new StringBuffer();
      for (String code : codeArr) {
        _codes.append("?,");
      }

      String cond = "WHERE FLT.Code in (" + _codes.substring(0, _codes.length() - 1) + ")";
      cond += " AND ETP.IsTSC > 0";
      cond += " AND SOF.StationID = " + stationId;

      String query = "SELECT " + selectColumns("FLT") + ", " + EnterpriseDao.selectColumns("ETP")
        + " , SOF.Direction, SOF.Orders "
        + " FROM Fleet FLT INNER JOIN Enterprise ETP ON FLT.enterpriseId = ETP.EnterpriseID "
        + " INNER JOIN StationOfFleet SOF ON FLT.FleetID = SOF.FleetID "
        + cond;
      Cursor cursor = db.rawQuery(query, codeArr);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Fleet obj = FleetDao.fromCursor(cursor);
        obj.direction = FleetPolyline.DirectionType.fromValue(getInt(cursor, "Direction"));
        ds.put(obj.code, obj);

        // first and last station of the fleet in this direction
        query = String.format(Locale.getDefault(),
          "SELECT StationID, Orders "
            + " FROM (SELECT SOF.StationID, Orders FROM StationOfFleet SOF "
            + " WHERE SOF.FleetID = %d AND SOF.Direction = %d "
            + " ORDER BY SOF.Orders ASC LIMIT 1 ) UNION "
            + " SELECT StationID, Orders "
            + " FROM (SELECT SOF.StationID, Orders FROM StationOfFleet SOF "
            + " WHERE SOF.FleetID = %d AND SOF.Direction = %d "
            + " ORDER BY SOF.Orders DESC LIMIT 1 ) "
            + " ORDER BY Orders ASC",
          obj.fleetId, obj.direction.getValue(),
          obj.fleetId, obj.direction.getValue());
        Cursor cTimeRange = db.rawQuery(query, null);
        cTimeRange.moveToFirst();
        int i = 0;
        // UNION removes duplicate rows, so a route with a single station gives one row. The rows
        // fill timeRange in Orders order, and the i bound stops at the array's length.
        while (!cTimeRange.isAfterLast() && i < obj.timeRange.length) {
          obj.timeRange[i++] = getInt(cTimeRange, "StationID");
          cTimeRange.moveToNext();
        }
        cTimeRange.close();

        cursor.moveToNext();
      }
      cursor.close();
      // The transaction is marked successful only after every row is read. An exception leaves it
      // unmarked, so endTransaction rolls it back. db stays null if openDatabase throws, which
      // skips endTransaction.
      db.setTransactionSuccessful();

    } catch (Exception e) {
      AppLog.logErrorWithException("", e);
    } finally {
      if (db != null) {
        db.endTransaction();
      }
      dbHelper.close();
    }
    return ds;
  }

  /**
   * If either lookup throws, stations keeps its last value (the empty list unless
   * queryStationsOfFleet returned), and polylines stays null unless getPolyline returned.
   */
  public Pair<ArrayList<MapPlace>, List<LatLng>> getRouteAndPolyline(int fleetId, int direction) {
    ArrayList<MapPlace> stations = new ArrayList<>();
    List<LatLng> polylines = null;
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      polylines = PathDao.getPolyline(db, fleetId, direction);
      stations = StationOfFleetTable.queryStationsOfFleet(db, fleetId, direction);
    } catch (Exception e) {
      AppLog.logErrorWithException("", e);
    } finally {
      dbHelper.close();
    }
    return new Pair<>(stations, polylines);
  }

  /**
   * Every row puts all fourteen keys into the shared ContentValues, so no value carries over from
   * the previous fleet. insertOrThrow stops at the first failing row. Each Fleet needs a non-null
   * enterprise.
   */
  public void insertAll(SQLiteDatabase db, ArrayList<Fleet> ds) {
    ContentValues cv = new ContentValues();
    for (Fleet v : ds) {
      cv.put(COL_FLEET_ID, v.fleetId);
      cv.put(COL_ENTERPRISE_ID, v.enterprise.enterpriseId);
      cv.put(COL_CODE, v.code);
      cv.put(COL_NAME, v.name);
      cv.put(COL_OPERATIONS_TIME, v.operationsTime);
      cv.put(COL_FREQUENCE, v.frequency);
      // fare, capacity, stationCount and vehicleType go into BusCount, AnomalyGo, AnomalyReturn
      // and ChartTime. fromCursor reads them back from the same columns, so the two methods must
      // change together.
      cv.put(COL_BUS_COUNT, v.fare);
      cv.put(COL_COST, v.cost);
      cv.put(COL_ANOMALY_GO, v.capacity);
      cv.put(COL_TRAJECTORY_GO, v.trajectoryGo);
      cv.put(COL_ANOMALY_RETURN, v.stationCount);
      cv.put(COL_TRAJECTORY_RETURN, v.trajectoryReturn);
      cv.put(COL_CHART_TIME, v.vehicleType);
      cv.put(COL_NOTE, v.note);
      db.insertOrThrow(TABLE_NAME, null, cv);
    }
  }

  public static final String TABLE_NAME = TableName.FLEET.getTableName();
  // CẤU TRÚC BẢNG
  private static final String COL_FLEET_ID = "FleetID";
  private static final String COL_ENTERPRISE_ID = "EnterpriseId";
  private static final String COL_CODE = "Code";
  private static final String COL_NAME = "Name";
  private static final String COL_OPERATIONS_TIME = "OperationsTime";
  private static final String COL_FREQUENCE = "Frequence";
  private static final String COL_BUS_COUNT = "BusCount";
  private static final String COL_COST = "Cost";
  private static final String COL_ANOMALY_GO = "AnomalyGo";
  private static final String COL_TRAJECTORY_GO = "TrajectoryGo";
  private static final String COL_ANOMALY_RETURN = "AnomalyReturn";
  private static final String COL_TRAJECTORY_RETURN = "TrajectoryReturn";
  private static final String COL_CHART_TIME = "ChartTime";
  private static final String COL_NOTE = "Note";

  /**
   * Prefixes every column except EnterpriseId with the alias, giving for FLT a list that starts
   * with FLT.Name, FLT.FleetID and joins the rest with ", FLT.".
   */
  public static String selectColumns(String tableAlias) {
    StringBuilder builder = new StringBuilder();
    String split = ", " + tableAlias + ".";
    builder.append(tableAlias);
    SqlBuilder.append(builder, ".", COL_NAME, split, COL_FLEET_ID);
    SqlBuilder.append(builder, split, COL_CODE, split, COL_OPERATIONS_TIME);
    SqlBuilder.append(builder, split, COL_FREQUENCE, split, COL_BUS_COUNT);
    SqlBuilder.append(builder, split, COL_COST, split, COL_ANOMALY_GO);
    SqlBuilder.append(builder, split, COL_TRAJECTORY_GO, split, COL_ANOMALY_RETURN);
    SqlBuilder.append(builder, split, COL_TRAJECTORY_RETURN, split, COL_CHART_TIME);
    return SqlBuilder.finish(builder, split, COL_NOTE);
  }

  /**
   * Reads columns by name, so the cursor must come from a query built with selectColumns and
   * EnterpriseDao.selectColumns. direction and timeRange are left for callers to fill.
   */
  private static Fleet fromCursor(Cursor cursor) {
    final Fleet pm = new Fleet();
    pm.fleetId = getInt(cursor, COL_FLEET_ID);
    pm.code = getString(cursor, COL_CODE);
    pm.name = getString(cursor, COL_NAME);
    pm.operationsTime = getString(cursor, COL_OPERATIONS_TIME);
    pm.frequency = getString(cursor, COL_FREQUENCE);
    pm.fare = getString(cursor, COL_BUS_COUNT);
    pm.cost = getString(cursor, COL_COST);
    pm.capacity = getInt(cursor, COL_ANOMALY_GO);
    pm.trajectoryGo = getString(cursor, COL_TRAJECTORY_GO);
    pm.stationCount = getInt(cursor, COL_ANOMALY_RETURN);
    pm.trajectoryReturn = getString(cursor, COL_TRAJECTORY_RETURN);
    pm.vehicleType = getString(cursor, COL_CHART_TIME);
    pm.note = getString(cursor, COL_NOTE);
    pm.enterprise = EnterpriseDao.fromCursor(cursor);
    return pm;
  }

  /**
   * ChartTime is declared last here, unlike in selectColumns, which is harmless because every read
   * goes by name. No key or unique constraint exists, so reinserting a fleet adds a duplicate row.
   */
  public static String createTableSql() {
    StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    SqlBuilder.append(builder, TABLE_NAME, "(", COL_FLEET_ID, " INTEGER,");
    SqlBuilder.append(builder, COL_ENTERPRISE_ID, " INTEGER,", COL_CODE, " VARCHAR, ");
    SqlBuilder.append(builder, COL_NAME, " VARCHAR, ", COL_OPERATIONS_TIME, " VARCHAR, ");
    SqlBuilder.append(builder, COL_FREQUENCE, " VARCHAR, ", COL_BUS_COUNT, " VARCHAR, ");
    SqlBuilder.append(builder, COL_COST, " VARCHAR, ", COL_ANOMALY_GO, " INTEGER, ");
    SqlBuilder.append(builder, COL_TRAJECTORY_GO, " VARCHAR, ", COL_ANOMALY_RETURN, " INTEGER, ");
    SqlBuilder.append(builder, COL_TRAJECTORY_RETURN, " VARCHAR, ", COL_NOTE, " VARCHAR, ");
    return SqlBuilder.finish(builder, COL_CHART_TIME, " VARCHAR)");
  }

  public static String dropTableSql() {
    StringBuilder builder = new StringBuilder("DROP TABLE IF EXISTS ");
    builder.append(TABLE_NAME);
    return builder.toString();
  }

  /**
   * Returns the FleetID of the first row whose Code equals code. It returns -1 when no row matches
   * or the query throws. The while loop with break reads at most one row.
   */
  public static int findIdByCode(SQLiteDatabase db, String code) {
    int id = -1;
    try {
      String[] columns = new String[]{COL_FLEET_ID};
      String selection = COL_CODE + " = ?";
      Cursor cursor = db.query(TABLE_NAME, columns, selection, new String[]{code}, null, null, null);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        int col = 0;
        id = cursor.getInt(col++);
        break;
      }
      cursor.close();
    } catch (Exception e) {
      AppLog.logErrorWithException("", e);
    }
    return id;
  }

}
