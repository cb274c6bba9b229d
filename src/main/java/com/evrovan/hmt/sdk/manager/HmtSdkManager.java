/*
 * Single entry point of the SDK: a lazily created singleton. Its init runs the setup of the
 * Valdatra system, settings, database and local number store on a background thread, and the other
 * public methods throw until that setup has stored the context. Lookups normalize the number
 * through LocalNumberManager. They then query either local sources (user mark, then official
 * numbers, then the local list) or the network through CheckNumber, and bump HMTDatabase counters
 * for calls and hits. Marking and unmarking go to the server first and change the user-mark table
 * only on success; the local lookup reads that table first.
 */
package com.evrovan.hmt.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.database.HMTDatabase;
import com.evrovan.hmt.sdk.localnumber.LocalNumberManager;
import com.evrovan.hmt.sdk.network.CheckNumber;
import com.evrovan.hmt.sdk.network.MarkTagCancel;
import com.evrovan.hmt.sdk.network.MarkTagUpload;
import com.evrovan.hmt.sdk.util.Setting;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HmtSdkManager {
	/**
	 * Used for a single task: init submits the setup and then shuts the pool down, so a second
	 * init call is rejected, and the exception is caught and printed.
	 */
	private ExecutorService mPool;
	/**
	 * Written by the pool thread and read by callers, hence volatile. A non-null value means setup
	 * has finished.
	 */
	private volatile Context mContext;
	private static HmtSdkManager instance;

	/**
	 * Locking on the class ensures that concurrent first calls create only one instance.
	 */
	public static HmtSdkManager getInstance() {
		synchronized (HmtSdkManager.class) {
			if (instance == null) {
				instance = new HmtSdkManager();
			}
		}
		return instance;
	}

	/**
	 * Returns at once. Until the background task finishes, isInit is false and every other public
	 * method throws.
	 */
	public void init(final Context context) {
		try {
			mPool.execute(new Runnable() {
				@Override
				public void run() {
					ValdatraSystem.getCurrent().init(context);
					Setting.getInstance().init(context);// 放在HMTDatabase之前
					HMTDatabase.getInstance().init(context);
					LocalNumberManager.getInstance().init(context);
					// Set last, so isInit becomes true only after every component init has
					// returned. If one of them throws, mContext stays null.
					mContext = context;
				}
			});
			// shutdown lets the queued setup task finish but accepts no further tasks.
			mPool.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HmtSdkManager() {
		mPool = Executors.newSingleThreadExecutor();
	}

	public boolean isInit(){
		return mContext != null;
	}
	/**
	 * 从本地获取标记
	 * 
	 * @param number
	 * @return 如果没有标记，返回null;如果有标记，返回HmtResult
	 * @throws Exception 
	 */
	public HMTNumber checkNumberFromLocal(String number) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		HMTNumber hmtResult = null;
		// A null or empty number returns null without touching any counter.
		if (!TextUtils.isEmpty(number)) {
			// Counted for every non-empty lookup, whether or not a mark is found.
			HMTDatabase.getInstance().addCallCount();

			PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
			// 1.check subscriber user mark
			String mark = HMTDatabase.getInstance().getUserMark(phoneNumber.getNomalizedNumber());
			// A user's own mark takes precedence and is not counted as a local hit.
			if (!TextUtils.isEmpty(mark)) {
				hmtResult = new HMTNumber(number,mark);
			} else {
				// 2.check office number
				hmtResult = LocalNumberManager.getInstance().findFromOfficial(phoneNumber);
				if (hmtResult != null) {
					HMTDatabase.getInstance().addHitLocalCount();
				} else {
					// Reached only when there is no user mark and no official entry. A hit here is
					// counted the same as an official hit.
					hmtResult = LocalNumberManager.getInstance().findFromLocal(phoneNumber);
					if (hmtResult != null)
						HMTDatabase.getInstance().addHitLocalCount();
				}
			}
		}
		return hmtResult;
	}

	/**
	 * 从网络获取标记
	 * 
	 * @param number
	 * @return 如果没有标记，返回null;如果有标记，返回HmtResult
	 * @throws Exception 
	 */
	public HMTNumber checkNumberFromNet(String number) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		HMTNumber hmtResult = null;
		if (!TextUtils.isEmpty(number)) {
			HMTDatabase.getInstance().addCallCount();
			PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
			CheckNumber checkNumber = new CheckNumber(mContext);
			// The normalized form is what is sent, so differently formatted inputs for the same
			// number get the same query.
			hmtResult = checkNumber.check(phoneNumber.getNomalizedNumber());
			if (hmtResult != null) {
				HMTDatabase.getInstance().addHitNetCount();
			}
		}
		return hmtResult;
	}

	/**
	 * Unlike the lookups, there is no empty-number check before parsing.
	 */
	public boolean uploadMark(String number, String tag) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
		MarkTagUpload mLabel = new MarkTagUpload(mContext);
		boolean result = mLabel.mark(phoneNumber.getNomalizedNumber(), tag);
		if (result) {
			// Stored locally only after the server accepts the mark. The return value of the local
			// insert is ignored.
			insertUserMark(number, tag);
		}
		return result;
	}

	public boolean cancelMark(String number, String tag) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
		MarkTagCancel mLabel = new MarkTagCancel(mContext);
		boolean result = mLabel.cancel(phoneNumber.getNomalizedNumber(), tag);
		if (result) {
			// The local delete is keyed by number only; the tag is used just in the server call.
			deleteUserMark(number);
		}
		return result;
	}

	/**
	 * Keyed by the normalized number, the same key checkNumberFromLocal and getUserMark read.
	 */
	private boolean insertUserMark(String number, String tag) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		boolean result = false;
		PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
		result = HMTDatabase.getInstance().insertMark(phoneNumber.getNomalizedNumber(), tag);
		return result;
	}

	private boolean deleteUserMark(String number) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		boolean result = false;
		PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
		result = HMTDatabase.getInstance().deleteMark(phoneNumber.getNomalizedNumber());
		return result;
	}

	public String getUserMark(String number) throws Exception {
		if(!isInit()) throw new Exception("no initialize");
		PhoneNumber phoneNumber = LocalNumberManager.getInstance().parsePhoneNumber(number);
		return HMTDatabase.getInstance().getUserMark(phoneNumber.getNomalizedNumber());
	}
	
	/**
	 * Returns the table as HMTDatabase gives it, with no normalization applied to the keys.
	 */
	public Map<String,String> getAllUserMark() throws Exception{
		if(!isInit()) throw new Exception("no initialize");
		return HMTDatabase.getInstance().getAllUserMark();
	}
	
	public boolean isNeedUpdate() throws Exception{
		if(!isInit()) throw new Exception("no initialize");
		return LocalNumberManager.getInstance().isNeedUpdate();
	}
	
	/**
	 * The result of LocalNumberManager is passed straight through; isNeedUpdate can be checked
	 * first to decide whether to call this.
	 */
	public boolean startUpdate() throws Exception{
		if(!isInit()) throw new Exception("no initialize");
		return LocalNumberManager.getInstance().startUpdate();
	}
	
	public ArrayList<String> getPartLocalNumber() throws Exception{
		if(!isInit()) throw new Exception("no initialize");
		return LocalNumberManager.getInstance().getPartLocalNumber();
	}
	
	public String getLocalNumberVersion() throws Exception{
		if(!isInit()) throw new Exception("no initialize");
		return LocalNumberManager.getInstance().getLocalNumberVersion();
	}
}
