/*
 * Matches numbers against wildcard entries: add converts each entry's number to a regular
 * expression stored on the entry itself, and doHit tries those patterns against the normalized
 * number of callers not in contacts.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class BlackRegexSnapShot extends BlackListSnapShot {

    private ArrayList<BlackInfoItem> regexList;

    private IContactService mContactSvc;

    public BlackRegexSnapShot(IPhoneNumberParser parser, IContactService contactSvc) {
        super(parser);
        regexList = new ArrayList<BlackInfoItem>();
        mContactSvc = contactSvc;
    }

    @Override
    public void add(BlackInfoItem blItem) {
        // This overwrites blItem.regex on the caller's object and skips the normalization the base
        // add performs.
        blItem.regex = format(blItem.number);
        regexList.add(blItem);
    }

    @Override
    public void clear() {
        regexList.clear();
    }

    @Override
    public boolean doHit(PhoneNumber number, int type) {
        boolean result = false;
        String normNumber = number.getNomalizedNumber();
        if (TextUtils.isEmpty(normNumber)) {
            return false;
        }
        if (!mContactSvc.isInContact(number)) {

            for (BlackInfoItem item : regexList) {
                // Pattern.matches needs the whole number to match, so "12*" becoming 12\d* hits
                // "12345" but not "012345".
                if (Pattern.matches(item.regex, normNumber)) {
                    if (item.type == 3 || item.type == type) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    // Turns wildcard characters ('+' and '*') into a digit-sequence pattern
    private String format(String number) {
        // "+" is turned into "*" first so both end up as \d*, e.g. "+12*" gives \d*12\d*.
        return number.replace("+", "*").replace("*", "\\d*");
    }

}
