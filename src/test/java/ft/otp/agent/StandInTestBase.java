package ft.otp.agent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import otpserver.OtpServer;

/**
 * Starts the server stand-in in-process before each test, with fresh state from its data.txt and
 * an ACF of its own, and an OTPAgent loaded with that ACF.
 */
public abstract class StandInTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected OtpServer server;
	protected int port;
	protected String acf;
	protected OTPAgent agent;

	@Before
	public void startStandIn() throws Exception {
		acf = new File(folder.getRoot(), "agent.acf").getPath();
		Random random = new Random();
		for (int tries = 0; server == null; tries++) {
			port = 20000 + 2 * random.nextInt(10000);
			try {
				server = OtpServer.start("--acf", acf, "--port", String.valueOf(port));
			} catch (BindException e) {
				if (tries > 10)
					throw e;
			}
		}
		agent = newAgent();
	}

	/** A new agent, with the stand-in's ACF and a short timeout. */
	protected OTPAgent newAgent() {
		OTPAgent fresh = new OTPAgent();
		fresh.setParam(1, 1);
		if (fresh.setConfig(acf) != 0)
			throw new IllegalStateException("ACF not loaded");
		return fresh;
	}

	/** What the stand-in (and anything else) prints while the call runs. */
	protected static String printed(Runnable call) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			call.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@After
	public void stopStandIn() throws InterruptedException {
		if (server != null)
			server.stop();
	}
}
