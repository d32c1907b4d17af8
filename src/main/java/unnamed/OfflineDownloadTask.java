/*
 * Downloads one offline data set over FTP on a background thread and reports the outcome.
 * onPreExecute picks a downloader from the download type: either a database file saved under
 * DBOffline, or a zip unpacked into a MapOffline_<slot> folder. doInBackground opens an FTP
 * connection, hands it to that downloader and disconnects in a finally block. onPostExecute turns
 * the result code into a listener call or, when there is no listener, an alert. On success the new
 * path and the slot number are written to BusPreferences, and whatever the previously recorded
 * path held is deleted.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Run this task through AsyncTask's execute so that onPreExecute runs before doInBackground,
 * because doInBackground calls the downloader field and only onPreExecute sets it.
 */
public class OfflineDownloadTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes.
     */
    private static final int RESERVED_SPACE_BYTES = 1024 * 1024 * 5;
    /**
     * Result codes pass from doInBackground to onPostExecute: RESULT_DONE maps to onNoUpdate,
     * RESULT_UPDATED to onSuccess and RESULT_FAILED to onFailure.
     */
    private static final int RESULT_DONE = 0;
    private static final int RESULT_UPDATED = 1;
    private static final int RESULT_FAILED = 2;
    private static final String DB_OFFLINE_DIR_NAME = "DBOffline";
    private static final String MAP_OFFLINE_DIR_NAME = "MapOffline";
    /**
     * Values for downloadType; onPreExecute builds the database downloader only for
     * DOWNLOAD_TYPE_DB and the map downloader for any other value.
     */
    public static final int DOWNLOAD_TYPE_DB = 1;
    public static final int DOWNLOAD_TYPE_MAP = 2;
    @DownloadType
    private int downloadType;
    private DownloadListener listener;
    private BaseActivity activity;
    private FtpModel ftpModel;
    /**
     * Slot number used in local file and folder names and stored as the offline version in
     * BusPreferences after a successful download.
     */
    private int slotIndex = 0;

    private long mFreeSpaceBytes = 0;

    /**
     * Null until onPreExecute assigns it.
     */
    private DbOfflineDownloader downloader;

    OfflineDownloadTask(BaseActivity activity, FtpModel ftpModel, int slotIndex, @DownloadType int downloadTYpe, DownloadListener listener) {
        this.activity = activity;
        this.ftpModel = ftpModel;
        this.slotIndex = slotIndex;
        this.listener = listener;
        this.downloadType = downloadTYpe;

        // keep 5MB free space
        this.mFreeSpaceBytes = (activity.getFilesDir().getFreeSpace() - RESERVED_SPACE_BYTES);
    }

    private void logWithTag(Class<?> TAG, String message) {
        LogUtils.logWithClass(TAG, message);
    }

    private void logDebug(String message) {
        LogUtils.logMessage(message);
    }

    private void logException(String message, Exception exception) {
        LogUtils.logException(message, exception);
    }

    private String downloadFromFtp() {
        logDebug("UpdateOfflineFromFtp ftpModel == " + this.ftpModel.toString());

        if (this.ftpModel.srcFile == null) {
            logDebug("UpdateOfflineFromFtp ftpModel.srcFile == null");
            return null;
        }

        FtpClient ftpClient = new FtpClient();
        boolean connected;
        try {
            connected = ftpClient.connect(this.ftpModel);
            if (!connected) {
                logWithTag(getClass(), "Không kết nối được FTP");
                return null;
            }

            File srcFile = new File(activity.getFilesDir(), "temp.tsc");
            if (srcFile.exists()) {
                srcFile.delete();
            }

            srcFile.createNewFile();

            boolean downloaded = ftpClient.downloadFile(this.ftpModel.srcFile, srcFile.getAbsolutePath());
            if (!downloaded) {
                logWithTag(getClass(), "Không tải được file từ server ftp");
                return null;
            }
            return srcFile.getAbsolutePath();
        } catch (Exception ex) {
            logException("Lỗi khi download offline:", ex);
            return null;
        } finally {
            try {
                ftpClient.disconnect();
            } catch (Exception ex1) {
                logException("Lỗi khi đóng kết nối tải file offline:", ex1);
            }
        }
    }

    /**
     * A failed connection gives RESULT_FAILED; otherwise the downloader's own code is returned.
     * The finally block disconnects only after download has returned or thrown, so the downloader
     * can use the open client for its whole run.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        FtpClient ftpClient = null;
        int result = RESULT_FAILED;
        try {
            ftpClient = new FtpClient();
            boolean connected = ftpClient.connect(this.ftpModel);
            if (!connected) {
                logDebug("Không kết nối được FTP");
                result = RESULT_FAILED;
            } else {
                return downloader.download(slotIndex, ftpClient);
            }
            return result;
        } catch (Exception ex) {
            logDebug("Lỗi khi download offline: " + ex.getMessage());
            return RESULT_FAILED;
        } finally {
            try {
                if (ftpClient != null) {
                    ftpClient.disconnect();
                }
            } catch (Exception ex1) {
                logException("Lỗi khi đóng kết nối tải file offline:", ex1);
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Without a listener the result code is not looked at, and the same finish alert is shown
        // after both success and failure.
        if (listener == null) {
            if (activity != null) {
                Alerts.notifyOfflineDownloadFinished(activity);
            }

        } else {
            // A code other than the three constants matches no case and triggers no callback.
            switch (result) {
                case RESULT_DONE:
                    listener.onNoUpdate(downloadType);
                    break;
                case RESULT_UPDATED:
                    listener.onSuccess(downloadType);
                    break;
                case RESULT_FAILED:
                    listener.onFailure(downloadType);
                    break;
            }
        }
    }


    @Override
    protected void onPreExecute() {
        // The downloader is chosen here, on the UI thread, before doInBackground runs.
        if (downloadType == DOWNLOAD_TYPE_DB) {
            downloader = new DbOfflineDownloader();
        } else {
            downloader = new MapOfflineDownloader();
        }
        logDebug("Đối tượng tải file offline: " + downloader.getClass().getSimpleName() + " -- downloadTYpe: " + downloadType);
    }

    /**
     * Base downloader that stores a single database file. MapOfflineDownloader overrides download.
     * As an inner class it reads activity and ftpModel from the enclosing task.
     */
    private class DbOfflineDownloader {
        protected int download(int slotIndex, FtpClient ftpClient) {
            if (ftpClient == null) {
                return RESULT_FAILED;
            }

            File f = null;
            try {
                // get os directory
                java.io.File dir = activity.getFilesDir();
                File filePath = new File(dir, DB_OFFLINE_DIR_NAME);

                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                // srcFile serves both as the remote path and as part of the local name; for
                // example, slot 3 and srcFile "routes.db" give DBOffline/3_routes.db.
                String filename = String.valueOf(slotIndex) + "_" + OfflineDownloadTask.this.ftpModel.srcFile;
                f = new File(filePath, filename);
                // A file of the same name is replaced, so downloading the same slot again
                // overwrites it.
                if (f.exists()) {
                    f.delete();
                }

                f.createNewFile();

                boolean downloaded = ftpClient.downloadFile(OfflineDownloadTask.this.ftpModel.srcFile, f.getAbsolutePath());
                if (!downloaded) {
                    logWithTag(getClass(), "Không tải được file từ server ftp, DB offline");
                    return RESULT_FAILED;
                } else {
                    logDebug("DB Offline path: " + f.getAbsolutePath());

                    // The old path is read before the preference is overwritten. It is deleted
                    // only when it differs from the new path; otherwise the file that was just
                    // written would be removed.
                    String oldPath = BusPreferences.getSearchOfflineDbFilePath();
                    BusPreferences.setDbOfflineVersion(slotIndex);
                    BusPreferences.setSearchOfflineDbFilePath(f.getAbsolutePath());

                    if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(f.getAbsolutePath())) {
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }

                    return RESULT_UPDATED;
                }
            } catch (Exception ex) {
                logException("Lỗi khi download db offline", ex);
                // A partly written file is removed on error, and the preferences are not changed
                // on this path.
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
            return RESULT_FAILED;
        }

        public boolean hasEnoughSpace(long fileSizeByte, long freeSpaceBytes) {
            return fileSizeByte < freeSpaceBytes;
        }
    }

    /**
     * Downloads a zip into a folder per slot and unpacks it there. The preferences record the
     * folder rather than a file.
     */
    private class MapOfflineDownloader extends DbOfflineDownloader {
        /**
         * Removes the tree depth first, children before their directory, because File.delete does
         * not remove a non-empty directory. A path that does not exist is left alone.
         */
        private void deleteRecursively(File f) {
            if (!f.exists())
                return;

            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }

            f.delete();
        }

        /**
         * Canonicalizes both the folder and folder + "/" + entry name, which resolves ".." and
         * symbolic links. The entry is accepted only if it is the folder itself or lies beneath
         * it. For example, with folder /files/MapOffline_2 the entry "../x" resolves to /files/x,
         * which does not start with "/files/MapOffline_2/", so IOException is thrown. Adding
         * File.separator to the prefix stops a sibling such as MapOffline_20 from passing the
         * test.
         */
        private File resolveEntry(String folderPath, String entryName) throws IOException {
            File base = new File(folderPath).getCanonicalFile();
            File target = new File(folderPath + "/" + entryName).getCanonicalFile();
            if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Zip entry is outside of the target folder: " + entryName);
            }
            return target;
        }

        private void createDirectory(String dirPath) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        @Override
        protected int download(int slotIndex, FtpClient ftpClient) {
            if (ftpClient == null) {
                return RESULT_FAILED;
            }

            File zipFile = null;
            File filePath = null;
            FileInputStream fis = null;
            ZipInputStream zis = null;

            try {
                // get os directory
                java.io.File dir = activity.getFilesDir();
                filePath = new File(dir, MAP_OFFLINE_DIR_NAME + "_" + slotIndex);
                // The slot folder is wiped before the download starts, so an earlier map stored
                // for this slot is gone even if this download then fails.
                deleteRecursively(filePath);

                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                // For example, slot 2 gives MapOffline_2/2_mapOffline.zip. The zip sits inside the
                // folder it is unpacked into and is deleted once extraction succeeds.
                String filename = String.valueOf(slotIndex) + "_mapOffline.zip";
                zipFile = new File(filePath, filename);
                if (zipFile.exists()) {
                    zipFile.delete();
                }

                zipFile.createNewFile();

                boolean downloaded = ftpClient.downloadFile(OfflineDownloadTask.this.ftpModel.srcFile, zipFile.getAbsolutePath());
                if (!downloaded) {
                    logWithTag(getClass(), "Không tải được file từ server ftp, Map Offline");
                    return RESULT_FAILED;
                }

                String folderPath = filePath.getAbsolutePath();

                fis = new FileInputStream(zipFile);
                zis = new ZipInputStream(fis);
                ZipEntry zentry = zis.getNextEntry();

                while (zentry != null) {
                    // Each entry has its own try: a bad or escaping entry is logged and rethrown,
                    // so the download ends as RESULT_FAILED.
                    try {
                        String zipName = zentry.getName();
                        // Each name is checked before anything is written for it. A name that
                        // resolves outside the folder throws, and the whole download ends as
                        // failed.
                        File entryFile = resolveEntry(folderPath, zipName);
                        if (zentry.isDirectory()) {
                            createDirectory(entryFile.getPath());
                        } else {
                            File extractFile = entryFile;
                            // Parent folders are created for every file, because an archive can
                            // list a file before its directory entry or without one.
                            createDirectory(extractFile.getParent());
                            if (extractFile.exists()) {
                                extractFile.delete();
                            }

                            FileOutputStream fos = new FileOutputStream(extractFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);

                            byte[] buffer = new byte[1024];
                            int len;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive, so this loop copies exactly one entry.
                            while ((len = zis.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                            zis.closeEntry();

                            //close only the stream which is being extracted

                            bos.flush();
                            bos.close();
                            fos.close();
                        }
                    } catch (Exception ex) {
                        logException("unzip mapoffline: ", ex);
                        throw ex;
                    }
                    zentry = zis.getNextEntry();
                }

                // chỉ lưu thư mục, không cần lưu tên file map lúc unzip xong
                String oldPath = BusPreferences.getMapOfflineFilePath();
                // The preferences change only after every entry has been extracted. The previous
                // folder is deleted only if its path differs, because a repeat of the same slot
                // reuses the folder that now holds the new data.
                BusPreferences.setMapOfflineVersion(slotIndex);
                BusPreferences.setMapOfflineFilePath(filePath.getAbsolutePath());
                logDebug("MAP NEW VERSION : " + BusPreferences.getMapOfflineVersion());
                logDebug("MAP NEW FOLDER PATH: " + BusPreferences.getMapOfflineFilePath());

                if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(filePath.getAbsolutePath())) {
                    File f = new File(oldPath);
                    if (f.exists()) {
                        deleteRecursively(f);
                    }
                }

                // Once unpacked, the zip is removed, so only the extracted files stay in the
                // recorded folder.
                if (zipFile.exists()) {
                    zipFile.delete();
                }

                return RESULT_UPDATED;
            } catch (Exception ex) {
                logException("Lỗi khi download map offline", ex);
                // On any failure both the zip and the whole slot folder are removed, so nothing
                // partial remains for this slot.
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                if (filePath != null && filePath.exists()) {
                    deleteRecursively(filePath);
                }

            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (zis != null) {
                        zis.close();
                    }
                } catch (Exception ex1) {
                    logException("Lỗi khi đóng kết nối stream lưu file map offline", ex1);
                }
            }

            return RESULT_FAILED;
        }

        @Override
        public boolean hasEnoughSpace(long fileSizeByte, long freeSpaceBytes) {
            float oneKb = 1024f;
            // Kích thước thư mục đã giải nén = 2 * Kích thước file zip / 1024 (KB)
            float fileSizeCompressedKb = fileSizeByte / oneKb;
            float freeSpaceKb = freeSpaceBytes / oneKb;
            float fileSizeUnzippedKb = 2 * fileSizeCompressedKb;
            return fileSizeUnzippedKb < freeSpaceKb;
        }
    }

    /**
     * Marker with source retention only, so it does not exist at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadType {

    }

    /**
     * Each callback receives the download type. onPostExecute calls onSuccess, onFailure or
     * onNoUpdate according to the result code.
     */
    public interface DownloadListener {
        void onSuccess(@DownloadType int downloadType);

        void onProgress(@DownloadType int downloadTpe);

        void onFailure(@DownloadType int downloadType);

        void onNoUpdate(@DownloadType int downloadType);

        void onCancelled(@DownloadType int downloadType);
    }
}
