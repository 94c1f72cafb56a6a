/*
 * Holds one parsed ACF configuration: client address, pre-shared secret, file checksum, HA
 * settings and an ordered list of server nodes. The nodes live in a map keyed by position, so map
 * order is the order callers walk servers in. changePosition and moveTop reorder that map under
 * the instance lock, and getServNode reads it by index. OTPAcfUtil caches instances, and callers
 * that load the same file share them.
 */
package ft.otp.config;

import ft.otp.util.tool.StrTool;

import java.util.concurrent.ConcurrentHashMap;

public class OTPAcfInfo{
	public static final int MAX_IPHOST_SIZE = 64;
	public static final int MAX_SECRET_SIZE = 32;
	
	// 客户端的IP地址受限可以为空
	private String client;
	
	// 组ACF文件的预共享密钥
	private String secret;
	// acf文件特征码，取acf文件的MD5作为特征
	private String fileSum;
	
	private int hamode;
	private int haexptime;
	
	/**
	 * Keys run from 0 to size-1 with no gaps while nodes are added only through addServNode and
	 * reordered by the methods below.
	 */
	private ConcurrentHashMap<Integer,OTPServNode> servMap = new ConcurrentHashMap<Integer,OTPServNode>();
	
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		if(client==null){
			return;
		}
		// Longer input is cut to 64 characters before trimming, which lets the parser pass in the
		// whole rest of the decrypted text.
		if(client.length() > MAX_IPHOST_SIZE){
			this.client = client.substring(0, MAX_IPHOST_SIZE).trim();
		}else{
			this.client = client.trim();
		}
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		if(secret==null){
			return;
		}
		if(secret.length() > MAX_SECRET_SIZE){
			this.secret = secret.substring(0, MAX_SECRET_SIZE).trim();
		}else{
			this.secret = secret.trim();
		}
	}

	public String getFileSum() {
		return fileSum;
	}

	public void setFileSum(String fileSum) {
		this.fileSum = fileSum;
	}

	public int getHamode() {
		return hamode;
	}
	
	public void setHamode(int hamode) {
		// Any value outside 0..2 is stored as 1.
		if(hamode<0 || hamode>2){
			hamode = 1;
		}
		this.hamode = hamode;
	}
	
	public int getHaexptime() {
		return haexptime;
	}
	
	public void setHaexptime(int haexptime) {
		this.haexptime = haexptime;
	}

	public void addServNode(String authServ,String syncServ,int authPort,int syncPort){
		OTPServNode servNode = new OTPServNode();
		servNode.setAuthServ(authServ);
		servNode.setAuthPort(authPort);
		servNode.setSyncServ(syncServ);
		servNode.setSyncPort(syncPort);
		// Using the current size as the key appends the node after the last one.
		servMap.put(servMap.size(), servNode);
	}
	
	public void release(){
		client = null;
		secret = null;
		if(StrTool.mapNotNull(servMap)){
			servMap.clear();
		}
	}
	
	public OTPServNode getServNode(int index){
		synchronized(this){
			if(StrTool.mapNotNull(servMap)){
				return servMap.get(index);
			}else{
				return null;
			}
		}
	}
	
	public synchronized void setServNode(int index,OTPServNode servNode){
		synchronized(this){
			servMap.put(index, servNode);
		}
	}
	
	public void changePosition(){
		synchronized(this){
			OTPServNode servNode = servMap.get(0);
			// Rotates the list left by one, so nodes A,B,C become B,C,A.
			for(int i=1;i<servMap.size();i++){
				servMap.put(i-1, servMap.get(i));
			}
			servMap.put(servMap.size() - 1, servNode);
		}
	}
	
	public void moveTop(int index,OTPServNode servNode) {
		if(index <= 0){
			return;
		}
		synchronized(this){
			OTPServNode tmp = servMap.get(index);
			// Swaps only when that slot still holds a node with the same authServ, so a request
			// made before a reorder is ignored.
			if(tmp == null || !tmp.getAuthServ().equals(servNode.getAuthServ())){
				return;
			}
			tmp = servMap.get(0);
			// The given node, not the one found at index, goes to slot 0, and the old first node
			// takes its slot.
			servMap.put(0,servNode);
			servMap.put(index, tmp);
		}
	}

	public int getServSize() {
		return servMap.size();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		int i,size;
		
		sb.append("ACF File Sum: ").append(fileSum).append(";");
		sb.append("Client IP: ").append(client).append(";");
		sb.append("Secret: ").append(secret).append(";");
		size = servMap.size();
		for(i=0;i<size;i++){
			OTPServNode servNode = servMap.get(i);
			// Empty slots are skipped rather than printed.
			if(servNode == null){
				continue;
			}
			sb.append("Server ").append(i).append(":").append(servNode).append(";");
		}
		return sb.toString();
	}
}
