package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltafen.sql.bo.Enterprise;
import com.peltafen.sql.sync.TableName;

import java.util.ArrayList;

/**
 * Enterprise table: the bus operators. IsTSC holds Enterprise.enabled (1/0).
 */
public class EnterpriseDao extends CursorDao {
  public static final String TABLE_NAME = TableName.ENTERPRISE.getTableName();
  private static final String COL_ENTERPRISE_ID = "EnterpriseID";
  private static final String COL_NAME = "Name";
  private static final String COL_IS_TSC = "IsTSC";
  /** Name is selected under this alias, so it does not clash with Fleet.Name in a join. */
  private static final String COL_ENTERPRISE_NAME = "EnterpriseName";

  public EnterpriseDao(Context context) {
    super(context);
  }

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_ENTERPRISE_ID + " INTEGER,"
        + COL_NAME + " VARCHAR," + COL_IS_TSC + " INTEGER)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** Column list prefixed with tableAlias, as fromCursor reads it. */
  public static String selectColumns(String tableAlias) {
    String prefix = tableAlias + ".";
    return prefix + COL_ENTERPRISE_ID + ", " + prefix + COL_NAME + " AS " + COL_ENTERPRISE_NAME
        + ", " + prefix + COL_IS_TSC;
  }

  /** Reads the columns of selectColumns from the current row. */
  public static Enterprise fromCursor(Cursor cursor) {
    return new Enterprise(getInt(cursor, COL_ENTERPRISE_ID), getString(cursor, COL_ENTERPRISE_NAME),
        getBoolean(cursor, COL_IS_TSC));
  }

  /** The caller owns db and its transaction; the first failed insert throws. */
  public void insertAll(SQLiteDatabase db, ArrayList<Enterprise> enterprises) {
    ContentValues values = new ContentValues();
    for (Enterprise e : enterprises) {
      values.put(COL_ENTERPRISE_ID, e.enterpriseId);
      values.put(COL_NAME, e.name);
      values.put(COL_IS_TSC, e.enabled ? 1 : 0);
      db.insertOrThrow(TABLE_NAME, null, values);
    }
  }
}
