/*
 * Carries one reply from the OTP service: a result code plus, depending on the call, a number, a
 * string or a byte payload. The typed getters decode byteData on every call without caching it,
 * either from a fixed five-byte layout or from Java-serialized objects read through a stream that
 * rejects classes outside an allowlist. The list getters overwrite numData with a total row count.
 */
package ft.otp.agent;

import com.ft.otp.business.entity.token.TokenInfo;
import com.ft.otp.business.entity.user.UserInfo;

import ft.otp.entity.PassInfo;
import ft.otp.util.tool.StrTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class OTPResult implements Serializable {
	private static final long serialVersionUID = 7968758072244695781L;
	private int resultCode;
	private int numData;
	private String resultData;
	private byte[] byteData;

	public OTPResult() {

	}

	public OTPResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public OTPResult(int resultCode, String resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
	}

	public OTPResult(int resultCode, int numData) {
		this.resultCode = resultCode;
		this.numData = numData;
	}

	public OTPResult(int resultCode, int numData, String resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
		this.numData = numData;
	}

	public OTPResult(int resultCode, byte[] byteData) {
		this.resultCode = resultCode;
		this.byteData = byteData;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getNumData() {
		return numData;
	}

	public void setNumData(int numData) {
		this.numData = numData;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	public PassInfo getPassInfo() {
		return parsePassInfo();
	}

	private PassInfo parsePassInfo() {
		// Exactly five bytes are required, and any other length gives null. Bytes 0 to 4 map in
		// order to otp length, otp type, need-pin flag, len and type.
		if (this.byteData == null || byteData.length != 5)
			return null;
		PassInfo passInfo = new PassInfo();
		passInfo.setOtp_len(byteData[0]);
		passInfo.setOtp_type(byteData[1]);
		passInfo.setNeedpin(byteData[2]);
		passInfo.setLen(byteData[3]);
		passInfo.setType(byteData[4]);
		return passInfo;
	}

	public UserInfo getUserInfo() {
		return parseUserInfo();
	}

	private UserInfo parseUserInfo() {
		if (this.byteData == null)
			return null;
		UserInfo userInfo = null;
		try {
			ByteArrayInputStream bai = new ByteArrayInputStream(byteData);
			ObjectInputStream ois = openObjectStream(bai);
			userInfo = (UserInfo) ois.readObject();
			bai.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;

	}

	public List<UserInfo> getUserInfoList() {
		List<UserInfo> list = parseList();
		// Replaces numData with the first element's total row, or with 0 for a null or empty list.
		// For example, a page of 10 users whose first entry reports 42 sets numData to 42, so read
		// getNumData only after this call.
		if (StrTool.listNotNull(list))
			numData = list.get(0).getTotalRow();
		else
			numData = 0;
		return list;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> parseList() {
		if (this.byteData == null)
			return null;
		List<T> result = null;
		try {
			ByteArrayInputStream bai = new ByteArrayInputStream(byteData);
			ObjectInputStream ois = openObjectStream(bai);
			// The payload must be an object array. A primitive array or a non-array fails the cast
			// and yields null. The list from Arrays.asList is fixed-size, so add and remove throw.
			result = Arrays.asList((T[]) ois.readObject());
			bai.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static ObjectInputStream openObjectStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Called for every class descriptor in the stream, including field and element
				// types, so one disallowed class aborts the whole read.
				if (!isAllowedClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "class not allowed in OTP result");
				return super.resolveClass(desc);
			}
		};
	}

	private static boolean isAllowedClass(String name) {
		String n = name;
		// Strips array dimensions. A single remaining character is a primitive type code, and an
		// L...; form is unwrapped to the element class name. Example: [Lft.otp.entity.PassInfo;
		// becomes ft.otp.entity.PassInfo and passes the prefix check.
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true;
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		if (n.startsWith("com.ft.otp.") || n.startsWith("ft.otp."))
			return true;
		int idx = n.lastIndexOf('.');
		String pkg = idx < 0 ? "" : n.substring(0, idx);
		// The package must match exactly: java.util.HashMap is allowed, but classes in
		// java.util.concurrent are not.
		return "java.lang".equals(pkg) || "java.util".equals(pkg) || "java.math".equals(pkg);
	}

	public List<TokenInfo> getTokenInfoList() {
		List<TokenInfo> list = parseList();
		if (StrTool.listNotNull(list))
			numData = list.get(0).getTotalRow();
		else
			numData = 0;
		return list;
	}
}
