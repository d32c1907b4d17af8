/*
 * Asks the server whether the local database needs syncing and drives the sync dialog from the
 * reply. onComplete reads a status byte and toggles statistics from a trailing 4-byte token. It
 * then either starts a SyncTask from the FTP details in the packet or tells the dialog it is done.
 * A read failure and a transport error both end in the dialog's retry prompt.
 */
package com.peltafen.controller;

import android.renderscript.Element;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.UpdateCode;
import com.peltafen.bushanoi.view.main.DbSyncDialog;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.sql.sync.SyncTask;

import unnamed.AppLog;
import unnamed.ByteUtils;
import unnamed.ColumnMapping;
import unnamed.FtpModel;
import unnamed.PacketReader;

public class UpdateDataController extends ConnectionExecute {
    private DbSyncDialog mainView;

    /**
     * Keeps the dialog that every callback below reports to.
     */
    public UpdateDataController(DbSyncDialog mainView) {
        this.mainView = mainView;
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.GET_DATA_UPDATE;
    }

    @Override
    public void onError(int uid, Throwable throwable) {
        mainView.showRetry(R.string.login_waiting_not_connect_server);
    }

    @Override
    public void onComplete(int uid, byte[] data) {
        try {
            PacketReader reader = PacketReader.wrap(data);
            byte code = reader.readByte();
            AppLog.logError("GetDataUpdateController code = " + code);
            // The token comes from the last 4 bytes of the raw reply, independent of the reader's
            // position. A token of 0 disables statistics. Any other token enables them only when
            // it differs from the stored event id, so token 7 with stored id 7 disables them.
            int eventToken = ByteUtils.readInt(data, data.length - 4);
            if (eventToken == 0)
                BusPreferences.setStatisticsEnabled(false);
            else
                BusPreferences.setStatisticsEnabled(eventToken != BusPreferences.getStatisticsEventId());

            // CREATE and UPDATE start a sync. Any other code completes the dialog with a null
            // result.
            switch (UpdateCode.fromValue(code)) {
                case CREATE:
                    syncNewData(reader);
                    break;
                case UPDATE:
                    syncUpdatedData(reader);
                    break;
                default:
                    mainView.onComplete(uid, null);
                    break;
            }
        } catch (Exception e) {
            // Any parse failure goes through onError, which shows the retry prompt.
            onError(id, new FTExceptions(ErrorCode.INVALIDE_VALUE));
        }
    }

    private void syncNewData(PacketReader reader) {
        // bo qua 4 byte truoc thong tin dong bo
        reader.skip(4);
        FtpModel syncPacket = parseUpdate(reader);
        SyncTask task = new SyncTask(mainView.activity, mainView);
        // The CREATE path sets done to true and the UPDATE path sets it to false. Otherwise the
        // two paths differ only in the 4-byte skip and the waiting message.
        task.done = true;
        task.useFtpSource(syncPacket);
        task.execute();
    }

    /**
     * Reads four length-prefixed strings in fixed order: host, username, password, then source
     * file. The reader must already sit on the first length.
     */
    public static FtpModel parseUpdate(PacketReader reader) {
        FtpModel syncPacket = new FtpModel();
        syncPacket.host = reader.readString(reader.readLength());
        syncPacket.username = reader.readString(reader.readLength());
        syncPacket.password = reader.readString(reader.readLength());
        syncPacket.srcFile = reader.readString(reader.readLength());
        return syncPacket;
    }

    private void syncUpdatedData(PacketReader reader) {
        FtpModel syncPacket = parseUpdate(reader);
        // Shows the waiting message before the task starts.
        mainView.showWaiting(R.string.login_waiting_sync);
        SyncTask task = new SyncTask(mainView.activity, mainView);
        task.done = false;
        task.useFtpSource(syncPacket);
        task.execute();
    }

    public void sendRequest(UpdateDataRequest request) {
        request(request);
    }

    public static class UpdateDataRequest {
        public static final byte CODE_FIRST = 1;
        public static final byte CODE_SECOND = 2;
        public static final byte CODE_THIRD = 3;

        @ColumnMapping
        public int version;

        @ColumnMapping(index = 1)
        public long timestamp;

        @ColumnMapping(index = 2)
        public byte updateCode;

        @ColumnMapping(index = 3, length = Element.DataType.SIGNED_8)
        public String dataHash;

        @ColumnMapping(index = 4)
        public short pageCount;

        /**
         * Defaults to CODE_FIRST (1). CODE_SECOND and CODE_THIRD are the other values defined
         * here.
         */
        @ColumnMapping(index = 5)
        public byte flag = CODE_FIRST;
    }
}
