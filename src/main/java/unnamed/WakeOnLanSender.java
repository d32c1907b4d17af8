/*
 * Reuses one DatagramPacket, refilled with data, length, host and port before each send through
 * the client's _socket_, which DatagramSocketClient.open() must create first. No reply is read.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.commons.net.DatagramSocketClient;

/**
 * Sends UDP packets through the client's datagram socket,
 * by default to port {@link #PORT}. No response is read.
 */
public class WakeOnLanSender extends DatagramSocketClient {

	public static final int PORT = 9;

	DatagramPacket packet;

	public WakeOnLanSender() {
		packet = new DatagramPacket(new byte[0], 0);
	}

	public void sendBytes(byte[] data, int length, InetAddress host) throws IOException {
		sendToPort(data, length, host, WakeOnLanSender.PORT);
	}

	public void sendToPort(byte[] data, int length, InetAddress host, int port) throws IOException {
		packet.setData(data);
		// length must not exceed data.length; sendDefault passes the full array length.
		packet.setLength(length);
		packet.setAddress(host);
		packet.setPort(port);

		_socket_.send(packet);

	}

	public void sendDefault(byte[] data, InetAddress host) throws IOException {
		sendToPort(data, data.length, host, WakeOnLanSender.PORT);
	}

}
