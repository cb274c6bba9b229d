/*
 * Single-SIM accessor that reports the device as not dual-mode and reads the one system call log.
 * getPersonId resolves a number to a contact id through PhoneLookup. loadCallLogs walks the call
 * log from newest to oldest and merges rows that share a caller-ID key into one entry with a
 * count. It drops rows that carry message columns and numbers found in numList. While it reads, it
 * refills the shared weightMap, then returns the entries sorted newest first.
 */
package com.chinamobile.contacts.im.data.simcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.contacts.im.bean.CallerInfoDual;
import com.chinamobile.contacts.im.bean.CallerInfoQuery;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.PhoneNumUtilsEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MultiSimCardAccessorDefault extends MultiSimCardAccessor {

	public MultiSimCardAccessorDefault(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns -1 for a null or empty number, for no match and for any exception. The id is read
	 * with getInt and then widened to long.
	 */
	@Override
	public long getPersonId(String number) {
		int id = -1;
		try {
			if (!TextUtils.isEmpty(number)) {
				Uri personUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				Cursor cur = ctx.getContentResolver().query(
						personUri,
						new String[] { ContactsContract.PhoneLookup._ID },
						null, null, null);
				if (cur != null) {
					if (cur.moveToFirst()) {
						id = cur.getInt(0);
					}
					cur.close();
				} 
			} 
		} catch (Exception e) {
		}
		return id;
	}
	@Override
	public boolean isDualModePhone() {
		// Always false, so callers treat the device as single-SIM.
		return false;
	}

	@Override
	public List<?> loadCallLogs(int sim_slot,int loadNumber) {
		Log.i("jjw", "loadCallLogs");
		long startTime = SystemClock.uptimeMillis();
		// Cleared first so the weights count only the rows read by this load.
		weightMap.clear();
		Cursor cur = null;
		HashMap<String, CallerInfoDual> groupCallLog = new HashMap<String, CallerInfoDual>();
		int iLoadNum = 0;
		try {
			// 取数据库呼叫记录
			ContentResolver cr = ctx.getContentResolver();
			// Because rows arrive newest first, the first row seen for a key is that caller's
			// latest call; its date, duration and type are the values stored for the entry.
			cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null,
					CallLog.Calls.DATE + " DESC");
			if (cur != null && cur.moveToFirst()) {
				cur.getColumnIndex(CallLog.Calls._ID);
				int number_column_index = cur
						.getColumnIndex(CallLog.Calls.NUMBER);
				int date_column_index = cur
						.getColumnIndex(CallLog.Calls.DATE);
				int duration_column_index = cur
						.getColumnIndex(CallLog.Calls.DURATION);
				int call_type_column_index = cur
						.getColumnIndex(CallLog.Calls.TYPE);
				int caller_name_column_index = cur
						.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int caller_numbertype_column_index = cur
						.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
				int caller_numberlabel_column_index = cur
						.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
				// 部分机型的通话记录中带有彩信列，此类记录不计入
				int m_content = cur.getColumnIndex("m_content");
				String mcontent = null;
				String msubject = null;
				do {
					boolean is_in = false;
					if (m_content != -1) {
						mcontent = cur.getString(m_content);
						msubject = cur.getString(cur
								.getColumnIndex("m_subject"));
					}
					if (mcontent == null && msubject == null) {
						String phoneNumber = cur
								.getString(number_column_index);
						String nameString = cur
								.getString(caller_name_column_index);
						Log.i("jjw", "phoneNumber: " + phoneNumber);
						Log.i("jjw", "nameString: " + nameString);
						// Rows whose numbers yield the same key are merged into one entry.
						String c_key = PhoneNumUtilsEx
								.toCallerIDMinMatch(phoneNumber);
						int type = cur.getInt(call_type_column_index);
						if (!groupCallLog.containsKey(c_key)) {
							CallerInfoDual ciq = new CallerInfoDual();
							ciq.setNumber(phoneNumber);
							ciq.setNumberLabel(cur
									.getString(caller_numberlabel_column_index));
							ciq.setNumberType(cur
									.getInt(caller_numbertype_column_index));
							ciq.setDate(cur.getLong(date_column_index));
							ciq.setDuration(cur.getLong(duration_column_index));
							ciq.setCallType(type);
							// A number found in numList is never stored, so its key never enters
							// the map; each later row for it repeats this check and is skipped as
							// well, and iLoadNum does not grow.
							if (numList != null
									&& numList
											.contains(PhoneNumUtilsEx
													.onlyKeepDigits(phoneNumber, true))) {
								is_in = true;
							}
							if (!is_in) {
								groupCallLog.put(c_key, ciq);
								iLoadNum++;
							}
						} else {
							// Later rows with a stored key only raise that entry's count.
							CallerInfoQuery callerInfoQuery = groupCallLog
									.get(c_key);
							callerInfoQuery.setCount();
						}
						// Weights are kept for every call row, including excluded numbers.
						// Outgoing adds 2, and incoming, missed and any other type add 1. For
						// example, one outgoing and two missed calls give 2+1+1=4.
						if (phoneNumber != null) {
							if (!weightMap.containsKey(phoneNumber)) {
								switch (type) {
								case CallLog.Calls.INCOMING_TYPE:
								case CallLog.Calls.MISSED_TYPE:
									weightMap.put(phoneNumber, 1);
									break;
								case CallLog.Calls.OUTGOING_TYPE:
									weightMap.put(phoneNumber, 2);
									break;
								default:
									weightMap.put(phoneNumber, 1);
									break;
								}
							} else {
								int oldw = 0;
								if (weightMap != null) {
									Object w = weightMap.get(phoneNumber);
									if (w != null) {
										oldw = (Integer) w;
									}
								}
								switch (type) {
								case CallLog.Calls.INCOMING_TYPE:
								case CallLog.Calls.MISSED_TYPE:
									weightMap.put(phoneNumber, oldw + 1);
									break;
								case CallLog.Calls.OUTGOING_TYPE:
									weightMap.put(phoneNumber, oldw + 2);
									break;
								default:
									weightMap.put(phoneNumber, oldw + 1);
									break;
								}
							}

						}
					}
					// The limit counts stored entries and is checked after each row. loadNumber 0
					// therefore stops after the first row, and a negative value reads the whole
					// log.
					if (loadNumber >= 0) {
						if (iLoadNum >= loadNumber) {
							break;
						}
					}
				} while (cur.moveToNext());// 循环查询下条记录
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// If an exception cut the read short, the entries gathered so far are still sorted and
		// returned.
		ArrayList<CallerInfoDual> mData = new ArrayList<CallerInfoDual>(
				groupCallLog.values());

		groupCallLog.clear();
		Collections.sort(mData, callLogComparator);

		final long durationMillis = SystemClock.uptimeMillis() - startTime;
		LogUtils.e(null, "loadCalls:size=" + mData.size()
				+ ",durationMillis:" + durationMillis + "/ms");
		return mData;
	}

	@Override
	public void destroy() {
	}
}
