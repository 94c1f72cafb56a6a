/*
 * Groups the int codes for the bind models (0 to 3) and the on/off codes for mobile token push.
 */
package ft.otp.constant;

public class Constant {
	public static final int BIND_MODEL_HARDWARE = 0;
	public static final int BIND_MODEL_SMS = 1;
	public static final int BIND_MODEL_MOBILE = 2;
	public static final int BIND_MODEL_SOFTWARE = 3;
	
	public static final int MOBILE_TOKEN_PUSH = 1;
	public static final int MOBILE_TOKEN_NO_PUSH = 0;
}
