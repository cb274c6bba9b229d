package com.evrovan.valdatra.app.notifications.search.local;

import com.evrovan.valdatra.framework.bigram.ContactInfoSearchWorkerAction;
import com.evrovan.valdatra.framework.bigram.IContactSearchService;
import com.evrovan.valdatra.framework.bigram.ISearchWorkerAction;
import com.evrovan.valdatra.framework.bigram.ResultMatchObj;

/**
 * Runs the contact action and the app action on every step and merges their results.
 */
public class ContactApkSearchWorkerAction implements ISearchWorkerAction {
	private ContactInfoSearchWorkerAction mContactAction;
	private ApkSearchWorkerAction mApkAction;

	public ContactApkSearchWorkerAction(IContactSearchService contactSvc, ApkSearchService apkSvc) {
		mContactAction = new ContactInfoSearchWorkerAction(contactSvc);
		mApkAction = new ApkSearchWorkerAction(apkSvc);
	}

	@Override
	public ResultMatchObj delOneAction(boolean shouldReturn, String query) {
		// Both actions always run, even when one returns null, so their search stacks stay in
		// step.
		ResultMatchObj cr = mContactAction.delOneAction(shouldReturn, query);
		ResultMatchObj pr = mApkAction.delOneAction(shouldReturn, query);
		// Never returns null. A missing side becomes a null contact list or an empty app list.
		return new ContactApkResultMatchObject(cr != null ? cr.getResultMatchDatas() : null, query,
				pr != null ? pr.getResultMatchDatas() : null);
	}

	@Override
	public ResultMatchObj progressAction(String progressPart, String totalQuery) {
		ResultMatchObj cr = mContactAction.progressAction(progressPart, totalQuery);
		ResultMatchObj pr = mApkAction.progressAction(progressPart, totalQuery);
		return new ContactApkResultMatchObject(cr != null ? cr.getResultMatchDatas() : null, totalQuery,
				pr != null ? pr.getResultMatchDatas() : null);
	}

	@Override
	public void clearStackAction() {
		mContactAction.clearStackAction();
		mApkAction.clearStackAction();
	}

	@Override
	public boolean initAction() {
		// Short-circuits: the app worker is not created if contact initialisation fails.
		return mContactAction.initAction() && mApkAction.initAction();
	}

	@Override
	public ResultMatchObj getEmptyResult(String totalQuery) {
		return new ContactApkResultMatchObject(null, totalQuery, null);
	}

}
