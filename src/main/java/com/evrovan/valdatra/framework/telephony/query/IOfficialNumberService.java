package com.evrovan.valdatra.framework.telephony.query;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;

/**
 * Official (public service) numbers from the local data file.
 */
public interface IOfficialNumberService {
	/** The official number entry, or null when the number is not listed. */
	OfficialNumber query(PhoneNumber pn);
}
