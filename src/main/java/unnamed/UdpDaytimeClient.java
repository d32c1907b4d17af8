/*
 * Daytime protocol client over UDP. Open the socket with the inherited DatagramSocketClient
 * methods first. getTimeFromPort then sends a one-byte datagram to the given host and port and
 * returns the single reply packet decoded with the client charset.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class UdpDaytimeClient extends org.apache.commons.net.DatagramSocketClient
{
    /**
     * The UDP daytime protocol uses port 13 also.
     */
    public static final int DAYTIME_PORT = 13;

    /**
     * Never written, so each request carries one zero byte.
     */
    private final byte[] sendBuffer = new byte[1];
    /**
     * A reply larger than 256 bytes keeps only its first 256.
     */
    private final byte[] receiveBuffer = new byte[256];

    public String getTime(InetAddress host) throws IOException
    {
        // Uses DAYTIME_PORT.
        return getTimeFromPort(host, DAYTIME_PORT);
    }

    public String getTimeFromPort(InetAddress host, int port) throws IOException
    {
        DatagramPacket sendPacket =
                new DatagramPacket(sendBuffer, sendBuffer.length, host, port);
        DatagramPacket receivePacket =
                new DatagramPacket(receiveBuffer, receiveBuffer.length);

        _socket_.send(sendPacket);

        // receive() blocks until a packet arrives or the socket timeout expires.
        _socket_.receive(receivePacket);

        // getLength() limits decoding to the bytes actually received, not the whole buffer.
        return new String(receivePacket.getData(), 0,
                receivePacket.getLength(), getCharset());
    }
}
