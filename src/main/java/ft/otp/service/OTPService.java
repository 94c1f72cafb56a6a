/*
 * Turns each OTP operation into one request packet and hands it to the inherited
 * sessionWithServer, returning its OTPResult unchanged. The operations cover password and OCRA
 * verification, signing, token binding and unbinding, sync, lock and enable state, soft and mobile
 * token distribution, and user and token administration. A request method typically checks its
 * required strings with StrTool, builds a RadiusPacketEx of one request type, and adds a
 * RadiusAttributeEx for each supplied value. It then sends the packet with an exchange type such
 * as OTP_TYPE_AUTH, OTP_TYPE_SYNC, OTP_TOKEN_IMPORT or OTP_OBJECT_TRANSF. Input that fails a check
 * yields OTPResult(2) without sending anything, and a caught exception yields OTPResult(79). The
 * import and listing calls pass their data through static fields rather than attributes, so that
 * state is shared by every instance.
 */
package ft.otp.service;

import com.ft.otp.business.entity.token.TokenInfo;
import com.ft.otp.business.entity.user.UserInfo;

import ft.otp.agent.OTPAgentReturnCode;
import ft.otp.agent.OTPResult;
import ft.otp.config.OTPAcfUtil;
import ft.otp.radius.ex.RadiusAttributeEx;
import ft.otp.radius.ex.RadiusAttributeValuesEx;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.radius.ex.exception.InvalidParameterException;
import ft.otp.util.Convert;
import ft.otp.util.alg.AlgHelper;
import ft.otp.util.tool.StrTool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request methods keep no per-call state outside the packet they build. The static userInfo,
 * tokenInfo, tokenSeedFile and userTemplateFile are shared by all instances and threads, so
 * concurrent listUser, listToken, importUser or importToken calls replace one another's stored
 * values.
 */
public class OTPService extends Session2 {

	// 虚拟session的前缀
	private final static String VIRTUAL_SESSION_ID_PREFIX = "virtual_";

	/**
	 * userInfo变量用于listUser函数使用
	 */
	static private UserInfo userInfo = null;

	/**
	 * tokenInfo变量用于listToken函数使用
	 */
	static private TokenInfo tokenInfo = null;

	/**
	 * 导入令牌的种子文件路径
	 */
	static public String tokenSeedFile = "";

	/**
	 * 导入用户的模版文件路径
	 */
	static public String userTemplateFile = "";

	/**
	 * 根据返回码，获取返回码所代表的相关信息
	 * 
	 * @param retCode
	 * @return
	 */
	public String getErrMsg(String retCode) {
		// Pure lookup with no server exchange: the code string is mapped to its text by
		// OTPAgentReturnCode.
		return OTPAgentReturnCode.getReturnCodeInfo(retCode);
	}

