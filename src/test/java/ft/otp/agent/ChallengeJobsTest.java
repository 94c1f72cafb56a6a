package ft.otp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ft.otp.entity.PassInfo;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import otpserver.OtpState;

/**
 * Challenge-response, transaction signing (OTPAgent, virtual session) and OCRA sessions
 * (OCRAAgent). RFC 6287 OCRA-1:HOTP-SHA1-6:QN08 values for the stand-in's token seed: 00000000
 * gives 237653, 11111111 243178, 22222222 653583, 33333333 740991, 44444444 608993, 55555555
 * 388898, 66666666 816933.
 */
@SuppressWarnings("deprecation")
public class ChallengeJobsTest extends StandInTestBase {

	@Test
	public void challengeResponse() {
		assertTrue(agent.genChallengeCode("alice", "TK0001").getResultData().matches("[0-9]{8}"));
		assertEquals(0, agent.authWithChanllenge("alice", "TK0001", "00000000", "237653", null).getResultCode());
		assertEquals(0, agent.authWithChanllenge("alice", "TK0001", "00000000", "237653", "alicepw").getResultCode());
		assertEquals(14, agent.authWithChanllenge("alice", "TK0001", "00000000", "237653", "wrong").getResultCode());
		assertEquals(22, agent.authWithChanllenge("alice", "TK0001", "11111111", "237653", null).getResultCode());
		assertEquals(104, agent.authWithChanllenge("alice", "TK0001", "abc", "237653", null).getResultCode());
		assertEquals(2, agent.authWithChanllenge("alice", null, "00000000", "237653", null).getResultCode());
	}

	@Test
	public void signing() throws Exception {
		assertEquals(0, agent.sign("alice", "TK0001", null, "243178", "11111111").getResultCode());
		assertEquals(22, agent.sign("alice", "TK0001", null, "243178", "22222222").getResultCode());
		assertEquals("653583", agent.genPUK1("alice", "TK0001", "22222222").getResultData());
		assertEquals("740991", agent.genPUK2(null, "TK0001", "33333333").getResultData());
		assertEquals(2, agent.genPUK1("alice", "TK0001", null).getResultCode());

		assertEquals(2, agent.sync("TK0001", "alice", "162583", "399871", null).getResultCode());
		assertEquals(0, agent.sync("TK0001", "alice", "162583", "399871", "alicepw").getResultCode());
		assertEquals(0, agent.authToken("TK0001", "520489"));

		PassInfo info = agent.getPassInfo("alice").getPassInfo();
		assertEquals("otp_len:6, otp_type:1, needpin:1, len:7, type:0", info.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(new BigInteger("3132333435363738393031323334353637383930", 16).toByteArray(), "HmacSHA1"));
		String seed = String.format("%040x", new BigInteger(1, mac.doFinal("new-key".getBytes())));
		assertEquals(seed, agent.updateKey("TK0001", "new-key").getResultData());
		assertEquals(22, agent.authToken("TK0001", "755224"));
	}

	@Test
	public void ocraSession() throws Exception {
		OCRAAgent ocra = new OCRAAgent();
		ocra.setParam(1, 1);
		assertEquals(0, ocra.init(acf));
		assertEquals(39, ocra.sessionSetUserName("alice"));
		assertEquals(0, ocra.sessionInit());
		assertEquals(0, ocra.sessionSetUserName("alice"));
		assertEquals(0, ocra.sessionSetTokenSN("TK0001"));

		assertEquals(0, ocra.sessionAuth("00000000", "237653"));
		OTPResult challenge = ocra.sessionGenChlg();
		assertTrue(challenge.getResultData().matches("[0-9]{8}"));
		assertEquals(0, ocra.sessionAuth(ocraCode(challenge.getResultData())));
		assertEquals(22, ocra.sessionAuth("237653"));
		assertEquals(0, ocra.sessionSign("44444444", "608993"));
		assertEquals("388898", ocra.sessionCVS("55555555").getResultData());
		assertEquals("653583", ocra.sessionGenPuk1("22222222").getResultData());
		assertEquals("740991", ocra.sessionGenPuk2("33333333").getResultData());

		assertEquals(0, ocra.sessionVerifyPassword("alicepw"));
		assertEquals(14, ocra.sessionVerifyPassword("wrong"));
		assertEquals(0, ocra.sessionVerifyOtp("755224"));
		assertEquals(0, ocra.sessionVerifyAllPassword("287082"));
		assertEquals(0, ocra.sessionVerifyAllPassword("alicepw"));
		assertEquals(22, ocra.sessionVerifyAllPassword("287082"));
		assertEquals(0, ocra.sessionSyncOTP("162583", "399871"));
		assertEquals(0, ocra.sessionVerifyOtp("520489"));
		assertEquals(0, ocra.sessionSyncOTP("403154", "481090", "sync-data"));
		assertEquals(22, ocra.sessionSyncOTP("403154", "481090"));
		assertEquals(0, ocra.sessionSetPassword("wrong"));
		assertEquals(14, ocra.sessionVerifyOtp("868912"));
		assertEquals("otp_len:6, otp_type:1, needpin:1, len:7, type:0", ocra.sessionGetPassInfo().getPassInfo().toString());
		assertTrue(ocra.sessionUpdateKey("new-key").getResultData().matches("[0-9a-f]{40}"));

		assertEquals(0, ocra.sessionUnInit());
		assertEquals(39, ocra.sessionSetUserName("alice"));
		assertEquals(39, ocra.sessionAuth("00000000", "237653"));
		ocra.unInit();
	}

	/** The token's answer to a challenge: the stand-in's own OCRA, as the token computes it. */
	private static String ocraCode(String challenge) throws OtpState.Refusal {
		return OtpState.ocra("12345678901234567890".getBytes(), challenge);
	}
}
