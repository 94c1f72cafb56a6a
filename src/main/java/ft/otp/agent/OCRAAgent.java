package ft.otp.agent;

import ft.otp.service.OCRAService;

/**
 * @deprecated
 */
@Deprecated
public class OCRAAgent {
	private OCRAService service;

	public OCRAAgent() {
		this.service = new OCRAService();
	}

	/**
	 * 设置连接Server的SOCKET参数
	 * 
	 * @param socketTimeOut  TCP链接超时时间（单位：秒）
	 * @param sendRetryCount TCP重试次数
	 * @deprecated
	 */
	@Deprecated
	public void setParam(int socketTimeOut, int sendRetryCount) {
		service.setSocketTimeOut(socketTimeOut * 1000);
		service.setSendRetryCount(sendRetryCount);

	}

	/**
	 * 初始化参数<br />
	 * 
	 * @param config 配置文件路径
	 * @return 0 - 成功<br />
	 *         其他 - 错误码<br />
	 * @deprecated
	 */
	@Deprecated
	public int init(String config) {
		return service.confInit(config).getResultCode();
	}

	/**
	 * 反初始化参数<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void unInit() {
	}

	/**
	 * 
	 * 会话初始化<br />
	 * 
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public int sessionInit() {
		return service.sessionInit().getResultCode();
	}

	/**
	 * 销毁会话<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public int sessionUnInit() {
		return service.sessionUnInit().getResultCode();
	}

	/**
	 * 设置会话用户名<br />
	 * 
	 * @param userName 用户名<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSetUserName(String userName) {
		return service.sessionSetUserName(userName).getResultCode();
	}

	/**
	 * 获取口令相关信息<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionGetPassInfo() {
		return service.sessionGetPassInfo();

	}

	/**
	 * 设置会话用户的密码<br />
	 * 
	 * @param password - 口令/PIN码<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSetPassword(String password) {
		return service.sessionSetPassword(password).getResultCode();

	}

	/**
	 * 设置会话用户的令牌序号<br />
	 * 
	 * @param tokenSn 令牌序号<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSetTokenSN(String tokenSn) {
		return service.sessionSetTokenSN(tokenSn).getResultCode();

	}

	/**
	 * 获取挑战码<br />
	 * 
	 * @return 挑战码<br />
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionGenChlg() {
		return service.sessionGenChlg();
	}

	/**
	 * 挑战码认证<br />
	 * 
	 * @param response 动态口令<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionAuth(String response) {
		return service.sessionVerifyOCRA(null, response).getResultCode();
	}

	/**
	 * 挑战码认证<br />
	 * 
	 * @param challenge 挑战码<br />
	 * @param response  动态口令<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionAuth(String challenge, String response) {
		return service.sessionVerifyOCRA(challenge, response).getResultCode();
	}

	/**
	 * 挑战-响应认证-签名<br />
	 * 
	 * @param data 被签名的数据
	 * @param pin  PIN码
	 * @return 结果码<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSign(String data, String pin) {
		return service.sessionSign(pin, data).getResultCode();
	}

	/**
	 * 认证与校验<br />
	 * 
	 * @param data 要进行认证和校验的数据<br />
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionCVS(String data) {
		return service.sessionCVS(data);
	}

	/**
	 * 口令认证<br />
	 * 
	 * @param otp 动态口令<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionVerifyOtp(String otp) {
		return service.sessionVerifyOtp(otp).getResultCode();
	}

	/**
	 * 用户所有令牌的统一口令认证<br />
	 * 
	 * @param password 口令密码<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionVerifyAllPassword(String password) {
		return service.sessionVerifyAllPassword(password).getResultCode();
	}

	/**
	 * 口令令牌统一口令认证<br />
	 * 
	 * @param password 口令密码<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionVerifyPassword(String password) {
		return service.sessionVerifyPassword(password).getResultCode();
	}

	/**
	 * 同步令牌<br />
	 * 
	 * @param otp1 口令1<br />
	 * @param otp2 口令2<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSyncOTP(String otp1, String otp2) {
		return service.sessionSyncOTP(otp1, otp2).getResultCode();
	}

	/**
	 * 同步令牌<br />
	 * 
	 * @param otp1 口令1<br />
	 * @param otp2 口令2<br />
	 * @param pin  PIN码<br />
	 * @deprecated
	 */
	@Deprecated
	public int sessionSyncOTP(String otp1, String otp2, String pin) {
		return service.sessionSyncOTP(otp1, otp2, pin).getResultCode();
	}

	/**
	 * 更新质询响应密钥<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionUpdateKey(String atr) {
		return service.updateKey(atr);
	}

	/**
	 * 生成PUK码1<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionGenPuk1(String response) {
		return service.genPuk1(response);
	}

	/**
	 * 生成PUK码2<br />
	 * 
	 * @deprecated
	 */
	@Deprecated
	public OTPResult sessionGenPuk2(String response) {
		return service.genPuk2(response);
	}
}
