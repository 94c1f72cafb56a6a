package ft.otp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.otp.business.entity.user.UserInfo;

import ft.otp.config.OTPAcfUtil;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.service.OTPService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import otpserver.OtpServer;

/**
 * The jobs over TCP, server failover and the ACF inspection main.
 */
public class TransportJobsTest extends StandInTestBase {

	private final List<DatagramSocket> silent = new ArrayList<DatagramSocket>();

	/** A node on this machine that takes requests and never answers. */
	private String deadNode() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		silent.add(socket);
		return "127.0.0.1:" + socket.getLocalPort();
	}

	@After
	public void closeDeadNodes() {
		for (DatagramSocket socket : silent)
			socket.close();
	}

	@Test
	public void jobsOverTcp() throws Exception {
		TCPOTPAgent tcp = new TCPOTPAgent();
		tcp.setParam(1, 1);
		assertEquals(0, tcp.setConfig(acf));
		tcp.init();
		assertEquals(0, tcp.auth("alice", "alicepw"));
		assertEquals(0, tcp.authToken("TK0001", "755224"));
		assertEquals(22, tcp.authToken("TK0001", "755224"));
		assertEquals(0, tcp.syncToken("TK0001", "162583", "399871"));
		assertEquals("alice", tcp.getUserInfo("alice").getUserInfo().getUserid());
		tcp.unInit();
		assertEquals(0, tcp.authToken("TK0001", "520489"));
		tcp.unInit();

		String twoNodes = new File(folder.getRoot(), "tcp.acf").getPath();
		OtpServer.writeAcf(twoNodes, "standin-secret", Arrays.asList(deadNode(), "127.0.0.1:" + port));
		assertEquals(0, tcp.setConfig(twoNodes));
		assertEquals(0, tcp.auth("alice", "alicepw"));
		tcp.unInit();
	}

	@Test
	public void deadNodeIsSkippedAndTheLiveOneMovedToTheTop() throws Exception {
		String twoNodes = new File(folder.getRoot(), "two.acf").getPath();
		OtpServer.writeAcf(twoNodes, "standin-secret", Arrays.asList(deadNode(), "127.0.0.1:" + port));
		OTPAgent ha = new OTPAgent();
		ha.setParam(1, 1);
		assertEquals(0, ha.setConfig(twoNodes));
		assertEquals(0, ha.auth("alice", "alicepw"));
		assertEquals(port, OTPAcfUtil.createAcfInfo(twoNodes).getServNode(0).getAuthPort());
		long start = System.currentTimeMillis();
		assertEquals(0, ha.auth("alice", "alicepw"));
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	/** Each call a new agent state, so that the random first choice is the dead node about half the time. */
	@Test
	public void randomChoiceFallsBackToTheLiveNode() throws Exception {
		for (int i = 0; i < 10; i++) {
			String twoNodes = new File(folder.getRoot(), "lvs" + i + ".acf").getPath();
			OtpServer.writeAcf(twoNodes, "standin-secret", Arrays.asList(deadNode(), "127.0.0.1:" + port));
			OTPService lvs = new OTPService();
			lvs.setSocketTimeOut(200);
			assertEquals(0, lvs.confInit(twoNodes, 1, 3).getResultCode());
			assertEquals("call " + i, 0, lvs.verifyPassword("alice", null, null, "alicepw", 0).getResultCode());
		}
	}

	@Test
	public void randomChoiceSpreadsOverTheNodesAndTransfersToTheChosenOne() throws Exception {
		String twoNodes = new File(folder.getRoot(), "spread.acf").getPath();
		OtpServer.writeAcf(twoNodes, "standin-secret", Arrays.asList("localhost:" + port, "127.0.0.1:" + port));
		final Set<String> used = new HashSet<String>();
		OTPService lvs = new OTPService() {
			@Override
			protected OTPResult sessionWithServer(RadiusPacketEx pack, int type) {
				OTPResult result = super.sessionWithServer(pack, type);
				used.add(socket.getConfig().getAuthHostname().toString());
				return result;
			}
		};
		lvs.setSocketTimeOut(1000);
		assertEquals(0, lvs.confInit(twoNodes, 1, 3).getResultCode());
		for (int i = 0; i < 20; i++)
			assertEquals(0, lvs.verifyPassword("alice", null, null, "alicepw", 0).getResultCode());
		assertEquals(used.toString(), 2, used.size());
		assertEquals(2, lvs.listUser(new UserInfo()).getUserInfoList().size());
	}

	@Test(timeout = 20000)
	public void aStoppedServerGivesFailuresInTime() throws Exception {
		server.stop();
		TCPOTPAgent tcp = new TCPOTPAgent();
		tcp.setParam(1, 1);
		assertEquals(0, tcp.setConfig(acf));
		tcp.init();
		assertEquals(9, tcp.auth("alice", "alicepw"));
		File tokens = folder.newFile("tokens.txt");
		assertEquals(1, agent.importToken(tokens.getPath()).getResultCode());
		assertEquals(102, agent.listUser(new UserInfo()).getResultCode());
	}

	@Test
	public void onlyDeadNodesGiveNine() throws Exception {
		String dead = new File(folder.getRoot(), "dead.acf").getPath();
		OtpServer.writeAcf(dead, "standin-secret", Arrays.asList(deadNode()));
		OTPAgent none = new OTPAgent();
		none.setParam(1, 1);
		assertEquals(0, none.setConfig(dead));
		assertEquals(9, none.auth("alice", "alicepw"));
	}

	@Test
	public void acfUtilMainPrintsBothFilesAndMovesNodeOne() throws Exception {
		File dir = folder.newFolder("acfs");
		OtpServer.writeAcf(new File(dir, "D:\\key192_168_16_62.acf").getPath(), "secret-62",
				Arrays.asList("127.0.0.1:" + port, "127.0.0.1:" + (port + 100)));
		OtpServer.writeAcf(new File(dir, "D:\\key192_168_16_79.acf").getPath(), "secret-79",
				Arrays.asList("127.0.0.1:" + port));
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "ft.otp.config.OTPAcfUtil").directory(dir).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		BufferedReader out = new BufferedReader(new InputStreamReader(main.getInputStream()));
		for (String line = out.readLine(); line != null; line = out.readLine())
			lines.add(line);
		assertEquals(lines.toString(), 0, main.waitFor());
		assertEquals(lines.toString(), 5, lines.size());
		String first = "Server 0:127.0.0.1:" + port + ";127.0.0.1:" + (port + 1) + ";";
		String moved = "Server 0:127.0.0.1:" + (port + 100) + ";127.0.0.1:" + (port + 101) + ";";
		assertTrue(lines.get(0), lines.get(0).contains("Secret: secret-62;" + first));
		assertTrue(lines.get(1), lines.get(1).contains("Secret: secret-79;"));
		assertTrue(lines.get(2), lines.get(2).contains("Secret: secret-62;" + moved));
		assertEquals(lines.get(2), lines.get(4));
	}
}
