package ft.otp.config;

/**
 * Describes one pair of authentication and sync servers with their ports, plus a status and a mark
 * time. Host names are capped at OTPAcfInfo.MAX_IPHOST_SIZE.
 */
public class OTPServNode{
	//认证服务器IP地址/机器名
	private String authServ;
	private String syncServ;
	private int authPort;
	private int syncPort;
	
	/**
	 * Each new node starts with status 1.
	 */
	private int status = 1;
	private int markTime;
	
	public String getAuthServ() {
		return authServ;
	}
	
	public void setAuthServ(String authServ) {
		if(authServ==null){
			return;
		}
		// Null is ignored, and longer names are cut to 64 characters and then trimmed, since
		// OTPAcfBuilder passes in the whole remaining text.
		if(authServ.length()>OTPAcfInfo.MAX_IPHOST_SIZE){
			this.authServ = authServ.substring(0, OTPAcfInfo.MAX_IPHOST_SIZE).trim();
		}else{
			this.authServ = authServ.trim();
		}
	}

	public String getSyncServ() {
		return syncServ;
	}

	public void setSyncServ(String syncServ) {
		if(syncServ==null){
			return;
		}
		if(syncServ.length()>OTPAcfInfo.MAX_IPHOST_SIZE){
			this.syncServ = syncServ.substring(0, OTPAcfInfo.MAX_IPHOST_SIZE).trim();
		}else{
			this.syncServ = syncServ.trim();
		}
	}

	public int getAuthPort() {
		return authPort;
	}

	public void setAuthPort(int authPort) {
		this.authPort = authPort;
	}

	public int getSyncPort() {
		return syncPort;
	}

	public void setSyncPort(int syncPort) {
		this.syncPort = syncPort;
	}

	/**
	 * Formats as authServ:authPort;syncServ:syncPort, the form that OTPAcfInfo.toString embeds for
	 * each server.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(authServ).append(":").append(authPort).append(";").append(syncServ).append(":").append(syncPort);
		return sb.toString();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMarkTime() {
		return markTime;
	}

	public void setMarkTime(int markTime) {
		this.markTime = markTime;
	}
}
