package com.evrovan.valdatra.framework.telephony.monitor;

/**
 * The phone's call functions as the call monitor needs them.
 */
public interface ICallOperator {
	boolean isICCEnable(int cardIndex);

	void setListener(IValdatraPhoneStateListner valdatraPhoneStateListner);

	/** False when the device offers no telephony. */
	boolean checkIfSuit();
}
