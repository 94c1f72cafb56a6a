package ft.otp.radius.ex.exception;

/**
 * RADIUS报文处理异常：报文格式错误、校验失败或收发出错
 */
public class RadiusException extends Exception {

	private static final long serialVersionUID = 1L;

	public RadiusException(String message) {
		super(message);
	}
}
