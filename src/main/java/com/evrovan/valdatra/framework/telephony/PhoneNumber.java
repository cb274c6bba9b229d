/*
 * A value object that the parser in the same package fills through package-private setters. It
 * holds the raw input, digits-only and origin strings, the local number, the number type, and the
 * region and country codes and names. getNomalizedNumber builds the key that contact lookup uses,
 * and only fixed-line numbers get the region code prepended.
 */
package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;

public final class PhoneNumber {
	/**
	 * Values for getNumberType; TYPE_UNKNOWN holds until the parser calls setNumberType.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_FIXED = 2;
	public static final int TYPE_FOREIGN = 3;
	public static final int TYPE_INTERNATIONAL_REDIRECT = 4;

	private String mRawNumber;
	private String mLocalNumber;
	private String mOriginNumber;
	private String mDigitNumber;
	private int mNumberType = TYPE_UNKNOWN;

	private String mRegionCode;
	private String mCountryCode;
	private String mCountryName;
	private String mRegionName;

	/**
	 * Only code in this package can construct it. An empty or null raw number throws
	 * IllegalArgumentException, and every field except the raw number stays null until a setter
	 * runs.
	 */
	PhoneNumber(String rawNumber) {
		if (TextUtils.isEmpty(rawNumber))
			throw new IllegalArgumentException("empty raw number");

		mRawNumber = rawNumber;
	}

	/** 原始号码 */
	public String getRawNumber() {
		return mRawNumber;
	}

	/** 去除非数字(包括 '-','*','#','+'等等) */
	public String getDigitNumber() {
		return mDigitNumber;
	}

	/** 去除非数字后对应的原始字串 */
	public String getOriginNumber() {
		return mOriginNumber;
	}

	/** 去除非数字和地区,国家代码并正常化后的号码 */
	public String getLocalNumber() {
		return mLocalNumber;
	}

	/** 正常化后的号码, 固话时带上区号 */
	public String getNomalizedNumber() {
		// For TYPE_FIXED with region "010" and local "12345678" the result is "01012345678"; a
		// fixed number without a region code, and every other type, gives just the local number.
		return getNumberType() == TYPE_FIXED ? (TextUtils.isEmpty(mRegionCode) ? mLocalNumber
				: mRegionCode + mLocalNumber)
				: mLocalNumber;
	}

	void setLocalNumber(String localNumber) {
		mLocalNumber = localNumber;
	}

	void setDigitNumber(String digitNumber) {
		mDigitNumber = digitNumber;
	}

	/** 电话区号 */
	public String getRegionCode() {
		return mRegionCode;
	}

	/** 国家代码 */
	public String getCountryCode() {
		return mCountryCode;
	}

	/** 国家 */
	public String getCountryName() {
		return mCountryName;
	}

	void setCountry(String countryCode, String country) {
		mCountryCode = countryCode;
		mCountryName = country;
	}

	void setOriginNumber(String originNumber) {
		mOriginNumber = originNumber;
	}

	public int getNumberType() {
		return mNumberType;
	}

	void setNumberType(int type) {
		mNumberType = type;
	}

	/** 电话地区信息 */
	public String getRegionName() {
		return mRegionName;
	}

	void setRegion(String regionCode, String region) {
		mRegionCode = regionCode;
		mRegionName = region;
	}

	@Override
	public String toString() {
		// Prints the normalized number and the region name, with "null" shown for a region that
		// was never set.
		return String.format("%s-%s", getNomalizedNumber(), mRegionName);
	}
}
