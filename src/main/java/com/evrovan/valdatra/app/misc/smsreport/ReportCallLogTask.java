package com.evrovan.valdatra.app.misc.smsreport;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Pair;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.report.PeriodicalReportItem;
import com.evrovan.valdatra.framework.telephony.IContactService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports, once a period, how many calls came in, went out and were missed since the last report,
 * and how many of them were with numbers that are not contacts. Counts only, no numbers.
 */
public class ReportCallLogTask extends PeriodicalReportItem {
	public static final int REPORT_TYPE = 1;
	private static final String TIME_KEEPER_KEY = "report_call_log_time";
	/** end of the window of the last report that went through */
	private static final String KEY_REPORTED_UNTIL = "report_call_log_until";

	private long mWindowEnd;

	public ReportCallLogTask(long period, boolean runInNonWifi) {
		super(period, TIME_KEEPER_KEY, runInNonWifi);
	}

	@Override
	public Pair<Integer, String> getPostContent() {
		long now = System.currentTimeMillis();
		long from = getSettings().getLong(KEY_REPORTED_UNTIL, 0);
		int in = 0, out = 0, missed = 0, stranger = 0;
		Context ctx = ValdatraSystem.getCurrent().getAppContext();
		IContactService contacts = ValdatraSystem.getCurrent().getService(
				IContactService.class);
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE },
					CallLog.Calls.DATE + ">? AND " + CallLog.Calls.DATE + "<=?",
					new String[] { String.valueOf(from), String.valueOf(now) }, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(0);
				switch (c.getInt(1)) {
				case CallLog.Calls.INCOMING_TYPE:
					in++;
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					out++;
					break;
				case CallLog.Calls.MISSED_TYPE:
					missed++;
					break;
				default:
					continue;
				}
				if (number != null && number.length() > 0 && contacts != null
						&& !contacts.isInContact(number)) {
					stranger++;
				}
			}
		} catch (SecurityException e) {
			// no permission to read the call log
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		try {
			JSONObject j = new JSONObject();
			j.put("from", from);
			j.put("to", now);
			j.put("in", in);
			j.put("out", out);
			j.put("missed", missed);
			j.put("stranger", stranger);
			mWindowEnd = now;
			return new Pair<Integer, String>(REPORT_TYPE, j.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void onPostResult(boolean postSucceed) {
		super.onPostResult(postSucceed);
		if (postSucceed && mWindowEnd > 0) {
			getSettings().setLong(KEY_REPORTED_UNTIL, mWindowEnd);
		}
	}

	private static ISettingService getSettings() {
		return ValdatraSystem.getCurrent().getService(ISettingService.class);
	}
}
