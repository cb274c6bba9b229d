package com.evrovan.valdatra.app.notifications.search.local;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.bigram.IContactSearchService;
import com.evrovan.valdatra.framework.bigram.OnQueryFinished;

public class LocalSearchFactory {
	/**
	 * Each call builds a new manager, but all of them share the one ApkSearchService.
	 */
	public static ContactApkSearchManager newLocalSearch(OnQueryFinished queryFinishedHandler){
		return new ContactApkSearchManager(queryFinishedHandler, ValdatraSystem.getCurrent().getService(IContactSearchService.class), ApkSearchService.getInst());
	}
}
