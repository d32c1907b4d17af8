package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static final int BUFFER_SIZE = 32768;
    public static final int MIN_PROGRESS_PERCENT = 75;
    public static final int DEFAULT_AVAILABLE = 512000;

    private StreamUtils() {
    }

    /**
     * Quietly close a closeable resource (e.g. a stream or file). The input may be null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copy all bytes from a source to an output destination. The source and destination must both be
     * streams.
     */
    public static boolean copy(InputStream source, OutputStream output, CopyProgressCheck progress)
            throws IOException {
        return copyWithProgress(source, output, progress, BUFFER_SIZE);
    }

    /**
     * Returns false when the callback cancelled the copy, and true after all bytes are written and
     * flushed. Neither stream is closed here.
     */
    public static boolean copyWithProgress(InputStream source, OutputStream output, CopyProgressCheck progress, int bufferSize) throws IOException {
        // Fall back to a default total size when the stream does not report one.
        int available = source.available();
        // available() is only an estimate, so copied can exceed it and the percentage can pass
        // 100.
        available = (available > 0) ? available : DEFAULT_AVAILABLE;
        byte[] buf = new byte[bufferSize];
        int copied = 0;

        // 0% is below the threshold, so a false from the callback here always aborts before any
        // read.
        if (shouldContinue(progress, 0, available)) {
            return false;
        }

        int numRead;
        while ((numRead = source.read(buf, 0, bufferSize)) != -1) {
            output.write(buf, 0, numRead);
            copied += numRead;
            if (shouldContinue(progress, copied, available)) {
                return false;
            }
        }
        // Only a completed copy is flushed. An aborted copy returns without flushing.
        output.flush();

        return true;
    }

    /**
     * Read and discard any remaining bytes in the stream, then close it
     */
    public static void drain(InputStream stream) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int read;
            do {
                read = stream.read(buffer, 0, buffer.length);
            } while (read != -1);
        } catch (IOException ignored) {
        } finally {
            closeQuietly(stream);
        }
    }

    // true when the copy has to be aborted
    private static boolean shouldContinue(CopyProgressCheck cb, int p, int max) {
        return cb != null && !cb.accept(p, max) && (p * 100 / max) < MIN_PROGRESS_PERCENT;
    }

    public interface CopyProgressCheck {
        /**
         * @return true to continue, false to request cancelling
         */
        boolean accept(int progress, int max);
    }

}
