package unnamed;

import com.peltafen.bushanoi.common.UpdateCode;
import com.peltafen.controller.ConnectionExecute;
import com.peltafen.controller.MethodType;
import com.peltafen.controller.UpdateDataController;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

/**
 * GetDataUpdate request for the offline packages (flag 2 map, 3 route database). The reply is read
 * like UpdateDataController's: byte code; CREATE is followed by an int (the package version, handed
 * on as downloadType) and the FTP fields, UPDATE by the FTP fields only; any other code means
 * nothing to download and the listener gets null.
 */
public class ServerDataRequest extends ConnectionExecute<ServerDataRequest.Result> {

  public static class Result {
    public FtpModel ftpModel;
    public int downloadType;
  }

  public ServerDataRequest(ResultListener<Result> listener) {
    this.listener = listener;
  }

  public void sendRequest(UpdateDataController.UpdateDataRequest request) {
    request(request);
  }

  @Override
  public NamedEndpoint getIRequestMethodName() {
    return MethodType.GET_DATA_UPDATE;
  }

  @Override
  public void onComplete(int uid, byte[] data) {
    if (listener == null) return;
    Result result = null;
    try {
      PacketReader reader = PacketReader.wrap(data);
      byte code = reader.readByte();
      AppLog.logError("ServerDataRequest code = " + code);
      switch (UpdateCode.fromValue(code)) {
        case CREATE:
          result = new Result();
          result.downloadType = reader.readInt();
          result.ftpModel = UpdateDataController.parseUpdate(reader);
          break;
        case UPDATE:
          result = new Result();
          result.ftpModel = UpdateDataController.parseUpdate(reader);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      onError(id, new FTExceptions(ErrorCode.INVALIDE_VALUE));
      return;
    }
    listener.onComplete(id, result);
  }
}
