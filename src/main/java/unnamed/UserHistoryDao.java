/*
 * Stores search history in the SQLite table UserHistory and converts rows to Checkpoint or
 * SavedAddress objects. The self-contained methods open a connection through DatabaseHelper, close
 * it in finally, and log or swallow errors, so callers get an empty list, null or false instead of
 * an exception. loadByKind and saveAll instead work on a database the caller already holds open.
 * saveHistory turns a MapPlace or Checkpoint into a row and hands it to insertOrUpdate, which
 * updates a matching row or inserts a new one and trims the table to its 30 newest rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.peltafen.bushanoi.common.PointType;
import com.peltafen.model.SavedAddress;
import com.peltafen.sql.bo.Checkpoint;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.PointInfo;

import java.util.ArrayList;

public class UserHistoryDao extends CursorDao {
    private static final String TABLE_NAME = "UserHistory";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_STATION_ID = "stationID";
    private static final String COLUMN_NAME = "Name";
    private static final String COLUMN_KIND_ID = "KindId";
    private static final String COLUMN_KIND_NAME = "KindName";
    private static final String COLUMN_LAT_LNG = "LatLng";
    private static final String COLUMN_CREATED_DATE = "CreatedDate";

    /**
     * Column list for the whole-row queries. readItem looks values up by column name, so the order
     * here does not matter to it.
     */
    public static final String[] COLUMNS = {COLUMN_ID, COLUMN_STATION_ID, COLUMN_NAME,
            COLUMN_KIND_ID, COLUMN_KIND_NAME, COLUMN_CREATED_DATE, COLUMN_LAT_LNG};

    private DatabaseHelper dbHelper;

    public UserHistoryDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Each entry is handled on its own. A visible checkpoint deletes the row whose id equals its
     * index, and any other one rewrites Name and LatLng on every row with the same KindId and
     * stationID.
     */
    private void saveChanges(SQLiteDatabase db, SparseArray<Checkpoint> items) {
        Checkpoint checkpoint;
        ContentValues params;
        String where;
        for (int i = 0; i < items.size(); i++) {
            checkpoint = items.valueAt(i);

            if (checkpoint.visible) {
                where = SqlBuilder.begin(COLUMN_ID + " = ").append(checkpoint.index).toString();
                db.delete(TABLE_NAME, where, null);
                continue;
            }

            where = COLUMN_KIND_ID + " = " + checkpoint.owner.typeId + " AND "
                    + COLUMN_STATION_ID + " = " + checkpoint.type;

            params = new ContentValues();
            params.put(COLUMN_NAME, checkpoint.title);
            params.put(COLUMN_LAT_LNG, latLngToString(checkpoint.location));

            db.update(TABLE_NAME, params, where, null);
        }
    }

    /**
     * Maps id to index, stationID to type, and KindId plus KindName to owner. name is copied from
     * title, so both fields hold the stored Name.
     */
    private Checkpoint readItem(Cursor cursor) {
        Checkpoint item = new Checkpoint();
        item.index = getInt(cursor, COLUMN_ID);
        item.type = getInt(cursor, COLUMN_STATION_ID);
        item.title = getString(cursor, COLUMN_NAME);
        item.owner = new PointInfo(getInt(cursor, COLUMN_KIND_ID), getString(cursor, COLUMN_KIND_NAME));
        item.timestamp = getLong(cursor, COLUMN_CREATED_DATE);
        item.location = getLatLng(cursor, COLUMN_LAT_LNG);
        item.name = item.title;

        return item;
    }

    /**
     * A MapPlace becomes a new STATION checkpoint keyed by placeId and titled with name2. A
     * Checkpoint is changed in place: its owner becomes RECENT and its timestamp is set to now.
     * Other types, and either kind without a location, are not saved, and errors are logged rather
     * than rethrown.
     */
    public static <T> void saveHistory(Context context, T item) {
        if (item == null) return;

        Checkpoint checkpoint = null;
        try {
            if (item instanceof MapPlace) {
                MapPlace place = (MapPlace) item;
                checkpoint = new Checkpoint();
                checkpoint.type = place.placeId;
                checkpoint.owner = new PointInfo(PointType.STATION);
                checkpoint.title = place.name2;
                checkpoint.timestamp = System.currentTimeMillis();
                checkpoint.location = place.location;
            } else if (item instanceof Checkpoint) {
                checkpoint = (Checkpoint) item;
                checkpoint.owner = new PointInfo(PointType.RECENT);
                checkpoint.timestamp = System.currentTimeMillis();
            }

            if (checkpoint == null || checkpoint.location == null) return;

            UserHistoryDao dao = new UserHistoryDao(context);
            dao.insertOrUpdate(checkpoint);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    /**
     * Reads rows with a nonzero stationID whose kind is not RECENT, keyed by stationID. Rows of a
     * kind other than STATION or TICKET are read and dropped, and when two rows share a stationID
     * the later one replaces the earlier. The cursor is closed, but db stays open for the caller.
     */
    public void loadByKind(SQLiteDatabase db, SparseArray<Checkpoint> tickets, SparseArray<Checkpoint> stations) {

        String[] columns = new String[]{COLUMN_STATION_ID, COLUMN_KIND_ID, COLUMN_ID, COLUMN_NAME};
        String where = SqlBuilder.begin(COLUMN_STATION_ID + " != 0 AND " + COLUMN_KIND_ID + " NOT IN (")
                .append(PointType.RECENT.getValue()).append(")")
                .toString();

        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        Checkpoint item;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            item = new Checkpoint();
            // The positional reads follow the columns array above: 0 is stationID, 1 is KindId, 2
            // is id and 3 is Name.
            item.type = cursor.getInt(0);
            item.owner = new PointInfo(cursor.getInt(1), "");
            item.index = cursor.getInt(2);
            item.title = cursor.getString(3);

            if (item.owner.typeId == PointType.STATION.getValue()) {
                stations.put(item.type, item);
            } else if (item.owner.typeId == PointType.TICKET.getValue()) {
                tickets.put(item.type, item);
            }
        }

        cursor.close();
    }

    public void deleteById(int id) {
        SQLiteDatabase db = null;
        // Failures are ignored without logging, and the method reports no result either way.
        try {
            db = dbHelper.openDatabase();
            db.delete(TABLE_NAME, COLUMN_ID + " = " + id, null);
        } catch (Exception e) {
            //Do NOT logging
        } finally {
            if (db != null) db.close();
            dbHelper.close();
        }
    }

    /**
     * Lấy tối đa 50 lịch sử tìm kiếm gần nhất
     */
    public ArrayList<SavedAddress> getRecentHistory() {
        ArrayList<SavedAddress> result = new ArrayList<SavedAddress>();

        try {
            SQLiteDatabase db = dbHelper.openDatabase();

            // Newest first by CreatedDate, at most 50 rows, with order carrying the row id.
            Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_CREATED_DATE + " DESC ", " 50 ");
            SavedAddress item;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                item = new SavedAddress();
                item.name = getString(cursor, COLUMN_NAME);
                item.createdAt = getLong(cursor, COLUMN_CREATED_DATE);
                item.address.name = item.name;
                item.address.location = getLatLng(cursor, COLUMN_LAT_LNG);
                item.order = getInt(cursor, COLUMN_ID);

                result.add(item);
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
     * Lấy danh sách các điểm dừng từ lịch sử tìm kiếm
     */
    public ArrayList<Checkpoint> getStationHistory() {
        ArrayList<Checkpoint> result = new ArrayList<Checkpoint>();

        try {
            SQLiteDatabase db = dbHelper.openDatabase();

            // Only STATION rows, newest first, with no row limit.
            String where = COLUMN_KIND_ID + " = " + PointType.STATION.getValue();

            Cursor cursor = db.query(TABLE_NAME, COLUMNS, where, null, null, null, COLUMN_CREATED_DATE + " DESC ");

            Checkpoint item;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                item = readItem(cursor);

                result.add(item);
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
     * Lấy toàn bộ lịch sử tìm kiếm và sắp xếp theo thời gian tạo giảm dần
     */
    public ArrayList<Checkpoint> getAllHistory() {
        ArrayList<Checkpoint> result = new ArrayList<Checkpoint>();

        try {
            SQLiteDatabase db = dbHelper.openDatabase();

            // Every row of every kind, newest first. Rows added before an error are still
            // returned.
            Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_CREATED_DATE + " DESC ");

            Checkpoint item;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                item = readItem(cursor);

                result.add(item);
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
     * Lấy một Checkpoint trong lịch sử bằng id
     */
    public Checkpoint getById(int historyId) {
        Checkpoint item = null;

        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            String where = COLUMN_ID + " = " + historyId;
            Cursor cursor = db.query(TABLE_NAME, COLUMNS, where, null, null, null, null);

            // With no matching row, the cursor is after the last row once moveToFirst runs, so
            // item stays null. null is also returned on error.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) item = readItem(cursor);

            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }

        return item;
    }


    /**
     * Lưu một mục lịch sử: cập nhật nếu đã tồn tại, ngược lại thêm mới.
     */
    public boolean insertOrUpdate(Checkpoint item) {
        SQLiteDatabase db = null;

        boolean result = false;
        try {
            db = dbHelper.openDatabase();

            // A row matches by kind plus stationID, except RECENT entries, which match by kind
            // plus the escaped Name. String.valueOf turns a null title into the text null.
            String where = COLUMN_KIND_ID + " = " + item.owner.typeId;

            if (item.owner.typeId != PointType.RECENT.getValue()) {
                where += " AND " + COLUMN_STATION_ID + " = " + item.type;
            } else {
                where += " AND " + COLUMN_NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.title));
            }

            // Only whether a match exists matters, so at most one id is fetched.
            Cursor cursor = db.query(TABLE_NAME, new String[]{
                    COLUMN_ID}, where, null, null, null, null, "1");

            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, item.title);
            values.put(COLUMN_KIND_ID, item.owner.typeId);
            values.put(COLUMN_KIND_NAME, item.owner.name);
            values.put(COLUMN_STATION_ID, item.type);
            values.put(COLUMN_CREATED_DATE, (long) item.timestamp);
            values.put(COLUMN_LAT_LNG, latLngToString(item.location));

            if (cursor.getCount() > 0) {
                // update returns the number of changed rows, so this is true whenever the update
                // completes. Every matching row gets the same values, including the item's
                // timestamp as CreatedDate.
                result = db.update(TABLE_NAME, values, where, null) != -1;
            } else {
                // After an insert, LIMIT -1 OFFSET 30 selects every row past the 30 newest by
                // CreatedDate for deletion, so inserting a 31st entry removes the oldest one. The
                // trim runs only on this insert path.
                long rowId = db.insert(TABLE_NAME, null, values);
                result = rowId != -1;

                //Keep only the 30 most recent entries
                db.delete(TABLE_NAME, COLUMN_ID + "  IN ( SELECT " + COLUMN_ID
                        + " FROM " + TABLE_NAME
                        + " ORDER BY " + COLUMN_CREATED_DATE + " DESC LIMIT -1 OFFSET " + 30 + ")", null);
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            // Both the database handle and the helper are closed even after a failure.
            if (db != null) db.close();
            dbHelper.close();
        }

        return result;
    }

    /**
     * Applies ticket changes, then station changes, on the caller's open database.
     */
    public void saveAll(SQLiteDatabase db, SparseArray<Checkpoint> tickets, SparseArray<Checkpoint> stations) {

        saveChanges(db, tickets);
        saveChanges(db, stations);

    }

    /**
     * id is an autoincrementing key. LatLng holds the text from latLngToString, and CreatedDate
     * holds the millisecond timestamp set by saveHistory.
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_STATION_ID + " INTEGER,"
                + COLUMN_NAME + " VARCHAR,"
                + COLUMN_KIND_ID + " INTEGER,"
                + COLUMN_KIND_NAME + " VARCHAR,"
                + COLUMN_LAT_LNG + " VARCHAR(30), "
                + COLUMN_CREATED_DATE + " INTEGER )";
    }

    /**
     * IF EXISTS keeps the statement from failing when the table is absent.
     */
    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
