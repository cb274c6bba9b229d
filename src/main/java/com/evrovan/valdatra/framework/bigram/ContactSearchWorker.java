/*
 * Converts raw name matches into ContactMatchData entries, one per number of each matched contact.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class ContactSearchWorker extends AbstractBigramSearchWorker {
    private ArrayList<ContactInfo> mContactInfos;

	public ContactSearchWorker(int contactStactPtr,
			BigramSearchDB contactSearchDB, ArrayList<ContactInfo> contactInfos) {
		super(contactStactPtr, contactSearchDB);
		mContactInfos = contactInfos;
	}

    @Override
    protected ArrayList<Object> convertMatchedList(Object[] nameMatches) {
        ArrayList<Object> result = new ArrayList<Object>();
        if (nameMatches != null) {
            for (Object nmd : nameMatches) {
                result.addAll(ContactMatchData.createNameMatchData((NameMatchData) nmd, this.mContactInfos));
            }
            return result;
        }
        return result;
    }
}
