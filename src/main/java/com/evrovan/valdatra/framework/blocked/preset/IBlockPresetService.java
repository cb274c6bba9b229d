package com.evrovan.valdatra.framework.blocked.preset;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * Preset aliases of numbers that are commonly blocked.
 */
public interface IBlockPresetService {
	/** The alias of the number, or null when it has none. */
	String query(PhoneNumber phoneNumber);
}
