package com.evrovan.valdatra.framework.telephony.region;

import java.util.ArrayList;

/**
 * Region of mobile and fixed-line numbers, and the region (area code) lists.
 */
public interface IRegionService {
	/** Region of an 11-digit mobile number (by its first 7 digits), or null. */
	RegionInfo getMobileRegion(String localMobileNumber);

	/** Region of a fixed-line number that starts with its area code, or null. */
	RegionInfo getFixedPhoneRegion(String localFixedNumber);

	String getRegionNameForCode(String code);

	ArrayList<RegionInfo> getCityList(String province);
}
