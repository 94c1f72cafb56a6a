/*
 * Decrypts an ACF file's bytes with RC4 and parses the plaintext as fixed-width fields into an
 * OTPAcfInfo. createAcfInfo gets the key from getKey, decrypts, and reads a 96-character
 * client/secret header plus the first 136-character server record. It then reads one more server
 * record for each following 136 characters. destroyAcfInfo undoes the caching done in OTPAcfUtil.
 */
package ft.otp.config;

import ft.otp.util.alg.AlgHelper;
import ft.otp.util.alg.RC4Engine;
import ft.otp.util.encoders.Hex;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class OTPAcfBuilder{
	/**
	 * The key is the MD5 digest of a fixed string's decoded bytes, or null if the digest cannot be
	 * made.
	 */
	private static byte[] getKey(){
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(Hex.decode(AlgHelper.stringToHex("ACF_KEY_PLACEHOLDER")));
			return md5.digest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private static byte[] rc4Decrypt(byte[] enData) {
		try {
			byte[] key = getKey();
			byte[] deData = new byte[enData.length];
			RC4Engine rc4 = new RC4Engine();
			rc4.init(key);
			rc4.processBytes(enData, 0, enData.length, deData, 0);
			return deData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private static void parsePrimaryInfo(OTPAcfInfo info,String decData){
		int offset = 0;
		info.setClient(decData);
		// The whole remaining text is passed on, and setSecret keeps only its first 32 characters,
		// so the secret spans offsets 64 to 95.
		offset += OTPAcfInfo.MAX_IPHOST_SIZE;
		info.setSecret(decData.substring(offset));
		offset += OTPAcfInfo.MAX_SECRET_SIZE;
		parseServNodeInfo(info,decData,offset);
	}
	
	private static void parseServNodeInfo(OTPAcfInfo info,String decData,int start){
		int offset = start;
		String authServ = decData.substring(offset);
		offset += OTPAcfInfo.MAX_IPHOST_SIZE;
		String syncServ = decData.substring(offset);
		offset += OTPAcfInfo.MAX_IPHOST_SIZE;
		try {
			// ISO8859-1 maps each character to one byte, so the four characters become the four
			// bytes of the port.
			int authPort = AlgHelper.bytesToInt(decData.substring(offset,offset+4).getBytes("ISO8859-1"));
			offset += 4;
			int syncPort = AlgHelper.bytesToInt(decData.substring(offset,offset+4).getBytes("ISO8859-1"));
			offset += 4;
			info.addServNode(authServ, syncServ, authPort, syncPort);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}
	
	public static OTPAcfInfo createAcfInfo(byte[] enData) {
		OTPAcfInfo info = new OTPAcfInfo();
		int offset = 0;
		int primaryLen = OTPAcfInfo.MAX_IPHOST_SIZE + OTPAcfInfo.MAX_SECRET_SIZE;
		// Two 64-character host names plus two 4-byte ports make 136, so with primaryLen 96 the
		// first block is 232.
		int servNodeLen = OTPAcfInfo.MAX_IPHOST_SIZE * 2 + 4 * 2;
		String hexS = AlgHelper.bytes2HexString(rc4Decrypt(enData));
		String decData = AlgHelper.hexToString(hexS);
		parsePrimaryInfo(info, decData.substring(0, primaryLen + servNodeLen));
		offset = primaryLen + servNodeLen;
		// Example: 504 bytes of input gives (504-232)/136 = 2 extra server nodes, appended at
		// indexes 1 and 2.
		while(offset < enData.length){
			parseServNodeInfo(info,decData.substring(offset,offset + servNodeLen),0);
			offset += servNodeLen;
		}
		return info;
	}
	
	public static void destroyAcfInfo(OTPAcfInfo info){
		if(info!=null){
			// Removes the cache entry that maps to this instance, so a later load of the same file
			// builds a fresh one.
			OTPAcfUtil.acfInfoMap.values().remove(info);
			info.release();
		}
		info = null;
	}
}
