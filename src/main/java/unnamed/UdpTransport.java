/*
 * Sends byte arrays through the superclass's sendToPort, to the port number held in DEFAULT_TTL
 * (7). Datagrams are received into caller buffers through one reused packet.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class UdpTransport extends WakeOnLanSender {

  public static final int DEFAULT_TTL = 7;

  private final DatagramPacket packet2 = new DatagramPacket(new byte[0], 0);

  @Override
  public void sendBytes(byte[] data, int length, InetAddress destAddr) throws IOException {
    int destPort = DEFAULT_TTL;
    sendToPort(data, length, destAddr, destPort);
  }

  @Override
  public void sendDefault(byte[] data, InetAddress destAddr) throws IOException {
    int destPort = DEFAULT_TTL;
    sendToPort(data, data.length, destAddr, destPort);
  }

  public int receive(byte[] data) throws IOException {
    return receiveWithLength(data, data.length);
  }

  /**
   * length must not exceed data.length, or setLength throws. The method returns the number of
   * bytes in the received datagram.
   */
  public int receiveWithLength(byte[] data, int length) throws IOException {
    packet2.setData(data);
    packet2.setLength(length);
    _socket_.receive(packet2);
    return packet2.getLength();
  }

}
