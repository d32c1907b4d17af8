package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.peltafen.sql.bo.StreetInfo;
import com.peltafen.sql.sync.TableName;

/**
 * Streets table: a street id, its name and the accent-free lowercase name that station search
 * matches (StationDao joins Streets on StreetID).
 */
public class StreetDao extends CursorDao {
  public static final String TABLE_NAME = TableName.STREETS.getTableName();
  public static final String COLUMN_STREET_ID = "StreetID";
  public static final String COLUMN_NAME = "Name";
  public static final String COLUMN_SEARCH_TEXT = "searchText";

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_STREET_ID + " INTEGER,"
        + COLUMN_NAME + " VARCHAR," + COLUMN_SEARCH_TEXT + " TEXT)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /**
   * StreetInfo.stationId holds the street id. The caller owns db and its transaction; the first
   * failed insert throws.
   */
  public void insertAll(SQLiteDatabase db, SparseArray<StreetInfo> streets) {
    ContentValues values = new ContentValues();
    for (int i = 0; i < streets.size(); i++) {
      StreetInfo street = streets.valueAt(i);
      values.put(COLUMN_STREET_ID, street.stationId);
      values.put(COLUMN_NAME, street.streetName);
      values.put(COLUMN_SEARCH_TEXT, SearchNormalizer.normalize(street.streetName.toLowerCase()));
      db.insertOrThrow(TABLE_NAME, null, values);
    }
  }
}
