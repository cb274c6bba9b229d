package com.evrovan.valdatra.framework.telephony.monitor;

/**
 * A listener of incoming calls; higher priorities are called first.
 */
public interface InCallEventListener {
	int getPriority();
}
