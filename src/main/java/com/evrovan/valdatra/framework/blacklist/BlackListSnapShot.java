/*
 * Base for in-memory blacklist matchers: subclasses decide in doHit whether a parsed number is
 * caught, and by default entries are keyed in blMap by the normalized form of their own number.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.HashMap;
import java.util.Map;

public abstract class BlackListSnapShot {

    protected final Map<String, BlackInfoItem> blMap = new HashMap<String, BlackInfoItem>();
    protected final IPhoneNumberParser mParser;

    public BlackListSnapShot(IPhoneNumberParser parser) {
        this.mParser = parser;
    }

    public abstract boolean doHit(PhoneNumber number, int type);

    public void add(BlackInfoItem blItem) {
        // Entries that normalize to empty are dropped; a later entry with the same normalized
        // number replaces the earlier one.
        String number = mParser.parse(blItem.number).getNomalizedNumber();
        if (!TextUtils.isEmpty(number)) {
            blMap.put(number, blItem);
        }
    }

    public void clear() {
        blMap.clear();
    }

}
