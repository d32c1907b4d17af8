/*
 * Stores favorite and recent points in one SQLite table and maps its rows to Place and
 * SavedAddress objects. Static methods use a database the caller already holds open and leave it
 * open. Instance methods open the helper's database for one query or write and close the helper in
 * finally. Rows are matched either by autoincrement id or by the pair of kind id and station id.
 * Upsert uses that pair to choose between update and insert, and trims the table to the 50 newest
 * rows after each insert.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.peltafen.bushanoi.common.PointType;
import com.peltafen.model.SavedAddress;
import com.peltafen.sql.bo.PointInfo;
import com.peltafen.sql.bo.Place;

import java.util.ArrayList;
import java.util.Collections;

public class FavoritePointStore extends CursorDao {
	private DatabaseHelper dbHelper;

    private final static String TABLE_NAME = "FavoritePoints";
    private final static String COL_ID = "id";
    private final static String COL_STATION_ID = "stationID";
    private final static String COL_NAME = "Name";
    private final static String COL_KIND_ID= "KindId";
    private final static String COL_KIND_NAME = "KindName";
    private final static String COL_ADDRESS = "Address";
    private final static String COL_DESCRIPTION = "Description";
    private final static String COL_CREATED_DATE = "CreatedDate";
    private final static String COL_LAT_LNG = "latLng";

    private static final String[] ALL_COLUMNS = new String[] { COL_ID, COL_NAME, COL_KIND_ID, COL_KIND_NAME, COL_ADDRESS, COL_DESCRIPTION, COL_CREATED_DATE, COL_LAT_LNG, COL_STATION_ID };


    public FavoritePointStore(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Fills two maps keyed by station id from rows with a nonzero station id. Kind STATION goes to
	 * outStationPlaces, kind TICKET goes to outTicketPlaces, and other kinds are dropped. The row
	 * id is kept in category so saveEntries can delete by it, and kind names stay empty. A later
	 * row with the same station id and kind replaces the earlier one in its map.
	 */
	public static void loadFavorites(SQLiteDatabase database, SparseArray<Place> outTicketPlaces, SparseArray<Place> outStationPlaces) {
		Cursor cursor = database.query(
				TABLE_NAME,
				new String[]{ COL_STATION_ID, COL_KIND_ID, COL_ID },
				COL_STATION_ID + " != 0",
				null, null, null, null
		);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Place place = new Place();
			place.priority = getInt(cursor, COL_STATION_ID);
			place.pointType = new PointInfo(getInt(cursor, COL_KIND_ID), "");
			place.category = getInt(cursor, COL_ID);

			if (place.pointType.typeId == PointType.STATION.getValue()) {
				outStationPlaces.put(place.priority, place);
			} else if (place.pointType.typeId == PointType.TICKET.getValue()) {
				outTicketPlaces.put(place.priority, place);
			}
		}

		cursor.close();
	}

	/**
	 * Writes back the maps that loadFavorites filled, ticket entries first; the two passes share
	 * no transaction here.
	 */
	public static void saveAll(SQLiteDatabase database, SparseArray<Place> ticketPlaces, SparseArray<Place> stationPlaces) {
		saveEntries(database, ticketPlaces);
		saveEntries(database, stationPlaces);
	}

	private static void saveEntries(SQLiteDatabase database, SparseArray<Place> places) {
		for (int i = 0; i < places.size(); ++i) {
			Place place = places.valueAt(i);
			// A visible place has its row removed by the id held in category. Any other place has
			// its location text and title written to every row matching its kind id and station
			// id. The update never inserts, so a place without a matching row changes nothing.
			if (place.visible) {
				database.delete(TABLE_NAME, SqlBuilder.newBuilder(COL_ID + " = ").append(place.category).toString(), null);
			} else {
				ContentValues values = new ContentValues();
				String where = SqlBuilder.newBuilder(COL_KIND_ID + " = ").append(place.pointType.typeId).append(" AND ")
						.append(COL_STATION_ID).append(" = ").append(place.priority).toString();
				values.put(COL_LAT_LNG, latLngToString(place.location));
				values.put(COL_NAME, place.title);
				database.update(TABLE_NAME, values, where, null);
			}
		}

	}



	/**
	 * Any exception is swallowed and leaves the result at -1; the helper is closed either way.
	 */
	public int deleteById(int id) {
		int result = -1;
		try {
			SQLiteDatabase database = dbHelper.openDatabase();
			result = database.delete(TABLE_NAME, COL_ID + " = " + id, null) != 0 ? -1: id;
		} catch (Exception e) {
		} finally {
			dbHelper.close();
		}
		return result;
	}

	/**
	 * Returns rows of one kind as Place objects, or all rows when kindId is -1, with name copied
	 * from title. On an error the rows already read are kept and the error is logged. Sorting uses
	 * Place's natural ordering, so Place must be Comparable.
	 */
	public ArrayList<Place> listByKind(int kindId) {
		ArrayList<Place> result = new ArrayList<Place>();
		try {
			SQLiteDatabase database = dbHelper.openDatabase();
			String where = kindId != -1 ? (COL_KIND_ID + " = " + kindId) : null;
			Cursor cursor = database.query(TABLE_NAME, ALL_COLUMNS, where, null, null, null, null);

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Place place = new Place();
				place.category = getInt(cursor, COL_ID);
				place.title = getString(cursor, COL_NAME);
				place.pointType = new PointInfo(getInt(cursor, COL_KIND_ID), getString(cursor, COL_KIND_NAME));
				place.address = getString(cursor, COL_ADDRESS);
				place.description = getString(cursor, COL_DESCRIPTION);
				place.timestamp = getLong(cursor, COL_CREATED_DATE);
				place.location = getLatLng(cursor, COL_LAT_LNG);
				place.priority = getInt(cursor, COL_STATION_ID);

				place.name = place.title;

				result.add(place);
			}

			cursor.close();
		} catch (Exception e) {
			AppLog.logErrorWithException("", e);
		} finally {
			dbHelper.close();
		}
		Collections.sort(result);
		return result;
	}

    /**
     * Gives the id of the first row matching both kind id and station id, or -1 when none matches
     * or the query fails.
     */
    public int findId(int kindId, int stationId) {
        int result = -1;
        try {
            SQLiteDatabase database = dbHelper.openDatabase();
            String where = COL_KIND_ID + " = " + kindId + " AND " + COL_STATION_ID + " = " + stationId;
            Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ID},  where, null, null, null, null);

            // The break stops after the first row, so this loop acts as an if on a non-empty
            // cursor.
            for (cursor.moveToFirst(); !cursor.isAfterLast();) {
                result = getInt(cursor, COL_ID);
                break;
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        } finally {
            dbHelper.close();
        }
        return result;
    }

    public ArrayList<SavedAddress> getAllSorted() {
        ArrayList<SavedAddress> result = new ArrayList<SavedAddress>();
        try {
            SQLiteDatabase database = dbHelper.openDatabase();
            Cursor cursor = database.query(TABLE_NAME,
                    new String[]{COL_NAME, COL_CREATED_DATE, COL_LAT_LNG}, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SavedAddress savedAddress = new SavedAddress();
                // The single Name column fills both the entry's name and its address name.
                savedAddress.name = savedAddress.address.name = getString(cursor, COL_NAME);
                savedAddress.createdAt = getLong(cursor, COL_CREATED_DATE);
                savedAddress.address.location = getLatLng(cursor, COL_LAT_LNG);
                result.add(savedAddress);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        } finally {
            dbHelper.close();
        }

        // Ordered by name (SavedAddress's comparator) rather than by table order.
        Collections.sort(result, (new SavedAddress()).new NameComparator());
        return result;

    }

    /**
     * Returns up to 50 rows, newest CreatedDate first, with the row id in order and the Address
     * column as the address name. The limit of 50 matches the row count that upsert keeps after an
     * insert.
     */
    public ArrayList<SavedAddress> getRecentPoints() {
        ArrayList<SavedAddress> result = new ArrayList<SavedAddress>();
        try {
            SQLiteDatabase database = dbHelper.openDatabase();
            Cursor cursor = database.query(TABLE_NAME,
                    new String[]{COL_ID, COL_NAME, COL_CREATED_DATE, COL_LAT_LNG, COL_ADDRESS}, null, null, null, null, COL_CREATED_DATE + " DESC", " 50 ");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SavedAddress savedAddress = new SavedAddress();
                savedAddress.order = getInt(cursor, COL_ID);
                savedAddress.name = getString(cursor, COL_NAME);
                savedAddress.address.name = getString(cursor, COL_ADDRESS);
                savedAddress.createdAt = getLong(cursor, COL_CREATED_DATE);
                savedAddress.address.location = getLatLng(cursor, COL_LAT_LNG);
                result.add(savedAddress);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        } finally {
            dbHelper.close();
        }

        return result;

    }

    /**
     * An existing row with the same kind id and station id is updated, and the result is the count
     * of rows changed. Otherwise a row is inserted, and the result is its new id, or -1 if the
     * insert fails. CreatedDate is always set to now, so updating a point also moves it to the
     * front of getRecentPoints.
     */
    public int upsert(Place point) {
        int result = -1;
        // Declared outside the try so finally can end the transaction. It stays null if opening
        // throws, in which case no transaction was begun.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase();
            db.beginTransaction();

            String where = COL_KIND_ID + " = " + point.pointType.typeId + " AND " +COL_STATION_ID + " = " + point.priority;
            String sql = "SELECT " + COL_ID + "  FROM " + TABLE_NAME + " WHERE " + where + " LIMIT 1";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues values = new ContentValues();
            values.put(COL_STATION_ID, point.priority);
            values.put(COL_NAME, point.title);
            values.put(COL_KIND_ID, point.pointType.typeId);
            values.put(COL_KIND_NAME, point.pointType.name);
            values.put(COL_ADDRESS, point.address);
            values.put(COL_DESCRIPTION, point.description);
            values.put(COL_LAT_LNG, latLngToString(point.location));
            values.put(COL_CREATED_DATE,  System.currentTimeMillis());

            int count = cursor.getCount();
            if (count > 0) {
                result = db.update(TABLE_NAME, values, where, null);
            } else {
                // The trim below runs only after an insert and covers rows of every kind. Its
                // subquery with LIMIT -1 OFFSET 50 skips the 50 newest ids and selects all the
                // rest, so with 52 rows the two oldest are deleted.
                result = (int) db.insert(TABLE_NAME, null, values);
                // Keep only the 50 most recent entries
                db.delete(TABLE_NAME, COL_ID + "  IN ( SELECT " + COL_ID + " FROM " + TABLE_NAME
                        + " ORDER BY " + COL_CREATED_DATE + " DESC"
                        + " LIMIT -1 OFFSET 50 "
                        + ")", null);
            }
            cursor.close();
            // Skipped if anything above throws, so endTransaction then rolls back both the write
            // and the trim.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbHelper.close();
        }
        return result;
    }

    /**
     * IF NOT EXISTS lets this run when the table is already present, and AUTOINCREMENT keeps
     * SQLite from reusing ids of deleted rows.
     */
    public static String createTableSql() {
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
        s.append("(");
        s.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
        s.append(COL_STATION_ID).append(" INTEGER").append(",");
        s.append(COL_NAME).append(" VARCHAR").append(",");
        s.append(COL_KIND_ID).append(" INTEGER").append(",");
        s.append(COL_KIND_NAME).append(" VARCHAR").append(",");
        s.append(COL_ADDRESS).append(" VARCHAR").append(",");
        s.append(COL_DESCRIPTION).append(" VARCHAR").append(",");
        s.append(COL_CREATED_DATE).append(" INTEGER").append(", ");
        s.append(COL_LAT_LNG).append(" VARCHAR");
        s.append(")");

        return s.toString();
    }

	public static String dropTableSql() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}


}
