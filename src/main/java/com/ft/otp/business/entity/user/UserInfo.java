/*
 * Serializable bean holding one user's account, contact and organisation fields plus a token list,
 * with plain getters and setters. The only derived value is the organisation id from getUserOrgId,
 * which mirrors orgunitid. OTPResult rebuilds instances of this class from Java-serialized bytes,
 * so its set of fields is part of that wire format.
 */
package com.ft.otp.business.entity.user;

import com.ft.otp.base.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it, and bytes serialized from the other shape no longer deserialize.
 * getTotalRow, which OTPResult calls on list elements, is inherited through BaseEntity.
 */
public class UserInfo extends BaseEntity implements Serializable {

	/**
	 * 用户id
	 */
	private String userid;

	/**
	 * Starts at -1 rather than Java's default 0, as do locked, backendauth and enabled, so an
	 * instance whose setter is never called reports -1.
	 */
	private int localauth = -1;

	private String pwd;

	private int pwddeath;

	private int locked = -1;

	private int temploginerrcnt;

	private int longloginerrcnt;

	private int loginlocktime;

	/**
	 * 后台登陆标记
	 */
	private int backendauth = -1;

	private int enabled = -1;

	private int domainid;

	private String email;

	private String address;

	private String tel;

	private String cellphone;

	private int createtime;
	
	/**
	 * Null until set; while it is null, getUserOrgId falls back to userOrgId.
	 */
	private Integer orgunitid = null;
	
	/**
	 * Cache written only by getUserOrgId; it stays 0 until orgunitid has been non-null during some
	 * getUserOrgId call.
	 */
	private int userOrgId = 0;

	private Integer radprofileid = null;

	private String realName;

	/**
	 * 上传批量导入的页码标记
	 */
	private int upPageTag = 1;
	
	/**
	 * The element type is a wildcard, so the list may hold any objects and callers must cast
	 * elements themselves.
	 */
	private List<?> tokens;
	
	public List<?> getTokens() {
		return tokens;
	}

	public void setTokens(List<?> tokens) {
		this.tokens = tokens;
	}
	
	private String token;
	
	private Integer newOrgunitId;
	
	private String orgunitNumber;
	
	private String orgunitName;

	private int usbind = 0;

	/**
	 * 用户id
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * 是否是本地用户
	 */
	public int getLocalauth() {
		return localauth;
	}

	public void setLocalauth(int localauth) {
		this.localauth = localauth;
	}

	/**
	 * 用户密码
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getPwddeath() {
		return pwddeath;
	}

	public void setPwddeath(int pwddeath) {
		this.pwddeath = pwddeath;
	}

	/**
	 * 是否被锁
	 */
	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public int getTemploginerrcnt() {
		return temploginerrcnt;
	}

	public void setTemploginerrcnt(int temploginerrcnt) {
		this.temploginerrcnt = temploginerrcnt;
	}

	public int getLongloginerrcnt() {
		return longloginerrcnt;
	}

	public void setLongloginerrcnt(int longloginerrcnt) {
		this.longloginerrcnt = longloginerrcnt;
	}

	public int getLoginlocktime() {
		return loginlocktime;
	}

	public void setLoginlocktime(int loginlocktime) {
		this.loginlocktime = loginlocktime;
	}

	public int getBackendauth() {
		return backendauth;
	}

	public void setBackendauth(int backendauth) {
		this.backendauth = backendauth;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getDomainid() {
		return domainid;
	}

	public void setDomainid(int domainid) {
		this.domainid = domainid;
	}

	/**
	 * 用户所属组织机构编号
	 */
	public Integer getOrgunitid() {
		return orgunitid;
	}

	public void setOrgunitid(Integer orgunitid) {
		this.orgunitid = orgunitid;
	}

	/**
	 * 用户所属组织机构编号(和orgunitid一样)
	 */
	public int getUserOrgId() {
		// Copies orgunitid into the cache when it is present. Example: with orgunitid 5 the call
		// returns 5; if orgunitid is then set to null, the call still returns 5, not 0, because
		// the cache keeps the last copied value.
		if(null != orgunitid) {
			userOrgId = orgunitid;
		}
		return userOrgId;
	}

	/**
	 * Discards its argument. The reported value can only change through setOrgunitid, so code that
	 * fills beans through setters cannot put a different value here.
	 */
	public void setUserOrgId(int userOrgId) {
		// 值取自orgunitid，这里不做设置
	}

	/**
	 * 用户信息邮箱地址
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 用户居住地址
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 用户电话号码
	 */
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * 手机号码
	 */
	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	/**
	 * 访问策略Profile编号
	 */
	public Integer getRadprofileid() {
		return radprofileid;
	}

	public void setRadprofileid(Integer radprofileid) {
		this.radprofileid = radprofileid;
	}

	/**
	 * 用户创建时间
	 */
	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	/**
	 * 用户的真实姓名
	 */
	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getUpPageTag() {
		return upPageTag;
	}

	public void setUpPageTag(int upPageTag) {
		this.upPageTag = upPageTag;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getNewOrgunitId() {
		return newOrgunitId;
	}

	public void setNewOrgunitId(Integer newOrgunitId) {
		this.newOrgunitId = newOrgunitId;
	}

	public String getOrgunitNumber() {
		return orgunitNumber;
	}

	public void setOrgunitNumber(String orgunitNumber) {
		this.orgunitNumber = orgunitNumber;
	}

	public String getOrgunitName() {
		return orgunitName;
	}

	public void setOrgunitName(String orgunitName) {
		this.orgunitName = orgunitName;
	}

	public int getUsbind() {
		return usbind;
	}

	public void setUsbind(int usbind) {
		this.usbind = usbind;
	}
	
}
