/*
 * Holds the addresses, ports, timeout and transport type that the socket classes read when they
 * connect or send. Hostnames are validated and resolved to InetAddress when set, so a bad name
 * fails at configuration time rather than at first use; ports, retries and type are stored as
 * given.
 */
package ft.otp.network;

import ft.otp.radius.ex.exception.InvalidParameterException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SocketConfig {

	public static final String SOCKET_TYPE_UDP = "udp";
	public static final String SOCKET_TYPE_TCP = "tcp";
	public static final int AUTH_LOOP_COUNT = 1;
	private static final int DEFAULT_AUTH_PORT = 1915;
	private static final int DEFAULT_SYNC_PORT = 1916;

	/**
	 * 获取版本列表的端口
	 */
	public static final int DEFAULT_OBJECT_LIST = 18082;

	/**
	 * 数据版本传输端口（档案）
	 */
	public static final int DEFAULT_FILE_TRANSFER = 18083;

	private static final int DEFAULT_SOCKET_TIMEOUT = 5000;

	/**
	 * Null until setAuthHostname succeeds; TcpSocket.init and the UdpTransferSocket constructors
	 * read it, so it must be set first.
	 */
	private InetAddress authHostname = null;

	private InetAddress syncHostname = null;

	private int authenticationPort = DEFAULT_AUTH_PORT;

	private int synchronizationPort = DEFAULT_SYNC_PORT;

	/**
	 * Milliseconds; handed to setSoTimeout on the sockets, where a read that waits longer fails
	 * with an IOException.
	 */
	private int socketTimeOut = DEFAULT_SOCKET_TIMEOUT;

	private int retries = 1;
	private String socketType = SOCKET_TYPE_UDP;

	public InetAddress getAuthHostname() {
		return this.authHostname;
	}

	public void setAuthHostname(final String authHostname) throws InvalidParameterException {
		if (authHostname == null) {
			throw new InvalidParameterException("Hostname can not be null!");
		}
		if (authHostname.trim().equals("")) {
			throw new InvalidParameterException("Hostname can not be empty or all blanks!");
		}

		try {
			this.authHostname = InetAddress.getByName(authHostname);
		} catch (UnknownHostException ex) {
			throw new InvalidParameterException(
					"Hostname failed InetAddress.getByName() validation!");
		}
	}

	public InetAddress getSyncHostname() {
		return this.syncHostname;
	}

	public void setSyncHostname(final String hostName) throws InvalidParameterException {
		if (hostName == null) {
			throw new InvalidParameterException("Hostname can not be null!");
		}
		if (hostName.trim().equals("")) {
			throw new InvalidParameterException("Hostname can not be empty or all blanks!");
		}

		try {
			this.syncHostname = InetAddress.getByName(hostName);
		} catch (UnknownHostException ex) {
			throw new InvalidParameterException(
					"Hostname failed InetAddress.getByName() validation!");
		}
	}

	public int getAuthenticationPort() {
		return this.authenticationPort;
	}

	public void setAuthenticationPort(final int authenticationPort) {
		this.authenticationPort = authenticationPort;
	}

	public int getSynchronizationPort() {
		return this.synchronizationPort;
	}

	public void setSynchronizationPort(final int synchronizationPort) {
		this.synchronizationPort = synchronizationPort;
	}

	public int getSocketTimeOut() {
		return this.socketTimeOut;
	}

	/**
	 * Zero or negative values are ignored, so setSocketTimeOut(0) keeps the previous timeout
	 * rather than disabling it.
	 */
	public void setSocketTimeOut(final int socketTimeOut) {
		if (socketTimeOut > 0) {
			this.socketTimeOut = socketTimeOut;
		}
	}

	public int getRetries() {
		return this.retries;
	}

	public void setRetries(final int retries) {
		this.retries = retries;
	}

	public String getSocketType() {
		return socketType;
	}

	/**
	 * SocketFactory treats only "udp" (any case) as UDP; any other string, including null, selects
	 * TCP.
	 */
	public void setSocketType(String socketType) {
		this.socketType = socketType;
	}

}
