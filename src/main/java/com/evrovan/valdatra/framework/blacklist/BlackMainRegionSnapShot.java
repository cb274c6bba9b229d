/*
 * Matches a number by its region code against the names of listed entries, keeping entries in its
 * own list rather than in blMap.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;

public class BlackMainRegionSnapShot extends BlackListSnapShot {
    ArrayList<BlackInfoItem> numberList = new ArrayList<BlackInfoItem>();
    private IContactService mContactSvc;

    public BlackMainRegionSnapShot(IPhoneNumberParser parser, IContactService contactSvc) {
        super(parser);
        mContactSvc = contactSvc;
    }

    @Override
    public void add(BlackInfoItem item) {
        numberList.add(item);
    }

    @Override
    public void clear() {
        numberList.clear();
    }

    @Override
    public boolean doHit(PhoneNumber phoneNumber, int type) {
        // A hit needs an entry whose name contains the region code, whose type is 3 or the
        // requested type, and a number not in contacts; e.g. region code "X" hits an entry named
        // "X,Y". The loop does not stop early, so isInContact may run once per matching entry.
        boolean bRst = false;
        String strRegion = phoneNumber.getRegionCode();
        // Numbers without a region code never hit.
        if (!TextUtils.isEmpty(strRegion)) {
            if (!numberList.isEmpty()) {
                for (BlackInfoItem black : numberList) {
                    if (!TextUtils.isEmpty(black.name)) {
                        if (black.name.contains(strRegion)) {
                            if (black.type == 3 || black.type == type) {
                                if (!mContactSvc.isInContact(phoneNumber))
                                    bRst = true;
                            }
                        }
                    }
                }
            }
        } else {
            bRst = false;
        }
        return bRst;
    }

}
