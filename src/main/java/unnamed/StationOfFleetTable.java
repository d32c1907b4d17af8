/*
 * Defines a table that links fleets to stations, with a direction and an order position for each
 * pair. Static helpers build the create and drop SQL, and run joins with Stations on a
 * caller-supplied database, returning MapPlace lists sorted by order. findStationOrder instead
 * uses the helper created by the Context constructor and closes it after each call. insertStations
 * writes rows from ticket records.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.RemainingTickets;
import com.peltafen.sql.sync.TableName;

import java.util.ArrayList;

public class StationOfFleetTable extends CursorDao {
    public static final String TABLE_NAME = TableName.STATION_OF_FLEET.getTableName();
    public static final String FLEET_ID = "FleetID";
    public static final String PART_REMAINED_END = "PartRemainedEnd";
    public static final String STATION_ID = "StationID";
    public static final String DIRECTION = "Direction";
    public static final String ORDERS = "Orders";
    /**
     * Stays null with the no-argument constructor; findStationOrder then returns -1.
     */
    private DatabaseHelper dbHelper;

    public StationOfFleetTable(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public StationOfFleetTable() {
    }

    /**
     * All four columns it creates (FleetID, StationID, Direction, Orders) are INTEGER.
     */
    public static String createTableSql() {
        StringBuilder builder = SqlBuilder.start("CREATE TABLE IF NOT EXISTS ");
        SqlBuilder.appendColumns(builder, TABLE_NAME, "(", FLEET_ID, " INTEGER,");
        SqlBuilder.appendColumns(builder, STATION_ID, " INTEGER,", DIRECTION, " INTEGER, ");
        return SqlBuilder.finish(builder, ORDERS, " INTEGER)");
    }

    public static String dropTableSql() {
        return SqlBuilder.start("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME).toString();
    }

    /**
     * Fleet and direction are bound as query arguments. Columns are read by position: id,
     * PointName into name2, and latLng parsed into location. With no rows, the cursor starts after
     * the last row and the list comes back empty.
     */
    public static ArrayList<MapPlace> queryStationsOfFleet(SQLiteDatabase database, int fleetId, int direction){
        ArrayList<MapPlace> stations = new ArrayList<MapPlace>();
        String sql = "SELECT STA.StationID, STA.PointName, STA.latLng FROM StationOfFleet SOF" +
                " INNER JOIN Stations STA ON SOF.StationID = STA.StationID AND SOF.FleetID = ? AND SOF.Direction = ?" +
                " ORDER BY SOF.Orders";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(fleetId),String.valueOf(direction)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MapPlace station = new MapPlace();
            station.placeId = cursor.getInt(0);
            station.name2 = cursor.getString(1);
            station.location = CursorDao.parseLatLng(cursor.getString(2));
            stations.add(station);
            cursor.moveToNext();
        }
        cursor.close();
        return stations;
    }

    /**
     * Selects a half-open range of orders: orderStart 3 and orderEnd 6 return the stations at
     * orders 4, 5 and 6, in that order. Values are concatenated into the SQL rather than bound.
     */
    public static ArrayList<MapPlace> queryStationsInRange(SQLiteDatabase database, int direction, int orderStart, int orderEnd, int fleetId) {
        ArrayList<MapPlace> stations = new ArrayList<MapPlace>();
        String sql = "SELECT STA.StationID, STA.ListRoutePass, STA.PointName, STA.latLng FROM Stations STA INNER JOIN StationOfFleet SOF" +
                " ON STA.StationID = SOF.StationID AND SOF.Direction = " + direction + " AND SOF.FleetID = " + fleetId +
                " AND SOF.Orders > " + orderStart +
                " AND SOF.Orders <= " + orderEnd +
                " ORDER BY SOF.Orders";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MapPlace station = new MapPlace();
            station.placeId = cursor.getInt(0);
            station.name2 = cursor.getString(2);
            station.location = CursorDao.parseLatLng(cursor.getString(3));
            stations.add(station);
            cursor.moveToNext();
        }
        cursor.close();
        return stations;
    }

    /**
     * Returns the lowest order of the station on that fleet and direction, from the first row of
     * an ascending sort. It returns -1 when there is no helper, no matching row, or any exception.
     * The finally block closes the cursor and helper before the value is returned.
     */
    public int findStationOrder(int fleetId, int direction, int stationId) {
        String sql = "SELECT SOF.Orders FROM Stations STA INNER JOIN StationOfFleet SOF ON STA.StationID = SOF.StationID AND SOF.Direction = " + direction + " AND SOF.FleetID = " + fleetId + " AND STA.StationID = " + stationId + " ORDER BY SOF.Orders ASC";
        Cursor cursor = null;
        try {
            if (dbHelper == null)
                return -1;
            SQLiteDatabase database = dbHelper.getDatabase();
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null)
                dbHelper.close();
        }
        return -1;
    }

    public void insertStations(SQLiteDatabase database, ArrayList<RemainingTickets> stationsFleet) {
        // One ContentValues object is reused. Every key is overwritten on each pass, so no values
        // carry over between rows.
        ContentValues contentValues = new ContentValues();
        for (RemainingTickets s : stationsFleet) {
            contentValues.put(FLEET_ID, s.fleetId);
            contentValues.put(STATION_ID, s.stationId);
            contentValues.put(ORDERS, s.orders);
            contentValues.put(DIRECTION, s.direction.getValue());
            // insertOrThrow raises an exception on a failed insert. Rows already inserted stay
            // unless the caller wraps the loop in a transaction.
            database.insertOrThrow(TABLE_NAME, null, contentValues);
        }
    }
}
