package com.evrovan.valdatra.framework.telephony.monitor;

/**
 * Keeps the listeners of incoming and outgoing calls, highest priority first.
 */
public interface ICallEventService {
	void addInCallTrigger(InCallEventListener inCallEventListener);

	InCallEventListener[] getInCallTrigger();

	void removeInCallTrigger(InCallEventListener inCallEventListener);

	void addOutCallTrigger(OutCallEventListener outCallEventListener);

	OutCallEventListener[] getOutCallTrigger();

	void removeOutCallTrigger(OutCallEventListener outCallEventListener);
}
