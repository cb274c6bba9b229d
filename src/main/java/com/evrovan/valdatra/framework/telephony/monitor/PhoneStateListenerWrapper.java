/*
 * Attaches a PhoneExtraInfo to a platform PhoneStateListener to record dual-card status and card
 * one or two. The setters only update that record and do not change what is listened to.
 */
package com.evrovan.valdatra.framework.telephony.monitor;

import android.telephony.PhoneStateListener;

public class PhoneStateListenerWrapper extends PhoneStateListener{
	private PhoneExtraInfo mPhoneExtraInfo = new PhoneExtraInfo();
	
	public void setAsDualCard() {
		mPhoneExtraInfo.setAsDualCard();
	}
	
	public void setAsCardOne() {
		mPhoneExtraInfo.setCardIndex(PhoneExtraInfo.DUAL_CARD_NO_1);
	}
	
	public void setAsCardTwo() {
		mPhoneExtraInfo.setCardIndex(PhoneExtraInfo.DUAL_CARD_NO_2);
	}
	
	public PhoneExtraInfo getPhoneExtraInfo() {
		return mPhoneExtraInfo;
	}
}
