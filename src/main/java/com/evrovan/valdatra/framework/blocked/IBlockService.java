package com.evrovan.valdatra.framework.blocked;

/**
 * Access to the stores of blocked calls and blocked SMS.
 */
public interface IBlockService {
	IBlockedCallCache getIBlockedCallCache();

	IBlockSMSV2Cache getIBlockSMSV2Cache();
}
