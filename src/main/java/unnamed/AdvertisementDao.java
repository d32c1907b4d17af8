/*
 * Stores at most one advertisement record per page in an SQLite table whose primary key is the
 * page id, and maps it to and from AdvertisementWidget.AdvertData. Each static method creates its
 * own DatabaseHelper, works inside a transaction, swallows any exception, closes the helper and
 * returns a default result. The one instance method, deleteAll, uses the helper made by the
 * constructor. save writes the text and number fields and can reset the image, updateBitmap later
 * stores the PNG bytes, and findByPageId purges an expired row before reading. The offline-count
 * methods read and overwrite the column filled from showCount.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;
import com.peltafen.controller.AdvertisementController;

public class AdvertisementDao extends CursorDao {
    private static final String TABLE_NAME = "Advertisement";

    //Column names
    private static final String COLUMN_PAGE_ID = "PAGE_ID";//uniq
    /**
     * Holds AdvertData.campaignCode; updateBitmap matches rows on it together with the page id.
     */
    private static final String COLUMN_ID_SERVER = "ID_SERVER";
    private static final String COLUMN_IMAGE_LINK = "IMAGE_LINK";
    private static final String COLUMN_DETAIL_LINK = "DETAIL_LINK";
    private static final String COLUMN_START_TIME = "START_TIME";
    private static final String COLUMN_END_TIME = "END_TIME";
    /**
     * Holds AdvertData.lastShownTime, written by save and read back by findByPageId.
     */
    private static final String COLUMN_DURATION = "DURATION";//DURATION_INPAGE
    /**
     * Holds AdvertData.responseCode; updateOfflineCount and getOfflineCountByOldServerId select
     * rows by this value.
     */
    private static final String COLUMN_OLD_ID_SERVER = "OLD_ID_SERVER";
    /**
     * Holds AdvertData.showCount, the value the offline-count methods read and overwrite.
     */
    private static final String COLUMN_COUNT_OFFLINE = "COUNT_OFFLINE";
    /**
     * Holds AdvertData.maxShowCount.
     */
    private static final String COLUMN_UPDATE_TIME = "UPDATE_TIME";//MAX_SHOW
    /**
     * PNG bytes written by updateBitmap; save resets it to an empty array whenever it also writes
     * a new image link.
     */
    private static final String COLUMN_BITMAP = "BITMAP";
    private static final String COLUMN_PARAMS = "PARAMS";


    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~instance member~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private DatabaseHelper dbHelper;

    /**
     * Only deleteAll uses this helper; every static method builds and closes its own
     * DatabaseHelper per call.
     */
    public AdvertisementDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    //pageId > 0 limits the update to that page
    public static boolean updateOfflineCount(Context context, int countOffline, int oldServerId, int pageId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        long rowId = -1;
        try {
            dbConn = databaseHelper.openDatabase();
            // The work commits only if setTransactionSuccessful is reached; an exception skips
            // that call, so endTransaction in the finally block rolls the work back.
            dbConn.beginTransaction();


            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_COUNT_OFFLINE, countOffline);

            //~~~~~~~~~~
            String whereClause = COLUMN_OLD_ID_SERVER + " = " + oldServerId;
            // Without a page id, every row holding this responseCode value gets the count; for
            // example oldServerId 7 with pageId 0 updates all rows holding 7, while pageId 2
            // narrows it to page 2's row.
            if (pageId > 0) {
                whereClause += " AND " + COLUMN_PAGE_ID + " = " + pageId;
            }

            rowId = dbConn.update(TABLE_NAME, contentValues, whereClause, null);
            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            // Closing in finally releases the helper on both the success path and the exception
            // path.
            databaseHelper.close();
        }

        // update returns the number of matched rows and never -1, so false comes only from an
        // exception leaving rowId at -1; zero matched rows still gives true.
        return rowId != -1;
    }

    //returns 0 if the page has no record
    public static int getOfflineCount(Context context, int pageId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        int countOffline = 0;

        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();


            String whereClause = COLUMN_PAGE_ID + " = " + pageId;
            Cursor c = dbConn.query(TABLE_NAME
                    , new String[]{COLUMN_COUNT_OFFLINE}
                    , whereClause, null, null, null, null);
            c.moveToFirst();

            // PAGE_ID is the primary key, so at most one row matches; with none, the initial 0 is
            // returned, and an exception such as a missing table also returns 0.
            if (c.getCount() > 0) {
                countOffline = CursorDao.getInt(c, COLUMN_COUNT_OFFLINE);
            }
            c.close();

            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            databaseHelper.close();
        }

        return countOffline;
    }

    //returns 0 if there is no record with this old server id
    public static int getOfflineCountByOldServerId(Context context, int oldServerId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        int countOffline = 0;

        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();


            String whereClause = COLUMN_OLD_ID_SERVER + " = " + oldServerId;
            Cursor c = dbConn.query(TABLE_NAME
                    , new String[]{COLUMN_COUNT_OFFLINE}
                    , whereClause, null, null, null, null);
            c.moveToFirst();

            // Several pages can hold the same responseCode value; only the first row of the cursor
            // supplies the count.
            if (c.getCount() > 0) {
                countOffline = 0 + CursorDao.getInt(c, COLUMN_COUNT_OFFLINE);
            }
            c.close();

            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            databaseHelper.close();
        }

        return countOffline;
    }

    //like a cache: updates the record of the page if it exists, inserts it otherwise
    //true unless the update or insert failed
    public static boolean save(Context context, @NonNull AdvertisementWidget.AdvertData advertInfo, boolean hasSaveImage) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        long rowId = -1;
        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ID_SERVER, advertInfo.campaignCode);
            contentValues.put(COLUMN_DETAIL_LINK, advertInfo.linkUrl);
            contentValues.put(COLUMN_START_TIME, advertInfo.startTime);
            contentValues.put(COLUMN_END_TIME, advertInfo.expireTime);
            contentValues.put(COLUMN_DURATION, advertInfo.lastShownTime);
            contentValues.put(COLUMN_OLD_ID_SERVER, advertInfo.responseCode);
            contentValues.put(COLUMN_COUNT_OFFLINE, advertInfo.showCount);
            contentValues.put(COLUMN_UPDATE_TIME, advertInfo.maxShowCount);
            contentValues.put(COLUMN_PARAMS, advertInfo.extraInfo);

            // With hasSaveImage false, an update keeps the stored image link and bitmap, and an
            // insert leaves both columns NULL.
            if (hasSaveImage) {
                contentValues.put(COLUMN_IMAGE_LINK, advertInfo.imageUrl);
                // The empty blob clears any earlier image, so the row has no bitmap until
                // updateBitmap stores bytes for the same campaign code and page.
                contentValues.put(COLUMN_BITMAP, new byte[0]);//chua co bin
            }

            //check whether a record for this pageId exists

            String whereClause = COLUMN_PAGE_ID + " = " + advertInfo.pageIndex.code;
            Cursor c = dbConn.query(TABLE_NAME
                    , null
                    , whereClause, null, null, null, null);
            c.moveToFirst();

            // The update reuses the same where clause, so it needs no PAGE_ID value; only the
            // insert branch must add it.
            if (c.getCount() > 0) {
                //update
                rowId = dbConn.update(TABLE_NAME, contentValues, whereClause, null);
            } else {
                //insert
                contentValues.put(COLUMN_PAGE_ID, advertInfo.pageIndex.code);

                // PAGE_ID is declared INTEGER PRIMARY KEY, an alias of SQLite's rowid, so a
                // successful insert returns the page code itself, e.g. 3 for page code 3, and a
                // failed insert returns -1.
                rowId = dbConn.insert(TABLE_NAME, null, contentValues);// return long is row Id
            }
            c.close();
            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            databaseHelper.close();
        }
        return rowId != -1;
    }

    /**
     * Fills in the image of a row save already created; when no row has both this campaign code
     * and page id, nothing changes, yet true is still returned unless an exception occurred.
     */
    public static boolean updateBitmap(Context context, Bitmap newImage, int serverId, int pageId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        long rowId = -1;
        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();

            ContentValues contentValues = new ContentValues();
            // Encoding runs inside the try, so any exception thrown by bitmapToPngBytes rolls back
            // and makes the method return false.
            contentValues.put(COLUMN_BITMAP, AppUtils.bitmapToPngBytes(newImage));

            String whereClause = COLUMN_ID_SERVER + " = " + serverId + " AND " + COLUMN_PAGE_ID + " = " + pageId;
            rowId = dbConn.update(TABLE_NAME, contentValues, whereClause, null);
            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            databaseHelper.close();
        }

        return rowId != -1;
    }

    //removes the expired record of the page first
    public static AdvertisementWidget.AdvertData findByPageId(Context context, int pageId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        AdvertisementWidget.AdvertData data = null;

        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();
            // Purging in the same transaction means a row whose END_TIME is at or before now is
            // never mapped; a row ending at 1000 ms and read at 1000 ms is deleted, and null is
            // returned.
            deleteExpired(dbConn, System.currentTimeMillis(), pageId);

            String whereClause = COLUMN_PAGE_ID + " = " + pageId;

            //tra ket qua, chua dong c, sau dung thi dong
            Cursor c = dbConn.query(TABLE_NAME
                    , null
                    , whereClause, null, null, null, null);

            c.moveToFirst();

            // With no row, data stays null, so callers get null both for a page that never had an
            // advertisement and for one that just expired.
            if (c.getCount() > 0) {
                data = new AdvertisementWidget.AdvertData();
                // fromCode reverses the pageIndex.code value that save stored as the key.
                data.pageIndex = AdvertisementController.AdvsPageIndex.fromCode(CursorDao.getInt(c, COLUMN_PAGE_ID));

                data.campaignCode = CursorDao.getInt(c, COLUMN_ID_SERVER);
                data.imageUrl = CursorDao.getString(c, COLUMN_IMAGE_LINK);
                data.linkUrl = CursorDao.getString(c, COLUMN_DETAIL_LINK);
                data.startTime = CursorDao.getLong(c, COLUMN_START_TIME);
                data.expireTime = CursorDao.getLong(c, COLUMN_END_TIME);
                data.lastShownTime = CursorDao.getLong(c, COLUMN_DURATION);
                data.responseCode = CursorDao.getInt(c, COLUMN_OLD_ID_SERVER);
                data.showCount = CursorDao.getInt(c, COLUMN_COUNT_OFFLINE);
                data.maxShowCount = CursorDao.getInt(c, COLUMN_UPDATE_TIME);
                data.extraInfo = CursorDao.getString(c, COLUMN_PARAMS);
                // The blob is an empty array until updateBitmap runs; how that decodes is left to
                // AppUtils.bytesToBitmap.
                data.bitmap = AppUtils.bytesToBitmap(CursorDao.getBlob(c, COLUMN_BITMAP));
            }

            //ket thuc
            c.close();
            dbConn.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }

            databaseHelper.close();
        }
        return data;
    }

    //xoa record het han cua page
    public static boolean deleteExpired(SQLiteDatabase dbConn, long time, int pageId) {
        // Runs on the caller's connection and transaction and opens or closes nothing, so a
        // rollback there also undoes this delete; true only when at least one row was removed.
        long row = -1;

        try {
            row = dbConn.delete(TABLE_NAME, COLUMN_END_TIME + " <= " + time
                    + " AND " + COLUMN_PAGE_ID + " = " + pageId, null);
        } catch (Exception e) {

        }
        return row > 0;
    }

    public static boolean deleteByPageId(Context context, int pageId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbConn = null;
        long row = -1;
        try {
            dbConn = databaseHelper.openDatabase();
            dbConn.beginTransaction();

            // Removes the page's row regardless of its END_TIME; true only when a row existed.
            row = dbConn.delete(TABLE_NAME, COLUMN_PAGE_ID + " = " + pageId, null);
            dbConn.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (dbConn != null) {
                dbConn.endTransaction();
            }
            databaseHelper.close();
        }
        return row > 0;
    }

    /**
     * Unlike the static methods, this runs without a transaction, on the shared instance helper,
     * which it closes in finally.
     */
    public boolean deleteAll() {
        SQLiteDatabase dbConn = null;
        int numRowAffect = 0;
        try {
            dbConn = dbHelper.openDatabase();
            // A null where clause makes delete remove every row of the table.
            numRowAffect = dbConn.delete(TABLE_NAME, null, null);
        } catch (Exception e) {

        } finally {
            dbHelper.close();
        }
        return numRowAffect != -1;
    }

    //table create
    public static String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append("(");
        builder.append(COLUMN_PAGE_ID);
        // INTEGER PRIMARY KEY makes PAGE_ID the rowid alias and allows only one row per page,
        // which the update-or-insert logic in save relies on.
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append(COLUMN_ID_SERVER);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_IMAGE_LINK);
        builder.append(" VARCHAR, ");
        builder.append(COLUMN_DETAIL_LINK);
        builder.append(" VARCHAR, ");
        builder.append(COLUMN_START_TIME);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_END_TIME);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_DURATION);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_OLD_ID_SERVER);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_COUNT_OFFLINE);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_UPDATE_TIME);
        builder.append(" INTEGER, ");
        builder.append(COLUMN_PARAMS);
        // No column declares a default, so any column left out of an insert is NULL.
        builder.append(" VARCHAR,");

        builder.append(COLUMN_BITMAP);
        builder.append(" BLOB");

        builder.append(")");

        return builder.toString();
    }

    //table drop
    public static String getDropTableSql() {
        // IF EXISTS keeps the statement from failing when the table was never created.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
