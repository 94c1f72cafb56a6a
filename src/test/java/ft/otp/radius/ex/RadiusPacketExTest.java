/*
 * Checks, without a server, how RadiusPacketEx lays out its attributes and how
 * FTRadiusNetProtocol.processResponse turns a reply packet into an OTPResult.
 */
package ft.otp.radius.ex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ft.otp.agent.OTPResult;
import ft.otp.radius.ex.protocol.FTRadiusNetProtocol;
import ft.otp.util.Convert;

import java.util.Arrays;

import org.junit.Test;

/**
 * The wire rules that every job rests on and that need no server.
 */
public class RadiusPacketExTest {

	@Test
	public void attributesAreEncodedAsTypeLengthValue() throws Exception {
		// Each attribute is its type, its total length (the value plus 2) and its value, so "bob"
		// becomes 1, 5, 'b', 'o', 'b'.
		RadiusPacketEx packet = new RadiusPacketEx(1);
		packet.setAttribute(new RadiusAttributeEx(1, "bob".getBytes()));
		assertArrayEquals(new byte[] { 1, 5, 'b', 'o', 'b' }, packet.getAttributeBytes());

		// Setting type 1 again replaces the earlier value rather than adding a second attribute.
		// That leaves 4 bytes for "al" plus 6 for the type-40 attribute with its four-byte htonl
		// value. The order of the two attributes is not fixed, so the test finds each by its first
		// byte.
		packet.setAttribute(new RadiusAttributeEx(40, Convert.htonl(6)));
		packet.setAttribute(new RadiusAttributeEx(1, "al".getBytes()));
		byte[] bytes = packet.getAttributeBytes();
		assertEquals(4 + 6, bytes.length);
		int at = bytes[0] == 1 ? 0 : 6;
		assertArrayEquals(new byte[] { 1, 4, 'a', 'l' }, Arrays.copyOfRange(bytes, at, at + 4));
		int other = at == 0 ? 4 : 0;
		assertArrayEquals(new byte[] { 40, 6, 0, 0, 0, 6 }, Arrays.copyOfRange(bytes, other, other + 6));
	}

	@Test
	public void successReplyCarriesItsData() throws Exception {
		// A type-14 reply carrying attribute 14 gives result 0, with the attribute's big-endian
		// number in getNumData.
		RadiusPacketEx retries = new RadiusPacketEx(14, (byte) 0);
		retries.setAttribute(new RadiusAttributeEx(14, Convert.htonl(4)));
		OTPResult result = FTRadiusNetProtocol.processResponse(retries);
		assertEquals(0, result.getResultCode());
		assertEquals(4, result.getNumData());

		// In this reply, attribute 33 gives the count and attribute 16 the text, here a
		// comma-separated list of serials.
		RadiusPacketEx bound = new RadiusPacketEx(83, (byte) 0);
		bound.setAttribute(new RadiusAttributeEx(33, Convert.htonl(2)));
		bound.setAttribute(new RadiusAttributeEx(16, "TK1,TK2".getBytes()));
		result = FTRadiusNetProtocol.processResponse(bound);
		assertEquals(2, result.getNumData());
		assertEquals("TK1,TK2", result.getResultData());
	}

	@Test
	public void failureReplyMapsItsReason() throws Exception {
		RadiusPacketEx reject = new RadiusPacketEx(3, (byte) 0);
		// Reason 0x09 maps to 22. Setting an unknown reason such as 0x4242 replaces it, and the
		// result falls back to 18.
		reject.setAttribute(new RadiusAttributeEx(12, Convert.htonl(0x09)));
		assertEquals(22, FTRadiusNetProtocol.processResponse(reject).getResultCode());
		reject.setAttribute(new RadiusAttributeEx(12, Convert.htonl(0x4242)));
		assertEquals(18, FTRadiusNetProtocol.processResponse(reject).getResultCode());
		// a success reply that lacks its data, and no reply at all
		assertEquals(18, FTRadiusNetProtocol.processResponse(new RadiusPacketEx(23, (byte) 0)).getResultCode());
		assertEquals(18, FTRadiusNetProtocol.processResponse(null).getResultCode());
	}
}
