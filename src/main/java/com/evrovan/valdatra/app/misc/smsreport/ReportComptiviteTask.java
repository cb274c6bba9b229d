package com.evrovan.valdatra.app.misc.smsreport;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.report.PeriodicalReportItem;

/**
 * Reports which competing caller-ID / phone-security apps are installed, with their versions
 * ("package:version,...").
 */
public class ReportComptiviteTask extends PeriodicalReportItem {
	public static final int REPORT_TYPE = 4;
	private static final String TIME_KEEPER_KEY = "report_comptitive_time";

	private static final String[] COMPETITORS = { "com.qihoo360.mobilesafe",
			"com.tencent.qqpimsecure", "com.cootek.smartdialer", "com.lbe.security",
			"com.baidu.security" };

	public ReportComptiviteTask(long period, boolean runInNonWifi) {
		super(period, TIME_KEEPER_KEY, runInNonWifi);
	}

	@Override
	public Pair<Integer, String> getPostContent() {
		PackageManager pm = ValdatraSystem.getCurrent().getAppContext().getPackageManager();
		StringBuilder sb = new StringBuilder();
		for (String pkg : COMPETITORS) {
			try {
				PackageInfo info = pm.getPackageInfo(pkg, 0);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(pkg).append(':').append(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return sb.length() == 0 ? null : new Pair<Integer, String>(REPORT_TYPE, sb.toString());
	}
}
