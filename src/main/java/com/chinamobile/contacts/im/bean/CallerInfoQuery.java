/*
 * Holds one call record's fields (caller id, call type, duration, date, number, name, number type
 * and custom label) plus a repeat count that can only grow. Every field except the count has a
 * plain getter and setter, and reading the number never gives null or empty.
 */
package com.chinamobile.contacts.im.bean;

import android.text.TextUtils;

public class CallerInfoQuery {
    private int callerId;
    private int type;
    private long mDuration;
    private long mDate;
    /**
     * Starts at 1, so a record that was never merged reports a count of one.
     */
    private int mCount = 1;
    private String number;
    private String name;
    private Contact contact;
    private int numberType;//号码 类型
    private String numberLabel;//自定义号码标签

    public int getCallerId() {
        return callerId;
    }

    public void setCallerId(int id) {
        this.callerId = id;
    }

    public int getCallType() {
        return type;
    }

    public void setCallType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Takes no argument: each call adds one, so after two calls getCount returns 3.
     */
    public void setCount() {
        mCount++;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        // Gives the string "-2" in place of a null or empty number, so callers always get a
        // non-empty string.
        return TextUtils.isEmpty(number) ? "-2" : number;
    }

    public Contact getContact() {
        return contact;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
