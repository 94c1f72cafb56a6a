/*
 * Contract for a request/response link to the OTP server: init stores a SocketConfig,
 * sendAndRecevieMessge trades one packet for its reply, and reload and close manage connections.
 */
package ft.otp.network;

import ft.otp.radius.ex.exception.RadiusException;

import java.io.IOException;
import java.net.DatagramPacket;

public interface IOTPSocket {
	public DatagramPacket sendAndRecevieMessge(DatagramPacket packet)
			throws RadiusException, IOException;

	public void init(SocketConfig conf) throws IOException;

	public void reload() throws IOException;

	public void close() throws IOException;
	
	public SocketConfig getConfig();
}
