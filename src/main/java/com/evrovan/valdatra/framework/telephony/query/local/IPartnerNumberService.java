package com.evrovan.valdatra.framework.telephony.query.local;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.BrandNumber;

/**
 * Partner brands (name, logo, slogan) of numbers.
 */
public interface IPartnerNumberService {
	BrandNumber getPartnerById(PhoneNumber pn, int id, boolean isneedIcon);

	BrandNumber fillPicAndAddItem(BrandNumber brandNumber);
}
