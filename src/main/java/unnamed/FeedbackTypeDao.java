/*
 * Maps feedback categories between a two-column SQLite table and Category objects. createTableSql
 * and dropTableSql give the schema, insertAll fills the table through a database the caller
 * supplies, and getAll reads every row back through DatabaseHelper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.Category;

import java.util.ArrayList;

public class FeedbackTypeDao {
  private DatabaseHelper dbHelper;

  public FeedbackTypeDao(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  public ArrayList<Category> getAll() {

    ArrayList<Category> ds = new ArrayList<Category>();

    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
      // Columns are read by position, so the order in COLUMNS is what makes getInt return TypeID
      // and getString return Name.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Category pm = new Category();
        int col = 0;
        pm.typeId = cursor.getInt(col++);
        pm.name = cursor.getString(col++);
        ds.add(pm);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (Exception e) {
      // Any failure is logged and getAll returns the rows read so far. The helper is closed in
      // finally either way.
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }

    return ds;
  }

  public void insertAll(SQLiteDatabase db, ArrayList<Category> ds) {
    // One ContentValues is reused, and both keys are overwritten for each row. insertOrThrow stops
    // at the first failing row. The table has no key, so duplicate TypeIDs are accepted.
    ContentValues cv = new ContentValues();
    for (Category pm : ds) {
      cv.put(COL_TYPE_ID, pm.typeId);
      cv.put(COL_NAME, pm.name);
      db.insertOrThrow(TABLE_NAME, null, cv);
    }
  }

  private static final String TABLE_NAME = "FeedbackType";
  // CẤU TRÚC BẢNG
  private static final String COL_TYPE_ID = "TypeID";
  private static final String COL_NAME = "Name";

  private static final String[] COLUMNS = new String[]{
    COL_TYPE_ID,
    COL_NAME
  };

  public static String createTableSql() {
    StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    builder.append(TABLE_NAME)
      .append("(")
      .append(COL_TYPE_ID).append(" INTEGER,")
      .append(COL_NAME).append(" VARCHAR)");
    return builder.toString();
  }

  public static String dropTableSql() {
    StringBuilder builder = new StringBuilder("DROP TABLE IF EXISTS ");
    builder.append(TABLE_NAME);
    return builder.toString();
  }
}
