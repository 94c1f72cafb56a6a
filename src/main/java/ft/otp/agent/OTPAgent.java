package ft.otp.agent;

import com.ft.otp.business.entity.token.TokenInfo;
import com.ft.otp.business.entity.user.UserInfo;

import ft.otp.service.OTPService;

/**
 * 关于otp对应的服务接口类
 */
public class OTPAgent {
	protected OTPService service;

	public OTPAgent() {
		this.service = new OTPService();
	}

	/**
	 * 初始化参数
	 * 
	 * @param path 配置文件路径
	 * @return OTPResult.resultCode 0成功
	 */
	public int setConfig(String path) {
		return service.confInit(path).getResultCode();
	}

	public int setConfig(String path, int socketTimeOut, int sendRetryCount) {
		setParam(socketTimeOut, sendRetryCount);
		return service.confInit(path).getResultCode();
	}

	/**
	 * 设置连接Server的SOCKET的超时参数
	 * 
	 * @param socketTimeOut  TCP链接超时时间（单位：秒）
	 * @param sendRetryCount TCP重试次数
	 */
	public void setParam(int socketTimeOut, int sendRetryCount) {
		service.setSocketTimeOut(socketTimeOut * 1000);
		service.setSendRetryCount(sendRetryCount);
	}

	/**
	 * 口令认证
	 * 
	 * @param userName 用户名
	 * @param password 口令密码
	 * @return OTPResult.resultCode 0成功
	 */
	public int auth(String userName, String password) {
		return service.verifyPassword(userName, null, null, password, 0).getResultCode();
	}

	public OTPResult softTknDist(String userName, String md5SerialNumber, String pin) {
		return service.softTknDist(userName, md5SerialNumber, pin);
	}

	/**
	 * 口令令牌统一口令认证
	 * 
	 * @param tokenSn 令牌序列号
	 * @param otp     口令密码
	 * @return OTPResult.resultCode 0成功
	 */
	public int authToken(String tokenSn, String otp) {
		return service.verifyPassword(null, tokenSn, null, otp, 0).getResultCode();
	}

	/**
	 * 令牌口令认证
	 * 
	 * @param tokenSn 令牌序列号
	 * @param otp     口令密码
	 * @param pin     口令PIN码
	 * @return OTPResult.resultCode 0成功
	 */
	public int authToken(String tokenSn, String otp, String pin) {
		return service.verifyPassword(null, tokenSn, pin, otp, 0).getResultCode();
	}

	/**
	 * 设置用户口令
	 * 
	 * @param userName
	 * @param password
	 * @return OTPResult.resultCode 0成功
	 */
	public int setPassword(String userName, String password) {
		return service.setPassword(userName, null, password).getResultCode();
	}

	/**
	 * 修改用户的口令
	 * 
	 * @param userName 用户名
	 * @param oldPwd   原口令密码
	 * @param newPwd   新口令密码
	 * @return OTPResult.resultCode 0成功
	 */
	public int modifyPassword(String userName, String oldPwd, String newPwd) {
		return service.setPassword(userName, oldPwd, newPwd).getResultCode();
	}

	/**
	 * 获取用户剩余的口令认证次数
	 * 
	 * @param userName 用户名
	 * @return OTPResult
	 */
	public OTPResult getRetryCount(String userName) {
		return service.getRetryCount(userName, null);
	}

	/**
	 * 获取令牌剩余口令认证次数
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult
	 */
	public OTPResult getRetryToken(String tokenSn) {
		return service.getRetryCount(null, tokenSn);
	}

	/**
	 * 令牌同步
	 * 
	 * @param tokenSn 令牌序列号
	 * @param pwd     口令1
	 * @param syncpwd 口令2
	 * @return OTPResult.resultCode 0成功
	 */
	public int sync(String tokenSn, String pwd, String syncpwd) {
		return service.syncToken(tokenSn, null, pwd, syncpwd).getResultCode();
	}

	/**
	 * 令牌同步
	 * 
	 * @param tokenSn 令牌序列号
	 * @param pwd     口令1
	 * @param syncpwd 口令2
	 * @return OTPResult.resultCode 0成功
	 */
	public int syncToken(String tokenSn, String pwd, String syncpwd) {
		return service.syncToken(tokenSn, null, pwd, syncpwd).getResultCode();
	}

	/**
	 * 绑定OTP用户与令牌
	 * 
	 * @param userName  用户名
	 * @param tokenSn   令牌序列号
	 * @param timeStamp 时间步长
	 * @return OTPResult.resultCode 0成功
	 */
	public int bind(String userName, String tokenSn, String timeStamp) {
		return service.bindToken(userName, tokenSn, timeStamp).getResultCode();
	}

