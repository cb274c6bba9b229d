/*
 * Outgoing-call listener on CallEventFlowController: the constructor runs the inherited init(),
 * priority and flag defer to the parent, and both call callbacks do nothing.
 */
package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.framework.telephony.monitor.OutCallEventListener;
import com.evrovan.valdatra.framework.telephony.monitor.PhoneExtraInfo;

public class OutCallEventBase extends CallEventFlowController implements OutCallEventListener {
	/**
	 * Starts as an empty instance, so the getter returns non-null until setPhoneExtraInfo replaces
	 * it.
	 */
	private PhoneExtraInfo mPhoneExtraInfo = new PhoneExtraInfo();
	
	public OutCallEventBase(){
		init();
	}

	@Override
	public int getPriority() {
		return super.getPriority();
	}

	@Override
	public int getFlag() {
		return super.getFlag();
	}

	@Override
	public void onOffHook(String number) {
		
	}

	@Override
	public void onHangUp(String number) {
	}

	@Override
	public void setPhoneExtraInfo(PhoneExtraInfo info) {
		mPhoneExtraInfo = info;
	}

	@Override
	public PhoneExtraInfo getPhoneExtraInfo() {
		return mPhoneExtraInfo;
	}
	
	
}
