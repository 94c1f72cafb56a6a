package ft.otp.agent;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回码及其说明：本库自身的返回码，以及服务器失败原因(FTRadiusNetProtocol.reasonToResult)转换得到的返回码
 */
public class OTPAgentReturnCode {

	private static final Map<Integer, String> CODE_INFO = new HashMap<Integer, String>();

	static {
		CODE_INFO.put(0, "Success");
		CODE_INFO.put(1, "File import failed");
		CODE_INFO.put(2, "Invalid parameter or user information");
		CODE_INFO.put(5, "Invalid request");
		CODE_INFO.put(9, "No OTP server answered");
		CODE_INFO.put(12, "Shared secret is not correct");
		CODE_INFO.put(13, "Token needs to be synchronized");
		CODE_INFO.put(14, "Wrong PIN");
		CODE_INFO.put(17, "Failed to set the user's PIN");
		CODE_INFO.put(18, "Unexpected response from the OTP server");
		CODE_INFO.put(19, "Agent config file not loaded or not valid");
		CODE_INFO.put(20, "Token is lost");
		CODE_INFO.put(22, "The OTP is not correct");
		CODE_INFO.put(24, "Token information is incorrect");
		CODE_INFO.put(25, "Token is already assigned to another user");
		CODE_INFO.put(26, "Failed to assign the token");
		CODE_INFO.put(27, "User does not exist");
		CODE_INFO.put(28, "Failed to get the user's token");
		CODE_INFO.put(33, "PIN not set");
		CODE_INFO.put(36, "User is inactive");
		CODE_INFO.put(37, "Token is disabled");
		CODE_INFO.put(38, "Token has been terminated");
		CODE_INFO.put(39, "No session");
		CODE_INFO.put(42, "Session not established or could not be added");
		CODE_INFO.put(44, "Session does not exist");
		CODE_INFO.put(50, "Authentication method not valid");
		CODE_INFO.put(52, "Token has expired");
		CODE_INFO.put(54, "User authentication is locked temporarily");
		CODE_INFO.put(55, "User authentication is locked");
		CODE_INFO.put(56, "Token state exception");
		CODE_INFO.put(57, "PIN authentication is locked");
		CODE_INFO.put(59, "Add user failed");
		CODE_INFO.put(60, "Failed to get the domain");
		CODE_INFO.put(62, "User or token is not in the domain");
		CODE_INFO.put(63, "Old PIN is not correct");
		CODE_INFO.put(64, "Old PIN equals the new PIN");
		CODE_INFO.put(65, "User or token is not in the organization");
		CODE_INFO.put(66, "Replace token failed");
		CODE_INFO.put(68, "Agent config not found");
		CODE_INFO.put(69, "Emergency PIN is locked");
		CODE_INFO.put(70, "Emergency PIN is not correct");
		CODE_INFO.put(72, "Token authentication is locked temporarily");
		CODE_INFO.put(73, "Token authentication is locked");
		CODE_INFO.put(74, "The length of the password is wrong");
		CODE_INFO.put(79, "Unknown error");
		CODE_INFO.put(80, "Token is not bound to the user");
		CODE_INFO.put(81, "Third-party authentication config not found");
		CODE_INFO.put(82, "LDAP third-party authentication failed");
		CODE_INFO.put(83, "Activation data is not valid");
		CODE_INFO.put(84, "Activation code is already enabled");
		CODE_INFO.put(85, "Activation code has expired");
		CODE_INFO.put(86, "Activation device id is wrong");
		CODE_INFO.put(87, "Activation is locked");
		CODE_INFO.put(88, "PUK1 mode is not supported");
		CODE_INFO.put(89, "PUK2 mode is not supported");
		CODE_INFO.put(91, "User is bound to more than one token");
		CODE_INFO.put(95, "Generating OTP failed");
		CODE_INFO.put(96, "SMS token not found");
		CODE_INFO.put(97, "User's mobile number is empty");
		CODE_INFO.put(98, "Failed to send SMS");
		CODE_INFO.put(99, "Server code is not correct");
		CODE_INFO.put(100, "Activation code is not correct");
		CODE_INFO.put(101, "Challenge length is wrong");
		CODE_INFO.put(102, "Operation failed");
		CODE_INFO.put(103, "Third-party authentication filter error");
		CODE_INFO.put(104, "Challenge is not valid");
		CODE_INFO.put(105, "The token's number of bindings has exceeded the limit");
		CODE_INFO.put(106, "The user's number of bindings has exceeded the limit");
		CODE_INFO.put(107, "SMS binding found no token");
		CODE_INFO.put(108, "Token is not activated");
		CODE_INFO.put(109, "User rejected push logon");
		CODE_INFO.put(110, "Push logon timeout");
		CODE_INFO.put(111, "Push logon authentication failed");
		CODE_INFO.put(112, "Push logon found no token");
		CODE_INFO.put(113, "Push logon token is not a mobile token");
		CODE_INFO.put(114, "Push logon token has no device");
		CODE_INFO.put(115, "Push logon device not found");
		CODE_INFO.put(116, "Push logon is disabled");
		CODE_INFO.put(117, "Push server is not valid");
		CODE_INFO.put(118, "HSM decoding failed");
		CODE_INFO.put(119, "HSM encoding failed");
		CODE_INFO.put(120, "License does not exist");
		CODE_INFO.put(121, "License type is wrong");
		CODE_INFO.put(122, "License could not be decoded");
		CODE_INFO.put(123, "License has expired");
		CODE_INFO.put(124, "Invalid token type");
		CODE_INFO.put(125, "Online activation is not dispatched");
		CODE_INFO.put(126, "Token code has been used");
		CODE_INFO.put(127, "User already exists");
		CODE_INFO.put(200, "Error while connecting to the iOS push server");
		CODE_INFO.put(201, "Push logon mobile connection does not exist");
		CODE_INFO.put(202, "Token is not a mobile token");
	}

	/**
	 * 取返回码的说明
	 * 
	 * @param code 返回码
	 * @return 说明，未知返回码时说明其未知
	 */
	public static String getReturnCodeInfo(String code) {
		String info = null;
		try {
			info = CODE_INFO.get(Integer.valueOf(code.trim()));
		} catch (RuntimeException e) {
			info = null;
		}
		return info != null ? info : "Unknown return code: " + code;
	}
}
