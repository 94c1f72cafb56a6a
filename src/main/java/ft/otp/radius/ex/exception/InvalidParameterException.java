package ft.otp.radius.ex.exception;

/**
 * 参数无效异常
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
