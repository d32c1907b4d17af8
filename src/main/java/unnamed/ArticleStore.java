/*
 * Keeps article IDs with a type code in an SQLite table, one row per ID, and reads them back as
 * sparse maps in which each ID maps to itself. Every method opens the database through the helper,
 * runs its statements and closes the helper in a finally block, so no connection stays open
 * between calls. Errors inside the try are caught without rethrowing: the lookups return whatever
 * they had collected, the insert returns false, and the reset returns false.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

public class ArticleStore extends CursorDao {
  private static final String COLUMN_ID = "ArticleID";
  private static final String COLUMN_TYPE = "NewsType";
  private static final String TABLE_NAME = "Article";
  /**
   * Built from the constructor's context and used by every instance method here in place of the
   * parent's helper.
   */
  private DatabaseHelper dbHelper;

  public ArticleStore(Context ctx) {
    super();
    dbHelper = new DatabaseHelper(ctx);
  }

  /**
   * Returns true only when this call added a row. For example, if ID 42 is already stored, the
   * count is 1, no insert runs, inserted_id stays -1 and the result is false. db.insert also
   * returns -1 on failure.
   */
  public boolean insertIfAbsent(int articleId, int articleType) {
    long inserted_id = -1;
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // The ID is an int, so it is joined straight into the where clause without selection
      // arguments.
      String whereClause = COLUMN_ID + " = " + articleId;
      Cursor c = db.query(TABLE_NAME, new String[] {COLUMN_ID}, whereClause, null, null, null,
        null);
      if (c.getCount() == 0) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, articleId);
        values.put(COLUMN_TYPE, articleType);
        inserted_id = db.insert(TABLE_NAME, null, values);
      }
      c.close();
    } catch (Exception e) {
    } finally {
      // Runs even when the query or insert threw.
      dbHelper.close();
    }
    return (inserted_id != -1);
  }

  /**
   * ArticleID is the integer primary key, so the table itself also rejects a second row with the
   * same ID.
   */
  public static String createTableSql() {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append('(');
    builder.append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
    builder.append(',').append(COLUMN_TYPE).append(" INTEGER");
    builder.append(')');
    return builder.toString();
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  public boolean resetTable() {
    try {
      SQLiteDatabase database = dbHelper.openDatabase();
      // Drop must come first: the create statement uses IF NOT EXISTS, so without the drop the old
      // rows would survive.
      database.execSQL(dropTableSql());
      database.execSQL(createTableSql());
    } catch (Exception e) {
      return false;
    } finally {
      dbHelper.close();
    }
    return true;
  }

  public SparseIntArray getAllIds() {
    // Key and value are both the ID, so the map works as a set. An empty table gives an empty map,
    // because the cursor is already after the last row.
    SparseIntArray articleIds = new SparseIntArray();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      Cursor c = db.query(TABLE_NAME, new String[] {COLUMN_ID}, null, null, null, null, null);
      //getAll
      c.moveToFirst();
      while (!c.isAfterLast()) {
        int nId = getInt(c, COLUMN_ID);
        articleIds.put(nId, nId);
        c.moveToNext();
      }
      c.close();
    } catch (Exception e) {
    } finally {
      dbHelper.close();
    }
    return articleIds;
  }

  public SparseIntArray getIdsByType(int articleType) {
    SparseIntArray articleIds = new SparseIntArray();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // Same scan as getAllIds, limited to rows whose NewsType equals the given type.
      String whereClause = COLUMN_TYPE + " = " + articleType;
      Cursor c =
        db.query(TABLE_NAME, new String[] {COLUMN_ID}, whereClause, null, null, null, null);
      c.moveToFirst();
      while (!c.isAfterLast()) {
        int nId = getInt(c, COLUMN_ID);
        articleIds.put(nId, nId);
        c.moveToNext();
      }
      c.close();
    } catch (Exception e) {
    } finally {
      dbHelper.close();
    }
    return articleIds;
  }
}
