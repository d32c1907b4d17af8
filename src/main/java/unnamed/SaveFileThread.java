/*
 * Thread that uploads one local file to an FTP server under the given name and reports the outcome
 * through a ResultCallback. A null file or name, a failed connection, or a thrown transfer all
 * yield false. The callback runs on this worker thread, not the UI thread.
 */
package unnamed;

import com.peltafen.bushanoi.view.base.ResultCallback;

import java.io.File;

public class SaveFileThread extends Thread {

	private File file = null;
	private String fileName = null;
	private ResultCallback callBack;
	private FtpModel source;

	public SaveFileThread(ResultCallback callBack, FtpModel source, File file, String fileName) {
		this.file = file;
		this.fileName = fileName;
		this.source = source;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		boolean flg = false;
		if (this.file != null && this.fileName != null) {
			FtpClient fc = new FtpClient();
			try {
				if (fc.connect(source)) {
					flg = fc.transferFile(this.file, this.fileName);
				}
			} catch (Exception ex) {

			} finally {
				// disconnect runs in finally, so it is reached even when connect or the transfer
				// failed.
				fc.disconnect();
			}
		}
		if (callBack != null) {
			callBack.onResult(flg);
		}
	}

}
