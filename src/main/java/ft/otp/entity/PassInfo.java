/*
 * Plain holder of five byte-sized password settings: OTP length and type, a need-PIN flag, and a
 * further length and type. toString lists them as name:value pairs.
 */
package ft.otp.entity;

public class PassInfo {
	private byte otp_len;
	private byte otp_type;
	private byte needpin;
	private byte len;
	private byte type;
	public byte getLen() {
		return len;
	}
	public void setLen(byte len) {
		this.len = len;
	}
	public byte getNeedpin() {
		return needpin;
	}
	public void setNeedpin(byte needpin) {
		this.needpin = needpin;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getOtp_len() {
		return otp_len;
	}
	public void setOtp_len(byte otp_len) {
		this.otp_len = otp_len;
	}
	public byte getOtp_type() {
		return otp_type;
	}
	public void setOtp_type(byte otp_type) {
		this.otp_type = otp_type;
	}
	
	/**
	 * Bytes print as signed decimals, so any value above 127 shows as negative.
	 */
	public String toString(){
		StringBuffer stb = new StringBuffer();
		stb.append("otp_len:").append(this.otp_len).append(", ");
		stb.append("otp_type:").append(this.otp_type).append(", ");
		stb.append("needpin:").append(this.needpin).append(", ");
		stb.append("len:").append(this.len).append(", ");
		stb.append("type:").append(this.type);
		return stb.toString();
	}
}
