/*
 * Reads and writes the BusStopLinker table, whose rows link a stop id (FK_BusStopID) to another
 * stop id (FK_NextBusStopID). Both query methods find the rows whose FK_NextBusStopID equals a
 * given station id, and join each row's FK_BusStopID to MapObj to get that stop's id, name and
 * coordinates. Each query opens the database through this object's DatabaseHelper and closes it in
 * finally. Any exception is logged, and the caller gets whatever was collected before it.
 * insertLinks writes through a database the caller supplies, and the static SQL builders serve
 * schema creation and removal.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import com.peltafen.sql.bo.IntPair;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Station;

import java.util.ArrayList;

public class BusStopLinkerDao extends CursorDao {

  public static final String TABLE_NAME = "BusStopLinker";
  public static final String COLUMN_BUS_STOP_ID = "FK_BusStopID";
  public static final String COLUMN_NEXT_BUS_STOP_ID = "FK_NextBusStopID";

  private DatabaseHelper dbHelper;

  public BusStopLinkerDao(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  /**
   * Runs one query per station and stores its list under that stationId. A repeated id keeps only
   * its last list, and an empty input returns an empty map. If a query fails, the map holds only
   * the stations finished before it.
   */
  public SparseArray<ArrayList<MapPlace>> queryNextStopsMap(ArrayList<Station> prevStations) {
    SparseArray<ArrayList<MapPlace>> nextStopMap = new SparseArray<>();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      String rawQuery = "SELECT SL.FK_BusStopID, MO.PointName, MO.latLng FROM BusStopLinker SL INNER JOIN MapObj MO ON " +
          "SL.FK_BusStopID = MO.ObjectID AND SL.FK_NextBusStopID = #";
      for (Station station : prevStations) {
        ArrayList<MapPlace> nextStops = new ArrayList<>();
        String query = rawQuery.replace("#", String.valueOf(station.stationId));
        Cursor cursor = db.rawQuery(query, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the station maps to an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          MapPlace mapPlace = new MapPlace();
          mapPlace.placeId = cursor.getInt(0);
          mapPlace.name2 = cursor.getString(1);
          mapPlace.location = CursorDao.parseLatLng(cursor.getString(2));
          nextStops.add(mapPlace);
          cursor.moveToNext();
        }
        cursor.close();
        nextStopMap.put(station.stationId, nextStops);
      }
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }
    return nextStopMap;
  }

  /**
   * Single-station form of queryNextStopsMap with the same join. It returns an empty list when
   * nothing matches or the query fails.
   */
  public ArrayList<MapPlace> queryNextStops(int stationId) {
    ArrayList<MapPlace> nextStops = new ArrayList<>();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      Cursor cursor = db.rawQuery("SELECT SL.FK_BusStopID, MO.PointName, MO.latLng FROM BusStopLinker SL INNER JOIN MapObj MO ON " +
          "SL.FK_BusStopID = MO.ObjectID AND SL.FK_NextBusStopID = " + stationId, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        MapPlace mapPlace = new MapPlace();
        mapPlace.placeId = cursor.getInt(0);
        mapPlace.name2 = cursor.getString(1);
        mapPlace.location = CursorDao.parseLatLng(cursor.getString(2));
        nextStops.add(mapPlace);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }
    return nextStops;
  }

  /**
   * Neither opens nor closes the helper, and a null or empty array does nothing. One compiled
   * statement is rebound for every pair, binding first to FK_BusStopID and second to
   * FK_NextBusStopID.
   */
  public void insertLinks(SQLiteDatabase sqliteDB, IntPair[] links) {
    if (links == null || links.length == 0) {
      return;
    }
    final String insertSql = "INSERT INTO " + BusStopLinkerDao.TABLE_NAME + " (" + BusStopLinkerDao.COLUMN_BUS_STOP_ID + "," +
        BusStopLinkerDao.COLUMN_NEXT_BUS_STOP_ID + ") VALUES(?, ?)";
    SQLiteStatement insertStatement = sqliteDB.compileStatement(insertSql);
    for (IntPair nextStop : links) {
      insertStatement.bindLong(1, nextStop.first);
      insertStatement.bindLong(2, nextStop.second);
      insertStatement.executeInsert();
    }
  }

  public static String getCreateTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_BUS_STOP_ID + " INTEGER," + COLUMN_NEXT_BUS_STOP_ID + " INTEGER " + ")";
  }

  public static String getDropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }
}
