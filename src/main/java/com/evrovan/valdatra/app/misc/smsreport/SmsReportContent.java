package com.evrovan.valdatra.app.misc.smsreport;

import com.evrovan.valdatra.framework.message.ReportSMSItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The body of an SMS report: a JSON array of {number, date, body}.
 */
final class SmsReportContent {
	private SmsReportContent() {
	}

	/** null when there is nothing to report */
	static String toContent(List<ReportSMSItem> items) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		JSONArray arr = new JSONArray();
		try {
			for (ReportSMSItem item : items) {
				JSONObject j = new JSONObject();
				j.put("number", item.number == null ? "" : item.number);
				j.put("date", item.date);
				j.put("body", item.body == null ? "" : item.body);
				arr.put(j);
			}
		} catch (JSONException e) {
			return null;
		}
		return arr.toString();
	}
}
