package com.evrovan.valdatra.framework.blocked;

/**
 * A row of the blocked call table.
 */
public class BlockedCallItem {
	public String number;
	public String name;
	public String mark;
	public long date;
	/** 1 while the user has not seen the blocked call */
	public int newFlag;
}
