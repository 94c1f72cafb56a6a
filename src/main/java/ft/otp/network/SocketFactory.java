/*
 * Builds the transport named in a SocketConfig and initialises it before returning, so callers get
 * a ready socket.
 */
package ft.otp.network;

import ft.otp.network.impl.TcpSocket;
import ft.otp.network.impl.UdpSocket;

import java.io.IOException;

/**
 * Socket工厂
 */
public class SocketFactory {

	/**
	 * 取Socket
	 */
	public static IOTPSocket getSocket(SocketConfig config) throws IOException {
		IOTPSocket socket = null;

		// The constant is the receiver, so a null type compares false and falls through to TCP.
		if (SocketConfig.SOCKET_TYPE_UDP.equalsIgnoreCase(config.getSocketType())) {
			socket = new UdpSocket();
		} else {
			socket = new TcpSocket();
		}
		socket.init(config);
		return socket;
	}

}
