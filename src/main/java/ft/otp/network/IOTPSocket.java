package ft.otp.network;

import ft.otp.radius.ex.exception.RadiusException;

import java.io.IOException;
import java.net.DatagramPacket;

public abstract interface IOTPSocket {
	public abstract DatagramPacket sendAndRecevieMessge(DatagramPacket packet)
			throws RadiusException, IOException;

	public abstract void init(SocketConfig conf) throws IOException;

	public abstract void reload() throws IOException;

	public abstract void close() throws IOException;
	
	public abstract SocketConfig getConfig();
}
