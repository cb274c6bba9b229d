/*
 * Keeps the state of the current phone call in ISettingService settings under fixed keys, through
 * one instance that is shared process-wide. Each save method writes one value and each read method
 * returns it, with a default when the key is unset: 0 for times, "" for numbers, TYPE_CALL_RESET
 * for the type, CALL_STATE_IDLE for the state and false for the redirect flag. The reset methods
 * write those same defaults back. The hook-off checks are derived from the stored time being
 * positive. resetAllIn and resetAllOut clear the data for one direction, and resetLast clears the
 * state, type and redirect flag that both directions share.
 */
package com.evrovan.valdatra.framework.telephony;

import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class CallStateKeeper {
	/**
	 * Values stored under KEY_CALL_TYPE; TYPE_CALL_RESET (-1) means no call type and is also what
	 * an unset key reads as.
	 */
	public static final int TYPE_CALL_IN = 1;
	public static final int TYPE_CALL_OUT = 2;
	public static final int TYPE_CALL_RESET = -1;

	/**
	 * Every value in this class is read from and written to this service, so there is no copy held
	 * in memory here.
	 */
	private ISettingService setting;

	private static final String KEY_TIME_IN_CALL_RING = "key_time_in_call_ring";
	private static final String KEY_TIME_IN_CALL_HOOKOFF = "key_time_in_call_hookoff";
	private static final String KEY_TIME_IN_CALL_HANGUP = "key_time_in_call_hangup";

	private static final String KEY_TIME_OUT_CALL_HOOKOFF = "key_time_out_call_hookoff";
	private static final String KEY_TIME_OUT_CALL_HANGUP = "key_time_out_call_hangup";

	private static final String KEY_CALL_STATE = "key_call_state";
	private static final String KEY_CALL_TYPE = "key_call_type";

	private static final String KEY_IN_CALL_NUMBER = "key_in_call_number";
	private static final String KEY_OUT_CALL_NUMBER = "key_out_call_number";

	private static final String KEY_CALL_EVENT_REDIRECT = "key_call_event_redirect";
	
	/**
	 * Returns the instance built when the class loads; every caller shares the same settings keys
	 * through it.
	 */
	public static CallStateKeeper getInst() {
		return mInst;
	}

	/**
	 * Built when the class loads, so ValdatraSystem must already have a current instance serving
	 * ISettingService by then.
	 */
	private static CallStateKeeper mInst = new CallStateKeeper();

	/**
	 * The service is looked up once, so a later change of the current ValdatraSystem does not
	 * reach this instance.
	 */
	private CallStateKeeper() {
		setting = ValdatraSystem.getCurrent().getService(
				ISettingService.class);
	}

	/**
	 * Only resetLast clears this flag; resetAllIn and resetAllOut leave it set.
	 */
	public void setAsCallEventRedirect() {
		setting.setBoolean(KEY_CALL_EVENT_REDIRECT, true);
	}

	public boolean isCallEventAsRedirect() {
		return setting.getBoolean(KEY_CALL_EVENT_REDIRECT, false);
	}

	private void resetCallEventRedirect() {
		setting.setBoolean(KEY_CALL_EVENT_REDIRECT, false);
	}

	/** 保存最近一次呼入响铃的时间 */
	public void saveInCallRingTime(long val) {
		setting.setLong(KEY_TIME_IN_CALL_RING, val);
	}

	public long readInCallRingTime() {
		return setting.getLong(KEY_TIME_IN_CALL_RING, 0);
	}

	public void resetInCallRingTime() {
		saveInCallRingTime((long) 0);
	}

	// 呼入
	public void saveInCallHookOffTime(long val) {
		setting.setLong(KEY_TIME_IN_CALL_HOOKOFF, val);
	}

	public long readInCallHookOffTime() {
		return setting.getLong(KEY_TIME_IN_CALL_HOOKOFF, 0);
	}

	public void resetInCallHookOffTime() {
		saveInCallHookOffTime((long) 0);
	}

	public void saveInCallHangUpTime(long val) {
		setting.setLong(KEY_TIME_IN_CALL_HANGUP, val);
	}

	/**
	 * A call counts as hooked off once a positive time has been saved; the reset methods write 0,
	 * so this reads false after a reset.
	 */
	public boolean isInCallHookOffed() {
		return readInCallHookOffTime() > 0;
	}

	/**
	 * Works the same way for outgoing calls, reading the time saved by saveOutCallHookOffTime.
	 */
	public boolean isOutCallHookOffed() {
		return readOutCallHookOffTime() > 0;
	}

	public long readInCallHangUpTime() {
		return setting.getLong(KEY_TIME_IN_CALL_HANGUP, 0);
	}

	public void resetInCallHangUpTime() {
		saveInCallHangUpTime((long) 0);
	}

	// 呼出
	public void saveOutCallHookOffTime(long val) {
		setting.setLong(KEY_TIME_OUT_CALL_HOOKOFF, val);
	}

	public long readOutCallHookOffTime() {
		return setting.getLong(KEY_TIME_OUT_CALL_HOOKOFF, 0);
	}

	public void resetOutCallHookOffTime() {
		saveOutCallHookOffTime((long) 0);
	}

	public void saveOutCallHangUpTime(long val) {
		setting.setLong(KEY_TIME_OUT_CALL_HANGUP, val);
	}

	public long readOutCallHangUpTime() {
		return setting.getLong(KEY_TIME_OUT_CALL_HANGUP, 0);
	}

	public void resetOutCallHangUpTime() {
		saveOutCallHangUpTime((long) 0);
	}

	/**
	 * An unset type reads as -1, so isCallIn and isCallOut are both false until saveCallType
	 * stores 1 or 2.
	 */
	public boolean isCallIn() {
		return setting.getInt(KEY_CALL_TYPE, TYPE_CALL_RESET) == TYPE_CALL_IN;
	}

	public boolean isCallOut() {
		return setting.getInt(KEY_CALL_TYPE, TYPE_CALL_RESET) == TYPE_CALL_OUT;
	}

	public void saveCallType(int type) {
		setting.setInt(KEY_CALL_TYPE, type);
	}

	public void resetCallType() {
		saveCallType(TYPE_CALL_RESET);
	}

	public String readInCallNumber() {
		return setting.getString(KEY_IN_CALL_NUMBER, "");
	}

	public void saveInCallNumber(String num) {
		setting.setString(KEY_IN_CALL_NUMBER, num);
	}

	public void resetInCallNumber() {
		saveInCallNumber("");
	}

	public String readOutCallNumber() {
		return setting.getString(KEY_OUT_CALL_NUMBER, "");
	}

	public void saveOutCallNumber(String num) {
		setting.setString(KEY_OUT_CALL_NUMBER, num);
	}

	public void resetOutCallNumber() {
		saveOutCallNumber("");
	}

	public void saveCallState(int state) {
		setting.setInt(KEY_CALL_STATE, state);
	}

	/**
	 * An unset state reads as CALL_STATE_IDLE, so this is true before any state has been saved.
	 */
	public boolean isIdle() {
		return readCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	public int readCallState() {
		return setting.getInt(KEY_CALL_STATE, TelephonyManager.CALL_STATE_IDLE);
	}

	public void resetCallState() {
		saveCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	/**
	 * Clears the outgoing number and hook-off time; the outgoing hang-up time is kept.
	 */
	public void resetAllOut() {
		resetOutCallNumber();
		resetOutCallHookOffTime();
	}

	/**
	 * Clears the incoming number, hook-off time and ring time; the incoming hang-up time is kept.
	 */
	public void resetAllIn() {
		resetInCallNumber();
		resetInCallHookOffTime();
		resetInCallRingTime();
	}

	/**
	 * Clears what both call directions share: the state goes back to idle, the type to -1 and the
	 * redirect flag to false.
	 */
	public void resetLast() {
		resetCallState();
		resetCallType();
		resetCallEventRedirect();
	}
}
