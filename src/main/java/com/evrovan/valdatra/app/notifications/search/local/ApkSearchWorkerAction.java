package com.evrovan.valdatra.app.notifications.search.local;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.bigram.ISearchWorkerAction;
import com.evrovan.valdatra.framework.bigram.ResultMatchObj;

import java.util.ArrayList;

/**
 * Search action over launchable apps, backed by one lazily created worker.
 */
public class ApkSearchWorkerAction implements ISearchWorkerAction {
	private ApkSearchWorker mApkSearchWorker;
	private ApkSearchService mApkSearchSvc;

	public ApkSearchWorkerAction(ApkSearchService apkSvc) {
		mApkSearchSvc = apkSvc;
	}

	@Override
	public ResultMatchObj delOneAction(boolean shouldReturn, String query) {
		// With no worker, this returns null rather than an empty result.
		if (mApkSearchWorker == null) {
			return null;
		} else {
			ArrayList<Object> result = new ArrayList<Object>();
			result.addAll(mApkSearchWorker.delOne(shouldReturn));
			return new ResultMatchObj(result, query);
		}
	}

	@Override
	public ResultMatchObj progressAction(String progressPart, String totalQuery) {
		// Null or empty input, or no worker, gives null.
		if (!TextUtils.isEmpty(progressPart) && mApkSearchWorker != null) {
			ArrayList<Object> result = new ArrayList<Object>();
			// All characters except the last only advance the search stack. Only the last one asks
			// for results.
			for (int i = 0; i < progressPart.length() - 1; i++) {
				mApkSearchWorker.query(progressPart.charAt(i), false);
			}
			char c = progressPart.charAt(progressPart.length() - 1);
			result.addAll(mApkSearchWorker.query(c, true));
			return new ResultMatchObj(result, totalQuery);
		}
		return null;
	}

	@Override
	public void clearStackAction() {
		if (mApkSearchWorker != null) {
			mApkSearchWorker.clearStack();
		}
	}

	@Override
	public boolean initAction() {
		// The worker is created once. Later calls reuse it even if the service has rebuilt its DB
		// since.
		if (mApkSearchWorker == null) {
			mApkSearchWorker = mApkSearchSvc.createNewApkSearchWorker();
		}
		return mApkSearchWorker != null;
	}

	@Override
	public ResultMatchObj getEmptyResult(String totalQuery) {
		return new ResultMatchObj(null, totalQuery);
	}

}
