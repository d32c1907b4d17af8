/*
 * Keeps the help entries per Help.Type in the Help table, whose CREATE statement DatabaseHelper
 * lists among the user tables, so an import leaves it in place. saveHelps replaces one type's
 * rows; loadHelps reads them back. Each call opens the database through dbHelper and closes it in
 * its finally block. The type is stored as its ordinal, so reordering Help.Type's constants would
 * attach stored rows to other types.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.Help;

import java.util.ArrayList;

/**
 * Help table: the last help entries the server sent, kept per Help.Type so the help screen can
 * show them before its request returns.
 */
public class HelpDao extends CursorDao {
  private static final String TABLE_NAME = "Help";
  private static final String COL_HELP_ID = "HelpID";
  private static final String COL_TITLE = "Title";
  private static final String COL_CONTENT = "Content";
  private static final String COL_ORDERS = "Orders";
  private static final String COL_PRIORITY = "Priority";
  private static final String COL_VIEW_COUNT = "ViewCount";
  private static final String COL_URL = "Url";
  /**
   * Holds Help.Type.ordinal(); both the filter and the insert use it.
   */
  private static final String COL_HELP_TYPE = "HelpType";
  private static final String COL_PHONE = "Phone";
  private static final String COL_EMAIL = "Email";

  /**
   * Opened at the start of each call and closed at its end, so the dao holds no open database
   * between calls.
   */
  private DatabaseHelper dbHelper;

  public HelpDao(Context context) {
    super(context);
    dbHelper = new DatabaseHelper(context);
  }

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_HELP_ID + " INTEGER,"
        + COL_TITLE + " VARCHAR," + COL_CONTENT + " VARCHAR," + COL_ORDERS + " INTEGER,"
        + COL_PRIORITY + " INTEGER," + COL_VIEW_COUNT + " INTEGER," + COL_URL + " VARCHAR,"
        + COL_HELP_TYPE + " INTEGER," + COL_PHONE + " VARCHAR," + COL_EMAIL + " VARCHAR)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** Entries of one type in their Orders order; empty when none are stored or on error. */
  public ArrayList<Help> loadHelps(Help.Type type) {
    ArrayList<Help> helps = new ArrayList<>();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // The ordinal is passed as a text argument, for example "2" for the third constant; null
      // columns selects all of them, and Orders sorts ascending.
      Cursor cursor = db.query(TABLE_NAME, null, COL_HELP_TYPE + " = ?",
          new String[] {String.valueOf(type.ordinal())}, null, null, COL_ORDERS);
      while (cursor.moveToNext()) {
        Help help = new Help();
        help.helpId = getInt(cursor, COL_HELP_ID);
        help.title = getString(cursor, COL_TITLE);
        help.content = getString(cursor, COL_CONTENT);
        help.order = getInt(cursor, COL_ORDERS);
        help.priority = getInt(cursor, COL_PRIORITY);
        help.viewCount = getInt(cursor, COL_VIEW_COUNT);
        help.url = getString(cursor, COL_URL);
        // Taken from the argument rather than the row, since the query already matched that type.
        help.helpType = type;
        help.phone = getString(cursor, COL_PHONE);
        help.email = getString(cursor, COL_EMAIL);
        helps.add(help);
      }
      cursor.close();
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }
    return helps;
  }

  /** Replaces the stored entries of this type with helps, in one transaction. */
  public void saveHelps(ArrayList<Help> helps, Help.Type type) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.openDatabase();
      db.beginTransaction();
      // The delete runs inside the transaction, so if any insert fails it is rolled back and the
      // old entries of this type survive.
      db.delete(TABLE_NAME, COL_HELP_TYPE + " = ?", new String[] {String.valueOf(type.ordinal())});
      // A single ContentValues is reused; every key is set again on each pass, so no value carries
      // over from the previous entry.
      ContentValues values = new ContentValues();
      for (Help help : helps) {
        values.put(COL_HELP_ID, help.helpId);
        values.put(COL_TITLE, help.title);
        values.put(COL_CONTENT, help.content);
        values.put(COL_ORDERS, help.order);
        values.put(COL_PRIORITY, help.priority);
        values.put(COL_VIEW_COUNT, help.viewCount);
        values.put(COL_URL, help.url);
        values.put(COL_HELP_TYPE, type.ordinal());
        values.put(COL_PHONE, help.phone);
        values.put(COL_EMAIL, help.email);
        db.insertOrThrow(TABLE_NAME, null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      // db stays null when openDatabase throws, and without setTransactionSuccessful this call
      // rolls back.
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
      dbHelper.close();
    }
  }
}
