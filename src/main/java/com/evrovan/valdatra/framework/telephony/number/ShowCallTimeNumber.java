/*
 * Pairs a PhoneNumber with a CallRecordItem given at construction and exposed by a getter. It
 * keeps the base class's empty title, empty string form and base equality check.
 */
package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.query.CallRecordItem;

public class ShowCallTimeNumber extends NumberBase {
    
    private CallRecordItem callRecordItem;

    public CallRecordItem getCallRecordItem() {
        return callRecordItem;
    }

    public ShowCallTimeNumber(PhoneNumber num, CallRecordItem callRecordItem) {
        super(num);
        this.callRecordItem = callRecordItem;
    }
    

}
