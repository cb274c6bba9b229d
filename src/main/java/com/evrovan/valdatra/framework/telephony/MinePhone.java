package com.evrovan.valdatra.framework.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class MinePhone {
	public static String getNumberLine1(Context ctx) {
		TelephonyManager mngr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null or empty when the SIM or carrier does not provide the number.
		return mngr.getLine1Number();
	}
}
