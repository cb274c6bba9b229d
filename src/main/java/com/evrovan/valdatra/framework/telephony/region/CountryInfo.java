package com.evrovan.valdatra.framework.telephony.region;

/**
 * A country: its international dialling code (without 00 or +) and its Chinese name.
 */
public class CountryInfo {
	private final String mCode;
	private final String mName;

	CountryInfo(String code, String name) {
		mCode = code;
		mName = name;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}
}
