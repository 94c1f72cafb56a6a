/*
 * Sends OTP requests to configured servers over RADIUS and returns their results, and also uploads
 * files and serialized objects to those servers. confInit must run first, because it loads the
 * server list and stores the key that later calls use to find it again. sessionWithServer then
 * picks the servers to try: one random node with fallback (hamode 1) or nodes in list order
 * (hamode 0). The RADIUS client and socket fields are shared across calls: init creates them only
 * when null, and unInit clears the socket so the next node gets a new one.
 */
package ft.otp.service;

import ft.otp.agent.OTPResult;
import ft.otp.config.OTPAcfInfo;
import ft.otp.config.OTPAcfUtil;
import ft.otp.config.OTPServNode;
import ft.otp.entity.SessionInfo;
import ft.otp.network.IOTPSocket;
import ft.otp.network.SocketConfig;
import ft.otp.network.SocketFactory;
import ft.otp.network.impl.UdpTransferSocket;
import ft.otp.radius.ex.RadiusClient;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.radius.ex.exception.InvalidParameterException;
import ft.otp.radius.ex.exception.RadiusException;
import ft.otp.radius.ex.protocol.FTRadiusNetProtocol;
import ft.otp.util.Convert;
import ft.otp.util.alg.AlgHelper;

import java.io.IOException;
import java.util.Random;

/**
 * Request kinds passed to sessionWithServer. Only OTP_TOKEN_IMPORT and OTP_OBJECT_TRANSF change
 * the route taken; any other value goes through the plain RADIUS exchange.
 */
public class Session2 {
	public final static int OTP_TYPE_AUTH = 1;
	public final static int OTP_TYPE_SYNC = 2;
	public final static int OTP_TOKEN_IMPORT = 3;
	public final static int OTP_OBJECT_TRANSF = 4;

	/**
	 * Zero until setSocketTimeOut is given a positive value; copied into each new SocketConfig by
	 * init.
	 */
	public int socketTimeOut = 0;
	public int sendRetryCount= 1;
	/**
	 * Changed to UDP for good by the file and object transfers, so RADIUS calls made afterwards
	 * also use one socket per request.
	 */
	private String socketType =SocketConfig.SOCKET_TYPE_UDP;
	
	/**
	 * Key returned by the loaded config and later passed to OTPAcfUtil.getAcfInfo; it stays null
	 * until confInit succeeds, and then sessionWithServer returns code 19.
	 */
	protected String			acfFileSum		= null;
	protected SessionInfo		sessInfo		= null;
	protected RadiusClient		reRadiusClient	= null;
	protected IOTPSocket		socket			= null;
		
	/**
	 * 配置初始化
	 * @param acfFile 配置文件完全路径名称
	 * @return OTPResult:说明配置文件配置是否正确
	 */
	public OTPResult confInit(String acfFile)
	{
		OTPAcfInfo acfInfo = OTPAcfUtil.createAcfInfo(acfFile);
		if (acfInfo == null)
			return new OTPResult(19);
		// Returns 19 when the config cannot be built and 0 when it loads.
		this.acfFileSum = acfInfo.getFileSum();	
		return new OTPResult(0);
	}
	
	/**
	 * @param acfFile HA机制下的配置文件完全路径	
	 * @param haMode 单点推送服务mode：0 路由切换; 1 单点推送;
	 * @param haExpTime 失效服务自动启用时间
	 * @return OTPResult:说明配置文件配置是否正确
	 */
	public OTPResult confInit(String acfFile, int haMode, int haExpTime)
	{	
		OTPAcfInfo acfInfo = OTPAcfUtil.createAcfInfo(acfFile);
		if (acfInfo == null)
			return new OTPResult(19);
		this.acfFileSum = acfInfo.getFileSum();
		// Any hamode other than 0 or 1 becomes 0, and an expiry outside 1..60 becomes 3, so 0 or
		// 75 both end up as 3.
		if (haMode != 0 && haMode != 1)
			haMode = 0;
		acfInfo.setHamode(haMode);
		if (haExpTime <= 0 || haExpTime > 60)
			haExpTime = 3;
		acfInfo.setHaexptime(haExpTime);
		return new OTPResult(0);
	}
	
