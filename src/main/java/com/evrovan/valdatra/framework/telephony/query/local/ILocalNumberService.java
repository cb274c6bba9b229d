package com.evrovan.valdatra.framework.telephony.query.local;

import android.util.Pair;

import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

/**
 * The local number libraries: the common one and the personal one.
 */
public interface ILocalNumberService {
	Pair<UserMarkedNumber, Integer> findFromLocal(PhoneNumber number);

	SvcInfo getCommonPackageInfo();

	SvcInfo getPersonalPackageInfo();
}
