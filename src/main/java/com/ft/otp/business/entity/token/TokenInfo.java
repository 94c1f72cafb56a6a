package com.ft.otp.business.entity.token;

import com.ft.otp.base.entity.BaseEntity;
import com.ft.otp.otpalg.token.business.entity.ITokenInfo;

import java.io.Serializable;

/**
 * 令牌实体
 */
public class TokenInfo extends BaseEntity implements ITokenInfo, Serializable {

	private String token;

	private String empin;

	private int authmethod;

	private int empindeath;

	private String pubkey;

	private int expiretime;

	private String authnum;

	private int driftcount;

	private int physicaltype;

	private String crauthnum;

	private int authtime;

	private int crauthtime;

	private String authotp;

	private String crauthotp;

	private String crauthdata;

	private String cractivecode;

	private int pubkeystate;

	private String newpubkey;

	private int cractivetime;

	private int cractivecount;

	private int gensmstime;

	public String getToken() {
		return token;
	}

	public String getEmpin() {
		return empin;
	}

	public int getAuthmethod() {
		return authmethod;
	}

	public void setAuthmethod(int authmethod) {
		this.authmethod = authmethod;
	}

	public int getEmpindeath() {
		return empindeath;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPubkey() {
		return pubkey;
	}

	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}

	public int getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(int expiretime) {
		this.expiretime = expiretime;
	}

	public String getAuthnum() {
		return authnum;
	}

	public void setAuthnum(String authnum) {
		this.authnum = authnum;
	}

	public int getDriftcount() {
		return driftcount;
	}

	public void setDriftcount(int driftcount) {
		this.driftcount = driftcount;
	}

	public int getPhysicaltype() {
		return physicaltype;
	}

	public void setPhysicaltype(int physicaltype) {
		this.physicaltype = physicaltype;
	}

	public String getCrauthnum() {
		return crauthnum;
	}

	public void setCrauthnum(String crauthnum) {
		this.crauthnum = crauthnum;
	}

	public int getAuthtime() {
		return authtime;
	}

	public void setAuthtime(int authtime) {
		this.authtime = authtime;
	}

	public int getCrauthtime() {
		return crauthtime;
	}

	public void setCrauthtime(int crauthtime) {
		this.crauthtime = crauthtime;
	}

	public String getAuthotp() {
		return authotp;
	}

	public void setAuthotp(String authotp) {
		this.authotp = authotp;
	}

	public String getCrauthotp() {
		return crauthotp;
	}

	public void setCrauthotp(String crauthotp) {
		this.crauthotp = crauthotp;
	}

	public String getCrauthdata() {
		return crauthdata;
	}

	public void setCrauthdata(String crauthdata) {
		this.crauthdata = crauthdata;
	}

	public String getCractivecode() {
		return cractivecode;
	}

	public void setCractivecode(String cractivecode) {
		this.cractivecode = cractivecode;
	}

	public int getPubkeystate() {
		return pubkeystate;
	}

	public void setPubkeystate(int pubkeystate) {
		this.pubkeystate = pubkeystate;
	}

	public String getNewpubkey() {
		return newpubkey;
	}

	public void setNewpubkey(String newpubkey) {
		this.newpubkey = newpubkey;
	}

	public int getCractivetime() {
		return cractivetime;
	}

	public void setCractivetime(int cractivetime) {
		this.cractivetime = cractivetime;
	}

	public int getCractivecount() {
		return cractivecount;
	}

	public void setCractivecount(int cractivecount) {
		this.cractivecount = cractivecount;
	}

	public int getGensmstime() {
		return gensmstime;
	}

	public void setGensmstime(int gensmstime) {
		this.gensmstime = gensmstime;
	}
}