	/**
	 * 认证，动态口令或静态口令
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param userPIN  可空，扩展认证时，需要的用户PIN码
	 * @param authInfo 动态口令或静态口令
	 * @param windForward 窗口大小
	 * @return
	 */
	public OTPResult verifyPassword(String userName, String tokenSn,
			String userPIN, String authInfo, int windForward) {
		// 用户名和令牌序列号，不能都为空
		if (!(StrTool.strNotNull(userName) || StrTool.strNotNull(tokenSn))) {
			// At least one identifier is required. The test uses OR, so a user name alone or a
			// serial alone is enough, and code 2 comes back before any packet is built.
			return new OTPResult(2);
		}
		// 动态口令或静态口令
		if (!StrTool.strNotNull(authInfo)) {
			// The password itself is mandatory, even when both identifiers are present.
			return new OTPResult(2);
		}
		try {

			// Identifier and PIN attributes are added only for non-empty values, so a call with
			// just tokenSn sends no user-name attribute rather than an empty one. The password and
			// window attributes are always added.
			RadiusPacketEx plain = new RadiusPacketEx(RadiusPacketEx.OTP_AUTH_REQUEST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 扩展认证的用户PIN码
			if (StrTool.strNotNull(userPIN))
				plain.setAttribute(new RadiusAttributeEx(
						22, userPIN.getBytes()));
			// 动、静态口令信息
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PASSWORD, authInfo.getBytes()));
			// 窗口值
			plain.setAttribute(new RadiusAttributeEx(
					40,
					AlgHelper.htonl(windForward)));

			// windForward is sent unchecked as raw attribute type 40 via AlgHelper.htonl, so a
			// zero or negative window reaches the server as given. The optional PIN likewise uses
			// raw type 22 rather than a named constant. The packet then goes out as an
			// OTP_TYPE_AUTH exchange.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			// Any exception from building or sending, not only InvalidParameterException, is
			// printed and falls through to code 79.
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 令牌软件分发
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param keyPass  可空，分发的软令牌密钥
	 * @return
	 */
	public OTPResult softTknDist(String userName, String tokenSn, String keyPass) {
		// 用户名和令牌序列号，必须提供一个
		if (!(StrTool.strNotNull(userName) || StrTool.strNotNull(tokenSn))) {
			// Follows the same either-or identifier rule as verifyPassword; keyPass is optional
			// and is sent only when non-empty.
			return new OTPResult(2);
		}
		try {
			// keyPass travels in the OTP_USER_PIN attribute. Attributes are added in the order
			// user name, key pass, serial, each only when present.
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SOFT_DIST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 软令牌PIN码
			if (StrTool.strNotNull(keyPass))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PIN, keyPass.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// Sent as an OTP_TYPE_AUTH exchange. Exceptions of any type end in code 79 below.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 设置软令牌PIN
	 * 
	 * @param userName     用户名
	 * @param oldUserPass  旧PIN，如果没有设置过旧PIN码，可以为空
	 * @param newUserPass  新PIN
	 * @return
	 */
	public OTPResult setPassword(String userName, String oldUserPass,
			String newUserPass) {
		// 用户名和新PIN不能为空
		if (!(StrTool.strNotNull(userName) && StrTool.strNotNull(newUserPass))) {
			// Both the user name and the new PIN are required (AND). The old PIN may be empty, for
			// a user who has never set one.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SETPIN_REQUEST);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// n1 and szNull stay null and next stays 0 when no old PIN is given, which lets the
			// copy below skip the old part entirely.
			byte[] n1 = null, n2 = null;
			byte[] szNull = null;
			int next = 0, cnt = 0;

			if (StrTool.strNotNull(oldUserPass)) {
				n1 = oldUserPass.getBytes();
				szNull = "\0".getBytes();
				// next is the offset where the new PIN will start: the old PIN's byte length plus
				// the separator's byte length.
				next = n1.length + szNull.length;
			}
			n2 = newUserPass.getBytes();
			// Example: old "1234" and new "5678" give next 5 and a 9-byte buffer. It holds 1234 at
			// indexes 0 to 3, NUL at index 4, then 5678 at indexes 5 to 8. With no old PIN, the
			// buffer is just the 4 bytes of 5678.
			byte[] pinData = new byte[next + n2.length];

			if (n1 != null) {
				for (int i = 0; i < n1.length; i++) {
					pinData[i] = n1[i];
				}
				cnt += n1.length;
				// Only szNull[0] is written, and cnt then advances by szNull.length. The new PIN
				// therefore starts exactly at the offset next reserved.
				pinData[cnt] = szNull[0];
				cnt += szNull.length;
			}

			// The new PIN is copied starting at cnt, which is 0 when no old PIN was given.
			for (int i = 0; i < n2.length; i++) {
				pinData[cnt + i] = n2[i];
			}
			// PIN,旧PIN+"\0"+新PIN
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PIN, pinData));

			// Only InvalidParameterException is caught here, so other runtime exceptions reach the
			// caller instead of becoming code 79.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}

	}

	/**
	 * 查询令牌或用户的剩余重试次数
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @return
	 */
	public OTPResult getRetryCount(String userName, String tokenSn) {
		// 用户名和令牌序列号，必须提供一个
		if (!(StrTool.strNotNull(userName) || StrTool.strNotNull(tokenSn))) {
			// Either identifier is enough; when both are supplied, both attributes are sent.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_ERRSTAT_NEW_REQUEST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// The request carries identifier attributes only, with no password.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 同步动态令牌
	 * 
	 * @param tokenSn 令牌序列号，可以为空
	 * @param userName 用户名，可以为空，tokenSn和userName至少提供一个
	 * @param authInfo1 第一组认证信息
	 * @param authInfo2 第二组认证信息
	 * @return
	 */
	public OTPResult syncToken(String tokenSn, String userName,
			String authInfo1, String authInfo2) {
		// 用户名和令牌序列号，不能同时为空
		if (!((StrTool.strNotNull(tokenSn) || StrTool.strNotNull(userName)))) {
			// The parameter order here is tokenSn first, then userName, unlike most methods in
			// this class. Swapping the arguments silently sends each value under the other's
			// attribute.
			return new OTPResult(2);
		}
		// 第一组认证信息不能为空
		if (!StrTool.strNotNull(authInfo1)) {
			return new OTPResult(2);
		}
		// 第二组认证信息不能为空
		if (!StrTool.strNotNull(authInfo2)) {
			// Both authentication values are required. Each is checked separately and returns code
			// 2 on its own.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SYNC_REQUEST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 第一组认证信息
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PASSWORD, authInfo1.getBytes()));
			// 第二组认证信息
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_NEXT_OTP, authInfo2.getBytes()));

			// The first value goes as OTP_USER_PASSWORD and the second as OTP_NEXT_OTP. The
			// exchange type is OTP_TYPE_SYNC, which only this method and the five-argument
			// syncToken use.
			return sessionWithServer(plain, OTP_TYPE_SYNC);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 用户绑定令牌
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param userPIN  令牌认证用户PIN码
	 * @return
	 */
	public OTPResult bindToken(String userName, String tokenSn, String userPIN) {
		// 用户名和令牌序列号,不能为空
		if (!(StrTool.strNotNull(userName) && StrTool.strNotNull(tokenSn))) {
			// Binding needs both identifiers (AND), unlike authentication, where either one
			// suffices.
			return new OTPResult(2);
		}

		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_TKBIND_REQUEST);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN码
			if (StrTool.strNotNull(userPIN)) {
				// The optional PIN is carried in OTP_USER_PASSWORD here, not in OTP_USER_PIN or
				// raw type 22 as some other methods use.
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PASSWORD, userPIN.getBytes()));
			}
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 认证下线本地绑定令牌，包含软件令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return
	 */
	public OTPResult bindToken(String tokenSn) {
		// The caller must pass a non-null serial, since no check is made. A null serial makes
		// tokenSn.getBytes() throw NullPointerException, which this catch does not handle.
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_BIND_NO_USER_REQ);
			// 认证方式
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BIND_MODE, Convert
							.htonl(0))); // 0：绑定软令牌 1：绑定短信 2：绑定手机令牌
			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// bindToken(String), bindSMS() and bindMobile() all send OTP_BIND_NO_USER_REQ. Only
			// the OTP_BIND_MODE value 0, 1 or 2 tells them apart.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 用户解绑令牌
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @return
	 */
	public OTPResult unBindToken(String userName, String tokenSn) {
		// 用户名和令牌序列号,不能为空
		if (!(StrTool.strNotNull(userName) && StrTool.strNotNull(tokenSn))) {
			// Both identifiers are required.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_TKUNBIND_REQ);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 认证下线解绑本地绑定令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return
	 */
	public OTPResult unBindToken(String tokenSn) {
		// Unlike the no-user bind, this unbind checks its serial and returns code 2 when it is
		// empty.
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_UNBIND_NO_USER_REQ);
			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// Carries only the serial, under OTP_UNBIND_NO_USER_REQ.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 用户绑定短信令牌
	 * 
	 * @param userName 用户名
	 * @return
	 */
	public OTPResult bindSMS(String userName) {
		// 用户名不能为空
		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_BINDSMS_REQ);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// Sends only the user name under OTP_BINDSMS_REQ, whereas bindSMS() uses the no-user
			// request with mode 1.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 认证下线下本地绑定短信令牌
	 * 
	 * @return
	 */
	public OTPResult bindSMS() {
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_BIND_NO_USER_REQ);
			// 认证方式
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BIND_MODE, Convert
							.htonl(1))); // 0：绑定软令牌 1：绑定短信 2：绑定手机令牌

			// No identifier attribute is sent at all; the packet holds just the mode value 1.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 认证下线下本地绑定手机令牌
	 * 
	 * @return
	 */
	public OTPResult bindMobile() {

		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_BIND_NO_USER_REQ);
			// 认证方式
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BIND_MODE, Convert
							.htonl(2))); // 0：绑定软令牌 1：绑定短信 2：绑定手机令牌
			// Same request as bindSMS(), but with mode value 2 and no other attributes.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 为用户重新绑定令牌
	 * 
	 * @param userName   用户名
	 * @param oldTokenSn 旧令牌序列号
	 * @param newTokenSn 新令牌序列号
	 * @param userPIN    令牌认证用户PIN码
	 * @return
	 */
	public OTPResult replaceToken(String userName, String oldTokenSn,
			String newTokenSn, String userPIN) {

		if (!(StrTool.strNotNull(userName) && StrTool.strNotNull(oldTokenSn) && StrTool
				.strNotNull(newTokenSn))) {
			// The user name and both serials are required; the PIN is optional.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_REPLACE_TOKEN_REQUEST);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// PIN码
			if (StrTool.strNotNull(userPIN)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PASSWORD, userPIN.getBytes()));
			}
			// 新令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, newTokenSn.getBytes()));
			// 原令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BEFORE_TOKEN_SN, oldTokenSn
							.getBytes()));

			// The new serial goes in the ordinary OTP_TOKEN_SN attribute and the old one in
			// OTP_BEFORE_TOKEN_SN. Swapping the two arguments therefore reverses the replacement.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 获取用户已绑定令牌
	 * 
	 * @param userName 用户名
	 * @return
	 */
	public OTPResult getBindToken(String userName) {
		// 用户名不能为空
		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GET_BIND_TOKEN_REQ);
			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// Sends the user name alone; the bound tokens come back in the OTPResult.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 查询令牌信息
	 * 
	 * @param tokenSn 令牌序列号
	 * @return
	 */
	public OTPResult queryTokenInfo(String tokenSn) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_TKQUERY_REQUEST);
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			}
			// The inner check above repeats the guard, so the serial attribute is always present
			// when this line is reached.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 设置令牌为挂失状态
	 * 
	 * @param tokenSn      令牌序列号
	 * @param isLost 1：挂失 其他：取消挂失
	 * @return
	 */
	public OTPResult lostToken(String tokenSn, int isLost) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = null;

			// Only the exact value 1 selects OTP_TKLOCK_REQUEST. Values 0, 2 and any negative
			// number all select OTP_TKUNLOCK_REQ.
			if (isLost == 1) // 挂失
				plain = new RadiusPacketEx(
						RadiusPacketEx.OTP_TKLOCK_REQUEST);
			else
				// 取消挂失
				plain = new RadiusPacketEx(RadiusPacketEx.OTP_TKUNLOCK_REQ);

			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 锁定用户或令牌
	 * 
	 * @param userName 用户名
	 * @param isLock 1：锁定 其他：解锁
	 * @return
	 */
	public OTPResult lock(String userName, int isLock) {
		// 用户名不能为空
		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = null;

			// Follows the same rule as lostToken: 1 locks, and every other value unlocks.
			if (isLock == 1) // 锁定
				plain = new RadiusPacketEx(RadiusPacketEx.OTP_LOGIN_LOCKED_REQ);
			else
				// 解锁
				plain = new RadiusPacketEx(
						RadiusPacketEx.OTP_LOGINUNLCK_REQ);

			// 用户名
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 锁定用户令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @param isLock  1：锁定 其他：解锁
	 * @return
	 */
	public OTPResult lockToken(String tokenSn, int isLock) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = null;

			// Uses the same two request types as lock(String, int). The methods differ only in
			// sending the serial instead of the user name, so the packet type alone does not say
			// which one was targeted.
			if (isLock == 1) // 锁定
				plain = new RadiusPacketEx(RadiusPacketEx.OTP_LOGIN_LOCKED_REQ);
			else
				// 解锁
				plain = new RadiusPacketEx(
						RadiusPacketEx.OTP_LOGINUNLCK_REQ);

			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 激活用户令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @param isEnable 1：启用 其他：停用
	 * @return
	 */
	public OTPResult enableToken(String tokenSn, int isEnable) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = null;

			// 1 enables, and any other value disables.
			if (isEnable == 1) // 启用
				plain = new RadiusPacketEx(RadiusPacketEx.OTP_TOKEN_ENABLE_REQ);
			else
				// 停用
				plain = new RadiusPacketEx(
						RadiusPacketEx.OTP_TOKEN_DISABLE_REQ);

			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 令牌脱机失效
	 * 
	 * @param tokenSn 令牌序列号
	 * @return
	 */
	public OTPResult invalidateToken(String tokenSn) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = null;

			plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_TOKEN_INVALIDATE_REQ);

			// 令牌序列号
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// Sends a single serial attribute with no state flag; there is no inverse request in
			// this class.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 生成动态口令
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param userPIN  用户PIN
	 * @return
	 */
	public OTPResult genOTP(String userName, String tokenSn, String userPIN) {
		// 用户名和令牌序列号不能都为空
		if (!(StrTool.strNotNull(userName) || StrTool.strNotNull(tokenSn))) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GENOTP_REQUEST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN)) {
				// The optional PIN uses raw attribute type 22, the same type verifyPassword and
				// updateKey use.
				plain.setAttribute(new RadiusAttributeEx(
						22, userPIN.getBytes()));
			}
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 发送动态短信口令
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param phoneNo  手机号码
	 * @return
	 */
	public OTPResult sendSmsOtp(String userName, String tokenSn, String phoneNo) {
		// 用户名不能为空
		if (!StrTool.strNotNull(userName)) {
			// The user name is mandatory here. In addition, the serial or the phone number must be
			// given, and both may be sent together.
			return new OTPResult(2);
		}
		// 令牌序列号和手机号码不能都为空
		if (!(StrTool.strNotNull(tokenSn) || StrTool.strNotNull(phoneNo))) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SENDOTP_REQUEST);
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 手机号码
			if (StrTool.strNotNull(phoneNo))
				plain.setAttribute(new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_PHONENUMBER, phoneNo.getBytes()));
			// The user-name test inside the try is always true after the guard, so the user-name
			// attribute is always sent.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 获取服务器状态
	 * 
	 */
	public OTPResult getServerState() {
		try {
			RadiusPacketEx plain = new RadiusPacketEx(RadiusPacketEx.OTP_GETSERSTATUS_REQ);
			// Takes no input and adds no attributes, so the request is an empty
			// OTP_GETSERSTATUS_REQ packet.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 生成激活数据
	 * 
	 * @param tokenSn     令牌序列号
	 * @param userPIN     用户PIN
	 * @param decryptMode 解密模式
	 * @return
	 */
	public OTPResult genAcData(String tokenSn, String userPIN, String decryptMode) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_TDC_OFFLINE_REQ);
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PASSWORD, userPIN.getBytes()));
			}
			// 解密模式
			if (StrTool.strNotNull(decryptMode)) {
				// decryptMode is sent under OTP_MOBILE_UDID. genAcData, onLineDistribute and
				// offLineActivate share this exact attribute layout and differ in their request
				// type.
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_MOBILE_UDID, decryptMode
								.getBytes()));
			}
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 手机令牌在线分发
	 * 
	 * @param tokenSn     令牌序列号
	 * @param userPIN     用户PIN
	 * @param decryptMode 解密模式
	 * @return
	 */
	public OTPResult onLineDistribute(String tokenSn, String userPIN, String decryptMode) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_ONLINE_DIST_REQ);
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PASSWORD, userPIN.getBytes()));
			}
			// 解密方式
			if (StrTool.strNotNull(decryptMode)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_MOBILE_UDID, decryptMode
								.getBytes()));
			}
			// Same attributes as genAcData, sent as OTP_ONLINE_DIST_REQ.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 手机令牌本地激活
	 * 
	 * @param tokenSn     令牌序列号
	 * @param userPIN     用户PIN
	 * @param decryptMode 解密模式
	 * @return
	 */
	public OTPResult offLineActivate(String tokenSn, String userPIN,
			String decryptMode) {
		// 令牌序列号和用户PIN不能为空
		if (!(StrTool.strNotNull(tokenSn) && StrTool.strNotNull(userPIN))) {
			// Here the PIN is required (AND), unlike genAcData and onLineDistribute, where it is
			// optional.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GEN_AC_REQ);
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PASSWORD, userPIN.getBytes()));
			}
			// 解密方式
			if (StrTool.strNotNull(decryptMode)) {
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_MOBILE_UDID, decryptMode
								.getBytes()));
			}
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 手机令牌推送登录
	 * 
	 * @param tokenSn  令牌序列号
	 * @param systemDesc 系统描述
	 * @return
	 */
	public OTPResult pushLogon(String tokenSn, String systemDesc) {
		// 令牌序列号不能为空
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_PUSH_LOGON);
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 系统描述
			if (StrTool.strNotNull(systemDesc))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_PUSH_LOGON_SYSTEMDESC, systemDesc
								.getBytes()));
			// The system description is optional and goes in OTP_PUSH_LOGON_SYSTEMDESC.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 获取挑战码 <BR>
	 * 只适用于基于挑战/应答的认证模式
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 */
	public OTPResult genChlg(String userName, String tokenSn) {
		// 用户名和令牌序列号不能都为空
		if (!(StrTool.strNotNull(userName) || StrTool.strNotNull(tokenSn))) {
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_CHALLENGE_REQ);
			// 虚拟Session
			String virtualSessionId = this.getVirtualSessionId();
			// The session id depends only on the configured application secret. Every call under
			// the same configuration therefore sends the same value, and verifyOCRA and verifySign
			// send that identical value too.
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID, virtualSessionId
							.getBytes()));
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * OCRA认证
	 * 
	 * @param userName    用户名
	 * @param tokenSn     令牌序列号
	 * @param userPIN     用户PIN
	 * @param authInfo    认证信息
	 * @param transDataHS 事物数据HS(hex字符串)
	 * @return
	 */
	public OTPResult verifyOCRA(String userName, String tokenSn,
			String userPIN, String authInfo, String transDataHS) {
		// 认证信息不能为空
		if (!StrTool.strNotNull(authInfo)) {
			// Both authInfo and transDataHS are required, each checked on its own.
			return new OTPResult(2);
		}
		// 事物数据HS不能为空
		if (!StrTool.strNotNull(transDataHS)) {
			return new OTPResult(2);
		}
		// 提供用户名时，令牌序列号不能为空
		if (StrTool.strNotNull(userName)) {
			// A user name without a serial is rejected. A serial alone, or neither identifier,
			// passes these checks.
			if (!StrTool.strNotNull(tokenSn)) {
				return new OTPResult(2);
			}
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_RESAUTH_REQ);
			// 虚拟Session
			String virtualSessionId = this.getVirtualSessionId();
			// Attributes follow a fixed order: session id, identifiers, optional PIN under
			// OTP_USER_PIN, transaction data under OTP_CHALLENGE, then the password under
			// OTP_USER_PASSWORD.
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID, virtualSessionId
							.getBytes()));
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PIN, userPIN
								.getBytes()));
			// 挑战码
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_CHALLENGE, transDataHS.getBytes()));
			// 动态口令
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PASSWORD, authInfo.getBytes()));
			// transDataHS is sent as the bytes of its hex text, not decoded into binary.
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 事务签名
	 * 
	 * @param userName      用户名
	 * @param tokenSn       令牌序列号
	 * @param userPIN       用户PIN
	 * @param authInfo      认证信息
	 * @param transDataHS   事物数据HS
	 * @return
	 */
	public OTPResult verifySign(String userName, String tokenSn,
			String userPIN, String authInfo, String transDataHS) {
		// 认证信息不能为空
		if (!StrTool.strNotNull(authInfo)) {
			return new OTPResult(2);
		}
		// 事物数据HS不能为空
		if (!StrTool.strNotNull(transDataHS)) {
			return new OTPResult(2);
		}
		// 提供用户名时，令牌序列号不能为空
		if (StrTool.strNotNull(userName)) {
			if (!StrTool.strNotNull(tokenSn)) {
				return new OTPResult(2);
			}
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SIGN_REQ);
			// 虚拟Session
			String virtualSessionId = this.getVirtualSessionId();
			// The packet layout and input checks are the same as in verifyOCRA; only the request
			// type, OTP_SIGN_REQ, differs.
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID, virtualSessionId
							.getBytes()));
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 用户PIN
			if (StrTool.strNotNull(userPIN))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_PIN, userPIN
								.getBytes()));
			// 挑战码
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_CHALLENGE, transDataHS.getBytes()));
			// 动态口令
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PASSWORD, authInfo.getBytes()));
			return sessionWithServer(plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 根据应用密钥的MD5生成虚拟Session标识
	 * 
	 * @return
	 */
	private String getVirtualSessionId() {

		// The secret comes from the configuration selected by the inherited acfFileSum.
		String authAppSecret = OTPAcfUtil.getAcfInfo(acfFileSum).getSecret();

		MessageDigest md = null;
		try {
			// Every standard Java platform must provide MD5, so this branch is reached only on a
			// runtime lacking it.
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md.update(authAppSecret.getBytes());
		// The result is "virtual_" followed by bytesToHexs of the 16-byte digest. The same secret
		// always yields the same id.
		String str = AlgHelper.bytesToHexs(md.digest());
		return VIRTUAL_SESSION_ID_PREFIX + str;
	}

	/**
	 * 事物签名证书更新
	 * 
	 * @param tokenSn   证书序列号
	 * @param certPIN   证书PIN
	 */
	public OTPResult updateKey(String tokenSn, String certPIN) {

		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_UPDATE_KEY_REQ);

			// The session id is always added first, before the serial and the optional certificate
			// PIN.
			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID,
					getVirtualSessionId().getBytes()));
			if (StrTool.strNotNull(tokenSn))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// The certificate PIN goes under raw attribute type 22, like the PIN in genOTP.
			if (StrTool.strNotNull(certPIN)) {
				Plain.setAttribute(new RadiusAttributeEx(
						22, certPIN
								.getBytes()));
			}

			// Any exception, including one raised while deriving the session id, ends in code 79
			// below.
			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 生成初始化PIN解密的Key
	 * 
	 * @param userName   用户名
	 * @param tokenSn    证书序列号
	 * @param firstKey   第一个算子
	 */
	public OTPResult genPUK1(String userName, String tokenSn, String firstKey) {

		// Only the serial is checked up front. firstKey is checked later, after the session id and
		// identifiers have been added.
		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}

		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GEN_PUK1_REQ);

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID,
					getVirtualSessionId().getBytes()));

			if (StrTool.strNotNull(userName))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			if (StrTool.strNotNull(tokenSn))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// A missing firstKey still returns code 2 without sending; the packet built so far is
			// discarded.
			if (StrTool.strNotNull(firstKey)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_CHALLENGE, firstKey.getBytes()));
			} else
				return new OTPResult(2);

			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 生成初始化PIN解密的Key
	 * 
	 * @param userName    用户名
	 * @param tokenSn     证书序列号
	 * @param secondKey  第二个算子
	 * @return
	 */
	public OTPResult genPUK2(String userName, String tokenSn, String secondKey) {

		if (!StrTool.strNotNull(tokenSn)) {
			return new OTPResult(2);
		}

		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GEN_PUK2_REQ);

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID,
					getVirtualSessionId().getBytes()));

			if (StrTool.strNotNull(userName))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			if (StrTool.strNotNull(tokenSn))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));

			// Here an empty secondKey is simply left out, and the request is still sent.
			if (StrTool.strNotNull(secondKey)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_CHALLENGE, secondKey.getBytes()));
			} 

			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 同步事物签名证书
	 * 
	 * @param tokenSn       证书序列号
	 * @param userName      用户名
	 * @param signInfo1     第一次签名信息
	 * @param signInfo2     第二次签名信息
	 * @param transDataHS   事物数据HS
	 */
	public OTPResult syncToken(String tokenSn, String userName,
			String signInfo1, String signInfo2, String transDataHS) {
		// 用户名和令牌序列号,不能同时为空
		if (!((StrTool.strNotNull(tokenSn) || StrTool.strNotNull(userName)))) {
			// Keeps the tokenSn-first parameter order of the four-argument syncToken.
			return new OTPResult(2);
		}
		// 第一组认证信息不能为空
		if (!StrTool.strNotNull(signInfo1)) {
			return new OTPResult(2);
		}
		// 第二组认证信息不能为空
		if (!StrTool.strNotNull(signInfo2)) {
			return new OTPResult(2);
		}
		// 事物数据HS不能为空
		if (!StrTool.strNotNull(transDataHS)) {
			// Beyond the four-argument checks, the transaction data is also required.
			return new OTPResult(2);
		}
		try {
			RadiusPacketEx plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_SESSYNC_REQ);
			// 虚拟Session
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID, getVirtualSessionId()
							.getBytes()));
			// 用户名
			if (StrTool.strNotNull(userName))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			// 令牌序列号
			if (StrTool.strNotNull(tokenSn))
				plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_TOKEN_SN, tokenSn.getBytes()));
			// 第一次签名信息
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_PASSWORD, signInfo1.getBytes()));
			// 第二次签名信息
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_NEXT_OTP, signInfo2.getBytes()));
			// 事物数据HS
			plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_CHALLENGE, transDataHS.getBytes()));
			// The layout is session id, identifiers, OTP_USER_PASSWORD, OTP_NEXT_OTP, then
			// OTP_CHALLENGE, sent as OTP_SESSYNC_REQ over OTP_TYPE_SYNC.
			return sessionWithServer(plain, OTP_TYPE_SYNC);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			return new OTPResult(79);
		}
	}

	/**
	 * 查询证书已签名次数
	 * 
	 * @param userName  用户名
	 */
	public OTPResult getPassInfo(String userName) {

		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_PASSINFO_REQ);

			// The session id precedes the user name; the inner user-name test is always true after
			// the guard.
			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_SESSION_ID, getVirtualSessionId()
							.getBytes()));

			if (StrTool.strNotNull(userName))
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 导入令牌种子文件
	 * 
	 * @param filePath  种子文件路径
	 */
	public OTPResult importToken(String filePath) {
		try {

			// The path is stored in the public static tokenSeedFile before the packet is sent, and
			// the packet carries no attributes. filePath is not checked, so null or empty is
			// stored as given.
			tokenSeedFile = filePath;

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_IMPORT_TOKEN_REQ);

			// Uses the OTP_TOKEN_IMPORT exchange type, which importUser shares.
			return sessionWithServer(Plain, OTP_TOKEN_IMPORT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OTPResult(79);
	}

	/**
	 * 查询所有令牌信息
	 * 
	 * @param tokenInfo  tokenInfo信息
	 */
	public OTPResult listToken(TokenInfo tokenInfo) {
		if (!StrTool.objNotNull(tokenInfo)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_LIST_TOKEN_REQ);

			// The parameter shadows the static field, so setTokenInfo is what writes the shared
			// value. It is set before the OTP_OBJECT_TRANSF exchange and stays there after the
			// call, until the next listToken.
			setTokenInfo(tokenInfo);

			return sessionWithServer(Plain, OTP_OBJECT_TRANSF);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 查询所有用户信息
	 * 
	 * @param userInfo  userInfo信息
	 */
	public OTPResult listUser(UserInfo userInfo) {
		if (!StrTool.objNotNull(userInfo)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_LIST_USER_REQ);

			// Same pattern as listToken: the query object is stored statically before the exchange
			// and remains readable through getUserInfo().
			setUserInfo(userInfo);

			return sessionWithServer(Plain, OTP_OBJECT_TRANSF);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userName   用户名
	 */
	public OTPResult getUserInfo(String userName) {

		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_GET_USERINFO_REQ);

			if (StrTool.strNotNull(userName)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));
			}

			// Distinct from the static getUserInfo(), which returns the stored listing filter
			// without contacting the server.
			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 编辑用户
	 * 
	 * @param userName   用户名
	 * @param fullName   用户全名
	 * @param enabled    用户状态
	 * @param backendAuth 后台认证
	 * @param email      邮箱
	 * @param cellPhone  手机号码
	 */
	public OTPResult editUserInfo(String userName, String fullName , int enabled, int backendAuth, String email, String cellPhone) {
		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_EDIT_USERINFO_REQ);

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			if (StrTool.strNotNull(fullName)) {
				// The full name and email are encoded as UTF-8 explicitly, while the user name and
				// phone use the platform default charset. The checked UnsupportedEncodingException
				// is why this method catches Exception.
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_REAL_NAME, fullName.getBytes("UTF-8")));
			}

			// enabled and backendAuth are always sent, because an int has no empty value to skip.
			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_LOCAL_AUTH, AlgHelper
							.htonl(enabled)));
			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BACKEND_AUTH, AlgHelper
							.htonl(backendAuth)));

			if (StrTool.strNotNull(email)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_EMAIL_INFO, email
								.getBytes("UTF-8")));
			}

			if (StrTool.strNotNull(cellPhone)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_CELLPHOEN, cellPhone
								.getBytes()));
			}

			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 添加用户
	 * 
	 * @param userName   用户名
	 * @param fullName   用户全名
	 * @param enabled    用户状态
	 * @param backendAuth 后台认证
	 * @param email      邮箱
	 * @param cellPhone  手机号码
	 */
	public OTPResult addUser(String userName, String fullName, int enabled, int backendAuth, String email, String cellPhone) {

		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_ADD_USER_REQ);

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			if (StrTool.strNotNull(fullName)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_REAL_NAME, fullName.getBytes("UTF-8")));
			}

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_LOCAL_AUTH, AlgHelper
							.htonl(enabled)));
			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_BACKEND_AUTH, AlgHelper
							.htonl(backendAuth)));

			if (StrTool.strNotNull(email)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_EMAIL_INFO, email
								.getBytes("UTF-8")));
			}

			if (StrTool.strNotNull(cellPhone)) {
				Plain.setAttribute(new RadiusAttributeEx(
						RadiusAttributeValuesEx.OTP_CELLPHOEN, cellPhone
								.getBytes()));
			}

			// Uses the same attribute layout as editUserInfo, sent as OTP_ADD_USER_REQ.
			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * 导入用户
	 * 
	 * @param filePath  用户模版文件路径
	 */
	public OTPResult importUser(String filePath) {
		try {

			// Mirrors importToken, but the path goes to userTemplateFile and the request type is
			// OTP_IMPORT_USER_REQ.
			userTemplateFile = filePath;		
			
			RadiusPacketEx Plain = new RadiusPacketEx(RadiusPacketEx.OTP_IMPORT_USER_REQ);
			
			return sessionWithServer(Plain, OTP_TOKEN_IMPORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * Sends OTP_DELETE_USER_REQ with just the user name; an empty name returns code 2 without
	 * contacting the server.
	 */
	public OTPResult deleteUser(String userName) {

		if (!StrTool.strNotNull(userName)) {
			return new OTPResult(2);
		}
		try {

			RadiusPacketEx Plain = new RadiusPacketEx(
					RadiusPacketEx.OTP_DELETE_USER_REQ);

			Plain.setAttribute(new RadiusAttributeEx(
					RadiusAttributeValuesEx.OTP_USER_NAME, userName.getBytes()));

			return sessionWithServer(Plain, OTP_TYPE_AUTH);
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
		return new OTPResult(79);
	}

	/**
	 * Returns whatever the most recent listUser stored, or null before any call.
	 */
	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		OTPService.userInfo = userInfo;
	}

	/**
	 * Returns whatever the most recent listToken stored, or null before any call.
	 */
	public static TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public static void setTokenInfo(TokenInfo tokenInfo) {
		OTPService.tokenInfo = tokenInfo;
	}
}
