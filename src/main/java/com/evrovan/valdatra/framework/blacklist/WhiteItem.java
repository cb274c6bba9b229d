package com.evrovan.valdatra.framework.blacklist;

/**
 * A row of the white (permitted numbers) list.
 */
public class WhiteItem {
	public String mNumber;
	public String mName;
	public String mPhoneMark;
	/** permit type: 1 calls, 2 SMS, 3 both */
	public int mBlockedType;
	/** time the number was added (ms) */
	public long data;
	public int mStart;
	public int mEnd;
	public String mark;
}
