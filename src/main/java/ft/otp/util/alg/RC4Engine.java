package ft.otp.util.alg;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4流密码，交由JDK的ARCFOUR实现
 */
public class RC4Engine {

	private Cipher cipher;

	public void init(byte[] key) throws GeneralSecurityException {
		cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
	}

	public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
			throws GeneralSecurityException {
		cipher.update(in, inOff, len, out, outOff);
	}
}
