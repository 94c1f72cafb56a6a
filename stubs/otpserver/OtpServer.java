// Stand-in for the OTP authentication server (not the real server): written from what the agent sends and reads.
package otpserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OTP server stand-in: listens on 127.0.0.1 (UDP and TCP on the auth and sync ports, UDP on the
 * file-import and object-list ports), writes the ACF for its agents and answers each request from
 * the state in {@link OtpState}.
 * 
 * <pre>
 * java -cp target/classes:target/test-classes otpserver.OtpServer [--data FILE] [--acf FILE]
 *     [--secret S] [--port N] [--node HOST:PORT]...
 * </pre>
 */
public class OtpServer {

	public static final int FILE_PORT = 18083;
	public static final int LIST_PORT = 18082;

	private final String secret;
	private final OtpState state;
	private final List<Closeable> sockets = new CopyOnWriteArrayList<Closeable>();
	private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
	private final Map<String, Transfer> transfers = new LinkedHashMap<String, Transfer>();

	/** A file import in progress: its announced length and MD5, and the bytes so far. */
	private static class Transfer {
		int length;
		byte[] md5;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private OtpServer(String secret, OtpState state) {
		this.secret = secret;
		this.state = state;
	}

	public static void main(String[] args) throws Exception {
		start(args);
		Thread.currentThread().join();
	}

