package com.peltafen.bushanoi.view.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for the screens; the copying itself is unnamed.StreamUtils.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end. The stream is left open.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        unnamed.StreamUtils.copy(input, output, null);
        return output.toByteArray();
    }
}
