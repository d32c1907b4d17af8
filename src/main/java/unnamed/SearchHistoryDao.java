/*
 * Stores trip search results in one SQLite table, with each Trip's origin, destination, segment
 * and waypoint list serialized to blobs. Every method gets the database from the helper, closes
 * the helper in finally, and catches and logs any exception, so a read returns the rows it
 * gathered before a failure. Both write paths insert and then trim old rows inside one
 * transaction: insert keeps the newest MAX_HISTORY_SIZE rows and insertAll keeps the newest 20
 * InputId groups.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.peltafen.libs.serializer.ListSerializer;
import com.peltafen.libs.serializer.Serializers;
import com.peltafen.sql.bo.Trip;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao extends CursorDao {

	public static final int MAX_HISTORY_SIZE = 50;

	private static final String TABLE_NAME = "SearchedHistory";

	private static final String COLUMN_ID = "id";

	private static final String COLUMN_INPUT_ID = "InputId";

	private static final String COLUMN_FROM_ADDRESS = "FromAddress";

	private static final String COLUMN_TO_ADDRESS = "ToAddress";

	private static final String COLUMN_RESULT = "Result";

	private static final String COLUMN_TRACKING = "Tracking";

	private static final String COLUMN_CREATED_DATE = "CreatedDate";

	/**
	 * Opened on each call through getDatabase and closed in each method's finally block.
	 */
	private DatabaseHelper databaseHelper;

	public SearchHistoryDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public ArrayList<Trip> getAll() {
		ArrayList<Trip> tripHistories = new ArrayList<>();

		try {
			SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabase();
			Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_FROM_ADDRESS,
					COLUMN_TO_ADDRESS, COLUMN_RESULT, COLUMN_TRACKING, COLUMN_INPUT_ID, COLUMN_CREATED_DATE },

			null, null, null, null, null);

			cursor.moveToFirst();
			// An empty result leaves the cursor after the last row, so the loop is skipped and an
			// empty list is returned.
			while (!cursor.isAfterLast()) {
				Trip tripHistory = new Trip();
				// The row id goes into startTime and InputId into endTime, the same field insert
				// writes to InputId.
				tripHistory.startTime = getLong(cursor, COLUMN_ID);
				tripHistory.endTime = getLong(cursor, COLUMN_INPUT_ID);
				tripHistory.origin = Serializers.deserialize(Trip.Endpoint.class, getBlob(cursor, COLUMN_FROM_ADDRESS));
				tripHistory.destination = Serializers.deserialize(Trip.Endpoint.class,
						getBlob(cursor, COLUMN_TO_ADDRESS));

				tripHistory.segment = Serializers.deserialize(Trip.Segment.class, getBlob(cursor, COLUMN_RESULT));
				tripHistory.waypoints = new ListSerializer().deserializeList(Trip.Waypoint.class,
						getBlob(cursor, COLUMN_TRACKING));

				tripHistories.add(tripHistory);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			databaseHelper.close();
		}

		return tripHistories;
	}

	public List<Trip> getByInputId(final long inputId) {
		List<Trip> searchHistories = new ArrayList<>();
		try {
			SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabase();
			Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_RESULT, COLUMN_TRACKING
			}, COLUMN_INPUT_ID + " = " + inputId, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Only id, result and tracking are read, so origin, destination and endTime keep
				// whatever new Trip() sets.
				Trip searchedHistory = new Trip();
				searchedHistory.startTime = getLong(cursor, COLUMN_ID);
				searchedHistory.segment = Serializers.deserialize(Trip.Segment.class, getBlob(cursor, COLUMN_RESULT));
				searchedHistory.waypoints = new ListSerializer().deserializeList(Trip.Waypoint.class,
						getBlob(cursor, COLUMN_TRACKING));
				searchHistories.add(searchedHistory);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			databaseHelper.close();
		}
		return searchHistories;
	}

	public ArrayList<Trip> getAllSummaries() {
		ArrayList<Trip> tripHistories = new ArrayList<>();
		try {
			SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabase();
			// Grouping by InputId returns one row per group, with SQLite taking the other columns
			// from one row of that group; segment and waypoints are not read.
			Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_FROM_ADDRESS,
					COLUMN_TO_ADDRESS, COLUMN_INPUT_ID }, null, null, COLUMN_INPUT_ID, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Trip tripHistory = new Trip();
				tripHistory.startTime = getLong(cursor, COLUMN_ID);
				tripHistory.endTime = getLong(cursor, COLUMN_INPUT_ID);
				tripHistory.origin = Serializers.deserialize(Trip.Endpoint.class, getBlob(cursor, COLUMN_FROM_ADDRESS));
				tripHistory.destination = Serializers.deserialize(Trip.Endpoint.class,
						getBlob(cursor, COLUMN_TO_ADDRESS));
				tripHistories.add(tripHistory);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			databaseHelper.close();
		}

		return tripHistories;
	}

	public boolean insert(Trip searchedHistory) {
		SQLiteDatabase sqLiteDatabase = null;
		boolean isSuccess = false;
		try {
			sqLiteDatabase = databaseHelper.getDatabase();
			sqLiteDatabase.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(COLUMN_INPUT_ID, searchedHistory.endTime);
			values.put(COLUMN_FROM_ADDRESS, Serializers.serialize(searchedHistory.origin));
			values.put(COLUMN_TO_ADDRESS, Serializers.serialize(searchedHistory.destination));
			values.put(COLUMN_RESULT, Serializers.serialize(searchedHistory.segment));
			values.put(COLUMN_TRACKING, new ListSerializer().serializeList(searchedHistory.waypoints));
			values.put(COLUMN_CREATED_DATE, System.currentTimeMillis());

			// A failure thrown here skips setTransactionSuccessful, so endTransaction rolls the
			// insert back.
			long insertResult = sqLiteDatabase.insertOrThrow(TABLE_NAME, null, values);
			if (insertResult != -1) {
				isSuccess = true;
			}
			// LIMIT -1 OFFSET MAX_HISTORY_SIZE selects every row after the 50 newest by
			// CreatedDate; e.g. with 51 rows only the oldest one is deleted.
			if (isSuccess) {
				// Remove oldest record when exceed maximum
				sqLiteDatabase.delete(TABLE_NAME, COLUMN_ID + "  IN ( " + "SELECT " + COLUMN_ID + " FROM "
						+ TABLE_NAME + " ORDER BY " + COLUMN_CREATED_DATE + " DESC LIMIT -1 OFFSET " + MAX_HISTORY_SIZE
						+ ")", null);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			if (sqLiteDatabase != null) {
				// Runs even when setTransactionSuccessful was skipped, so the insert and the trim
				// roll back together.
				sqLiteDatabase.endTransaction();
			}
			databaseHelper.close();
		}
		return isSuccess;
	}

	public boolean insertAll(List<Trip> searchedHistoryList) {
		SQLiteDatabase sqLiteDatabase = null;
		// Only a failure before the transaction is marked successful reports false
		boolean isSuccess = false;
		try {
			sqLiteDatabase = databaseHelper.getDatabase();
			sqLiteDatabase.beginTransaction();

			// An empty list throws here; the exception is caught and false is returned.
			Trip firstTrip = searchedHistoryList.get(0);
			Cursor isExist = sqLiteDatabase.query(TABLE_NAME, new String[] { COLUMN_FROM_ADDRESS, COLUMN_TO_ADDRESS },
					null, null, null, null, null);
			boolean isFound = false;
			isExist.moveToFirst();
			// Compares every stored row against the first trip only, matching origin and
			// destination labels; later trips in the list are not checked.
			while (!isFound && !isExist.isAfterLast()) {
				Trip.Endpoint from = Serializers.deserialize(Trip.Endpoint.class, getBlob(isExist, COLUMN_FROM_ADDRESS));
				Trip.Endpoint to = Serializers.deserialize(Trip.Endpoint.class, getBlob(isExist, COLUMN_TO_ADDRESS));
				isFound = TextUtils.equals(from.label, firstTrip.origin.label)
						&& TextUtils.equals(to.label, firstTrip.destination.label);
				isExist.moveToNext();
			}

			if (isFound) {
				isExist.close();
				// A match returns true without inserting; finally still ends the unchanged
				// transaction and closes the helper.
				return true;
			}

			// Every trip in the list shares this InputId, so they form one group for getByInputId
			// and for the trim below.
			long inputId = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			for (Trip searchHistory : searchedHistoryList) {
				// One ContentValues is reused, and each put overwrites the previous trip's value
				// for that column.
				values.put(COLUMN_INPUT_ID, inputId);
				values.put(COLUMN_FROM_ADDRESS, Serializers.serialize(searchHistory.origin));
				values.put(COLUMN_TO_ADDRESS, Serializers.serialize(searchHistory.destination));
				values.put(COLUMN_RESULT, Serializers.serialize(searchHistory.segment));
				values.put(COLUMN_TRACKING, new ListSerializer().serializeList(searchHistory.waypoints));
				values.put(COLUMN_CREATED_DATE, System.currentTimeMillis());
				sqLiteDatabase.insertOrThrow(TABLE_NAME, null, values);
			}
			// Remove oldest record when exceed maximum
			sqLiteDatabase.delete(TABLE_NAME,
					COLUMN_INPUT_ID
							+ "  IN " +
							"(SELECT " + COLUMN_INPUT_ID + " FROM " + TABLE_NAME + " GROUP BY " + COLUMN_INPUT_ID
							+ " ORDER BY " + COLUMN_CREATED_DATE + " DESC LIMIT -1  OFFSET "
							+ 20 + ")", null);
			// Reached only after every insert and the trim, which removes all groups after the 20
			// newest InputId groups ordered by CreatedDate; e.g. with 21 groups the oldest group's
			// rows go.
			isSuccess = true;
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
			}
			databaseHelper.close();
		}
		return isSuccess;
	}

	/**
	 * id is an AUTOINCREMENT primary key, and IF NOT EXISTS makes the statement do nothing when
	 * the table already exists.
	 */
	public static String getCreateTableSql() {
		StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME)
				.append("(").append(COLUMN_ID).append(" INTEGER PRIMARY KEY").append(" AUTOINCREMENT,")
				.append(COLUMN_FROM_ADDRESS).append(" BLOB,").append(COLUMN_TO_ADDRESS).append(" BLOB,")
				.append(COLUMN_RESULT).append(" BLOB,").append(COLUMN_INPUT_ID).append(" INTEGER,")
				.append(COLUMN_CREATED_DATE).append(" INTEGER,").append(COLUMN_TRACKING).append(" BLOB").append(" )");
		return stringBuilder.toString();
	}

	public static String getDropTableSql() {
		StringBuilder stringBuilder = new StringBuilder("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);
		return stringBuilder.toString();
	}

}
