/*
 * Number type for an official entry, holding a title and extra info given at construction; the
 * title is both its title info and its string form. Two OfficialNumbers are equal when the base
 * check matches their class and normalized number and their titles match as text, with two null
 * titles counting as equal.
 */
package com.evrovan.valdatra.framework.telephony.number;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class OfficialNumber extends NumberBase {
    
    private String offisialTitle;
    
    public String getOffisialTitle() {
        return offisialTitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
    public void setExtraInfo(String val) {
        this.extraInfo = val;
    }

    private String extraInfo;

    @Override
    public String getNumberTitleInfo() {
        return offisialTitle;
    }

   

    public OfficialNumber(PhoneNumber num, String title, String extraInfo) {
        super(num);
        this.offisialTitle = title;
        this.extraInfo = extraInfo;
    }

    /**
     * Leaves the title null, and since it has no setter, getNumberTitleInfo and toString keep
     * returning null.
     */
    public OfficialNumber(PhoneNumber num) {
        this(num, null, null);
    }

    @Override
    public String toString() {
        return getOffisialTitle();
    }
    public boolean equalsWith(OfficialNumber that) {
        return super.equalsWith(that) && TextUtils.equals(this.offisialTitle, that.getOffisialTitle());
    }

    @Override
    public boolean equalsWith(NumberBase that) {
        if (that instanceof OfficialNumber) {
            return equalsWith((OfficialNumber) that);
        }
        return super.equalsWith(that);
    }
}
