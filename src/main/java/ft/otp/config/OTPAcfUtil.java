/*
 * Loads ACF files and caches each parsed OTPAcfInfo under the hex MD5 of the file's raw bytes. On
 * a cache miss, createAcfInfo decrypts through OTPAcfBuilder, checks that the client address
 * belongs to this machine, and stores the result. getAcfInfo later fetches it by that checksum.
 * The same file content therefore yields one shared instance until OTPAcfBuilder.destroyAcfInfo
 * removes it.
 */
package ft.otp.config;

import ft.otp.util.alg.AlgHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class OTPAcfUtil{
	/**
	 * Package-visible so that OTPAcfBuilder.destroyAcfInfo can drop entries.
	 */
	static ConcurrentHashMap<String,OTPAcfInfo> acfInfoMap = new ConcurrentHashMap<String, OTPAcfInfo>();
	
	public static OTPAcfInfo createAcfInfo(String acfFileName) {
		byte[] enData = readFileData(acfFileName);
		if(enData == null){
			return null;
		}
		byte[] md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(enData);
			md5 = md.digest();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			return null;
		}
		String fileSum = AlgHelper.bytesToHexs(md5);
		OTPAcfInfo info = acfInfoMap.get(fileSum);
		if(info != null){
			// A cache hit skips decryption and the client check.
			return info;
		}
		info = OTPAcfBuilder.createAcfInfo(enData);
		if(info == null){
			return null;
		}
		// A file whose client address does not match is rejected and not cached, so it is checked
		// again on every load.
		if(!checkAcfInfo(info)){
			return null;
		}
		info.setFileSum(fileSum);
		acfInfoMap.put(fileSum, info);
		return info;
	}
	
	public static OTPAcfInfo getAcfInfo(String acfFileSum){
		// Both null and empty count as not configured.
		if(acfFileSum == null || "".equals(acfFileSum)){
			System.out.println("acfFileSum is null, are you not setConfig?");
			return null;
		}
		return acfInfoMap.get(acfFileSum);
	}
	
	private static byte[] readFileData(String fileName) {
		FileInputStream input = null;
		try {
			File fs = new File(fileName);
			if (fs.exists()) {
				input = new FileInputStream(fs);
				// The buffer is sized to the file length and filled by one read call.
				byte[] data = new byte[(int)fs.length()];
				input.read(data);
				return data;
			} else {
				System.out.println("Acf file not exist: " + fileName);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (null != input){
				try {
					input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				input = null;
			}
		}
		return null;
	}

	private static boolean checkAcfInfo(OTPAcfInfo info) {
		String client = info.getClient();
		InetAddress ia = null;
		try {
			// An empty client means no restriction. Otherwise it must equal, ignoring case, the
			// local host address or an address on any network interface.
			if (client.length() == 0 || client.equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())){
				return true;
			}
			Enumeration<?> enIA = null;
			for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
				for (enIA = ((NetworkInterface) en.nextElement()).getInetAddresses(); enIA.hasMoreElements();) {
					ia = (InetAddress) enIA.nextElement();
					if (client.equalsIgnoreCase(ia.getHostAddress())){
						return true;
					}
				}
				enIA = null;
			}
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			return false;
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static void main(String[] args) {
		String[] acfFiles = {"D:\\key192_168_16_62.acf", "D:\\key192_168_16_79.acf"};
		for(int i=0; i<acfFiles.length; i++){
			OTPAcfInfo tmp = OTPAcfUtil.createAcfInfo(acfFiles[i]);
			System.out.println(tmp);
		}
		
		// Loading the first file again returns the cached instance, so the swap made here also
		// appears in the prints that follow.
		OTPAcfInfo tmp = OTPAcfUtil.createAcfInfo(acfFiles[0]);

		OTPServNode servNode = tmp.getServNode(1);
		tmp.moveTop(1, servNode);
			
		for(int i=0; i<acfFiles.length; i++){
			OTPAcfInfo info = OTPAcfUtil.createAcfInfo(acfFiles[i]);
			System.out.println(info);
		}	
		
		System.out.println(tmp);
	}
}
