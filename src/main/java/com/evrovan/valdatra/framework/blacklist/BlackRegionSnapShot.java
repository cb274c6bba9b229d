/*
 * Blocks numbers not in contacts whose region code is a key in blMap, when that entry's type is 3
 * or the requested type.
 */
package com.evrovan.valdatra.framework.blacklist;

import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class BlackRegionSnapShot extends BlackListSnapShot {

    private IContactService mContactSvc;

    public BlackRegionSnapShot(IPhoneNumberParser parser, IContactService contactSvc) {
        super(parser);
        mContactSvc = contactSvc;
    }

    @Override
    public boolean doHit(PhoneNumber number, int type) {
        // Keys come from normalizing each entry's number in the inherited add, so an entry hits
        // only if that normalized text equals a region code.
        BlackInfoItem result = blMap.get(number.getRegionCode());
        return result != null
                && !mContactSvc.isInContact(number)
                && (result.type == 3 || result.type == type);
    }

}
