package com.ft.otp.otpalg.token.business.entity;

/**
 * TokenSpec实体接口
 */

public interface ITokenSpec {

	/**
	 * 
	 * @Description Token的ID
	 * @return
	 * @Returntype String
	 */
	public String getSpecid();

	/**
	 * 
	 * @Description Token的ID
	 * @param specid
	 * @Returntype void
	 */
	public void setSpecid(String specid);

	/**
	 * 
	 * @Description token的类型
	 * @return
	 * @Returntype int
	 */
	public int getTokentype();

	/**
	 * 
	 * @Description token的类型
	 * @param tokentype
	 * @Returntype void
	 */
	public void setTokentype(int tokentype);

	/**
	 * 
	 * @Description 算法id
	 * @return
	 * @Returntype int
	 */
	public int getAlgid();

	/**
	 * 
	 * @Description 算法id
	 * @param algid
	 * @Returntype void
	 */
	public void setAlgid(int algid);

	/**
	 * 
	 * @Description 签名套件
	 * @return
	 * @Returntype String
	 */
	public String getSignsuite();

	/**
	 * 
	 * @Description 签名套件
	 * @param signsuite
	 * @Returntype void
	 */
	public void setSignsuite(String signsuite);

	/**
	 * 
	 * @Description 认证与校验套件
	 * @return
	 * @Returntype String
	 */
	public String getCvssuite();

	/**
	 * 
	 * @Description 认证与校验套件
	 * @param cvssuite
	 * @Returntype void
	 */
	public void setCvssuite(String cvssuite);

	/**
	 * 
	 * @Description 质询响应套件
	 * @return
	 * @Returntype String
	 */
	public String getCrsuite();

	/**
	 * 
	 * @Description 质询响应套件
	 * @param crsuite
	 * @Returntype void
	 */
	public void setCrsuite(String crsuite);

	/**
	 * 
	 * @Description 设备类型
	 * @return
	 * @Returntype String
	 */
	public String getAtid();

	/**
	 * 
	 * @Description 设备类型
	 * @param atid
	 * @Returntype void
	 */
	public void setAtid(String atid);

	/**
	 * 
	 * @Description 动态口令长度
	 * @return
	 * @Returntype int
	 */
	public int getOtplen();

	/**
	 * 
	 * @Description 动态口令长度
	 * @param otplen
	 * @Returntype void
	 */
	public void setOtplen(int otplen);

	/**
	 * 
	 * @Description 动态口令间隔时间
	 * @return
	 * @Returntype int
	 */
	public int getIntervaltime();

	/**
	 * 
	 * @Description 动态口令间隔时间
	 * @param intervaltime
	 * @Returntype void
	 */
	public void setIntervaltime(int intervaltime);

	/**
	 * 
	 * @Description 动态口令开始计算时间
	 * @return
	 * @Returntype int
	 */
	public int getBegintime();

	/**
	 * 
	 * @Description 动态口令开始计算时间
	 * @param begintime
	 * @Returntype void
	 */
	public void setBegintime(int begintime);

	public int getPuk1mode();

	public void setPuk1mode(int puk1mode);

	public int getPuk1len();

	public void setPuk1len(int puk1len);

	public int getPuk1itv();

	public void setPuk1itv(int puk1itv);

	public int getPuk2mode();

	public void setPuk2mode(int puk2mode);

	public int getPuk2len();

	public void setPuk2len(int puk2len);

	public int getPuk2itv();

	public void setPuk2itv(int puk2itv);

	/**
	 * 
	 * @Description 更新模式
	 * @return
	 * @Returntype int
	 */
	public int getUpdatemode();

	/**
	 * 
	 * @Description 更新模式
	 * @param updatemode
	 * @Returntype void
	 */
	public void setUpdatemode(int updatemode);

	public int getUpdatelimit();

	public void setUpdatelimit(int updatelimit);

	public int getUpdateresplen();

	public void setUpdateresplen(int updateresplen);

	/**
	 * 
	 * @Description 口令窗口计数器最大值
	 * @return
	 * @Returntype int
	 */
	public int getMaxcounter();

	/**
	 * 
	 * @Description 口令窗口计数器最大值
	 * @param maxcounter
	 * @Returntype void
	 */
	public void setMaxcounter(int maxcounter);

	/**
	 * 
	 * @Description 口令同步模式
	 * @return
	 * @Returntype int
	 */
	public int getSyncmode();

	/**
	 * 
	 * @Description 口令同步模式
	 * @param syncmode
	 * @Returntype void
	 */
	public void setSyncmode(int syncmode);

}
