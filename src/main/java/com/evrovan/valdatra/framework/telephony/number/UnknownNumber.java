package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A number with no identification, only an optional tag (e.g. its place).
 */
public class UnknownNumber extends NumberBase {
	private String tag;

	public UnknownNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String getNumberTitleInfo() {
		return tag;
	}

	@Override
	public String toString() {
		return tag;
	}
}
