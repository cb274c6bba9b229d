package com.evrovan.valdatra.framework.message.block;

/**
 * The verdict on a message: spam or not, the pingback bits collected on the way and the number of
 * the rule that decided.
 */
public class MessageInfo {
	private final boolean isSpam;
	private final int pingbackFlag;
	private final int info;

	public MessageInfo(boolean isSpam, int pingbackFlag, int info) {
		this.isSpam = isSpam;
		this.pingbackFlag = pingbackFlag;
		this.info = info;
	}
}
