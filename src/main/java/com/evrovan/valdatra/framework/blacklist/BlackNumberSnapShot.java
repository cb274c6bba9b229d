/*
 * Matches a number exactly against blacklisted numbers stored in blMap, accepting an entry whose
 * type is 3 or the requested type.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class BlackNumberSnapShot extends BlackListSnapShot {

    public BlackNumberSnapShot(IPhoneNumberParser parser) {
        super(parser);
    }

    @Override
    public boolean doHit(PhoneNumber number, int type) {
        boolean result = false;
        BlackInfoItem item = getBlackItem(number);
        if (item != null && (item.type == 3 || item.type == type)) {
            result = true;
        }
        return result;
    }

    private BlackInfoItem getBlackItem(PhoneNumber number) {

        BlackInfoItem result = null;
        String normNumber = number.getNomalizedNumber();
        String localNumber = number.getLocalNumber();
        if (!TextUtils.isEmpty(normNumber)) {
            result = blMap.get(normNumber);
        }
        // Falls back to the local form only when the normalized lookup fails and the local form
        // differs, so an entry keyed by either form is found.
        if (result == null) {
            if (!TextUtils.isEmpty(localNumber)
                    && !normNumber.equals(localNumber)) {
                result = blMap.get(localNumber);
            }
        }
        return result;
    }

}
