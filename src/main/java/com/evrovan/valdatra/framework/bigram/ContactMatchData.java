/*
 * Turns raw matches from the name and number stacks into entries tied to a ContactInfo. A number
 * match names one number of one contact; a name match is expanded into one entry per number of
 * that contact, all sharing the same hit arrays.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class ContactMatchData {
    public final static int MATCHTYPE_NUMBER = 2;
    public final static int MATCHTYPE_NAME = 1;
    private ContactInfo mContactInfo;
    private int mMatchType;

    private int mNumberIndex;
    private int[] mHitIndex;
    private int[] mHitLength;
    private int mNameMatchNumberIndex;

    private ContactMatchData(ContactInfo contactInfo, int matchType){
        mContactInfo = contactInfo;
        mMatchType = matchType;
    }

    private void setNumberIndex(int numberIndex){
        mNumberIndex = numberIndex;
    }

    // The upper bits carry the contact index, the lowest byte the number index.
    public static ContactMatchData createNumberMatchData(int match, ArrayList<ContactInfo> infos){
        // For match 770 (0x0302), contactIndex is 3 and numberIndex 2. infos must be in the order
        // the number DB was built from, or the index picks the wrong contact.
        int contactIndex = match >> 8;
        int numberIndex = match & 0xff;
        ContactMatchData result = new ContactMatchData(infos.get(contactIndex), MATCHTYPE_NUMBER);
        result.setNumberIndex(numberIndex);
        return result;
    }

    public static ArrayList<ContactMatchData> createNameMatchData(NameMatchData nameMatch, ArrayList<ContactInfo> infos){
        ArrayList<ContactMatchData> result = new ArrayList<ContactMatchData>();
        int contactIndex = nameMatch.getContactId();
        ContactInfo info = infos.get(contactIndex);
        // A contact with no numbers yields an empty list, so it drops out of the results.
        for(int i = 0; i < info.getNumbers().size(); ++i){
            ContactMatchData temp = new ContactMatchData(info, MATCHTYPE_NAME);
            // Every entry of this contact holds the same hit arrays, not copies.
            temp.mHitIndex = nameMatch.getHitIndex();
            temp.mHitLength = nameMatch.getHitLength();
            temp.mNameMatchNumberIndex = i;
            result.add(temp);
        }
        return result;
    }

    public ContactInfo getContactInfo() {
        return mContactInfo;
    }

    public int getMatchType(){
        return mMatchType;
    }

    public int getNumberMatchIndex() {
        return mNumberIndex;
    }

    public int[] getNameMatchHitIndex() {
        return mHitIndex;
    }

    public int[] getNameMatchHitLength() {
        return mHitLength;
    }

    public int getNameMatchedNumberIndex() {
        return mNameMatchNumberIndex;
    }

    @Override
    public String toString()
    {
        return mContactInfo.getName();
    }


}
