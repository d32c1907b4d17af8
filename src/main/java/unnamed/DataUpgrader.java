package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Brings data imported by an older app version up to date without a new import.
 */
public class DataUpgrader {

  /**
   * Version 24 searches stations and streets on their accent-free lowercase text (searchText).
   * Adds that column where it is missing and fills it from PointName / Name, as the import now
   * does.
   */
  public void upgradeToVersion24(Context context) {
    DatabaseHelper helper = new DatabaseHelper(context);
    SQLiteDatabase db = null;
    try {
      db = helper.openDatabase();
      db.beginTransaction();
      DatabaseHelper.addMissingColumns(db, StationDao.createTableSql());
      DatabaseHelper.addMissingColumns(db, StreetDao.createTableSql());
      fillSearchText(db, StationDao.TABLE_NAME, StationDao.COLUMN_POINT_NAME);
      fillSearchText(db, StreetDao.TABLE_NAME, StreetDao.COLUMN_NAME);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e(AppLog.TAG, "upgradeToVersion24", e);
    } finally {
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
      helper.close();
    }
  }

  private static void fillSearchText(SQLiteDatabase db, String table, String textColumn) {
    Cursor cursor = db.rawQuery("SELECT rowid, " + textColumn + " FROM " + table, null);
    ContentValues values = new ContentValues();
    while (cursor.moveToNext()) {
      String text = cursor.getString(1);
      values.put("searchText", text == null ? "" : SearchNormalizer.normalize(text.toLowerCase()));
      db.update(table, values, "rowid = ?", new String[] {String.valueOf(cursor.getLong(0))});
    }
    cursor.close();
  }
}
