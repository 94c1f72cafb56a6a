package ft.otp.util.tool;

import java.util.List;
import java.util.Map;

/**
 * 判空工具类
 */
public class StrTool {

	/**
	 * 字符串非null且去空白后非空
	 */
	public static boolean strNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean objNotNull(Object obj) {
		return obj != null;
	}

	public static boolean listNotNull(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public static boolean mapNotNull(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	/**
	 * 字节数组非null且不全为0
	 */
	public static boolean byteNotNull(byte[] bytes) {
		if (bytes == null) {
			return false;
		}
		for (byte b : bytes) {
			if (b != 0) {
				return true;
			}
		}
		return false;
	}
}
