package ft.otp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

/**
 * Bindings, token and user state, SMS codes, server state, activation and push logon,
 * through OTPAgent against the stand-in.
 */
public class TokenJobsTest extends StandInTestBase {

	private static final String SEED = "3132333435363738393031323334353637383930";

	private static String md5Hex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void bindUnbindAndReplace() {
		assertEquals(0, agent.bind("bob", "TK0002", null));
		OTPResult bound = agent.getBindToken("bob");
		assertEquals(1, bound.getNumData());
		assertEquals("TK0002", bound.getResultData());
		assertEquals(25, agent.bind("bob", "TK0001", null));

		assertEquals(0, agent.replaceToken("alice", "TK0001", "TK0003", null));
		assertEquals("TK0003", agent.getBindToken("alice").getResultData());
		assertEquals(0, agent.authToken("TK0003", "755224", "alicepw"));
		assertEquals(0, agent.auth("alice", "287082"));
		assertEquals(80, agent.replaceToken("alice", "TK0001", "TK0003", null));
		assertEquals(25, agent.replaceToken("alice", "TK0003", "TK0002", null));
		assertEquals(14, agent.replaceToken("alice", "TK0003", "TK0001", "wrong-pin"));

		assertEquals(80, agent.unBind("alice", "TK0002"));
		assertEquals(0, agent.unBind("alice", "TK0003"));
		assertEquals(80, agent.getBindToken("alice").getResultCode());
		assertEquals("SMS-bob", agent.bindSMS("bob").getResultData());
		assertEquals(27, agent.bindSMS("nobody").getResultCode());
	}

	@Test
	public void bindingsWithNoUser() {
		assertEquals(0, agent.bind("TK0002"));
		assertEquals(0, agent.unBind("TK0002"));
		assertEquals(80, agent.unBind("TK0002"));
		assertEquals(24, agent.bind("NOPE"));
		assertTrue(agent.bindSMS().getResultData().startsWith("SMS-"));
		assertTrue(agent.bindMobile().getResultData().startsWith("MOB-"));
	}

	@Test
	public void tokenState() {
		assertEquals("TK0001,alice,enabled", agent.getTokenInfo("TK0001").getResultData());
		assertEquals(0, agent.lostToken("TK0001"));
		assertEquals("TK0001,alice,lost", agent.getTokenInfo("TK0001").getResultData());
		assertEquals(20, agent.authToken("TK0001", "755224"));
		assertEquals(0, agent.foundToken("TK0001"));
		assertEquals(0, agent.authToken("TK0001", "755224"));

		assertEquals(0, agent.lockToken("TK0001"));
		assertEquals("TK0001,alice,locked", agent.getTokenInfo("TK0001").getResultData());
		assertEquals(73, agent.authToken("TK0001", "287082"));
		assertEquals(0, agent.unlockToken("TK0001"));
		assertEquals(0, agent.disableToken("TK0001"));
		assertEquals("TK0001,alice,disabled", agent.getTokenInfo("TK0001").getResultData());
		assertEquals(37, agent.authToken("TK0001", "287082"));
		assertEquals(0, agent.enableToken("TK0001"));
		assertEquals(0, agent.authToken("TK0001", "287082"));

		assertEquals(0, agent.invalidateToken("TK0001"));
		assertEquals("TK0001,alice,invalid", agent.getTokenInfo("TK0001").getResultData());
		assertEquals(38, agent.authToken("TK0001", "359152"));
		assertEquals(24, agent.getTokenInfo("NOPE").getResultCode());
		assertEquals(2, agent.getTokenInfo(null).getResultCode());
	}

	@Test
	public void userLock() {
		assertEquals(0, agent.lock("alice"));
		assertEquals(55, agent.auth("alice", "alicepw"));
		assertEquals(0, agent.unlock("alice"));
		assertEquals(0, agent.auth("alice", "alicepw"));
		assertEquals(27, agent.lock("nobody"));
	}

	@Test
	public void smsCodes() {
		OTPResult code = agent.genSMSOtp("alice", null, null);
		assertEquals("755224", code.getResultData());
		assertEquals(14, agent.genSMSOtp("alice", null, "wrong-pin").getResultCode());
		String out = printed(() -> assertEquals(0, agent.sendSmsOtp("alice", "TK0001", null)));
		assertTrue(out, out.contains("SMS to 13800000000: 755224"));
		assertEquals(0, agent.authToken("TK0001", code.getResultData()));
		assertEquals(97, agent.sendSmsOtp("bob", "TK0002", null));
		assertEquals(2, agent.sendSmsOtp("bob", null, null));
	}

	@Test
	public void serverState() {
		assertEquals(1, agent.getServerState().getNumData());
		agent.bind("bob", "TK0002", null);
		assertEquals(2, agent.getServerState().getNumData());
	}

	@Test
	public void activation() throws Exception {
		String data = md5Hex("TK0001:" + SEED + ":udid-1");
		assertEquals(data, agent.genAcData("TK0001", "alicepw", "udid-1").getResultData());
		OTPResult offline = agent.offLineActivate("TK0001", "alicepw", "udid-1");
		assertEquals(0, offline.getResultCode());
		assertEquals(data, offline.getResultData());
		assertEquals(0, agent.onLineDistribute("TK0001", "alicepw", null).getResultCode());
		String soft = md5Hex("TK0001:" + SEED + ":key");
		assertEquals(soft, new String(agent.softTknDist("alice", md5Hex("TK0001"), "key").getByteData()));
		assertEquals(soft, new String(agent.softTknDist(null, "TK0001", "key").getByteData()));
		assertEquals(soft, new String(agent.softTknDist("alice", null, "key").getByteData()));

		assertEquals(2, agent.offLineActivate("TK0001", null, "udid-1").getResultCode());
		assertEquals(14, agent.offLineActivate("TK0001", "wrong-pin", "udid-1").getResultCode());
		assertEquals(24, agent.genAcData("NOPE", "alicepw", "udid-1").getResultCode());
		assertEquals(24, agent.onLineDistribute("NOPE", null, null).getResultCode());
	}

	@Test
	public void pushLogon() {
		String out = printed(() -> assertEquals(0, agent.pushLogon("TK0001", "Log on to mail?").getResultCode()));
		assertTrue(out, out.contains("push to TK0001: Log on to mail?"));
		assertEquals(24, agent.pushLogon("NOPE", "x").getResultCode());
	}
}
