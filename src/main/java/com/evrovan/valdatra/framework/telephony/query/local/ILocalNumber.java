package com.evrovan.valdatra.framework.telephony.query.local;

import android.util.Pair;

import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

/**
 * One local number library (tag and mark count per number).
 */
public interface ILocalNumber {
	Pair<UserMarkedNumber, Integer> findFromLocal(PhoneNumber number);

	SvcInfo getCurrentSvcInfo();
}
