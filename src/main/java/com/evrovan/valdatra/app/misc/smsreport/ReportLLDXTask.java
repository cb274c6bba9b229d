package com.evrovan.valdatra.app.misc.smsreport;

import android.util.Pair;

import com.evrovan.valdatra.framework.blocked.IBlockSMSV2Cache;
import com.evrovan.valdatra.framework.report.PeriodicalReportItem;

/**
 * Reports the spam messages the user said were let through (漏拦短信), then clears their report
 * state.
 */
public class ReportLLDXTask extends PeriodicalReportItem {
	public static final int REPORT_TYPE = 2;
	private static final String TIME_KEEPER_KEY = "report_lldx_time";

	private final IBlockSMSV2Cache mCache;

	public ReportLLDXTask(IBlockSMSV2Cache cache, long period, boolean runInNonWifi) {
		super(period, TIME_KEEPER_KEY, runInNonWifi);
		mCache = cache;
	}

	@Override
	public Pair<Integer, String> getPostContent() {
		String content = SmsReportContent.toContent(mCache.getUnReportOmmitList());
		return content == null ? null : new Pair<Integer, String>(REPORT_TYPE, content);
	}

	@Override
	public void onPostResult(boolean postSucceed) {
		super.onPostResult(postSucceed);
		if (postSucceed) {
			mCache.clearOmmitReport();
		}
	}
}
