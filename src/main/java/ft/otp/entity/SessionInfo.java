/*
 * Tracks one authentication session: user, PIN, token serial, session id bytes, accumulated sign
 * data and a state code from the SESS_ constants, starting at SESS_INIT. clear resets all of
 * these, including the sign data. release resets the same fields but keeps the sign data.
 */
package ft.otp.entity;

public class SessionInfo {
	private String strUser = null;
	private String strPin = null;
	private String strTokenSn = null;
	private byte[] sessionId = null;
	/**
	 * The buffer starts with room for 1024 characters and grows past that as needed.
	 */
	private StringBuffer strSignData = new StringBuffer(1024);
	private int nState = SESS_INIT;

	public static final int SESS_INIT = 0;
	public static final int SESS_EST = 1;
	public static final int SESS_PENDING = 2;
	public static final int SESS_NEXTOTP = 3;
	public static final int SESS_NEEDPIN = 4;
	public static final int SESS_FINISH = 30;
	public static final int SESS_END = 31;
	public static final int SESS_UNKNOWN = 63;

	public String getPin() {
		return strPin;
	}

	public void setPin(String strPin) {
		this.strPin = strPin;
	}

	public String getTokenSn() {
		return strTokenSn;
	}

	public void setTokenSn(String strTokenSn) {
		this.strTokenSn = strTokenSn;
	}

	public String getUser() {
		return strUser;
	}

	public void setUser(String strUser) {
		this.strUser = strUser;
	}

	public int getState() {
		return nState;
	}

	public void setState(int nState) {
		this.nState = nState;
	}

	public String getSignData() {
		return strSignData.toString();
	}

	/**
	 * Appends rather than replaces, so call emptySignData first to start over.
	 */
	public void setSignData(String strSignData) {
		this.strSignData.append(strSignData);
	}

	public void emptySignData() {
		this.strSignData.delete(0, this.strSignData.length());
	}

	public void clear() {
		this.strUser = null;
		this.strPin = null;
		this.strTokenSn = null;
		this.sessionId = null;
		this.strSignData.delete(0, this.strSignData.length());
		this.nState = SESS_INIT;
	}

	/**
	 * Unlike clear, this leaves strSignData untouched.
	 */
	public void release() {
		this.strUser = null;
		this.strPin = null;
		this.strTokenSn = null;
		this.sessionId = null;
		this.nState = SESS_INIT;
	}
	
	public byte[] getSessionId() {
		return sessionId;
	}

	public void setSessionId(byte[] sessionID) {
		// The array is stored as given, so later changes the caller makes to it show through here.
		this.sessionId = sessionID;
	}

}
