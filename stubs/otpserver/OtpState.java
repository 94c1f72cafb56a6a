// Stand-in for the OTP authentication server (not the real server): its users, tokens, sessions and request rules.
package otpserver;

import com.ft.otp.base.entity.BaseEntity;
import com.ft.otp.business.entity.token.TokenInfo;
import com.ft.otp.business.entity.user.UserInfo;

import ft.otp.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's state, kept in memory, and what each request type does with it.
 */
public class OtpState {

	static final int MAX_FAILURES = 5;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A failure reply with its reason (attribute 12). */
	public static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int reason;

		Refusal(int reason) {
			super("reason " + reason);
			this.reason = reason;
		}
	}

	static class User {
		String name, password, realName, cellphone, email;
		int localauth = 1, backendauth = 0;
		boolean locked;
		List<String> tokens = new ArrayList<String>();
	}

	static class Token {
		String sn;
		byte[] seed;
		long counter;
		String owner;
		boolean enabled = true, locked, lost, invalid, local;
		int failures;
	}

	private final Map<String, User> users = new TreeMap<String, User>();
	private final Map<String, Token> tokens = new TreeMap<String, Token>();
	/** Open sessions and the challenge each holds (empty before one is asked for). */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int made;

	/** Loads lines of {@code user NAME [PASSWORD [CELLPHONE]]}, {@code token SN SEEDHEX [COUNTER]}, {@code bind NAME SN}. */
	void load(String text) {
		for (String line : text.split("\r?\n")) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			if ("user".equals(w[0])) {
				User user = new User();
				user.name = w[1];
				user.password = w.length > 2 ? w[2] : null;
				user.cellphone = w.length > 3 ? w[3] : null;
				users.put(user.name, user);
			} else if ("token".equals(w[0])) {
				Token token = new Token();
				token.sn = w[1];
				token.seed = Hex.decode(w[2]);
				token.counter = w.length > 3 ? Long.parseLong(w[3]) : 0;
				tokens.put(token.sn, token);
			} else if ("bind".equals(w[0])) {
				bind(users.get(w[1]), tokens.get(w[2]));
			}
		}
	}

	private void bind(User user, Token token) {
		token.owner = user.name;
		if (!user.tokens.contains(token.sn))
			user.tokens.add(token.sn);
	}

	private void unbind(Token token) {
		if (token.owner != null && users.containsKey(token.owner))
			users.get(token.owner).tokens.remove(token.sn);
		token.owner = null;
	}

	// ---- lookups

	private static String text(Map<Integer, byte[]> attrs, int type) {
		byte[] value = attrs.get(type);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/** Attribute 1 names a user by name, or failing that by cellphone; absent: null. */
	private User user(Map<Integer, byte[]> attrs) throws Refusal {
		String name = text(attrs, 1);
		if (name == null)
			return null;
		if (users.containsKey(name))
			return users.get(name);
		for (User user : users.values())
			if (name.equals(user.cellphone))
				return user;
		throw new Refusal(0x0c);
	}

	private User needUser(Map<Integer, byte[]> attrs) throws Refusal {
		User user = user(attrs);
		if (user == null)
			throw new Refusal(0x0c);
		return user;
	}

	private Token token(String sn) throws Refusal {
		Token token = sn == null ? null : tokens.get(sn);
		if (token == null)
			throw new Refusal(0x0b);
		return token;
	}

	/** Attribute 16 names the token; without it, the user's first bound token. */
	private Token token(Map<Integer, byte[]> attrs, User user) throws Refusal {
		if (attrs.containsKey(16) || user == null)
			return token(text(attrs, 16));
		if (user.tokens.isEmpty())
			throw new Refusal(0x37);
		return tokens.get(user.tokens.get(0));
	}

	private User owner(User user, Token token) {
		return user != null || token == null || token.owner == null ? user : users.get(token.owner);
	}

	/** Where the request carries a PIN and the user has a password, they must be equal. */
	private static void checkPin(User user, String pin) throws Refusal {
		if (pin != null && user != null && user.password != null && !user.password.equals(pin))
			throw new Refusal(0x03);
	}

	private static void refuseVerifying(User user, Token token) throws Refusal {
		if (user != null && user.locked)
			throw new Refusal(0x17);
		if (token == null)
			return;
		if (token.invalid)
			throw new Refusal(0x13);
		if (token.lost)
			throw new Refusal(0x08);
		if (!token.enabled)
			throw new Refusal(0x0f);
		if (token.locked)
			throw new Refusal(0x1b);
	}

	private static String state(Token token) {
		return token.invalid ? "invalid" : token.lost ? "lost" : token.locked ? "locked" : !token.enabled ? "disabled" : "enabled";
	}

	// ---- one-time passwords

	static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String truncate(byte[] hash) {
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8)
				| (hash[offset + 3] & 0xff);
		return String.format("%06d", binary % 1000000);
	}

	/** RFC 4226 HOTP, HMAC-SHA1, 6 digits. */
	static String hotp(byte[] seed, long counter) {
		byte[] message = new byte[8];
		for (int i = 7; i >= 0; i--, counter >>>= 8)
			message[i] = (byte) counter;
		return truncate(hmac(seed, message));
	}

	/** RFC 6287 OCRA-1:HOTP-SHA1-6:QN08 over a decimal challenge. */
	public static String ocra(byte[] seed, String challenge) throws Refusal {
		if (challenge == null || !challenge.matches("[0-9]+"))
			throw new Refusal(0x12);
		String suite = "OCRA-1:HOTP-SHA1-6:QN08";
		byte[] q = new byte[128];
		String hex = new BigInteger(challenge).toString(16);
		if (hex.length() % 2 == 1)
			hex += "0";
		for (int i = 0; i < hex.length() / 2 && i < q.length; i++)
			q[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		byte[] data = new byte[suite.length() + 1 + q.length];
		System.arraycopy(suite.getBytes(StandardCharsets.US_ASCII), 0, data, 0, suite.length());
		System.arraycopy(q, 0, data, suite.length() + 1, q.length);
		return truncate(hmac(seed, data));
	}

	/** A good code equals HOTP at counter..counter+9; then the counter moves past it. */
	private static void verifyHotp(Token token, String code) throws Refusal {
		for (long c = token.counter; c < token.counter + 10; c++) {
			if (hotp(token.seed, c).equals(code)) {
				token.counter = c + 1;
				token.failures = 0;
				return;
			}
		}
		fail(token);
	}

	private static void fail(Token token) throws Refusal {
		if (token != null && ++token.failures >= MAX_FAILURES)
			token.locked = true;
		throw new Refusal(0x09);
	}

	/** Two codes at c and c+1 for c in counter..counter+999. */
	private static void sync(Token token, String first, String second) throws Refusal {
		for (long c = token.counter; c < token.counter + 1000; c++) {
			if (hotp(token.seed, c).equals(first) && hotp(token.seed, c + 1).equals(second)) {
				token.counter = c + 2;
				token.failures = 0;
				return;
			}
		}
		throw new Refusal(0x09);
	}

	private static String activation(Token token, String secret) {
		return hex(md5((token.sn + ":" + hex(token.seed) + ":" + (secret == null ? "" : secret)).getBytes(StandardCharsets.UTF_8)));
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] data) {
		return String.format("%0" + data.length * 2 + "x", new BigInteger(1, data));
	}

	static String randomHex(int length) {
		byte[] bytes = new byte[length / 2];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	private Token newToken(String sn) {
		Token token = new Token();
		token.sn = sn;
		token.seed = new byte[20];
		RANDOM.nextBytes(token.seed);
		tokens.put(sn, token);
		return token;
	}

	// ---- requests

	/** Answers one request: fills the reply's attributes, or throws the failure reason. */
	void handle(int type, Map<Integer, byte[]> attrs, Map<Integer, byte[]> reply) throws Refusal {
		if (attrs.containsKey(21))
			checkSession(type, text(attrs, 21));
		User user;
		Token token;
		String code = text(attrs, 2);
		switch (type) {
		case 1: // auth
			user = user(attrs);
			token = user != null && !attrs.containsKey(16) && user.tokens.isEmpty() ? null : token(attrs, user);
			user = owner(user, token);
			refuseVerifying(user, token);
			checkPin(user, text(attrs, 22));
			if (user != null && user.password != null && user.password.equals(code))
				return;
			if (token == null)
				fail(null);
			verifyHotp(token, code);
			return;
		case 4: // sync
		case 157: // session sync
		case 187: // session sync, challenge-response
			user = user(attrs);
			token = token(attrs, user);
			refuseVerifying(owner(user, token), token);
			if (type == 187)
				sync(token, text(attrs, 22), code);
			else
				sync(token, code, text(attrs, 24));
			return;
		case 7: // set PIN
			user = needUser(attrs);
			String pins = text(attrs, 3);
			int nul = pins == null ? -1 : pins.indexOf('\0');
			String old = nul < 0 ? null : pins.substring(0, nul);
			if (user.password != null && !user.password.equals(old))
				throw new Refusal(0x22);
			user.password = pins == null ? null : pins.substring(nul + 1);
			return;
		case 13: // retries
			token = token(attrs, user(attrs));
			reply.put(14, OtpServer.int4(MAX_FAILURES - token.failures));
			return;
		case 16: // bind
			user = needUser(attrs);
			token = token(text(attrs, 16));
			if (token.owner != null && !token.owner.equals(user.name))
				throw new Refusal(0x31);
			bind(user, token);
			return;
		case 22: // token info
			token = token(text(attrs, 16));
			reply.put(19, bytes(token.sn + "," + (token.owner == null ? "" : token.owner) + "," + state(token)));
			return;
		case 25: // unbind
			user = needUser(attrs);
			token = token(text(attrs, 16));
			if (!user.name.equals(token.owner))
				throw new Refusal(0x37);
			unbind(token);
			return;
		case 28:
		case 31: // lost, found
			token(text(attrs, 16)).lost = type == 28;
			return;
		case 34:
		case 37: // unlock, lock
			if (attrs.containsKey(1)) {
				needUser(attrs).locked = type == 37;
			} else {
				token = token(text(attrs, 16));
				token.locked = type == 37;
				token.failures = 0;
			}
			return;
		case 40:
		case 43: // enable, disable
			token(text(attrs, 16)).enabled = type == 40;
			return;
		case 46: // generate OTP
			user = user(attrs);
			token = token(attrs, user);
			checkPin(owner(user, token), text(attrs, 22));
			reply.put(2, bytes(hotp(token.seed, token.counter)));
			return;
		case 49: // bind SMS token
			user = needUser(attrs);
			token = tokens.containsKey("SMS-" + user.name) ? tokens.get("SMS-" + user.name) : newToken("SMS-" + user.name);
			bind(user, token);
			reply.put(16, bytes(token.sn));
			return;
		case 52: // server state
			int held = 0;
			for (Token t : tokens.values())
				if (t.owner != null)
					held++;
			reply.put(25, OtpServer.int4(held));
			return;
		case 55: // send OTP by SMS
			user = needUser(attrs);
			token = token(attrs, user);
			String phone = attrs.containsKey(15) ? text(attrs, 15) : user.cellphone;
			if (phone == null)
				throw new Refusal(0x3a);
			System.out.println("SMS to " + phone + ": " + hotp(token.seed, token.counter));
			return;
		case 73: // invalidate
			token(text(attrs, 16)).invalid = true;
			return;
		case 76: // replace token
			user = needUser(attrs);
			checkPin(user, code);
			Token oldToken = token(text(attrs, 28));
			token = token(text(attrs, 16));
			if (!user.name.equals(oldToken.owner))
				throw new Refusal(0x37);
			if (token.owner != null && !token.owner.equals(user.name))
				throw new Refusal(0x31);
			int at = user.tokens.indexOf(oldToken.sn);
			unbind(oldToken);
			token.owner = user.name;
			user.tokens.add(at, token.sn);
			return;
		case 82: // bound tokens
			user = needUser(attrs);
			if (user.tokens.isEmpty())
				throw new Refusal(0x37);
			reply.put(33, OtpServer.int4(user.tokens.size()));
			reply.put(16, bytes(String.join(",", user.tokens)));
			return;
		case 85: // activation data
		case 88: // offline activation
		case 91: // online distribution
			token = token(text(attrs, 16));
			checkPin(owner(null, token), code);
			if (type != 91)
				reply.put(type == 85 ? 35 : 2, bytes(activation(token, text(attrs, 31))));
			return;
		case 94: // bind with no user
			int mode = attrs.containsKey(36) ? new BigInteger(attrs.get(36)).intValue() : 0;
			token = mode == 0 ? token(text(attrs, 16)) : newToken((mode == 1 ? "SMS-" : "MOB-") + (++made));
			token.local = true;
			reply.put(16, bytes(token.sn));
			return;
		case 100: // push logon
			token = token(text(attrs, 16));
			System.out.println("push to " + token.sn + ": " + text(attrs, 38));
			return;
		case 103: // soft token distribution
			user = user(attrs);
			String sn = text(attrs, 16);
			for (Token t : tokens.values())
				if (hex(md5(bytes(t.sn))).equals(sn))
					attrs.put(16, bytes(t.sn));
			reply.put(39, bytes(activation(token(attrs, user), text(attrs, 3))));
			return;
		case 109: // unbind with no user
			token = token(text(attrs, 16));
			if (!token.local)
				throw new Refusal(0x37);
			token.local = false;
			return;
		case 130: // session begin
			String id = randomHex(32);
			sessions.put(id, "");
			reply.put(21, bytes(id));
			return;
		case 133: // session end
			sessions.remove(text(attrs, 21));
			return;
		default:
			if (!handleUsers(type, attrs, reply))
				handleSession(type, attrs, reply);
		}
	}

	/** Attribute 21 names an open session, or any id beginning virtual_ (a standing session). */
	private void checkSession(int type, String id) throws Refusal {
		if (id.startsWith("virtual_") && !sessions.containsKey(id))
			sessions.put(id, "");
		if (type != 130 && !sessions.containsKey(id))
			throw new Refusal(0x54);
	}

	private void handleSession(int type, Map<Integer, byte[]> attrs, Map<Integer, byte[]> reply) throws Refusal {
		String session = text(attrs, 21);
		if (session == null)
			throw new Refusal(0x100);
		User user;
		Token token;
		String code = text(attrs, 2);
		switch (type) {
		case 142: // challenge
			token = token(attrs, user(attrs));
			String challenge = String.format("%08d", RANDOM.nextInt(100000000));
			sessions.put(session, challenge);
			reply.put(22, bytes(challenge));
			return;
		case 145: // OCRA verify
		case 136: // sign
			user = user(attrs);
			token = token(attrs, user);
			user = owner(user, token);
			refuseVerifying(user, token);
			checkPin(user, text(attrs, 3));
			String question = attrs.containsKey(22) ? text(attrs, 22) : sessions.get(session);
			if (!ocra(token.seed, question).equals(code))
				throw new Refusal(0x09);
			return;
		case 139: // CVS
		case 163: // PUK1
		case 166: // PUK2
			token = token(attrs, user(attrs));
			reply.put(2, bytes(ocra(token.seed, text(attrs, 22))));
			return;
		case 148: // pass info
			user = needUser(attrs);
			int length = user.password == null ? 0 : user.password.length();
			reply.put(23, new byte[] { 6, 1, (byte) (user.password == null ? 0 : 1), (byte) length, 0 });
			return;
		case 151: // verify PIN
			user = needUser(attrs);
			if (user.password == null || !user.password.equals(text(attrs, 3)))
				throw new Refusal(0x03);
			return;
		case 154: // session OTP
			user = user(attrs);
			token = token(attrs, user);
			user = owner(user, token);
			refuseVerifying(user, token);
			checkPin(user, text(attrs, 3));
			verifyHotp(token, code);
			return;
		case 190: // all passwords
			user = needUser(attrs);
			refuseVerifying(user, null);
			if (user.password != null && user.password.equals(code))
				return;
			for (String sn : user.tokens) {
				try {
					verifyHotp(tokens.get(sn), code);
					return;
				} catch (Refusal next) {
					// try the next token
				}
			}
			throw new Refusal(0x09);
		case 160: // update key
			token = token(text(attrs, 16));
			token.seed = hmac(token.seed, attrs.containsKey(22) ? attrs.get(22) : new byte[0]);
			token.counter = 0;
			reply.put(2, bytes(hex(token.seed)));
			return;
		default:
			throw new Refusal(0x100);
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	// ---- user administration and lists (requests 202 to 214, the object-list port)

	/** Requests 202, 205, 208 and 214; false for any other type. */
	private boolean handleUsers(int type, Map<Integer, byte[]> attrs, Map<Integer, byte[]> reply) throws Refusal {
		User user;
		switch (type) {
		case 202: // user info
			user = needUser(attrs);
			try {
				reply.put(46, serialize(userInfo(user, 1)));
			} catch (IOException e) {
				throw new Refusal(0x1f4);
			}
			return true;
		case 208: // add user
			String name = text(attrs, 1);
			if (name == null || users.containsKey(name))
				throw new Refusal(0x0d);
			user = new User();
			user.name = name;
			users.put(name, user);
			edit(user, attrs);
			return true;
		case 205: // edit user
			edit(needUser(attrs), attrs);
			return true;
		case 214: // delete user
			user = needUser(attrs);
			for (String sn : new ArrayList<String>(user.tokens))
				unbind(tokens.get(sn));
			users.remove(user.name);
			return true;
		default:
			return false;
		}
	}

	private static void edit(User user, Map<Integer, byte[]> attrs) {
		if (attrs.containsKey(41))
			user.realName = text(attrs, 41);
		if (attrs.containsKey(42))
			user.localauth = new BigInteger(attrs.get(42)).intValue();
		if (attrs.containsKey(43))
			user.backendauth = new BigInteger(attrs.get(43)).intValue();
		if (attrs.containsKey(44))
			user.email = text(attrs, 44);
		if (attrs.containsKey(45))
			user.cellphone = text(attrs, 45);
	}

	private static UserInfo userInfo(User user, int totalRow) {
		UserInfo info = new UserInfo();
		info.setUserid(user.name);
		info.setRealName(user.realName);
		info.setEmail(user.email);
		info.setCellphone(user.cellphone);
		info.setLocalauth(user.localauth);
		info.setBackendauth(user.backendauth);
		info.setLocked(user.locked ? 1 : 0);
		info.setToken(user.tokens.isEmpty() ? null : user.tokens.get(0));
		info.setTotalRow(totalRow);
		return info;
	}

	/** The page of users (by name) or tokens (by SN) that contain the query's text, sorted. */
	Object list(Object query) throws IOException {
		BaseEntity page = (BaseEntity) query;
		boolean ofUsers = query instanceof UserInfo;
		String text = ofUsers ? ((UserInfo) query).getUserid() : ((TokenInfo) query).getToken();
		List<String> matched = new ArrayList<String>();
		for (String key : ofUsers ? users.keySet() : tokens.keySet())
			if (text == null || key.contains(text))
				matched.add(key);
		int from = Math.min(Math.max(page.getStartRow(), 0), matched.size());
		int to = (int) Math.min((long) from + Math.max(page.getPageSize(), 0), matched.size());
		List<String> keys = matched.subList(from, to);
		BaseEntity[] rows = ofUsers ? new UserInfo[keys.size()] : new TokenInfo[keys.size()];
		for (int i = 0; i < rows.length; i++) {
			if (ofUsers) {
				rows[i] = userInfo(users.get(keys.get(i)), matched.size());
			} else {
				TokenInfo token = new TokenInfo();
				token.setToken(keys.get(i));
				token.setTotalRow(matched.size());
				rows[i] = token;
			}
		}
		return rows;
	}

	static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}
}
