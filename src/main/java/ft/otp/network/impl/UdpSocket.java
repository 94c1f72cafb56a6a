/*
 * Sends each packet over a fresh UDP socket that is closed as soon as the single reply arrives or
 * the attempt fails, so no connection state is kept between calls. The request packet must already
 * carry the server address and port. Size is checked first, and an IOException, including a
 * receive timeout, earns one retry before null is returned.
 */
package ft.otp.network.impl;

import ft.otp.network.IOTPSocket;
import ft.otp.network.SocketConfig;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.radius.ex.exception.RadiusException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * UDP实现
 */
public class UdpSocket implements IOTPSocket {

	private SocketConfig config;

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
			DatagramSocket socket = createSocket();
			return sendAndRecevieMessge(requestPkg, socket);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (hasRetried) {
				return null;
			}
			// reload only re-stores config, since close holds nothing; the retry gets its own new
			// socket.
			reload();
			return sendAndRecevieMessge(requestPkg, true);
		}
	}

	private DatagramPacket sendAndRecevieMessge(final DatagramPacket requestPkg,
			DatagramSocket socket) throws IOException {
		// The receive buffer holds MAX_PACKET_LENGTH bytes; receive sets the packet's length to
		// the bytes actually received.
		DatagramPacket receivePkg = new DatagramPacket(new byte[RadiusPacketEx.MAX_PACKET_LENGTH], RadiusPacketEx.MAX_PACKET_LENGTH);
		try {
			socket.send(requestPkg);
			socket.receive(receivePkg);
		} finally {
			closeSocket(socket);
		}
		return receivePkg;
	}

	@Override
	public void init(SocketConfig config) throws IOException {
		this.config = config;
	}

	public DatagramSocket createSocket() throws IOException {
		DatagramSocket s0 = null;
		DatagramSocket s1 = new DatagramSocket();
		s0 = s1;
		// Applies the configured timeout so receive cannot block forever on a lost datagram.
		s1.setSoTimeout(config.getSocketTimeOut());
		return s0;
	}

	@Override
	public void reload() throws IOException {
		close();
		init(config);
	}

	public void closeSocket(DatagramSocket socket) {
		if (null != socket) {
			if (!socket.isClosed()) {
				socket.close();
			}
			socket = null;
		}
	}

	@Override
	public void close() throws IOException {}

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
