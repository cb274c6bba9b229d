/*
 * Holder for one match: the contact object plus where, how and on which number it matched.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

public class ContactData {
    private Object contactInfo;
    public int matchIndex;
    public int matchLength;
    public String matchPath;
    public int matchType;
    public int numberIndex;

    public ContactData(Object _contactInfo, String _matchPath, int _matchFromIndex, int _matchLength, int _matchType, int _numberIndex) {
        contactInfo = _contactInfo;
        matchIndex = _matchFromIndex;
        matchLength = _matchLength;
        matchPath = _matchPath;
        matchType = _matchType;
        numberIndex = _numberIndex;
    }

    /**
     * The cast runs on each call, so an object that is not a ContactInfo fails here with
     * ClassCastException, not in the constructor.
     */
    public ContactInfo getContactInfo() {
        return (ContactInfo)contactInfo;
    }
};
