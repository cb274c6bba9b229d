/*
 * Number type whose title info and string form are both a fixed label set where the field is
 * declared; no setter changes it.
 */
package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class ShortNumber extends NumberBase {

    private String mTitle = "集团短号";
    
    public ShortNumber(PhoneNumber num) {
        super(num);
    }

    @Override
    public String toString() {
        return mTitle;
    }

    @Override
    public String getNumberTitleInfo() {
        return mTitle;
    }

}
