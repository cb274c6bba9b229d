package com.evrovan.valdatra.framework.telephony.monitor;

/**
 * A listener of outgoing calls; higher priorities are called first.
 */
public interface OutCallEventListener {
	int getPriority();

	int getFlag();

	void onOffHook(String number);

	void onHangUp(String number);

	void setPhoneExtraInfo(PhoneExtraInfo info);

	PhoneExtraInfo getPhoneExtraInfo();
}
