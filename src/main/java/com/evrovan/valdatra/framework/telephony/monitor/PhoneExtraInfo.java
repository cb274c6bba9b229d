/*
 * Records whether a phone-state listener belongs to a dual-card device and which card it watches;
 * the index starts as SINGLE_CARD.
 */
package com.evrovan.valdatra.framework.telephony.monitor;

public class PhoneExtraInfo {
    public static final int SINGLE_CARD = 0;
    public static final int DUAL_CARD_NO_1 = 1;
    public static final int DUAL_CARD_NO_2 = 2;

    private boolean mIsDualCard;
    private int mCardIndex = 0;

    public boolean isDualCard() {
        return mIsDualCard;
    }

    /**
     * The dual-card flag can only be set, never cleared.
     */
    public void setAsDualCard() {
        this.mIsDualCard = true;
    }

    public void setCardIndex(int no) {
        this.mCardIndex = no;
    }

    public int getCardIndex() {
        return mCardIndex;
    }
}
