/*
 * Mutable row of call-log data (number, region, duration, time, mark) with a copy helper.
 */
package com.evrovan.valdatra.framework.telephony.query;

public class PhoneListItem {
	//电话号码
	public String phone;
	//电话归属地
	public String region;
	//通话时长
	public long duration;
	//通话时间
	public long date;
	//电话号码标记
	public String mark;
	
	/**
	 * Returns null for null input; otherwise a new object whose fields are assigned one by one, so
	 * the strings are shared with the source.
	 */
	public static PhoneListItem copy(PhoneListItem src){
		if(src == null){
			return null;
		}
		PhoneListItem dest = new PhoneListItem();
		dest.phone = src.phone;
		dest.region = src.region;
		dest.duration = src.duration;
		dest.date = src.date;
		dest.mark = src.mark;
		
		return dest;
	}
}
