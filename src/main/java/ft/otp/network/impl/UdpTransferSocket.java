/*
 * Talks to the OTP server's transfer ports over UDP in two ways: uploading a file in chunks, or
 * sending one object-list request and returning its reply. A file upload first sends a header with
 * length, MD5 and name, takes the server's 36-byte reply as a tag, then sends each chunk prefixed
 * by that tag until the server acknowledges it. Errors are printed and reported as a null return,
 * and sockets and streams are closed in finally blocks.
 */
package ft.otp.network.impl;

import ft.otp.network.SocketConfig;
import ft.otp.util.alg.AlgHelper;
import ft.otp.util.tool.StrTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public class UdpTransferSocket extends Thread {

	private MessageDigest md5MessageDigest;

	private DatagramSocket sendSocket;

	private DatagramPacket pkg;

	private DatagramPacket messagepkg;

	private int serverPort;

	private int clientPort;
	
	private int timeOut;

	private String filePath;

	private File sendFile;

	private String serverIp;

	private SocketConfig socketConfig;
	
	private byte[] objAttrByte;

	/**
	 * Targets the file-transfer port on the authentication host; the config's auth hostname must
	 * already be set.
	 */
	public UdpTransferSocket(SocketConfig config, String filePath) {
		this.serverIp = config.getAuthHostname().getHostAddress();
		this.serverPort = SocketConfig.DEFAULT_FILE_TRANSFER;
		this.timeOut = config.getSocketTimeOut();
		this.filePath = filePath;
	}

	/**
	 * Leaves timeOut at 0, which setSoTimeout treats as waiting forever.
	 */
	public UdpTransferSocket(int serverPort, int clientPort, String filePath, String serverIp) {
		this.serverPort = serverPort;
		this.clientPort = clientPort;
		this.filePath = filePath;
		this.serverIp = serverIp;
	}
	
	/**
	 * 获取对象版本信息
	 */
	public UdpTransferSocket(SocketConfig config, byte[] objAttrByte) {
		this.serverIp = config.getAuthHostname().getHostAddress();
		this.serverPort = SocketConfig.DEFAULT_OBJECT_LIST;
		this.timeOut = config.getSocketTimeOut();
		this.objAttrByte = objAttrByte;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	/**
	 * 数据发送方法
	 */
	public String send() {
		BufferedInputStream bufferedIn = null;
		try {
			sendFile = new File(this.filePath);
			// 读取文件
			FileInputStream fis = new FileInputStream(sendFile);

			byte objType[] = new byte[2];
			objType[0] = 0;
			objType[1] = 0;
			
			// The file length is cast to int and written little-endian by int2byte.
			byte dataLenByte[] = int2byte((int) sendFile.length());
			byte fileNameByte[] = sendFile.getName().getBytes();
			byte md5Byte[] = AlgHelper.getMd5Digest(fis);
			fis.close();

			// 头部合并到一起，第一次只传递文件长度、文件md5信息和文件名称
			int msgLength = objType.length + dataLenByte.length + 16 + fileNameByte.length;
			// Header layout: 2 zero type bytes, 4 length bytes, 16 digest bytes, then the name in
			// the platform charset; a 100-byte file named a.dat gives 2+4+16+5 = 27 bytes.
			ByteBuffer head = ByteBuffer.allocate(msgLength);
			head.put(objType, 0, objType.length);
			head.put(dataLenByte, 0, dataLenByte.length);
			head.put(md5Byte, 0, md5Byte.length);
			head.put(fileNameByte, 0, fileNameByte.length);

			byte headByte[] = head.array();
			pkg = new DatagramPacket(headByte, headByte.length, new InetSocketAddress(serverIp, this.serverPort));

			// 创建socket
			sendSocket = new DatagramSocket();
			sendSocket.setSoTimeout(timeOut);

			// 发送头部信息
			sendSocket.send(pkg);

			// 接收服务器反馈头部信息
			byte retHeadMsg[] = new byte[36];
			DatagramPacket revHeadPkg = new DatagramPacket(retHeadMsg, retHeadMsg.length);
			sendSocket.receive(revHeadPkg);

			// 接收错误校验
			if (!StrTool.byteNotNull(retHeadMsg)) {
				System.out.println("OTP Server response exception");
				return null;
			}
			// getData returns the whole 36-byte array, not just the bytes received, so every chunk
			// carries exactly 36 tag bytes.
			byte msgNum[] = revHeadPkg.getData();// 取头部信息

			// 消息反馈的缓存
			byte[] feedBkMsg = new byte[2];
			messagepkg = new DatagramPacket(feedBkMsg, feedBkMsg.length);

			// 反馈消息
			String feedBackMsg = "";
			// 缓存大小
			byte[] buff = new byte[60 * 1024];
			bufferedIn = new BufferedInputStream(new FileInputStream(sendFile));
			int readLen = -1;

			// 数据包类型标识
			objType[0]=1;
			objType[1]=1;
			
			// 开始循环读取文件
			while ((readLen = bufferedIn.read(buff)) != -1) {
				ByteBuffer sendByte = ByteBuffer.allocate(objType.length + msgNum.length + 4 + readLen);
				sendByte.clear();
				sendByte.put(objType, 0, objType.length);
				sendByte.put(msgNum, 0, msgNum.length);
				// The length field counts type, tag, length and data: a full 61440-byte chunk
				// gives 2+36+4+61440 = 61482, matching the packet size.
				dataLenByte = int2byte((int) (msgNum.length + dataLenByte.length + readLen
						+ objType.length));// 总的报文长度
				sendByte.put(dataLenByte, 0, dataLenByte.length);
				sendByte.put(buff, 0, readLen);

				byte[] sendMsg = sendByte.array();
				pkg = new DatagramPacket(sendMsg, sendMsg.length,
						new InetSocketAddress(serverIp, this.serverPort));
				// Below this file size each chunk waits up to 50000 ms for an acknowledgement;
				// larger files keep the configured timeout.
				if (sendFile.length() < 3670016) {
					sendSocket.setSoTimeout(50000);
				}

				// 循环发送，直到服务器应答"11"或"22"
				do {
					// The 2-byte reply is decoded whole; any reply other than "11" or "22" resends
					// the same chunk, while a receive timeout throws and ends the upload with
					// null.
					sendSocket.send(pkg);
					sendSocket.receive(messagepkg);
					feedBackMsg = new String(messagepkg.getData());

				} while ((!("11").equals(feedBackMsg)) && (!("22").equals(feedBackMsg)));
			}

			// The last chunk's acknowledgement is returned; an empty file sends no chunks and
			// yields the empty string.
			return feedBackMsg;

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSocket(sendSocket);
			try {
				if (null != bufferedIn)
					bufferedIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	public String startFileTransfer() {
		return send();
	}

	/**
	 * 开始传输对象信息
	 */
	public byte[] startObjectTransfer() {
		byte[] responseData = null;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// objAttrByte is set only by the third constructor; the other two leave it null.
			DatagramPacket packet = new DatagramPacket(objAttrByte, objAttrByte.length, new InetSocketAddress(serverIp, this.serverPort));
			socket.setSoTimeout(timeOut);
		    socket.send(packet);
		    byte receBuff[] = new byte[63 * 1024];
		    DatagramPacket rePack = new DatagramPacket(receBuff, receBuff.length);
			// Zero-length datagrams are skipped, and the first non-empty reply is copied to its
			// exact length.
			do {
				socket.receive(rePack);
			} while (rePack.getLength() == 0);
			
			responseData =  Arrays.copyOf(rePack.getData(), rePack.getLength());
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSocket(socket);
		}
	    
	    return responseData;
	}
	
	/**
	 * int转byte[]（低位在前）
	 */
	public static byte[] int2byte(int i) {
		// Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		byte[] targets = new byte[4];

		targets[0] = (byte) (i & 0xFF);
		targets[1] = (byte) (i >> 8 & 0xFF);
		targets[2] = (byte) (i >> 16 & 0xFF);
		targets[3] = (byte) (i >>> 24);
		return targets;
	}
	
	public static void closeSocket(DatagramSocket socket) {
		if (null != socket) {
			if (!socket.isClosed()) {
				socket.close();
			}
			socket = null;
		}
	}

}
