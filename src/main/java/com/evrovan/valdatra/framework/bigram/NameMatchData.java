/*
 * Raw name match: the entry's position in the name DB, plus the start and length, in name chars,
 * of each hit.
 */
package com.evrovan.valdatra.framework.bigram;

public class NameMatchData {
    private int mIndex;
    private int[] mHitIndex;
    private int[] mHitLength;

    public NameMatchData(int index, int[] hitIndex, int[] hitLength){
        mIndex = index;
        mHitIndex = hitIndex;
        mHitLength = hitLength;
    }

    public int getContactId(){
        return mIndex;
    }

    public int[] getHitIndex() {
        return mHitIndex;
    }

    public int[] getHitLength(){
        return mHitLength;
    }
}
