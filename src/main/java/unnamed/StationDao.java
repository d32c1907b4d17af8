/*
 * Reads and writes the station table in the app's SQLite database and joins it with the streets
 * table to attach a street name. The query methods open the database through dbHelper and map each
 * row to a MapPlace. They log and swallow any exception and close dbHelper in finally, so on
 * failure they return null or an empty or partial list. insertAll instead works on a database the
 * caller supplies and leaves it open. Station columns map onto MapPlace fields as follows: the
 * route pass list goes into phone, the point name into name2 and the street name into address.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.peltafen.model.Stop;
import com.peltafen.model.TextState;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.sync.TableName;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class StationDao extends CursorDao {

    public static final String TABLE_NAME = TableName.STATIONS.getTableName();
    /**
     * Rows per page for getPage and search; page n skips n * PAGE_SIZE rows.
     */
    public static final int PAGE_SIZE = 20;

    public static final String COLUMN_STATION_ID = "StationID";
    public static final String COLUMN_ROUTE_PASS = "ListRoutePass";
    public static final String COLUMN_STREET_ID = "StreetID";
    public static final String COLUMN_POINT_NAME = "PointName";
    public static final String COLUMN_LAT_LNG = "latLng";
    public static final String COLUMN_SEARCH_TEXT = "searchText";

    private DatabaseHelper dbHelper;

    public StationDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * With alias STA, each column gets the STA. prefix and the split string ", STA." separates
     * them, which lists the station columns other than searchText.
     */
    public static String buildColumnList(String alias) {
        StringBuilder sb = new StringBuilder();
        String split = ", " + alias + ".";
        sb.append(alias);
        SqlBuilder.append(sb, ".", COLUMN_STATION_ID, split, COLUMN_ROUTE_PASS);
        SqlBuilder.append(sb, split, COLUMN_STREET_ID, split, COLUMN_POINT_NAME);
        return SqlBuilder.finish(sb, split, COLUMN_LAT_LNG);
    }

    /**
     * Looks up columns by name, so the query must return StationID, Name, PointName, latLng and
     * ListRoutePass. address comes from the street's Name column and phone from the route pass
     * list.
     */
    public static MapPlace fromCursor(Cursor cursor) {
        MapPlace result = new MapPlace();
        result.placeId = getInt(cursor, COLUMN_STATION_ID);
        result.address = getString(cursor, "Name");
        result.name2 = getString(cursor, COLUMN_POINT_NAME);
        result.location = getLatLng(cursor, COLUMN_LAT_LNG);
        result.phone = getString(cursor, COLUMN_ROUTE_PASS);
        return result;
    }

    /**
     * insertAll fills searchText with the normalized, lower-cased point name, and search matches
     * against it. No column is declared unique, so a repeated station id is stored as a separate
     * row.
     */
    public static String createTableSql() {
        StringBuilder sb = SqlBuilder.begin("CREATE TABLE IF NOT EXISTS ");
        SqlBuilder.append(sb, TABLE_NAME, "(", COLUMN_STATION_ID, " INTEGER,");
        SqlBuilder.append(sb, COLUMN_ROUTE_PASS, " VARCHAR(64),", COLUMN_STREET_ID, " INTEGER,");
        SqlBuilder.append(sb, COLUMN_POINT_NAME, " VARCHAR, ", COLUMN_LAT_LNG, " VARCHAR, ");
        return SqlBuilder.finish(sb, COLUMN_SEARCH_TEXT, " TEXT)");
    }

    public static String dropTableSql() {
        return SqlBuilder.begin("DROP TABLE IF EXISTS ").append(TABLE_NAME).toString();
    }

    /**
     * Resolves the two station ids held in s.order and s.zone with one IN query. The row matching
     * order sets name and location, and the row matching zone sets note and exitLocation. When
     * both ids are equal, only the first branch runs.
     */
    public void fillRouteNames(Stop s) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // The ids are joined as text into the IN list; for example, order 12 and zone 40 give
            // IN (12,40).
            String ids = s.order + "," + s.zone;
            Cursor cursor = db.rawQuery("SELECT STA.StationID, STA.PointName, STA.latLng FROM Stations STA WHERE STA.StationID IN ("
                    + ids + ")", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int stop = cursor.getInt(0);
                MapPlace point = new MapPlace();
                point.name2 = cursor.getString(1);
                LatLng latLng = parseLatLng(cursor.getString(2));
                point.location = latLng;
                if (stop == s.order) {
                    s.name = point.name2;
                    s.location = latLng;
                } else if (stop == s.zone) {
                    s.note = point.name2;
                    s.exitLocation = latLng;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Returns null when no row has this id or the query fails. placeId is set from the argument,
     * not read back.
     */
    public MapPlace findById(int id) {
        MapPlace station = null;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            Cursor cursor = db.rawQuery("SELECT STR.Name, STA.listRoutePass, STA.PointName, STA.latLng FROM Stations STA LEFT JOIN Streets STR ON STR.StreetID = STA.StreetID WHERE STA.StationID = "
                    + id, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                station = new MapPlace();
                station.placeId = id;
                station.address = cursor.getString(0);
                station.phone = cursor.getString(1);
                station.name2 = cursor.getString(2);
                station.location = parseLatLng(cursor.getString(3));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return station;
    }

    /**
     * Unlike getPage, this also fills name with a normalized search key built from the point name
     * and the street name. For a station without a street, the concatenation includes the text
     * null.
     */
    public ArrayList<MapPlace> getAll() {
        ArrayList<MapPlace> result = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String[] projection = {
                    "STA.StationID",
                    "STR.Name",
                    "STA.ListRoutePass",
                    "STA.PointName",
                    "STA.latLng"};

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("Stations STA LEFT JOIN Streets STR ON STR.StreetID = STA.StreetID");
            Cursor cursor = qb.query(db, projection, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MapPlace p = new MapPlace();
                p.placeId = cursor.getInt(0);
                p.address = cursor.getString(1);
                p.phone = cursor.getString(2);
                p.name2 = cursor.getString(3);
                p.location = parseLatLng(cursor.getString(4));
                p.name = SearchNormalizer.normalize(p.name2 + " " + p.address);
                result.add(p);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return result;
    }

    public ArrayList<MapPlace> getPage(int page) {
        ArrayList<MapPlace> result = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // LIMIT takes an offset and a count with zero-based pages: page 2 gives LIMIT 40 , 20,
            // which is rows 41 to 60.
            String query = "SELECT STA.StationID, STR.Name, STA.listRoutePass, STA.PointName, STA.latLng FROM Stations STA LEFT JOIN Streets STR  ON STA.StreetID = STR.StreetID LIMIT "
                    + page * PAGE_SIZE + " , " + PAGE_SIZE;
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MapPlace p = new MapPlace();
                p.placeId = cursor.getInt(0);
                p.address = cursor.getString(1);
                p.phone = cursor.getString(2);
                p.name2 = cursor.getString(3);
                p.location = parseLatLng(cursor.getString(4));
                result.add(p);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return result;
    }

    /**
     * One ContentValues is reused, and every key is overwritten on each pass, so no value carries
     * over. insertOrThrow throws on the first failed row, which leaves earlier rows inserted
     * unless the caller wraps the loop in a transaction. A null name2 throws at toLowerCase.
     */
    public void insertAll(SQLiteDatabase db, ArrayList<MapPlace> data) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < data.size(); i++) {
            MapPlace d = data.get(i);
            values.put(COLUMN_STATION_ID, Integer.valueOf(d.placeId));
            values.put(COLUMN_ROUTE_PASS, d.phone);
            values.put(COLUMN_POINT_NAME, d.name2);
            values.put(COLUMN_LAT_LNG, latLngToString(d.location));
            // The MapPlace type field supplies StreetID.
            values.put(COLUMN_STREET_ID, Integer.valueOf(d.type));
            values.put(COLUMN_SEARCH_TEXT, SearchNormalizer.normalize(d.name2.toLowerCase()));
            db.insertOrThrow(TABLE_NAME, null, values);
        }
    }

    public ArrayList<MapPlace> search(TextState state) {
        // Null or empty text falls back to plain paging, with state.cursor as the page number.
        if (state.text == null || state.text.isEmpty()) {
            return getPage(state.cursor);
        }
        ArrayList<MapPlace> result = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            String text = SearchNormalizer.normalize(state.text);
            // The normalized text is wrapped in % for a substring LIKE and bound twice as
            // arguments, so it matches either the station's or the street's searchText.
            String pattern = "%" + text + "%";
            String query = "SELECT STA.StationID, STR.Name, STA.listRoutePass, STA.PointName, STA.latLng FROM Stations STA LEFT JOIN Streets STR  ON STA.StreetID = STR.StreetID WHERE STA.searchText LIKE ? OR STR.searchText LIKE ? LIMIT "
                    + state.cursor * PAGE_SIZE + " , " + PAGE_SIZE;
            Cursor cursor = db.rawQuery(query, new String[]{pattern, pattern});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MapPlace p = fromCursor(cursor);
                result.add(p);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return result;
    }

}
