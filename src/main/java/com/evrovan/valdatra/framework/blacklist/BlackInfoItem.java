package com.evrovan.valdatra.framework.blacklist;

/**
 * A row of the black list. remark tells its kind ("number", "contact", "region", "regionmain",
 * "regex"); type is 1 calls, 2 SMS, 3 both; regex is the compiled pattern of a "regex" item.
 */
public class BlackInfoItem {
	public int id;
	public String number;
	public String name;
	public String mark;
	public int type;
	public long addTime;
	public String remark;
	public String regex;

	public BlackInfoItem(int id, String number, String name, String mark, int type, long addTime,
			String remark) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.mark = mark;
		this.type = type;
		this.addTime = addTime;
		this.remark = remark;
	}
}
