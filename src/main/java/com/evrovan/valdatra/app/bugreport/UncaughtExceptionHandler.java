package com.evrovan.valdatra.app.bugreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evrovan.valdatra.app.util.Trace;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.report.IReportService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends a report of an uncaught exception (version, device, process, stack trace) through the
 * report service, which keeps it for a later network change when it can't be sent now, then hands
 * the exception to the handler that was installed before, which ends the process.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final int REPORT_TYPE = 5;
	/** how long the crashing thread waits for the report to be sent or kept */
	private static final long REPORT_WAIT_MILLIS = 3000;

	private final Context mContext;
	private final boolean mIsRemoteProcess;
	private final Thread.UncaughtExceptionHandler mPrevious;

	public UncaughtExceptionHandler(Context ctx, boolean isRemoteProcess) {
		mContext = ctx;
		mIsRemoteProcess = isRemoteProcess;
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			final String report = buildReport(thread, ex);
			Trace.DBGMSG(Trace.LEVEL_ERROR, "%s", report);
			final IReportService svc = ValdatraSystem.getCurrent().getService(
					IReportService.class);
			if (svc != null) {
				// Sent from its own thread: the crashing thread may be the UI thread.
				Thread sender = new Thread(new Runnable() {
					public void run() {
						svc.sendReportWithCache(REPORT_TYPE, report);
					}
				}, "bugreport");
				sender.start();
				sender.join(REPORT_WAIT_MILLIS);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			sb.append("version=").append(pi.versionName).append('(').append(pi.versionCode)
					.append(")\n");
		} catch (Exception e) {
			// version unknown
		}
		sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", android ").append(Build.VERSION.RELEASE).append('\n');
		sb.append("process=").append(mIsRemoteProcess ? "remote" : "main").append(", thread=")
				.append(thread.getName()).append('\n');
		sb.append("time=").append(System.currentTimeMillis()).append('\n');
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		sb.append(sw.toString());
		return sb.toString();
	}
}
