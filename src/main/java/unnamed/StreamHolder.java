package unnamed;

import java.io.InputStream;

public final class StreamHolder extends StreamBase {
    /**
     * Mode applied by every new holder through setMode.
     */
    public static final int MODE_DEFAULT = 7;

    /**
     * Khởi tạo một hộp hứng luồng mới
     */
	public StreamHolder() {
		setMode(MODE_DEFAULT);
	}
	
	public InputStream getStream() {
		return stream;
	}
}
