/*
 * Static helpers for phone numbers and device state: number lookups go through the parser service
 * cached at class load, network status comes from the cached status service, and dialing and
 * texting build tel: and smsto: intents started from the given Activity.
 */
package com.evrovan.valdatra.app.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

public final class PhoneUtil {

	/**
	 * Both services are fetched once at class load, so ValdatraSystem must be ready before PhoneUtil
	 * is first used.
	 */
	private static IPhoneNumberParser pnp = ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);
	private static INetworkStatusService nss = ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
	
	public static final String BE_BLOCK_NULL_PHONE="be_block_null_phone_new_key";
	public static final String SHOW_MISSED_CALL_DIALOG="show_missed_call_dialog";
	public static IPhoneNumberParser getIPhoneNumberParser(){
		return pnp;
	}
	
	public static String getRegionName(String phone){
		// Empty or null input returns "" without calling the parser.
		if(TextUtils.isEmpty(phone)){
			return "";
		}
		return pnp.parse(phone).getRegionName();
	}
	
	public static String getNormalizedNumber(String phone){
		if(TextUtils.isEmpty(phone))
			return "";
		return pnp.parse(phone).getNomalizedNumber();
	}
	
	public static INetworkStatus getCurrentNetworkStatus(){
		return nss.currentNetworkStatus();
	}
	
	/**
	 * Compared in telPhone; an exact match opens the dialer with the number filled in instead of
	 * placing the call.
	 */
	public static final String[] NUMBER_SPECIAL = {"110", "120", "119", "112", "122"}; 
	/**
	 * 拨打某一个号码的电话
	 * @param number 号码
	 */
	public static void telPhone(String number, Activity ac){
		try {
			if(!TextUtils.isEmpty(number)){
				
				// ACTION_CALL places the call at once and needs the CALL_PHONE permission;
				// ACTION_DIAL only shows the dialer.
				String actionCall = Intent.ACTION_CALL;
				for(String sNumber : NUMBER_SPECIAL){//特殊一些号码不能直接拨打
					if(sNumber.equalsIgnoreCase(number)){
						actionCall = Intent.ACTION_DIAL;
						break;
					}
				}
				Intent intent=new Intent(actionCall, Uri.parse("tel:"+number));
                ac.startActivity(intent);
			}
		} 
		catch (Exception e) 
		{
			// Failures such as a missing permission or no matching activity are printed and not
			// rethrown, so callers get no signal.
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送短信事件
	 * @param number 电话号码
	 */
	public static void smsPhone(String number, Activity ac){
        try 
		{ 
        	Uri smsToUri = Uri.parse("smsto:"+number); 
		    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri ); 
		    ac.startActivity(mIntent); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
		} 
	}
	
	/**
	 * 没有sim卡？
	 */
	public static boolean noSimCard() {
		TelephonyManager telephonyManager = (TelephonyManager) ValdatraSystem.getCurrent()
				.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_ABSENT counts; locked, not-ready or unknown states return false.
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;

	}
}
