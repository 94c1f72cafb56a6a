package com.ft.otp.otpalg.token.business.entity;

/**
 * Token实体接口类
 */
public interface ITokenInfo {

	public String getToken();

	/**
	 * 用户指定PIN码
	 */
	public String getEmpin();

	/**
	 * 认证过程中使用的口令类型
	 */
	public int getAuthmethod();

	/**
	 * 认证过程中使用的口令类型
	 */
	public void setAuthmethod(int authmethod);

	/**
	 * 标识用户指定PIN码的状态
	 */
	public int getEmpindeath();

	public void setToken(String token);

	/**
	 * 
	 * @Description 非对称加密设备的公钥
	 * @return
	 * @Returntype String
	 */
	public String getPubkey();

	/**
	 * 
	 * @Description 非对称加密设备的公钥
	 * @param pubkey
	 * @Returntype void
	 */
	public void setPubkey(String pubkey);

	/**
	 * 
	 * @Description token过期时间
	 * @return
	 * @Returntype int
	 */
	public int getExpiretime();

	/**
	 * 
	 * @Description token过期时间
	 * @param expiretime
	 * @Returntype void
	 */
	public void setExpiretime(int expiretime);

	/**
	 * 
	 * @Description token 认证码
	 * @return
	 * @Returntype String
	 */
	public String getAuthnum();

	/**
	 * 
	 * @Description token 认证码
	 * @param authnum
	 * @Returntype void
	 */
	public void setAuthnum(String authnum);

	/**
	 * 
	 * @Description token的同步偏移量
	 * @return
	 * @Returntype int
	 */
	public int getDriftcount();

	/**
	 * 
	 * @Description token的同步偏移量
	 * @param driftcount
	 * @Returntype void
	 */
	public void setDriftcount(int driftcount);

	/**
	 * 
	 * @Description 设备类型
	 * @return
	 * @Returntype int
	 */
	public int getPhysicaltype();

	/**
	 * 
	 * @Description 设备类型
	 * @param physicaltype
	 * @Returntype void
	 */
	public void setPhysicaltype(int physicaltype);

	/**
	 * 
	 * @Description 认证激活码
	 * @return
	 * @Returntype String
	 */
	public String getCrauthnum();

	/**
	 * 
	 * @Description 认证激活码
	 * @param crauthnum
	 * @Returntype void
	 */
	public void setCrauthnum(String crauthnum);

	/**
	 * 
	 * @Description 最后一次认证时间
	 * @return
	 * @Returntype int
	 */
	public int getAuthtime();

	/**
	 * 
	 * @Description 最后一次认证时间
	 * @param authtime
	 * @Returntype void
	 */
	public void setAuthtime(int authtime);

	/**
	 * 
	 * @Description 最后一次软令认证时间
	 * @return
	 * @Returntype int
	 */
	public int getCrauthtime();

	/**
	 * 
	 * @Description 最后一次软令认证时间
	 * @param crauthtime
	 * @Returntype void
	 */
	public void setCrauthtime(int crauthtime);

	/**
	 * 
	 * @Description 最后一次认证成功的口令
	 * @return
	 * @Returntype String
	 */
	public String getAuthotp();

	/**
	 * 
	 * @Description 最后一次认证成功的口令
	 * @param authotp
	 * @Returntype void
	 */
	public void setAuthotp(String authotp);

	/**
	 * 
	 * @Description 最后一次软令认证成功的口令
	 * @return
	 * @Returntype String
	 */
	public String getCrauthotp();

	/**
	 * 
	 * @Description 最后一次软令认证成功的口令
	 * @param crauthotp
	 * @Returntype void
	 */
	public void setCrauthotp(String crauthotp);

	/**
	 * 
	 * @Description 软令认证码
	 * @return
	 * @Returntype String
	 */
	public String getCrauthdata();

	/**
	 * 
	 * @Description 软令认证码
	 * @param crauthdata
	 * @Returntype void
	 */
	public void setCrauthdata(String crauthdata);

	/**
	 * 
	 * @Description 软令激活码
	 * @return
	 * @Returntype String
	 */
	public String getCractivecode();

	/**
	 * 
	 * @Description 软令激活码
	 * @param cractivecode
	 * @Returntype void
	 */
	public void setCractivecode(String cractivecode);

	/**
	 * 
	 * @Description 公钥状态
	 * @return
	 * @Returntype int
	 */
	public int getPubkeystate();

	/**
	 * 
	 * @Description 公钥状态
	 * @param pubkeystate
	 * @Returntype void
	 */
	public void setPubkeystate(int pubkeystate);

	/**
	 * 
	 * @Description 在更新公钥过程中保存的公钥
	 * @return
	 * @Returntype String
	 */
	public String getNewpubkey();

	/**
	 * 
	 * @Description 在更新公钥过程中保存的公钥
	 * @param newpubkey
	 * @Returntype void
	 */
	public void setNewpubkey(String newpubkey);

	/**
	 * 
	 * @Description 软令激活使用的时间
	 * @return
	 * @Returntype int
	 */
	public int getCractivetime();

	/**
	 * 
	 * @Description 软令激活使用的时间
	 * @param cractivetime
	 * @Returntype void
	 */
	public void setCractivetime(int cractivetime);

	/**
	 * 
	 * @Description 软令激活身份验证的计数器
	 * @return
	 * @Returntype int
	 */
	public int getCractivecount();

	/**
	 * 
	 * @Description 软令激活身份验证的计数器
	 * @param cractivecount
	 * @Returntype void
	 */
	public void setCractivecount(int cractivecount);

	/**
	 * 
	 * @Description 短信下发时间
	 * @return
	 * @Returntype int
	 */
	public int getGensmstime();

	/**
	 * 
	 * @Description 短信下发时间
	 * @param gensmstime
	 * @Returntype void
	 */
	public void setGensmstime(int gensmstime);

}
