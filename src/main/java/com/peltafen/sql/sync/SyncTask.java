/*
 * Runs one database sync off the main thread: reads an encoded database file from app assets or an
 * FTP server, decodes it with DataParser and writes every table into SQLite inside a single
 * transaction. Callers must pick a source with useAssetSource or useFtpSource before executing,
 * since those set both source and reader. The listener gets onStart with 13 expected steps,
 * onProgress as each table is imported, then onComplete or onFailure. The stored database version
 * moves to the file's version only when the import succeeds; otherwise the version read before the
 * run is written back.
 */
package com.peltafen.sql.sync;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;
import android.util.SparseArray;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.StreamUtils;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.Place;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.AppLog;
import unnamed.BusStopLinkerDao;
import unnamed.DatabaseHelper;
import unnamed.EnterpriseDao;
import unnamed.FavoritePointStore;
import unnamed.FeedbackTypeDao;
import unnamed.FleetDao;
import unnamed.FtpClient;
import unnamed.FtpModel;
import unnamed.OrganismTable;
import unnamed.PathDao;
import unnamed.RegionDao;
import unnamed.StationDao;
import unnamed.StationOfFleetTable;
import unnamed.StreetDao;
import unnamed.TicketDao;

public class SyncTask extends AsyncTask<Void, Void, Boolean> {
    private BaseActivity activity;
    public boolean done = false;
    private Object source;
    public AssetReader reader;
    /**
     * Set from the parsed file in doInBackground; oldVersion keeps the stored value for restoring
     * on failure.
     */
    private int version;
    private int oldVersion;

    /**
     * onStart, onComplete and onFailure are called on the main thread by AsyncTask, while the
     * onProgress calls inside importTables run on the background thread.
     */
    public interface SyncListener {
        void onStart(int expectedStepCount);
        void onProgress(int count);
        void onFailure(int stepCount, Object info);
        void onComplete(int stepCount, Object info);
    }

    public SyncListener listener;


