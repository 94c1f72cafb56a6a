package ft.otp.radius.ex;

import ft.otp.radius.ex.exception.InvalidParameterException;

/**
 * RADIUS扩展报文中的一个属性：类型(1字节)、长度(1字节，含这2字节)、值
 */
public class RadiusAttributeEx {

	private int type;

	private byte[] value;

	public RadiusAttributeEx(int type, byte[] value) throws InvalidParameterException {
		if (null == value) {
			throw new InvalidParameterException("Attribute value can not be null!");
		}
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * 属性的报文编码：类型、长度(值长度+2)、值
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[value.length + 2];
		bytes[0] = (byte) type;
		bytes[1] = (byte) (value.length + 2);
		System.arraycopy(value, 0, bytes, 2, value.length);
		return bytes;
	}
}
