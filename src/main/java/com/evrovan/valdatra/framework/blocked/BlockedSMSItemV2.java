package com.evrovan.valdatra.framework.blocked;

/**
 * A row of the blocked SMS table.
 */
public class BlockedSMSItemV2 {
	public String number;
	public String name;
	public String body;
	public String remark;
	public long date;
	/** 1 while the user has not seen the blocked message */
	public int newFlag;
	public int msgtype;
	public int category;
}
