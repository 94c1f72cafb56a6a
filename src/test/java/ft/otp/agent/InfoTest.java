package ft.otp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ft.otp.service.OTPService;
import ft.otp.version.Version;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Version info and the message for a result code.
 */
public class InfoTest {

	@Test
	public void versionMainPrintsTheVersionBlock() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = bytes.toString();
		assertTrue(text, text.startsWith("FT OTP AGENT VERSION : 4.5-56415"));
		assertTrue(text, text.contains("SVN Path: /branch/"));
	}

	@Test
	public void errMsgNamesKnownCodesAndSaysUnknownOtherwise() {
		OTPService service = new OTPService();
		assertEquals("Success", service.getErrMsg("0"));
		assertEquals("The OTP is not correct", service.getErrMsg("22"));
		assertTrue(service.getErrMsg("3").startsWith("Unknown"));
		assertTrue(service.getErrMsg("abc").startsWith("Unknown"));
	}
}