	/**
	 * Loads the data, writes the ACF and starts listening; options as in the class comment.
	 */
	public static OtpServer start(String... args) throws Exception {
		String data = "stubs/otpserver/data.txt", acf = "agent.acf", secret = "standin-secret";
		int port = 1915;
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--data".equals(args[i]))
				data = args[i + 1];
			else if ("--acf".equals(args[i]))
				acf = args[i + 1];
			else if ("--secret".equals(args[i]))
				secret = args[i + 1];
			else if ("--port".equals(args[i]))
				port = Integer.parseInt(args[i + 1]);
			else if ("--node".equals(args[i]))
				nodes.add(args[i + 1]);
			else
				throw new IllegalArgumentException("unknown option " + args[i]);
		}
		OtpState state = new OtpState();
		state.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(data)), StandardCharsets.UTF_8));
		nodes.add("127.0.0.1:" + port);
		writeAcf(acf, secret, nodes);

		OtpServer server = new OtpServer(secret, state);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		try {
			for (int p : new int[] { port, port + 1 }) {
				server.serveUdp(new DatagramSocket(p, local), server::answer);
				server.serveTcp(new ServerSocket(p, 50, local));
			}
			server.serveUdp(new DatagramSocket(FILE_PORT, local), server::transfer);
			server.serveUdp(new DatagramSocket(LIST_PORT, local), server::list);
		} catch (IOException e) {
			server.stop();
			throw e;
		}
		System.out.println("OTP server stand-in on 127.0.0.1:" + port + " (sync " + (port + 1) + "), ACF " + acf);
		return server;
	}

	/** Closes every socket and waits for the serving threads to end, so that the ports are free again. */
	public void stop() throws InterruptedException {
		for (Closeable socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		for (Thread thread : threads)
			thread.join(2000);
	}

	/**
	 * The ACF as OTPAcfBuilder reads it: RC4 over client[64] secret[32], then per node
	 * authHost[64] syncHost[64] authPort[4] syncPort[4], text padded with NUL bytes.
	 */
	public static void writeAcf(String file, String secret, List<String> nodes) throws Exception {
		writeAcf(file, "127.0.0.1", secret, nodes);
	}

	/** The same with another client address (empty: any client). */
	public static void writeAcf(String file, String client, String secret, List<String> nodes) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		plain.write(padded(client, 64));
		plain.write(padded(secret, 32));
		for (String node : nodes) {
			String host = node.substring(0, node.lastIndexOf(':'));
			int port = Integer.parseInt(node.substring(node.lastIndexOf(':') + 1));
			plain.write(padded(host, 64));
			plain.write(padded(host, 64));
			plain.write(int4(port));
			plain.write(int4(port + 1));
		}
		byte[] key = OtpState.md5("ACF_KEY_PLACEHOLDER".getBytes(StandardCharsets.ISO_8859_1));
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(rc4.doFinal(plain.toByteArray()));
		} finally {
			out.close();
		}
	}

	private static byte[] padded(String text, int size) {
		return Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), size);
	}

	static byte[] int4(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	private void thread(Runnable body) {
		Thread thread = new Thread(body, "otp-stand-in");
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	/** What a UDP port answers to one datagram (null: no answer). */
	private interface Answer {
		byte[] reply(byte[] request) throws Exception;
	}

	private void serveUdp(final DatagramSocket socket, final Answer answer) {
		sockets.add(socket);
		thread(() -> {
			byte[] buffer = new byte[64 * 1024];
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					byte[] reply = answer.reply(Arrays.copyOf(packet.getData(), packet.getLength()));
					if (reply != null)
						socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				} catch (Exception e) {
					if (!socket.isClosed())
						System.out.println("bad datagram: " + e);
				}
			}
		});
	}

	private void serveTcp(final ServerSocket server) {
		sockets.add(server);
		thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket connection = server.accept();
					connection.setTcpNoDelay(true);
					sockets.add(connection);
					thread(() -> serveConnection(connection));
				} catch (IOException e) {
					// server socket closed
				}
			}
		});
	}

	/** A TCP connection carries many requests; each reply goes out in one write. */
	private void serveConnection(Socket connection) {
		try {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			OutputStream out = connection.getOutputStream();
			byte[] header = new byte[4];
			while (true) {
				in.readFully(header);
				int length = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
				byte[] request = Arrays.copyOf(header, Math.max(length, 4));
				in.readFully(request, 4, request.length - 4);
				byte[] reply = answer(request);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	/**
	 * Decodes one request, asks the state and encodes the reply: type + 1 on success, + 2 with
	 * attribute 12 on failure; attribute 2 of the reply hidden, the authenticator over it all.
	 */
	byte[] answer(byte[] request) {
		if (request.length < 20)
			return null;
		int type = request[0] & 0xff;
		byte[] authenticator = Arrays.copyOfRange(request, 4, 20);
		int length = Math.min(request.length, ((request[2] & 0xff) << 8) | (request[3] & 0xff));
		Map<Integer, byte[]> attrs = new LinkedHashMap<Integer, byte[]>();
		for (int i = 20; i + 2 <= length;) {
			int attr = request[i] & 0xff;
			int size = attr == 46 ? length - i : request[i + 1] & 0xff;
			if (size < 2 || i + size > length)
				return null;
			byte[] value = Arrays.copyOfRange(request, i + 2, i + size);
			if (attr == 2 || attr == 3 || attr == 24)
				value = hide(value, authenticator);
			attrs.put(attr, value);
			i += size;
		}
		Map<Integer, byte[]> reply = new LinkedHashMap<Integer, byte[]>();
		int replyType = type + 1;
		String note = "";
		try {
			synchronized (state) {
				state.handle(type, attrs, reply);
			}
		} catch (OtpState.Refusal refusal) {
			replyType = type + 2;
			reply.clear();
			reply.put(12, int4(refusal.reason));
			note = String.format(" reason 0x%02x", refusal.reason);
		}
		System.out.println("request " + type + " -> " + replyType + note);
		return encode(replyType & 0xff, request[1], authenticator, reply);
	}

	private byte[] encode(int type, byte id, byte[] authenticator, Map<Integer, byte[]> reply) {
		ByteArrayOutputStream attrs = new ByteArrayOutputStream();
		byte[] last = reply.remove(46);
		for (Map.Entry<Integer, byte[]> attr : reply.entrySet())
			writeAttr(attrs, attr.getKey(), attr.getKey() == 2 ? hide(attr.getValue(), authenticator) : attr.getValue());
		if (last != null)
			writeAttr(attrs, 46, last);
		byte[] body = attrs.toByteArray();
		int length = 20 + body.length;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(new byte[] { (byte) type, id, (byte) (length >> 8), (byte) length });
			md5.update(authenticator);
			md5.update(body);
			md5.update(secret.getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			packet.write(new byte[] { (byte) type, id, (byte) (length >> 8), (byte) length });
			packet.write(md5.digest());
			packet.write(body);
			return packet.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeAttr(ByteArrayOutputStream out, int type, byte[] value) {
		out.write(type);
		out.write(value.length + 2);
		out.write(value, 0, value.length);
	}

	/** Hides or reveals a value: XOR with MD5(authenticator, secret, NUL bytes up to 48), repeated. */
	private byte[] hide(byte[] value, byte[] authenticator) {
		byte[] secretBytes = secret.getBytes(StandardCharsets.ISO_8859_1);
		byte[] input = new byte[48];
		System.arraycopy(authenticator, 0, input, 0, 16);
		System.arraycopy(secretBytes, 0, input, 16, Math.min(secretBytes.length, 32));
		byte[] digest = OtpState.md5(input);
		byte[] out = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			out[i] = (byte) (value[i] ^ digest[i % 16]);
		return out;
	}

	/**
	 * File import: a header {@code 0 0 | length (LE) | MD5 | name} gets a 36-byte ticket, each chunk
	 * {@code 1 1 | ticket | 4 bytes | data} gets "11"; at the announced length the MD5 decides "11"
	 * (lines loaded) or "22".
	 */
	private byte[] transfer(byte[] packet) {
		if (packet.length >= 22 && packet[0] == 0) {
			Transfer transfer = new Transfer();
			transfer.length = (packet[2] & 0xff) | (packet[3] & 0xff) << 8 | (packet[4] & 0xff) << 16 | (packet[5] & 0xff) << 24;
			transfer.md5 = Arrays.copyOfRange(packet, 6, 22);
			String ticket = OtpState.randomHex(36);
			transfers.put(ticket, transfer);
			System.out.println("import of " + new String(packet, 22, packet.length - 22, StandardCharsets.UTF_8) + ", "
					+ transfer.length + " bytes");
			return ticket.getBytes(StandardCharsets.ISO_8859_1);
		}
		String answer = "22";
		Transfer transfer = packet.length >= 42 ? transfers.get(new String(packet, 2, 36, StandardCharsets.ISO_8859_1)) : null;
		if (transfer != null) {
			transfer.data.write(packet, 42, packet.length - 42);
			answer = "11";
			if (transfer.data.size() >= transfer.length) {
				transfers.values().remove(transfer);
				byte[] data = transfer.data.toByteArray();
				if (Arrays.equals(OtpState.md5(data), transfer.md5)) {
					synchronized (state) {
						state.load(new String(data, StandardCharsets.UTF_8));
					}
				} else {
					answer = "22";
				}
			}
		}
		System.out.println("import chunk -> " + answer);
		return answer.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Object list: {@code 1 | UserInfo} or {@code 2 | TokenInfo} gets the matching page as an array. */
	private byte[] list(byte[] request) throws Exception {
		Object query = new ObjectInputStream(new ByteArrayInputStream(request, 1, request.length - 1)).readObject();
		byte[] reply;
		synchronized (state) {
			reply = OtpState.serialize(state.list(query));
		}
		System.out.println("list " + request[0] + " -> " + reply.length + " bytes");
		return reply;
	}
}
