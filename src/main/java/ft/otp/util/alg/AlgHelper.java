package ft.otp.util.alg;

import ft.otp.util.Convert;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 算法辅助类，在Convert之外补充摘要、十六进制和时间的方法
 */
public class AlgHelper extends Convert {

	/**
	 * 字节数组转小写十六进制字符串
	 */
	public static String bytesToHexs(byte[] b) {
		return bytes2HexString(b).toLowerCase();
	}

	/**
	 * 当前时间，自1970年起的秒数
	 */
	public static int time() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * 读完输入流，返回其MD5摘要
	 */
	public static byte[] getMd5Digest(InputStream in) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buff = new byte[8192];
		int len;
		while ((len = in.read(buff)) != -1) {
			md.update(buff, 0, len);
		}
		return md.digest();
	}
}
