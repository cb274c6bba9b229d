/*
 * Base class for the kinds of number information attached to a PhoneNumber. It keeps the number, a
 * source code from the three SRC constants, a markable flag that starts true, a verification flag
 * with its VerifyInfo, a modification time and a list of additional-info entries. Subclasses
 * override getNumberTitleInfo and toString, which return empty strings here, and refine
 * equalsWith. The base equality compares runtime class and normalized number text.
 */
package com.evrovan.valdatra.framework.telephony.number;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.List;

public class NumberBase {

    // 号码来源:本地库、本地缓存、云端
    public static final int SRC_LOCAL = 0;
    public static final int SRC_CACHE = 1;
    public static final int SRC_CLOUD = 2;

    private PhoneNumber phoneNumber;
    private boolean isMarkable = true;
    /**
     * Defaults to 0, which equals SRC_LOCAL, so isLocal() is true until setSource is called.
     */
    private int source;
    
    public boolean isV() {
        return isV;
    }

    public void setV(boolean isV) {
        this.isV = isV;
    }

    /**
     * Returns null whenever isV is false, even if a VerifyInfo was stored, so callers get
     * verification data only for numbers flagged as verified.
     */
    public VerifyInfo getmVerifyInfo() {
        return isV ? mVerifyInfo : null;
    }

    public void setmVerifyInfo(VerifyInfo mVerifyInfo) {
        this.mVerifyInfo = mVerifyInfo;
    }
    private boolean isV;
    private VerifyInfo mVerifyInfo;
    public long getMtime() {
        return mtime;
    }

    public List<AddtionalInfoEntry> getAddtionalInfo() {
        return addtionalInfoList;
    }

    public void setAddtionalInfo(List<AddtionalInfoEntry> addtionalInfo) {
        this.addtionalInfoList = addtionalInfo;
    }
    private List<AddtionalInfoEntry> addtionalInfoList;

    private long mtime;

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public boolean isMarkable() {
        return isMarkable;
    }

    public void setMarkable(boolean isMarkable) {
        this.isMarkable = isMarkable;
    }

    public boolean isLocal() {
        return source == NumberBase.SRC_LOCAL;
    }

    public boolean isCache() {
        return source == NumberBase.SRC_CACHE;
    }

    public boolean isCloud() {
        return source == NumberBase.SRC_CLOUD;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public NumberBase(PhoneNumber phoneNumber) {
        super();
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public String getNumberTitleInfo() {
        return "";
    }

    public String toString() {
        return "";
    }

    /**
     * Two nulls are equal, and a null and a non-null are not. Otherwise left's overridden
     * equalsWith decides, so left's subclass chooses the rule.
     */
    public static boolean equals(NumberBase left, NumberBase right) {
        if (left != null) {
            return left.equalsWith(right);
        }
        return right == null;
    }

    public boolean equalsWith(NumberBase that) {
        // Identical runtime classes are required, so an OfficialNumber and a BrandNumber for the
        // same number never match. TextUtils.equals treats two null normalized strings as equal.
        // Both phoneNumber fields must be non-null here or the calls throw.
        if (that != null && that.getClass() == this.getClass()) {
            String thisPhoneNumberString = phoneNumber.getNomalizedNumber();
            String thatPhoneNumberString = that.phoneNumber.getNomalizedNumber();
            return TextUtils.equals(thisPhoneNumberString, thatPhoneNumberString);
        }
        return false;
    }
}
