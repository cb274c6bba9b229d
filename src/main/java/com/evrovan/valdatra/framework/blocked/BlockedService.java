/*
 * Holds the blocked-call cache and blocked-SMS cache given to the constructor and returns them
 * unchanged through the IBlockService getters.
 */
package com.evrovan.valdatra.framework.blocked;

public class BlockedService implements IBlockService {

	private IBlockedCallCache blockedCallCache;

	private IBlockSMSV2Cache blockSmsV2Cache;

	public BlockedService(IBlockedCallCache callCache,
			IBlockSMSV2Cache smsCache) {

		blockedCallCache = callCache;
		blockSmsV2Cache = smsCache;
	}

	@Override
	public IBlockedCallCache getIBlockedCallCache() {
		return this.blockedCallCache;
	}

	@Override
	public IBlockSMSV2Cache getIBlockSMSV2Cache() {
		return this.blockSmsV2Cache;
	}

}
