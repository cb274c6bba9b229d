package com.evrovan.valdatra.app.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Dials service codes through a CALL intent. Each action has one code for the operator found by
 * isTeleCom and another for all others.
 */
public class CallForwarding {
	/**
	 * Uri.parse would treat a bare '#' as the start of a fragment, so it is escaped as %23.
	 */
	private static final String ENABLE_WAIT = "tel:*43%23";
	private static final String DISABLE_WAIT = "tel:%2343%23";
	private static final String ENABLE_SERVICE_EMPTY = "tel:**67*13800000000%23";
	private static final String ENABLE_SERVICE_POWER_OFF = "tel:**67*13810538911%23";
	private static final String ENABLE_SERVICE_HALT = "tel:**67*13701110216%23";
	private static final String DISABLE_SERVICE = "tel:%23%2367%23";
	
	//电信
	private static final String ENABLE_WAIT_TELECOM = "tel:*74";
	private static final String DISABLE_WAIT_TELECOM = "tel:*740";
	private static final String ENABLE_SERVICE_TELECOM_EMPTY = "tel:*9013800000000";
	private static final String ENABLE_SERVICE_TELECOM_POWER_OFF = "tel:*9013810538911";
	private static final String ENABLE_SERVICE_TELECOM_HALT = "tel:*9013701110216";
	private static final String DISABLE_SERVICE_TELECOM = "tel:*900";
	
	//判断是否电信服务
	public static boolean isTeleCom(Context ac) {
		TelephonyManager tel = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
		String netName = tel.getNetworkOperatorName();
		String simName = null;
		if(tel.getSimState() == TelephonyManager.SIM_STATE_READY){
			simName = tel.getSimOperatorName();
		}
		return (!TextUtils.isEmpty(netName) && netName.indexOf("电信") != -1) 
			|| (!TextUtils.isEmpty(simName) && simName.indexOf("电信") != -1);
	}
	
	/**
	 *	判断当前是否是屏蔽电话的指令前缀
	 */
	public static boolean isCallForwardNumber(String phone){
		// Matches the raw dialled text, where '#' is not escaped. Any number containing one of
		// these substrings counts, wherever it appears.
		return phone.indexOf("##67#") != -1 
			|| phone.indexOf("**67*") != -1 
			|| phone.indexOf("*90") != -1
			|| phone.indexOf("43#") != -1
			|| phone.indexOf("*74") != -1;
	}

	public static void waitCall(Context ac) {
		setPhoneService(ac, ENABLE_WAIT_TELECOM, ENABLE_WAIT);
	}
	
	public static void waitCallCancel(Context ac) {
		setPhoneService(ac, DISABLE_WAIT_TELECOM, DISABLE_WAIT);
	}
	
	public static void SetHalt(Context ac) {
		setPhoneService(ac, ENABLE_SERVICE_TELECOM_HALT, ENABLE_SERVICE_HALT);
	}
	
	public static void SetPowerOff(Context ac) {
		setPhoneService(ac, ENABLE_SERVICE_TELECOM_POWER_OFF, ENABLE_SERVICE_POWER_OFF);
	}
	
	public static void Cancel(Context ac) {
		setPhoneService(ac, DISABLE_SERVICE_TELECOM, DISABLE_SERVICE);
	}
	
	public static void SetEmpty(Context ac) {
		setPhoneService(ac, ENABLE_SERVICE_TELECOM_EMPTY, ENABLE_SERVICE_EMPTY);
	}
	
	
	/**
	 * Uses the operator check at call time. A failure to start the activity is silently ignored.
	 */
	private static void setPhoneService(Context ac, String actionTeleCom, String action) {
		Intent i = new Intent("android.intent.action.CALL");
		if (isTeleCom(ac)) {
			i.setData(Uri.parse(actionTeleCom));
		} else {
			i.setData(Uri.parse(action));
		}
		try {
			ac.startActivity(i);
		} catch (Exception e) {
		}
	}
}
