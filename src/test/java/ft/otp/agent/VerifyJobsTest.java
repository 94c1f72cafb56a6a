/*
 * Checks loading of the encrypted ACF config and the agent's password, code, PIN, retry and sync
 * jobs. Each verify moves the token's counter or its failure count on the server, so calls within
 * a test depend on their order. A code accepted once is refused the next time, and a failure
 * lowers the remaining tries until a good code resets them.
 */
package ft.otp.agent;

import static org.junit.Assert.assertEquals;

import ft.otp.config.OTPAcfBuilder;
import ft.otp.config.OTPAcfUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

import otpserver.OtpServer;

/**
 * Config, verify, PIN, remaining tries and sync, through OTPAgent against the
 * stand-in (RFC 4226 codes of its token seed: 755224, 287082, 359152, ... at counters 0, 1, 2).
 */
public class VerifyJobsTest extends StandInTestBase {

	@Test
	public void configLoadsAndAppliesItsParameters() {
		// A fresh agent shows that setConfig's two extra numbers end up as a socket timeout of
		// 1000 and a send retry count of 2. It also shows that the loaded file alone is enough to
		// authenticate.
		OTPAgent other = new OTPAgent();
		assertEquals(0, other.setConfig(acf, 1, 2));
		assertEquals(1000, other.service.getSocketTimeOut());
		assertEquals(2, other.service.getSendRetryCount());
		assertEquals(0, other.auth("alice", "alicepw"));
	}

	@Test
	public void configErrors() throws Exception {
		// An agent with no config refuses to verify with 19, the same code a missing or unreadable
		// ACF gives.
		assertEquals(19, new OTPAgent().auth("alice", "alicepw"));
		assertEquals(19, new OTPAgent().setConfig(new File(folder.getRoot(), "none.acf").getPath()));
		File garbage = folder.newFile("garbage.acf");
		FileOutputStream out = new FileOutputStream(garbage);
		// writeAcf produces 232 bytes for one node (64 + 32 + 64 + 64 + 4 + 4). This file
		// therefore has the right length but all-zero content, and it still fails with 19.
		out.write(new byte[232]);
		out.close();
		assertEquals(19, new OTPAgent().setConfig(garbage.getPath()));

		String wrong = new File(folder.getRoot(), "wrong.acf").getPath();
		// An ACF with a different shared secret has a valid layout and loads with 0. The mismatch
		// shows only in the exchange with the server, as 9.
		OtpServer.writeAcf(wrong, "another-secret", Arrays.asList("127.0.0.1:" + port));
		OTPAgent agent = new OTPAgent();
		agent.setParam(1, 1);
		assertEquals(0, agent.setConfig(wrong));
		assertEquals(9, agent.auth("alice", "alicepw"));
	}

	@Test
	public void configWithNoClientLoadsAndADestroyedConfigLoadsAnew() throws Exception {
		String anyClient = new File(folder.getRoot(), "any.acf").getPath();
		// An empty client address in the ACF allows any client, and such a file still loads and
		// authenticates.
		OtpServer.writeAcf(anyClient, "", "standin-secret", Arrays.asList("127.0.0.1:" + port));
		OTPAgent other = new OTPAgent();
		other.setParam(1, 1);
		assertEquals(0, other.setConfig(anyClient));
		assertEquals(0, other.auth("alice", "alicepw"));

		// After the cached info for the shared ACF is destroyed, a new agent still loads that file
		// and authenticates.
		OTPAcfBuilder.destroyAcfInfo(OTPAcfUtil.createAcfInfo(acf));
		assertEquals(0, newAgent().auth("alice", "alicepw"));
	}

	@Test
	public void verifyPasswordsAndCodes() {
		assertEquals(0, agent.auth("alice", "alicepw"));
		// Codes at counters 0 and 1 are accepted in turn. Each success moves the counter past its
		// code, so 287082 is then outside the window and refused.
		assertEquals(0, agent.authToken("TK0001", "755224"));
		assertEquals(0, agent.authToken("TK0001", "287082"));
		assertEquals(22, agent.authToken("TK0001", "287082"));
		// A wrong PIN is refused before the code is checked. 359152 is therefore not used up, and
		// the next call with alicepw as the PIN accepts it.
		assertEquals(14, agent.authToken("TK0001", "359152", "wrong-pin"));
		assertEquals(0, agent.authToken("TK0001", "359152", "alicepw"));
		// SMS verify finds the user by cellphone: alice's number succeeds, and a number no user
		// has gives 27.
		assertEquals(0, agent.authSMS("13800000000", null, "alicepw").getResultCode());
		assertEquals(27, agent.authSMS("13900000000", null, "alicepw").getResultCode());
		assertEquals(2, agent.auth("alice", ""));
	}

	@Test
	public void setAndChangePin() {
		// bob starts without a PIN, so setting one needs no old value. After the change only pw2
		// works, and pw1 is refused both as a password and as the old PIN.
		assertEquals(0, agent.setPassword("bob", "pw1"));
		assertEquals(0, agent.modifyPassword("bob", "pw1", "pw2"));
		assertEquals(0, agent.auth("bob", "pw2"));
		assertEquals(22, agent.auth("bob", "pw1"));
		assertEquals(63, agent.modifyPassword("bob", "pw1", "pw3"));
		// Once a user has a PIN, as alice does, setting one without the old PIN is refused with
		// the same 63 as a wrong old PIN.
		assertEquals(63, agent.setPassword("alice", "new"));
	}

	@Test
	public void remainingTries() {
		// A token starts with 5 tries, and one wrong code leaves 4. alice's count also shows 4
		// because it is read from her first bound token, TK0001. A good code then resets the count
		// to 5.
		assertEquals(5, agent.getRetryToken("TK0001").getNumData());
		assertEquals(22, agent.authToken("TK0001", "000000"));
		assertEquals(4, agent.getRetryToken("TK0001").getNumData());
		assertEquals(4, agent.getRetryCount("alice").getNumData());
		assertEquals(0, agent.authToken("TK0001", "755224"));
		assertEquals(5, agent.getRetryToken("TK0001").getNumData());
		// bob has no bound token to count against, so the request fails with 80.
		assertEquals(80, agent.getRetryCount("bob").getResultCode());
	}

	@Test
	public void syncToken() {
		// Sync searches for two consecutive codes and moves the counter past the second. 399871 is
		// therefore refused afterwards, and the code after it, 520489, is accepted.
		assertEquals(0, agent.syncToken("TK0001", "162583", "399871"));
		assertEquals(22, agent.authToken("TK0001", "399871"));
		assertEquals(0, agent.authToken("TK0001", "520489"));
		// The second code must be the one right after the first, so the swapped pair fails and the
		// pair in order succeeds.
		assertEquals(22, agent.sync("TK0002", "399871", "162583"));
		assertEquals(0, agent.sync("TK0002", "162583", "399871"));
	}
}
