package com.evrovan.valdatra.framework.telephony.query;

import android.util.Pair;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.NumberBase;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.number.QueryNumber;

/**
 * Identifies a phone number from the contacts, the user's marks, the local libraries, the cache
 * and the cloud. The Integer of a pair holds the bits of the sources that were asked.
 */
public interface INumberQueryService {
	NumberBase queryAll(String rawNumber, long flags);

	void queryAllAsyc(String rawNumber, long flags, INumberQueryListener lis, double latitude,
			double longitude);

	Pair<NumberBase, Integer> queryCacheAndLocal(String rawNumber, long flags);

	Pair<NumberBase, Integer> queryCacheAndLocal(PhoneNumber pn, long flags);

	NumberBase queryCache(String rawNumber, long flags);

	void addOrUpdateCacheFromSearch(QueryNumber number, long flags);

	OfficialNumber queryOfficial(String rawNumber, long flags);
}
