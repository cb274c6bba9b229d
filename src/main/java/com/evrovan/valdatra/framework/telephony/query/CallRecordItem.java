/*
 * Immutable record of a number's last call (type, duration, time) plus an incoming-call count, set
 * once in the constructor and read through getters and toString.
 */
package com.evrovan.valdatra.framework.telephony.query;

public class CallRecordItem {

	private int lastCallType;
	private long lastCallDuring;
	private long lastCallTime;
	private int inCallCount;
	
	public CallRecordItem(int lastCallType,long lastCallDuring, long lastCallTime, int inCallCount) {
		this.lastCallType = lastCallType;
		this.lastCallDuring = lastCallDuring;
		this.lastCallTime = lastCallTime;
		this.inCallCount = inCallCount;
	}
	
	/**
	 * True only when lastCallType equals 1 and the duration is above zero; a zero-length call of
	 * that type gives false.
	 */
	public boolean isLastCallInAndOffHooked() {
		return  lastCallType == 1 && lastCallDuring > 0;
	}
	
	public long getLastCallDuring() {
		return this.lastCallDuring;
	}
	
	public long getLastCallTime() {
		return this.lastCallTime;
	}
	
	public int getInCallCount() {
		return this.inCallCount;
	}
	
	@Override
	public String toString() {
		return "type:"+lastCallType + " lastCallDuring:" + lastCallDuring + " lastCallTime:" + lastCallTime
				+ " inCallCount:" + inCallCount;
	}
}
