package com.evrovan.valdatra.app.misc.smsreport;

import android.util.Pair;

import com.evrovan.valdatra.framework.blocked.IBlockSMSV2Cache;
import com.evrovan.valdatra.framework.report.PeriodicalReportItem;

/**
 * Reports the messages the user said were blocked by mistake (误拦短信), then clears their report
 * state.
 */
public class ReportWLDXTask extends PeriodicalReportItem {
	public static final int REPORT_TYPE = 3;
	private static final String TIME_KEEPER_KEY = "report_wldx_time";

	private final IBlockSMSV2Cache mCache;

	public ReportWLDXTask(IBlockSMSV2Cache cache, long period, boolean runInNonWifi) {
		super(period, TIME_KEEPER_KEY, runInNonWifi);
		mCache = cache;
	}

	@Override
	public Pair<Integer, String> getPostContent() {
		String content = SmsReportContent.toContent(mCache.getUnReportErrorList());
		return content == null ? null : new Pair<Integer, String>(REPORT_TYPE, content);
	}

	@Override
	public void onPostResult(boolean postSucceed) {
		super.onPostResult(postSucceed);
		if (postSucceed) {
			mCache.clearErrorReport();
		}
	}
}
