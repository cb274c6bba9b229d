/*
 * Number type carrying a title and an update tip, both set after construction. The tip serves as
 * title info while toString returns the title, so the two outputs differ, and either may be null
 * if never set.
 */
package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class ForceUpdateUsedNumber extends NumberBase {

    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateTip() {
        return updateTip;
    }

    public void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    private String title;
    
    private String updateTip;
    
    
    public ForceUpdateUsedNumber(PhoneNumber phoneNumber) {
        super(phoneNumber);
    }

    @Override 
    public String getNumberTitleInfo() {
        return updateTip;
    }
    
    @Override
    public String toString() {
        return getTitle();
    }
}
