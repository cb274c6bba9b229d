/*
 * Pairs a region code with a region name. Only code in this package can create one. For example,
 * code "010" and name "X" print as "010_X".
 */
package com.evrovan.valdatra.framework.telephony.region;

public class RegionInfo {
	private String mRegionCode;
	private String mRegionName;
	
	RegionInfo(String regionCode, String regionName) {
		mRegionCode = regionCode;
		mRegionName = regionName;
	}
	
	public String getRegionCode() {
		return mRegionCode;
	}
	
	public String getRegionName() {
		return mRegionName;
	}
	
	public String toString() {
		return String.format("%s_%s", mRegionCode, mRegionName);
	}
}
