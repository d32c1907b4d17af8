/*
 * Creates, fills and reads the district table. createTableSql and dropTableSql return the schema
 * text. insertAll writes rows into a database and transaction the caller holds. getRegions opens
 * its own connection through the helper, reads every row and closes the helper in finally, so a
 * failed read still releases it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.Region;
import com.peltafen.sql.sync.TableName;

import java.util.ArrayList;

/**
 * District table: the districts where a ticket can be collected.
 */
public class RegionDao extends CursorDao {
  public static final String TABLE_NAME = TableName.DISTRICT.getTableName();
  private static final String COL_DISTRICT_ID = "DistrictID";
  private static final String COL_NAME = "Name";

  /**
   * One helper per instance; getRegions opens it and closes it in finally on each call.
   */
  private DatabaseHelper dbHelper;

  public RegionDao(Context context) {
    super(context);
    dbHelper = new DatabaseHelper(context);
  }

  public static String createTableSql() {
    return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_DISTRICT_ID + " INTEGER,"
        + COL_NAME + " VARCHAR)";
  }

  public static String dropTableSql() {
    return "DROP TABLE IF EXISTS " + TABLE_NAME;
  }

  /** All districts in id order; empty on any error. */
  public ArrayList<Region> getRegions() {
    ArrayList<Region> regions = new ArrayList<>();
    try {
      SQLiteDatabase db = dbHelper.openDatabase();
      // The projection puts the id at index 0 and the name at index 1, which the getInt and
      // getString reads below rely on. Sorting on DistrictID gives the id order.
      Cursor cursor = db.query(TABLE_NAME, new String[] {COL_DISTRICT_ID, COL_NAME}, null, null,
          null, null, COL_DISTRICT_ID);
      while (cursor.moveToNext()) {
        Region region = new Region();
        region.regionId = cursor.getInt(0);
        region.name = cursor.getString(1);
        regions.add(region);
      }
      cursor.close();
    } catch (Exception e) {
      Log.e("", "", e);
    } finally {
      dbHelper.close();
    }
    return regions;
  }

  /** The caller owns db and its transaction; the first failed insert throws. */
  public void insertAll(SQLiteDatabase db, ArrayList<Region> regions) {
    // One ContentValues is reused for every row. Each pass puts both columns, so every key is
    // overwritten before each insert and nothing carries over from the previous district.
    ContentValues values = new ContentValues();
    for (Region region : regions) {
      values.put(COL_DISTRICT_ID, region.regionId);
      values.put(COL_NAME, region.name);
      db.insertOrThrow(TABLE_NAME, null, values);
    }
  }
}