	/**
	 * Returns 2 for a null packet, 19 when no config is loaded and 9 when the chosen path throws.
	 */
	protected OTPResult sessionWithServer(RadiusPacketEx pack,int type)
	{
		if(null == pack)return new OTPResult(2);
		
		// When both a session and a socket already exist they are reused directly; if that attempt
		// throws, the call goes on to the config-based node selection.
		if(null != sessInfo && null != socket) {
			try {
				return dealWithServerAndSession(pack);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		OTPAcfInfo acfInfo = OTPAcfUtil.getAcfInfo(acfFileSum);
		if(null == acfInfo) {
			return new OTPResult(19);
		}
		try {
			if(acfInfo.getHamode() == 1) {
				return dealWithServerLVS(pack,type,acfInfo);
			}
			else {
				return dealWithServerHA(pack,type,acfInfo);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return new OTPResult(9);
	}
	
	
	private OTPResult dealWithServerAndSession(RadiusPacketEx pack)	throws RadiusException, InvalidParameterException, IOException {
		
		return FTRadiusNetProtocol.processResponse(dealWithRadiusClient(pack, reRadiusClient, socket));
	}
	
	private OTPResult dealWithServerLVS(RadiusPacketEx pack,int type,OTPAcfInfo acfInfo)
	throws RadiusException, InvalidParameterException, IOException {

		// nextInt picks a node index from 0 to size-1; for example, with 3 nodes the result is 0,
		// 1 or 2.
		int ch = (new Random()).nextInt(acfInfo.getServSize());
		OTPServNode servNode = acfInfo.getServNode(ch);
		if(servNode == null)
			return new OTPResult(19);
		
		// init reuses an existing socket, so the old one is closed first to make sure the socket
		// points at the chosen node.
		unInit();
		try {
			init(acfInfo.getSecret(), servNode);
		} catch (IOException e) {
			servNode.setMarkTime(AlgHelper.time());
		}
		// A mark of 0 means the node has never failed. Otherwise the node is tried only after mark
		// + haexptime has passed, so a node whose connection just failed is usually skipped here.
		if(servNode.getMarkTime() == 0 || 
				servNode.getMarkTime() + acfInfo.getHaexptime() <= AlgHelper.time()) {
			// File and object transfers return their own result with no fallback to other nodes.
			if (type == OTP_TOKEN_IMPORT)
				return this.fileHandleWithServerNode(pack);
			if (type == OTP_OBJECT_TRANSF)
				return this.objectHandleWithServerNode(pack);
			RadiusPacketEx pack2 = dealWithServerNode(pack,type);
			if(pack2 != null) {
				return FTRadiusNetProtocol.processResponse(pack2);
			}
			servNode.setMarkTime(AlgHelper.time());
		}
		// When the random node is skipped or gets no reply, every node is tried in list order,
		// including this one.
		unInit();
		return dealWithServerHA(pack,type,acfInfo);
	}
	
	/**
	 * Tries nodes in list order and skips any that failed within the last haexptime. Each failure
	 * marks the node and closes the socket so the next node gets a new one. The first node that
	 * replies is moved to the front, so the next call tries it first. Returns 9 when no node
	 * replies.
	 */
	private OTPResult dealWithServerHA(RadiusPacketEx pack,int opType, OTPAcfInfo acfInfo)
	throws RadiusException, InvalidParameterException, IOException {
		RadiusPacketEx pack2 = null;

		int size = acfInfo.getServSize();
		for(int i=0;i< size;i++) {
			OTPServNode servNode = acfInfo.getServNode(i);
			if(servNode.getMarkTime() + acfInfo.getHaexptime() <= AlgHelper.time()){
				try {
					init(acfInfo.getSecret(), servNode);
				} catch (IOException e) {
					// 连接不上的节点，标记后试下一个
					servNode.setMarkTime(AlgHelper.time());
					continue;
				}
				if (opType == OTP_TOKEN_IMPORT) {
					return this.fileHandleWithServerNode(pack);
				} else if(opType == OTP_OBJECT_TRANSF) {
					return this.objectHandleWithServerNode(pack);
				} else {
					pack2 = dealWithServerNode(pack,opType);
					if(pack2 != null) {
						if(i != 0)
							acfInfo.moveTop(i,servNode);					
						break;					
					}
					servNode.setMarkTime(AlgHelper.time());
					unInit();
				}
			}
		}
		if(null == pack2) {
			return new OTPResult(9);
		}
		return FTRadiusNetProtocol.processResponse(pack2);
		
	}
		
	/**
	* 关闭socket连接
	* @throws IOException
	*/
	public void unInit() throws IOException {
		if (null != socket) {
			socket.close();
		}
		socket = null;
	}

	/**
	 * Each object is built only when missing, so the RADIUS client keeps the secret it was first
	 * given, and a still-open socket stays tied to its earlier node.
	 */
	protected void init(String secret, OTPServNode servNode) throws RadiusException, InvalidParameterException, IOException {
		// 初始化radius客户端
		if (null == reRadiusClient) {
			reRadiusClient = new RadiusClient(secret);
		}

		// 初始化socket
		if (null == socket) {
			SocketConfig socketConfig = new SocketConfig();
			socketConfig.setSocketType(socketType);
			socketConfig.setSocketTimeOut(socketTimeOut);
			socketConfig.setAuthHostname(servNode.getAuthServ());
			socketConfig.setSyncHostname(servNode.getSyncServ());
			socketConfig.setAuthenticationPort(servNode.getAuthPort());
			socketConfig.setSynchronizationPort(servNode.getSyncPort());
			socket = SocketFactory.getSocket(socketConfig);
		}
	}
	
	/**
	 * Returns null after any exception and closes the shared socket, and callers count that null
	 * as a failed node.
	 */
	private RadiusPacketEx dealWithServerNode(RadiusPacketEx pack,int opType) {
		try {
			RadiusPacketEx pack2 = null;
			
			// Over UDP each request gets its own client and socket built from the shared config,
			// and the socket is closed whether or not the exchange succeeds.
			if(SocketConfig.SOCKET_TYPE_UDP.equals(socketType)) {
				//使用secret/uri作为独立实例
				RadiusClient radiusClient = new RadiusClient(reRadiusClient.getSharedSecret());
				IOTPSocket socket2 = SocketFactory.getSocket(socket.getConfig());

				try {
					pack2 = dealWithRadiusClient(pack, radiusClient, socket2);
				} finally {
					socket2.close();
				}
			} else {
				//使用全局实例
				pack2 = dealWithRadiusClient(pack, reRadiusClient, socket);
			}
			return pack2;
		} catch (Exception e){
			e.printStackTrace();
			try {
				unInit();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}		
	
	/*	Function Name:fileHandleWithServerNode()
	 *	Decription: return value defines extern SUCCESS/FAIL to view
	 */
	private OTPResult fileHandleWithServerNode(RadiusPacketEx pack){
		OTPResult ret = null;
		String filePath;
		try {
			//使用udp传输
			socketType = SocketConfig.SOCKET_TYPE_UDP;
			socket.close();
			socket = SocketFactory.getSocket(socket.getConfig());
			// The user template file is sent for user-import requests and the token seed file for
			// every other request.
			filePath = OTPService.tokenSeedFile;
			if (pack.getPacketType() == RadiusPacketEx.OTP_IMPORT_USER_REQ) {
				filePath = OTPService.userTemplateFile;
			}
			// The transfer result "11" maps to 0 and any other answer maps to 1; an exception
			// gives 102 and closes the socket.
			if ("11".equals(new UdpTransferSocket(socket.getConfig(), filePath).startFileTransfer())) {
				ret = new OTPResult(0);
			} else {
				ret = new OTPResult(1);
			}
		} catch (Exception e) {
			ret = new OTPResult(102);
			try {
				unInit();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}

	/*	Function Name:objectHandleWithServerNode()
	 *	Decription: return value defines extern SUCCESS/FAIL to view
	 */
	private OTPResult objectHandleWithServerNode(RadiusPacketEx pack){
		OTPResult ret = null;
		try {
			byte[] data = null;
			byte[] objByteArr = null;
			int objSize = 0;
			//使用udp传输
			socketType = SocketConfig.SOCKET_TYPE_UDP;
			socket.close();
			socket = SocketFactory.getSocket(socket.getConfig());
			// The payload is a one-byte tag (0x01 for users, 0x02 for tokens) followed by the
			// serialized list. For example, 10 serialized bytes give an 11-byte array.
			if (pack.getPacketType() == RadiusPacketEx.OTP_LIST_USER_REQ) {
				objByteArr = Convert.convertToByteArray(OTPService.getUserInfo());
				objSize = objByteArr.length;
				data = new byte[objSize + 1];
				data[0] = 0x01;
			} else if (pack.getPacketType() == RadiusPacketEx.OTP_LIST_TOKEN_REQ) {
				objByteArr = Convert.convertToByteArray(OTPService.getTokenInfo());
				objSize = objByteArr.length;
				data = new byte[objSize + 1];
				data[0] = 0x02;
			}
			System.arraycopy(objByteArr, 0, data, 1, objSize);
			byte[] resultCode = new UdpTransferSocket(socket.getConfig(), data).startObjectTransfer();
			// A null reply becomes 102. Otherwise the result is 0 and carries the reply bytes.
			ret = new OTPResult(null == resultCode ? 102 : 0, resultCode);
		} catch (IOException e) {
			ret = new OTPResult(102);
			try {
				unInit();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns null when no client exists; otherwise encrypts the packet and sends it up to
	 * sendRetryCount times.
	 */
	private RadiusPacketEx dealWithRadiusClient(RadiusPacketEx pack,RadiusClient radiusClient, IOTPSocket newSocket) throws RadiusException, InvalidParameterException, IOException {
		
		if(radiusClient == null)
			return null;
		
		RadiusPacketEx pack2 = radiusClient.authenticate(
						radiusClient.encryptPacket(pack), newSocket,sendRetryCount);
		return pack2;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	/**
	 * A zero or negative value is ignored, so the timeout keeps its previous value.
	 */
	public void setSocketTimeOut(int socketTimeOut) {
		if(socketTimeOut > 0) {
			this.socketTimeOut = socketTimeOut;
		}
	}

	public int getSendRetryCount() {
		return sendRetryCount;
	}

	public void setSendRetryCount(int sendRetryCount) {
		this.sendRetryCount = sendRetryCount;
	}

	public String getSocketType() {
		return socketType;
	}

	public void setSocketType(String socketType) {
		this.socketType = socketType;
	}
	
}
