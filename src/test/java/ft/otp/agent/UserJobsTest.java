/*
 * Drives user administration, import of users and tokens from files, and paged listing through the
 * shared agent. After each change it reads the server's state back to check it. The names alice,
 * bob and TK0001 come from the data the base class starts with. Each step relies on the state the
 * steps before it left, so the order within a test matters.
 */
package ft.otp.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.otp.business.entity.token.TokenInfo;
import com.ft.otp.business.entity.user.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;

/**
 * User administration, import from a file and lists, through OTPAgent against the
 * stand-in.
 */
public class UserJobsTest extends StandInTestBase {

	@Test
	public void addEditAndDeleteUser() {
		// Adding with a localauth of 1 and a backendauth of 0 succeeds. Reading the user back
		// confirms that every field reached the server unchanged.
		assertEquals(0, agent.addUser("carol", "Carol C", 1, 0, "13900000000", "carol@example.org").getResultCode());
		UserInfo carol = agent.getUserInfo("carol").getUserInfo();
		assertEquals("carol", carol.getUserid());
		assertEquals("Carol C", carol.getRealName());
		assertEquals("13900000000", carol.getCellphone());
		assertEquals("carol@example.org", carol.getEmail());
		assertEquals(1, carol.getLocalauth());
		assertEquals(0, carol.getBackendauth());
		// The name alone makes this a duplicate: the real name and contact fields differ, yet the
		// add is refused with 127.
		assertEquals(127, agent.addUser("carol", "Carol D", 1, 0, null, null).getResultCode());

		// The edit swaps the two auth flags and replaces every text field, and the read-back shows
		// all five changed.
		assertEquals(0, agent.editUserInfo("carol", "Carol D", 0, 1, "13911111111", "cd@example.org").getResultCode());
		carol = agent.getUserInfo("carol").getUserInfo();
		assertEquals("Carol D", carol.getRealName());
		assertEquals("13911111111", carol.getCellphone());
		assertEquals("cd@example.org", carol.getEmail());
		assertEquals(0, carol.getLocalauth());
		assertEquals(1, carol.getBackendauth());
		// Verify looks a user up by cellphone when no name matches, so the new number now finds
		// carol. She has no password and no bound token, so she fails with 22, not the 27 an
		// unknown user gets.
		assertEquals(22, agent.auth("13911111111", "x"));

		// Deleting alice unbinds her token but keeps it: its info then shows an empty owner and an
		// unchanged enabled state.
		assertEquals("TK0001", agent.getUserInfo("alice").getUserInfo().getToken());
		assertEquals(0, agent.deleteUser("alice").getResultCode());
		assertEquals(27, agent.getUserInfo("alice").getResultCode());
		assertEquals("TK0001,,enabled", agent.getTokenInfo("TK0001").getResultData());
		// An empty name gives 2, while a well-formed but unknown name gives 27, for an edit as
		// well as for a read.
		assertEquals(2, agent.getUserInfo("").getResultCode());
		assertEquals(27, agent.editUserInfo("nobody", null, 1, 0, null, null).getResultCode());
	}

	/**
	 * Writes the text as UTF-8 into a new file in the test's temporary folder and returns that
	 * file for an import call.
	 */
	private File file(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void importTokensAndUsers() throws Exception {
		// Each token line holds a serial, a seed in hex and an optional starting counter. TK1002
		// starts at 7 and is verified against a window of counters from that start, so its first
		// accepted code differs from TK1001's.
		File tokens = file("tokens.txt", "token TK1001 3132333435363738393031323334353637383930\ntoken TK1002 3132333435363738393031323334353637383930 7\n");
		assertEquals(0, agent.importToken(tokens.getPath()).getResultCode());
		assertEquals(0, agent.authToken("TK1001", "755224"));
		assertEquals(0, agent.authToken("TK1002", "162583"));

		// The line starting with # is skipped. A user line holds a name, an optional password and
		// an optional cellphone, and both users can be used as soon as the import returns 0.
		File users = file("users.txt", "# two users\nuser dave davepw\nuser erin erinpw 13700000000\n");
		assertEquals(0, agent.importUser(users.getPath()).getResultCode());
		assertEquals("13700000000", agent.getUserInfo("erin").getUserInfo().getCellphone());
		assertEquals(0, agent.auth("dave", "davepw"));

		// A path to a file that was never created makes the import fail with 1.
		assertEquals(1, agent.importToken(new File(folder.getRoot(), "none.txt").getPath()).getResultCode());
	}

	@Test
	public void listUsersAndTokens() {
		// With alan added, the users sort as alan, alice, bob. The query matches any name that
		// contains its text, so "al" finds the first two. getNumData holds the total number of
		// matches.
		agent.addUser("alan", null, 1, 0, null, null);
		UserInfo query = new UserInfo();
		query.setUserid("al");
		OTPResult result = agent.listUser(query);
		List<UserInfo> users = result.getUserInfoList();
		assertEquals(2, result.getNumData());
		assertEquals("alan", users.get(0).getUserid());
		assertEquals("alice", users.get(1).getUserid());

		// An empty text matches all three users. startRow 1 with pageSize 1 returns only the
		// second match, while getNumData still counts all three.
		query.setUserid("");
		query.setStartRow(1);
		query.setPageSize(1);
		result = agent.listUser(query);
		users = result.getUserInfoList();
		assertEquals(3, result.getNumData());
		assertEquals(1, users.size());
		assertEquals("alice", users.get(0).getUserid());

		// No name contains "zz", so the page is an empty list rather than null, and the total is
		// 0.
		query.setUserid("zz");
		result = agent.listUser(query);
		assertTrue(result.getUserInfoList().isEmpty());
		assertEquals(0, result.getNumData());

		// Tokens are matched the same way by serial, so "TK000" finds TK0001 to TK0003 in sorted
		// order.
		TokenInfo tokens = new TokenInfo();
		tokens.setToken("TK000");
		result = agent.listToken(tokens);
		List<TokenInfo> list = result.getTokenInfoList();
		assertEquals(3, result.getNumData());
		assertEquals("TK0003", list.get(2).getToken());

		assertEquals(2, agent.listUser(null).getResultCode());
		assertEquals(2, agent.listToken(null).getResultCode());
	}
}