	/**
	 * 绑定令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int bind(String tokenSn) {
		return service.bindToken(tokenSn).getResultCode();
	}

	/**
	 * 解绑OTP用户与令牌
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int unBind(String userName, String tokenSn) {
		return service.unBindToken(userName, tokenSn).getResultCode();
	}

	public int unBind(String tokenSn) {
		return service.unBindToken(tokenSn).getResultCode();
	}

	/**
	 * 下发短信口令
	 * 
	 * @param userName 用户名
	 * @return OTPResult
	 */
	public OTPResult bindSMS(String userName) {
		return service.bindSMS(userName);
	}

	/**
	 * 替换令牌
	 * 
	 * @param userName   用户名
	 * @param tokenSn    原令牌序列号
	 * @param newTokenSn 新令牌序列号
	 * @param pin        口令PIN码
	 * @return OTPResult.resultCode 0成功
	 */
	public int replaceToken(String userName, String tokenSn, String newTokenSn, String pin) {
		return service.replaceToken(userName, tokenSn, newTokenSn, pin).getResultCode();
	}

	/**
	 * 获取OTP用户的绑定令牌信息
	 * 
	 * @param userName 用户名
	 * @return OTPResult
	 */
	public OTPResult getBindToken(String userName) {
		return service.getBindToken(userName);
	}

	/**
	 * 获取令牌信息
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult
	 */
	public OTPResult getTokenInfo(String tokenSn) {
		return service.queryTokenInfo(tokenSn);
	}

	/**
	 * 标记丢失令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int lostToken(String tokenSn) {
		return service.lostToken(tokenSn, 1).getResultCode();
	}

	/**
	 * 标记找到丢失的令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int foundToken(String tokenSn) {
		return service.lostToken(tokenSn, 0).getResultCode();
	}

	/**
	 * 锁定OTP用户
	 * 
	 * @param userName 用户名
	 * @return OTPResult.resultCode 0成功
	 */
	public int lock(String userName) {
		return service.lock(userName, 1).getResultCode();
	}

	/**
	 * 解锁OTP用户
	 * 
	 * @param userName 用户名
	 * @return OTPResult.resultCode 0成功
	 */
	public int unlock(String userName) {
		return service.lock(userName, 0).getResultCode();
	}

	/**
	 * 锁定令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int lockToken(String tokenSn) {
		return service.lockToken(tokenSn, 1).getResultCode();
	}

	/**
	 * 解锁令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int unlockToken(String tokenSn) {
		return service.lockToken(tokenSn, 0).getResultCode();
	}

	/**
	 * 启用令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int enableToken(String tokenSn) {
		return service.enableToken(tokenSn, 1).getResultCode();
	}

	/**
	 * 停用令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int disableToken(String tokenSn) {
		return service.enableToken(tokenSn, 0).getResultCode();
	}

	/**
	 * 报废令牌
	 * 
	 * @param tokenSn 令牌序列号
	 * @return OTPResult.resultCode 0成功
	 */
	public int invalidateToken(String tokenSn) {
		return service.invalidateToken(tokenSn).getResultCode();
	}

	/**
	 * 获取短信临时口令
	 * 
	 * @param userName 用户名
	 * @param chlgcode 挑战码
	 * @param pin      口令PIN码
	 * @return OTPResult
	 */
	public OTPResult genSMSOtp(String userName, String chlgcode, String pin) {
		return service.genOTP(userName, chlgcode, pin);
	}

	/**
	 * 发送短信口令
	 * 
	 * @param userName 用户名
	 * @param chlgCode 挑战码
	 * @param pin      口令PIN码
	 * @return OTPResult.resultCode
	 */
	public int sendSmsOtp(String userName, String chlgCode, String pin) {
		return service.sendSmsOtp(userName, chlgCode, pin).getResultCode();
	}

	/**
	 * 获取服务状态信息
	 * 
	 * @return OTPResult
	 */
	public OTPResult getServerState() {
		return service.getServerState();
	}

	/**
	 * 离线激活
	 * 
	 * @param idType    用户名或者令牌类型
	 * @param identity  对应的值
	 * @param challenge 挑战码
	 * @return
	 */
	public OTPResult offLineActivate(String idType, String identity, String challenge) {
		return service.offLineActivate(idType, identity, challenge);
	}

	/**
	 * 在线分发
	 * 
	 * @param idType    用户名或者令牌类型
	 * @param identity  对应的值
	 * @param challenge 挑战码
	 * @return
	 */
	public OTPResult onLineDistribute(String idType, String identity, String challenge) {
		return service.onLineDistribute(idType, identity, challenge);
	}

	/**
	 * 获取激活码AcData
	 * 
	 * @param idType
	 * @param identity
	 * @param percent
	 * @return
	 */
	public OTPResult genAcData(String idType, String identity, String percent) {
		return service.genAcData(idType, identity, percent);
	}

	/**
	 * 短信绑定
	 */
	public OTPResult bindSMS() {
		return service.bindSMS();
	}

	/**
	 * 手机绑定
	 */
	public OTPResult bindMobile() {
		return service.bindMobile();
	}

