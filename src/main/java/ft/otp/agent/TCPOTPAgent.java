/*
 * Switches the inherited service to TCP sockets; unInit shuts it down, printing IOExceptions.
 */
package ft.otp.agent;

import java.io.IOException;

public class TCPOTPAgent extends OTPAgent {
	public void init() {
		service.setSocketType("tcp");
	}

	public void unInit() {
		try {
			service.unInit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
