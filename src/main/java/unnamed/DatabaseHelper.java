package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens the app's SQLite file bus.s3db and owns its schema. Tables filled by the data import
 * (prepareDatabase) are rebuilt on every import; the user's own tables are kept.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  public static final String DATABASE_NAME = "bus.s3db";
  private static final int DATABASE_VERSION = 1;
  /** Older stores list the bus stops by this name; it reads the station table. */
  private static final String MAP_OBJ_VIEW = "MapObj";

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    createTables(db);
  }

  public SQLiteDatabase openDatabase() {
    return getWritableDatabase();
  }

  public SQLiteDatabase getDatabase() {
    return getWritableDatabase();
  }

  /** CREATE statements of the tables the data import fills. */
  private static String[] importedTablesSql() {
    return new String[] {
        FleetDao.createTableSql(), TicketDao.createTableSql(), StreetDao.createTableSql(),
        StationDao.createTableSql(), EnterpriseDao.createTableSql(), PathDao.createTableSql(),
        StationOfFleetTable.createTableSql(), FeedbackTypeDao.createTableSql(),
        BusStopLinkerDao.getCreateTableSql(), OrganismTable.createTableSql(),
        RegionDao.createTableSql()};
  }

  private static String[] importedTablesDropSql() {
    return new String[] {
        FleetDao.dropTableSql(), TicketDao.dropTableSql(), StreetDao.dropTableSql(),
        StationDao.dropTableSql(), EnterpriseDao.dropTableSql(), PathDao.dropTableSql(),
        StationOfFleetTable.dropTableSql(), FeedbackTypeDao.dropTableSql(),
        BusStopLinkerDao.getDropTableSql(), OrganismTable.dropTableSql(),
        RegionDao.dropTableSql()};
  }

  /** CREATE statements of the tables holding the user's own data. */
  private static String[] userTablesSql() {
    return new String[] {
        FavoritePointStore.createTableSql(), UserDao.createTableSql(),
        UserHistoryDao.getCreateTableSql(), SearchHistoryDao.getCreateTableSql(),
        ArticleStore.createTableSql(), AdvertisementDao.getCreateTableSql(),
        ConfigDao.createTableSql(), HelpDao.createTableSql(), TicketStorage.createTableSql()};
  }

  private static String[] userTablesDropSql() {
    return new String[] {
        FavoritePointStore.dropTableSql(), UserDao.dropTableSql(),
        UserHistoryDao.getDropTableSql(), SearchHistoryDao.getDropTableSql(),
        ArticleStore.dropTableSql(), AdvertisementDao.getDropTableSql(),
        ConfigDao.dropTableSql(), HelpDao.dropTableSql(), TicketStorage.dropTableSql()};
  }

  private static void execAll(SQLiteDatabase db, String[] statements) {
    for (String sql : statements) {
      db.execSQL(sql);
    }
  }

  private static void createMapObjView(SQLiteDatabase db) {
    db.execSQL("CREATE VIEW IF NOT EXISTS " + MAP_OBJ_VIEW
        + " AS SELECT StationID AS ObjectID, PointName, latLng FROM Stations");
  }

  /** Creates every missing table. */
  private static void createTables(SQLiteDatabase db) {
    execAll(db, importedTablesSql());
    execAll(db, userTablesSql());
    createMapObjView(db);
  }

  /**
   * Empties the imported tables before an import by rebuilding them with the current schema, and
   * creates any user table that is missing. Runs in the caller's transaction.
   */
  public static void prepareDatabase(SQLiteDatabase db) {
    execAll(db, importedTablesDropSql());
    execAll(db, importedTablesSql());
    execAll(db, userTablesSql());
    createMapObjView(db);
  }

  /** Drops every table, user data included, and creates them again empty. */
  public void resetDatabase() {
    try {
      SQLiteDatabase db = openDatabase();
      db.execSQL("DROP VIEW IF EXISTS " + MAP_OBJ_VIEW);
      execAll(db, importedTablesDropSql());
      execAll(db, userTablesDropSql());
      createTables(db);
    } catch (Exception e) {
      Log.e(AppLog.TAG, "resetDatabase", e);
    } finally {
      close();
    }
  }

  /**
   * Before version 16 the imported tables had another layout and are reloaded by the caller, so
   * they are rebuilt empty here; the user tables get the columns added since.
   */
  public void upgradeFromVersion15() {
    try {
      SQLiteDatabase db = openDatabase();
      db.execSQL("DROP VIEW IF EXISTS " + MAP_OBJ_VIEW);
      execAll(db, importedTablesDropSql());
      upgradeUserTables(db);
      createTables(db);
    } catch (Exception e) {
      Log.e(AppLog.TAG, "upgradeFromVersion15", e);
    } finally {
      close();
    }
  }

  /** Adds the user tables and columns that came with version 21; the imported data stays. */
  public void upgradeToVersion21() {
    try {
      SQLiteDatabase db = openDatabase();
      upgradeUserTables(db);
      createTables(db);
    } catch (Exception e) {
      Log.e(AppLog.TAG, "upgradeToVersion21", e);
    } finally {
      close();
    }
  }

  /** Creates missing user tables and adds the columns an existing one lacks. */
  private static void upgradeUserTables(SQLiteDatabase db) {
    for (String sql : userTablesSql()) {
      db.execSQL(sql);
      addMissingColumns(db, sql);
    }
  }

  /**
   * Compares a table with its CREATE statement and adds each column it lacks, with the declared
   * type (a PRIMARY KEY column cannot be added and is skipped).
   */
  static void addMissingColumns(SQLiteDatabase db, String createSql) {
    int open = createSql.indexOf('(');
    String table = createSql.substring("CREATE TABLE IF NOT EXISTS".length(), open).trim();
    String body = createSql.substring(open + 1, createSql.lastIndexOf(')'));
    Set<String> existing = new HashSet<>();
    Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
    while (cursor.moveToNext()) {
      existing.add(cursor.getString(1).toLowerCase());
    }
    cursor.close();
    // Column definitions are split on commas outside brackets, as in "VARCHAR (50)".
    int depth = 0;
    int start = 0;
    for (int i = 0; i <= body.length(); i++) {
      char c = i < body.length() ? body.charAt(i) : ',';
      if (c == '(') depth++;
      if (c == ')') depth--;
      if (c != ',' || depth > 0) continue;
      String column = body.substring(start, i).trim();
      start = i + 1;
      String name = column.split("\\s+")[0];
      if (name.isEmpty() || existing.contains(name.toLowerCase())
          || column.toUpperCase().contains("PRIMARY KEY")) {
        continue;
      }
      db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
    }
  }

  /** True when bus.s3db exists and holds imported bus lines. Never creates the file. */
  public static boolean isDatabaseReady(Context context) {
    File file = context.getDatabasePath(DATABASE_NAME);
    if (!file.exists()) {
      return false;
    }
    SQLiteDatabase db = null;
    try {
      db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + FleetDao.TABLE_NAME, null);
      boolean ready = cursor.moveToFirst() && cursor.getInt(0) > 0;
      cursor.close();
      return ready;
    } catch (Exception e) {
      return false;
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * Copies bus.s3db into the app's external files folder (debug export) and returns the copy, or
   * null when there is no database or the copy fails.
   */
  public static File exportDatabase(Context context) {
    File source = context.getDatabasePath(DATABASE_NAME);
    File folder = context.getExternalFilesDir(null);
    if (!source.exists() || folder == null) {
      return null;
    }
    File target = new File(folder, DATABASE_NAME);
    try (InputStream in = new FileInputStream(source);
         OutputStream out = new FileOutputStream(target)) {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      return target;
    } catch (IOException e) {
      AppLog.logDebugException(e);
      return null;
    }
  }
}
