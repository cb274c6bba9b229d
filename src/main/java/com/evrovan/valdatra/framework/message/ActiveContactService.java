/*
 * Keeps a set of normalized phone numbers the user recently called or texted, built from outgoing
 * calls in the call log and from the sent SMS box. Both queries read rows newest first and stop
 * after MIN_ACTIVE_CONTACT newly added numbers, so the set holds at most 100 entries. The
 * constructor registers one shared content observer on both providers. Any change there calls
 * setUnInited, and onInitialize rebuilds the set. isInActiveContact answers only after checkInit
 * succeeds.
 */
package com.evrovan.valdatra.framework.message;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.ServiceBase;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

import java.util.HashSet;

/**
 * 维护活跃联系人，活跃联系人指最近呼出电话或发送短信的对象
 * 通话记录和已发短信各最多取 MIN_ACTIVE_CONTACT 个
 */
public class ActiveContactService extends ServiceBase{
	/**
	 * A per-source cap: it counts numbers newly added to the set, not rows read.
	 */
	public static final int MIN_ACTIVE_CONTACT = 50;
	public static final int MAX_ACTIVE_CONTACT = 100;

	private static final String SMS_URI_SEND = "content://sms/sent";
	/**
	 * The column order is relied on by position: index 0 is the number and index 1 is the call
	 * type, as read in initTelActiveContact.
	 */
	private static final String[] projection = new String[]{
		CallLog.Calls.NUMBER,   	// 通话记录的电话号码
		CallLog.Calls.TYPE        	// 通话类型
    };
	
	/**
	 * Holds normalized numbers only, so callers of isInActiveContact must pass a number in the
	 * same normalized form or the lookup misses.
	 */
	private HashSet<String> activeContactMap;
	private IPhoneNumberParser mParser;
	/**
	 * Created lazily once, so both registrations share the same observer instance.
	 */
	private ContentObserver activeContactObserver = null;
	private Context context;
	
	public ActiveContactService(IPhoneNumberParser parser) {
		activeContactMap = new HashSet<String>();
		context = ValdatraSystem.getCurrent().getAppContext();
		mParser = parser;
		
		registerCallLogObserver();
		registerSmsOuterObserver();
	}
	
	private void initTelActiveContact(){
		String where = null;
		Cursor tCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, "date DESC");
		int counter = 0;
		if (null != tCursor){
			try {
				// Duplicates and empty numbers do not advance the counter. For example, 60
				// outgoing rows with 15 repeats stop only once 50 distinct numbers have been
				// added.
				while (counter < MIN_ACTIVE_CONTACT && tCursor.moveToNext()){
					// Incoming and missed calls are skipped; only outgoing calls count.
					if (tCursor.getInt(1) != CallLog.Calls.OUTGOING_TYPE)
						continue;
					boolean isAdded = addToContactMap(tCursor.getString(0));
					if (isAdded)
						++counter;
					
				}
			}finally {
				if (tCursor !=null && !tCursor.isClosed()){
					tCursor.close();
				}
			}
		}
	}

	private void initSmsActiveContact(){
		String where = null;
		Cursor tCursor = context.getContentResolver().query(Uri.parse(SMS_URI_SEND), null, where, null, "date DESC");
		int counter = 0;
		if (null != tCursor){
			try {
				while (counter < MIN_ACTIVE_CONTACT && tCursor.moveToNext()){
					// The projection is null, so every column is returned and the address column
					// is looked up by name.
					boolean isAdded = addToContactMap(tCursor.getString(tCursor.getColumnIndex("address")));
					if (isAdded)
						++counter;
				}
			}finally {
				if (tCursor !=null && !tCursor.isClosed()){
					tCursor.close();
				}
			}
		}
	}
	
	/**
	 * 
	 * @param number
	 * @return true : added to contactMap successfully
	 * 		    false: number is empty or contactMap contains it already
	 */
	private boolean addToContactMap(String number){
		// Normalizing before the duplicate check makes different spellings of one number collapse
		// into a single entry.
		number = mParser.normalizePhoneNumber(number);
		boolean res = false;
		if (!TextUtils.isEmpty(number) && !activeContactMap.contains(number)){
			activeContactMap.add(number);
			res = true;
		}
		return res;
	}
	
	public synchronized boolean isInActiveContact(String phoneNumber){
		if (!checkInit())
			return false;
		return activeContactMap.contains(phoneNumber);
	}

	@Override
	public void onInitialize() throws Exception {
		// Calls are loaded first, then SMS, and each source gets its own cap. An SMS number
		// already added from calls is not counted again.
		initTelActiveContact();
		initSmsActiveContact();
	}
	
	@Override
	public void onClearInitedState() {
		activeContactMap.clear();
	}

	private ContentObserver getActiveContactObserver(){
		if (null == activeContactObserver){
			// The no-argument Handler binds to the constructing thread's Looper, so the
			// constructor must run on a thread that has one, and onChange is delivered there.
			activeContactObserver = new ContentObserver(new Handler())	{
				@Override
				public void onChange(boolean selfChange){
					// Only marks the service as needing re-initialization; the set is not rebuilt
					// here.
					setUnInited();
				}
			};
		}
		return activeContactObserver;
	}
	
	private void registerCallLogObserver(){
		// Passing true also reports changes to descendant URIs.
		context.getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, getActiveContactObserver());
	}

	private void registerSmsOuterObserver(){
		context.getContentResolver().registerContentObserver(Uri.parse(SMS_URI_SEND), true, getActiveContactObserver());
	}
}