	/**
	 * 登录推送认证
	 * 
	 * @param tokenSn    令牌序列号
	 * @param systemDesc 系统描述
	 * @return OTPResult
	 */
	public OTPResult pushLogon(String tokenSn, String systemDesc) {
		return service.pushLogon(tokenSn, systemDesc);
	}

	public OTPResult updateKey(String tokenSn, String atr) {
		return service.updateKey(tokenSn, atr);
	}

	/**
	 * 生成挑战码
	 * 
	 * @param idType   标识类型
	 * @param identity 对应的值
	 * @return OTPResult
	 */
	public OTPResult genChallengeCode(String idType, String identity) {
		return service.genChlg(idType, identity);
	}

	/**
	 * 挑战-响应认证
	 * 
	 * @param userName  用户名
	 * @param tokenSn   令牌序列号
	 * @param challenge 挑战码
	 * @param response  口令密码
	 * @param pin       口令PIN码
	 * @return OTPResult.resultCode 0成功
	 */
	public OTPResult authWithChanllenge(String userName, String tokenSn, String challenge, String response,
			String pin) {
		return service.verifyOCRA(userName, tokenSn, pin, response, challenge);
	}

	/**
	 * 挑战-响应认证-签名
	 * 
	 * @param idType
	 * @param identity
	 * @param challenge
	 * @param identifier
	 * @param response
	 * @return OTPResult
	 */
	public OTPResult sign(String idType, String identity, String challenge, String identifier, String response) {
		return service.verifySign(idType, identity, challenge, identifier, response);
	}

	/**
	 * 生成PUK1
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param chg      挑战码
	 * 
	 * @return OTPResult.resultCode 0成功
	 */
	public OTPResult genPUK1(String userName, String tokenSn, String chg) {
		return service.genPUK1(userName, tokenSn, chg);
	}

	/**
	 * 生成PUK2
	 * 
	 * @param userName 用户名
	 * @param tokenSn  令牌序列号
	 * @param chg      挑战码
	 * 
	 * @return OTPResult.resultCode 0成功
	 */
	public OTPResult genPUK2(String userName, String tokenSn, String chg) {
		return service.genPUK2(userName, tokenSn, chg);
	}

	/**
	 * 令牌同步
	 * 
	 * @param tokenSn  令牌序列号
	 * @param userName 用户名
	 * @param szOtp1   口令1
	 * @param szOtp2   口令2
	 * @param pin      口令PIN码
	 * 
	 * @return OTPResult.resultCode 0成功
	 */
	public OTPResult sync(String tokenSn, String userName, String szOtp1, String szOtp2, String pin) {
		return service.syncToken(tokenSn, userName, szOtp1, szOtp2, pin);
	}

	/**
	 * 获取口令信息
	 * 
	 * @param userName
	 * @return OTPResult
	 */
	public OTPResult getPassInfo(String userName) {
		return service.getPassInfo(userName);
	}

	/**
	 * 短信认证
	 * 
	 * @param cellphone
	 * @param peerid
	 * @param dispid
	 * @return OTPResult
	 */
	public OTPResult authSMS(String cellphone, String peerid, String dispid) {
		return service.verifyPassword(cellphone, null, peerid, dispid, 6);
	}

	/**
	 * 导入令牌
	 * 
	 * @param filePath 文件路径
	 * @return OTPResult.resultCode 0成功
	 */
	public OTPResult importToken(String filePath) {
		return service.importToken(filePath);
	}

	/**
	 * 获取令牌列表
	 * 
	 * @param tokenSpec 条件参数
	 * @return
	 */
	public OTPResult listToken(TokenInfo tokenSpec) {
		return service.listToken(tokenSpec);
	}

	/**
	 * 获取用户列表
	 * 
	 * @param dto 条件参数
	 * @return
	 */
	public OTPResult listUser(UserInfo dto) {
		return service.listUser(dto);
	}

	/**
	 * 获取用户
	 * 
	 * @param userName
	 * @return
	 */
	public OTPResult getUserInfo(String userName) {
		return service.getUserInfo(userName);
	}

	/**
	 * 编辑用户信息
	 */
	public OTPResult editUserInfo(String userName, String password, int enabled, int backendAuth, String cellPhone,
			String email) {
		return service.editUserInfo(userName, password, enabled, backendAuth, email, cellPhone);
	}

	/**
	 * 添加用户
	 * 
	 * @param userName
	 * @param password
	 * @param enabled
	 * @param backendAuth
	 * @param cellPhone
	 * @param email
	 * @return
	 */
	public OTPResult addUser(String userName, String password, int enabled, int backendAuth, String cellPhone,
			String email) {
		return service.addUser(userName, password, enabled, backendAuth, email, cellPhone);
	}

	/**
	 * 导入用户
	 * 
	 * @param filePath
	 * @return
	 */
	public OTPResult importUser(String filePath) {
		return service.importUser(filePath);
	}

	/**
	 * 删除用户
	 * 
	 * @param userName
	 * @return
	 */
	public OTPResult deleteUser(String userName) {
		return service.deleteUser(userName);
	}

}
