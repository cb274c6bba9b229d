package com.evrovan.valdatra.framework.mark;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * Result of a mark action. Error codes: -1 the server could not be reached, -2 the server refused.
 */
public interface MarkListener {
	void onSuccess(PhoneNumber number, MarkResult result);

	void onFailed(PhoneNumber number, int errorCode);
}
