/*
 * Stores and lists ticket records in a local table. getTickets and saveRecord each open the
 * database through the helper, do their work and close the helper in finally, so each call stands
 * alone. Failures are logged, and the caller gets an empty list or false instead of an exception.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.Record;

import java.util.ArrayList;

/**
 * Ticket registrations made on this device (Record: name = the code the server gave, code = the
 * passenger name), listed on the ticket lookup screen, newest first.
 */
public class TicketStorage extends CursorDao {
  private static final String TABLE_NAME = "RegisteredTicket";
  private static final String COL_ID = "ID";
  private static final String COL_NAME = "Name";
  private static final String COL_CODE = "Code";
  private static final String COL_CREATED_DATE = "CreatedDate";

  private DatabaseHelper dbHelper;

  public TicketStorage(Context context) {
    super(context);
    dbHelper = new DatabaseHelper(context);
  }

  public static String createTableSql() {
    // ID autoincrements, so saveRecord leaves it to SQLite and takes the returned row id as
    // record.id.
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_NAME + " VARCHAR," + COL_CODE + " VARCHAR,"
        + COL_CREATED_DATE + " INTEGER)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** All records, newest first; empty on error. */
  public ArrayList<Record> getTickets() {
    ArrayList<Record> records = new ArrayList<>();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
          COL_CREATED_DATE + " DESC, " + COL_ID + " DESC");
      while (cursor.moveToNext()) {
        Record record = new Record();
        // Columns are read by name because the null projection selects all of them, in table
        // order.
        record.id = getInt(cursor, COL_ID);
        record.name = getString(cursor, COL_NAME);
        record.code = getString(cursor, COL_CODE);
        record.timestamp = getLong(cursor, COL_CREATED_DATE);
        records.add(record);
      }
      cursor.close();
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }
    return records;
  }

  /**
   * Stores the record, stamped now when it has no time; sets record.id. Returns false on error.
   */
  public boolean saveRecord(Record record) {
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // A zero time counts as unset and is replaced with the current epoch milliseconds; the
      // caller's record is changed in place, even if the insert then fails.
      if (record.timestamp == 0) {
        record.timestamp = System.currentTimeMillis();
      }
      ContentValues values = new ContentValues();
      values.put(COL_NAME, record.name);
      values.put(COL_CODE, record.code);
      values.put(COL_CREATED_DATE, record.timestamp);
      long id = db.insertOrThrow(TABLE_NAME, null, values);
      // The row id returned by the insert is narrowed to int.
      record.id = (int) id;
      return true;
    } catch (Exception e) {
      Log.e("", "", e);
      return false;
    } finally {
      dbHelper.close();
    }
  }
}
