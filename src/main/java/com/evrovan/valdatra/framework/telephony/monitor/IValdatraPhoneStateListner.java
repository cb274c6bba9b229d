package com.evrovan.valdatra.framework.telephony.monitor;

import android.telephony.PhoneStateListener;

/**
 * The two call-state listeners (incoming, outgoing) the call operator registers.
 */
public interface IValdatraPhoneStateListner {
	PhoneStateListener getInCallPhoneStateListener();

	PhoneStateListener getOutCallPhoneStateListener();
}
