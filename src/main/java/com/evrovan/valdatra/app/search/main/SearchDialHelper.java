package com.evrovan.valdatra.app.search.main;

import android.app.Activity;

import com.evrovan.valdatra.app.phone.PhoneUtil;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public final class SearchDialHelper {
	private static IPhoneNumberParser getNumberParser(){
		return (ValdatraSystem
				.getCurrent().getService(IPhoneNumberParser.class));
	}
	
	/**
	 * The raw number is normalized by the IPhoneNumberParser service before dialling. That service
	 * must already be registered with ValdatraSystem.
	 */
	public static void dailOut(String number, Activity ac) {
		IPhoneNumberParser npper=getNumberParser();
		PhoneNumber pn=npper.parse(number);
		String re=pn.getNomalizedNumber();
		PhoneUtil.telPhone(re, ac);	
	}

}