    /**
     * Imports tables in a fixed order within one transaction: if any reader or DAO throws, the
     * exception is logged, the transaction ends without being marked successful so no insert is
     * kept, and false is returned. The database and helper are closed in every case.
     */
    private boolean importTables(HashMap<TableName, TableInfo> tables) {
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.openDatabase();
            db.beginTransaction();
            DatabaseHelper.prepareDatabase(db);

            // Keyed by id: outPlaces is matched against tickets and outStationPlaces against
            // stations.
            SparseArray<Place> outPlaces = new SparseArray<>();
            SparseArray<Place> outStationPlaces = new SparseArray<>();
            // Favorites must be loaded before the ticket and station reads, which update matching
            // entries in these maps.
            FavoritePointStore.loadFavorites(db, outPlaces, outStationPlaces);

            new FleetDao(activity).insertAll(db, DataParser.readFleets(tables.get(TableName.FLEET)));
            // Reported steps 2 to 12 follow the imported tables; onProgressUpdate reports step 1.
            listener.onProgress(2);
            new TicketDao(activity).insertAll(db, DataParser.readTickets(tables.get(TableName.TICKETS), outPlaces));
            listener.onProgress(3);
            new StreetDao().insertAll(db, DataParser.readStreets(tables.get(TableName.STREETS)));
            listener.onProgress(4);
            new StationDao(activity).insertAll(db, DataParser.readStationPoints(tables.get(TableName.STATIONS), outStationPlaces));
            listener.onProgress(5);
            // Runs only after both tickets and stations have updated the place maps; saving
            // earlier would store the places before their new locations and titles are set.
            FavoritePointStore.saveAll(db, outPlaces, outStationPlaces);
            new EnterpriseDao(activity).insertAll(db, DataParser.readSchedules(tables.get(TableName.ENTERPRISE)));
            listener.onProgress(6);
            new PathDao().insertAll(db, DataParser.readPolylines(tables.get(TableName.FLEET_POLYLINE)));
            listener.onProgress(7);
            new StationOfFleetTable().insertStations(db, DataParser.readStationsOfFleet(tables.get(TableName.STATION_OF_FLEET)));
            listener.onProgress(8);
            new FeedbackTypeDao(activity).insertAll(db, DataParser.readFeedbacks(tables.get(TableName.FEEDBACK_TYPE)));
            listener.onProgress(9);
            new BusStopLinkerDao(activity).insertLinks(db, DataParser.readRanges(tables.get(TableName.STATION_LINKER)));
            listener.onProgress(10);
            new OrganismTable(activity).insertAll(db, DataParser.readOrganisms(tables.get(TableName.ORGANISM)));
            listener.onProgress(11);
            new RegionDao(activity).insertAll(db, DataParser.readSectors(tables.get(TableName.DISTRICT)));
            listener.onProgress(12);
            // Reached only when every insert succeeded; without it endTransaction rolls all
            // inserts back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            LogUtils.logException("Lỗi khi insert:", ex);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            databaseHelper.close();
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A null read, such as a wrong source type or a missing FTP file, ends the run as a
        // failure without parsing.
        byte[] data = reader.readBytes(source);
        if (data == null)
            return false;
        try {
            Pair<Integer, HashMap<TableName, TableInfo>> result = DataParser.parseDatabase(data);
            // version is replaced before the import; if the import then fails, onPostExecute
            // writes oldVersion instead.
            version = result.first;
            return importTables(result.second);
        } catch (Exception e) {
            LogUtils.logException("Lỗi khi download và cập nhật:", e);
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        // The expected count is 13 while the reported steps run from 1 to 12.
        listener.onStart(13);
        version = BusPreferences.getDatabaseVersion();
        oldVersion = BusPreferences.getDatabaseVersion();
    }

    @Override
    protected void onPostExecute(Boolean error) {
        // The parameter is doInBackground's result: true means the import succeeded, so the new
        // version is stored and onComplete gets true; false restores oldVersion and passes false
        // to onFailure.
        if (error) {
            BusPreferences.setDatabaseVersion(version);
            listener.onComplete(0, true);
        } else {
            BusPreferences.setDatabaseVersion(oldVersion);
            listener.onFailure(0, error);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        listener.onProgress(1);
    }

    public SyncTask(BaseActivity activity, SyncListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void useAssetSource() {
        // Names the asset folder; AssetReader opens the first file listed in it.
        source = "data";
        reader = new AssetReader();
    }

    public void useFtpSource(FtpModel ftpModel) {
        source = ftpModel;
        reader = new FtpReader();
        // Shows the FTP settings in a toast only when the activity reports storage as allowed.
        if (activity.isStorageAllowed()) {
            ToastUtils.showBlackToast(activity, ftpModel.toString());
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private class AssetReader {
        /**
         * Reads the first file in the asset folder named by source, with a buffer sized by
         * available(); a non-String source or a zero size gives null, and the stream is closed on
         * every path.
         */
        protected byte[] readBytes(Object source) {
            if (!(source instanceof String))
                return null;
            InputStream inputStream = null;
            byte[] data = null;
            try {
                String name = activity.getAssets().list(source.toString())[0];
                LogUtils.logMessage("readData decode file: " + name);

                inputStream = activity.getAssets().open(source.toString() + "/" + name);
                if (inputStream != null) {
                    int size = inputStream.available();
                    if (size > 0) {
                        data = new byte[size];
                        // One read call fills the buffer; -1 means the stream ended at once and is
                        // reported as null.
                        if (inputStream.read(data) != -1)
                            return data;
                        return null;
                    }
                }
            } catch (IOException ex) {
                AppLog.logDebugException(ex);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.logDebugException(e);
                    }
                }
            }
            return data;
        }
    }

    private class FtpReader extends AssetReader {
        @Override
        protected byte[] readBytes(Object source) {
            if (!(source instanceof FtpModel))
                return null;
            FtpModel ftpModel = (FtpModel) source;
            AppLog.logDebug("UpdateFromFtp ftpModel == " + ftpModel.toString());
            if (ftpModel.srcFile == null) {
                AppLog.logDebug("UpdateFromFtp ftpModel.srcFile == null");
                return null;
            }
            FtpClient ftp = new FtpClient();
            try {
                if (ftp.connect(ftpModel)) {
                    InputStream inputStream = ftp.retrieveFile(ftpModel.srcFile);
                    if (inputStream == null) {
                        AppLog.logDebugForClass(getClass(), "Không có file database");
                    } else {
                        // The whole stream is read before it is closed and the connection is
                        // ended.
                        byte[] data = StreamUtils.readBytes(inputStream);
                        inputStream.close();
                        ftp.disconnect();
                        return data;
                    }
                } else {
                    AppLog.logDebug("getClass(), Không kết nối được FTP");
                }
            } catch (Exception ex) {
                LogUtils.logException("Lỗi khi download và cập nhật:", ex);
            }
            return null;
        }
    }


}
