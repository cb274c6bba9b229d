/*
 * Contract for a report source: a due check by network status, typed content, and a post outcome
 * callback.
 */
package com.evrovan.valdatra.framework.report;

import android.util.Pair;

import com.evrovan.valdatra.core.network.INetworkStatus;

public interface IReportItem {
	boolean canReport(INetworkStatus status);
	Pair<Integer,String> getPostContent();
	void onPostResult(boolean postSucceed);
}
