package com.evrovan.valdatra.framework.telephony;

/**
 * Parses raw phone numbers into {@link PhoneNumber}.
 */
public interface IPhoneNumberParser {
	PhoneNumber parse(String rawNumber);

	/** Drops +86/0086, non-digits and IP-call prefixes. */
	String normalizePhoneNumber(String rawNumber);
}
