package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.peltafen.sql.bo.Config;

/**
 * Config table: ConfigParam's key/value rows (value as text, DataType as its ordinal; objects
 * such as LOAD_APP_STATE are stored as their Gson JSON text). A key has one row.
 */
public class ConfigDao extends CursorDao {
  private static final String TABLE_NAME = "Config";
  private static final String COL_KEY = "Key";
  private static final String COL_VALUE = "Value";
  private static final String COL_DATA_TYPE = "DataType";

  private DatabaseHelper dbHelper;

  public ConfigDao(Context context) {
    super(context);
    dbHelper = new DatabaseHelper(context);
  }

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_KEY + " VARCHAR PRIMARY KEY,"
        + COL_VALUE + " VARCHAR," + COL_DATA_TYPE + " INTEGER)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** Writes every config of the map; false on error. */
  public boolean saveAll(ArrayMap<String, Config> configs) {
    return save(configs.values().toArray(new Config[0]));
  }

  /** Inserts or replaces the rows of these configs; false on error. */
  public static boolean saveConfigs(Context context, Config... configs) {
    return new ConfigDao(context).save(configs);
  }

  private boolean save(Config[] configs) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.openDatabase();
      db.beginTransaction();
      ContentValues values = new ContentValues();
      for (Config config : configs) {
        values.put(COL_KEY, config.key);
        values.put(COL_VALUE, config.value);
        values.put(COL_DATA_TYPE, config.dataType);
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      db.setTransactionSuccessful();
      return true;
    } catch (Exception e) {
      Log.e("", "", e);
      return false;
    } finally {
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
      dbHelper.close();
    }
  }
}
