/*
 * Sends packets over two persistent TCP connections, one to the authentication endpoint and one to
 * the synchronization endpoint, both opened by init. Each request is checked for size, routed by
 * its port, written whole, and answered with a reply framed by the length in its header. On an
 * IOException the connections are rebuilt and the request is tried once more.
 */
package ft.otp.network.impl;

import ft.otp.network.IOTPSocket;
import ft.otp.network.SocketConfig;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.radius.ex.exception.RadiusException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;

/**
 * TCP实现
 */
public class TcpSocket implements IOTPSocket {

	private SocketConfig config;

	private Socket authSocket;

	private Socket syncSocket;

	@Override
	public DatagramPacket sendAndRecevieMessge(final DatagramPacket requestPkg)
			throws RadiusException, IOException {
		return sendAndRecevieMessge(requestPkg, false);
	}

	private DatagramPacket sendAndRecevieMessge(final DatagramPacket requestPkg,
			final boolean hasRetried) throws RadiusException, IOException {
		if (requestPkg.getLength() > RadiusPacketEx.MAX_PACKET_LENGTH) {
			throw new RadiusException("Packet too big!");
		}

		if (requestPkg.getLength() < RadiusPacketEx.MIN_PACKET_LENGTH) {
			throw new RadiusException("Packet too short !");
		}

		try {
			// Routing uses the request packet's port: a port equal to the configured
			// authentication port goes on authSocket, and anything else goes on syncSocket.
			if (requestPkg.getPort() == config.getAuthenticationPort()) {
				return sendAndRecevieMessge(requestPkg, authSocket);
			} else {
				return sendAndRecevieMessge(requestPkg, syncSocket);
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			// A second failure gives up with null instead of throwing, so callers must check for a
			// null reply.
			if (hasRetried) {
				return null;
			}
			reload();
			return sendAndRecevieMessge(requestPkg, true);
		}
	}

	private DatagramPacket sendAndRecevieMessge(final DatagramPacket requestPkg, Socket socket)
			throws IOException {

		InputStream input = socket.getInputStream();
		OutputStream output = socket.getOutputStream();
		output.write(requestPkg.getData());
		output.flush();
		// Reading continues until at least 4 bytes are in and the total reaches the big-endian
		// length in bytes 2 and 3, capped by this buffer; with bytes 2,3 = 0x00,0x14 it stops at
		// 20 bytes. A read timeout throws and reaches the retry path.
		byte[] buffer = new byte[RadiusPacketEx.MAX_PACKET_LENGTH];
		int count = 0;
		int read = 0;
		// 按报文头中的长度读完整个应答
		while (count < buffer.length && (count < 4 || count < ((buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF)))) {
			if ((read = input.read(buffer, count, buffer.length - count)) == -1) {
				throw new EOFException("The OTP server closed the connection");
			}
			count += read;
		}

		return new DatagramPacket(buffer, count);
	}

	@Override
	public void init(SocketConfig config) throws IOException {
		this.config = config;
		// Closing first lets init be called again without leaking the previous pair of
		// connections.
		close();

		authSocket = new Socket(config.getAuthHostname(), config.getAuthenticationPort());
		authSocket.setSoTimeout(config.getSocketTimeOut());

		syncSocket = new Socket(config.getSyncHostname(), config.getSynchronizationPort());
		syncSocket.setSoTimeout(config.getSocketTimeOut());

	}

	@Override
	public void reload() throws IOException {
		close();
		init(config);
	}

	@Override
	public void close() throws IOException {
		if (null != authSocket) {
			if (!authSocket.isClosed()) {
				authSocket.close();
			}
			authSocket = null;
		}
		if (null != syncSocket) {
			if (!syncSocket.isClosed()) {
				syncSocket.close();
			}
			syncSocket = null;
		}

	}

	@Override
	public SocketConfig getConfig() {
		return config;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
