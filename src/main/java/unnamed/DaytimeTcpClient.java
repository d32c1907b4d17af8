/*
 * Daytime protocol client over TCP. Connect with the inherited SocketClient methods, which use
 * port 13 by default, then call readResponse to drain the server's reply into a string.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DaytimeTcpClient extends org.apache.commons.net.SocketClient
{
    public static final int DAYTIME_PORT = 13;
    /**
     * Reused as the read chunk on every call.
     */
    private final char[] buffer = new char[64];

    public DaytimeTcpClient()
    {
        setDefaultPort(DAYTIME_PORT);
    }

    /**
     * Reads until end of stream, so this returns only once the server closes the connection.
     * _input_ exists only after a connect.
     */
    public String readResponse() throws IOException
    {
        StringBuilder response = new StringBuilder(buffer.length);

        BufferedReader reader =
                new BufferedReader(new InputStreamReader(_input_, getCharset()));

        int read;
        while ((read = reader.read(buffer, 0, buffer.length)) > 0)
            response.append(buffer, 0, read);

        return response.toString();
    }
}
