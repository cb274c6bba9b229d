package com.evrovan.valdatra.app.notifications.search.local;

import com.evrovan.valdatra.framework.bigram.GeneralSearchManager;
import com.evrovan.valdatra.framework.bigram.IContactSearchService;
import com.evrovan.valdatra.framework.bigram.OnQueryFinished;

/**
 * Search manager that runs contact and app searches together through one combined action.
 */
public class ContactApkSearchManager extends GeneralSearchManager {
	
	public ContactApkSearchManager(OnQueryFinished queryFinishedHandler, IContactSearchService contactSvc, ApkSearchService apkSvc) {
		super(queryFinishedHandler, new ContactApkSearchWorkerAction(contactSvc,apkSvc));
	}
	
}
