/*
 * Carries paging and request context for a query: a row window with a derived end row and a total
 * count, plus batch ids, the current operator and role, a filter tag, a query mark and
 * organization names. Apart from getEndRow, each method only stores or returns a field.
 */
package com.ft.otp.base.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	
	private int startRow = 0;
	
	/**
	 * The default of Integer.MAX_VALUE means an unpaged object spans all rows.
	 */
	private int pageSize = Integer.MAX_VALUE;
	
	private int totalRow;
	
	private int queryMark = 0;
	
	private String[] batchIds;
	
	/**
	 * 当前操作人员
	 */
	private String curAdminId;
	
	/**
	 * 当前操作人员角色
	 */
	private String curAdminIdRole;
	
	/**
	 * 过滤标识
	 */
	private Integer isFliterTag = 0;
	
	/**
	 * 组织机构名称
	 */
	private String orgunitname;
	
	/**
	 * 域和组织机构
	 */
	private String domianAndOrgunit;

	public Integer getIsFliterTag() {
		return isFliterTag;
	}

	/**
	 * Takes a primitive int, so null can never be stored, though the getter returns an Integer
	 * that defaults to 0.
	 */
	public void setIsFliterTag(int isFliterTag)
	{
		this.isFliterTag = isFliterTag;
	}
 
	public String getCurAdminId()
	{
		return curAdminId;
	}

	public void setCurAdminId(String curAdminId)
	{
		this.curAdminId = curAdminId;
	}

	public String getCurAdminIdRole()
	{
		return curAdminIdRole;
	}

	public void setCurAdminIdRole(String curAdminIdRole)
	{
		this.curAdminIdRole = curAdminIdRole;
	}

	public String[] getBatchIds()
	{
		return batchIds;
	}

	public void setBatchIds(String[] batchIds)
	{
		this.batchIds = batchIds;
	}
	
	public int getStartRow()
	{
		return startRow;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	
	public int getEndRow(){
		// The sum is done in long and clamped, so startRow 20 with the default page size gives
		// Integer.MAX_VALUE instead of a negative overflow; startRow 20 with pageSize 10 gives 30.
		return (int) Math.min((long) startRow + pageSize, Integer.MAX_VALUE);
	}

	public int getQueryMark()
	{
		return queryMark;
	}

	public void setQueryMark(int queryMark)
	{
		this.queryMark = queryMark;
	}

	public String getOrgunitname()
	{
		return orgunitname;
	}

	public void setOrgunitname(String orgunitname)
	{
		this.orgunitname = orgunitname;
	}

	public String getDomianAndOrgunit()
	{
		return domianAndOrgunit;
	}

	public void setDomianAndOrgunit(String domianAndOrgunit)
	{
		this.domianAndOrgunit = domianAndOrgunit;
	}

	public int getTotalRow()
	{
		return totalRow;
	}

	public void setTotalRow(int totalRow)
	{
		this.totalRow = totalRow;
	}
}
