/*
 * Runs an incremental digit search over contact phone numbers, one typed character at a time. For
 * the first four characters each keystroke goes to a native search stack, and the returned indices
 * are turned into ContactMatchData built against mContactInfos; the four-character result is kept
 * as a cache. Longer queries never touch the native stack and instead filter that cache by
 * substring. delOne walks back through either the cache or the native stack, clearStack resets
 * both the query text and the native stack, and finalize destroys the native stack.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class NumberSearchWorker {

    // Query length up to which the native stack is consulted; longer queries filter the cached matches
    private static final int MAX_NUMBER_CACHE_LEN = 4;

    /**
     * Handle passed to every ContactNative call; the native stack it names is destroyed only in
     * finalize.
     */
    private final int mNumberStackPtr;
    private NumberSearchDB mNumberDB;
    /**
     * Characters typed so far; its length decides whether the native stack or the cache answers.
     */
    private StringBuilder query;
    /**
     * Matches for exactly four characters, replaced each time the query reaches that length;
     * clearStack does not reset it.
     */
    private ArrayList<ContactMatchData> currentNumberMatch;
    private ArrayList<ContactInfo> mContactInfos;

    public NumberSearchWorker(int stackPtr, NumberSearchDB mNumberDB, ArrayList<ContactInfo> contactInfos) {
        this.mNumberStackPtr = stackPtr;
        this.mNumberDB = mNumberDB;
        query = new StringBuilder();
        currentNumberMatch = new ArrayList<ContactMatchData>();
        mContactInfos = contactInfos;
    }

    public ArrayList<ContactMatchData> query(char curChar, boolean bFirst) {
        query.append(curChar);
        ArrayList<ContactMatchData> newRst = new ArrayList<ContactMatchData>();
        if (query.length() <= MAX_NUMBER_CACHE_LEN) {
            // At the fourth character bFirst is forced true before the native call, whatever the
            // caller passed.
            bFirst = (query.length() == MAX_NUMBER_CACHE_LEN) ? true : bFirst;
            int[] searchRst = ContactNative.wrap_query_number(mNumberStackPtr, curChar, bFirst);
            newRst = createNumberMatchFromIndex(searchRst);
            if (query.length() == MAX_NUMBER_CACHE_LEN) {
                currentNumberMatch = newRst;
            }
        } else {
            // From the fifth character on, e.g. query "12345", only cached matches whose matched
            // number contains "12345" are returned.
            newRst = createNumberMatchFromCache();
        }
        return newRst;
    }

    NumberSearchDB getNumberSearchDB() {
        return mNumberDB;
    }

    public void clearStack() {
        query.setLength(0);
        ContactNative.wrap_clear_number_stack(mNumberStackPtr);
    }

    public ArrayList<ContactMatchData> delOne(boolean shouldApend) {
        ArrayList<ContactMatchData> newRst = null;
        if (query.length() > 0) {
            query.setLength(query.length() - 1);
            // Trimming "12345" to "1234" returns the cached list itself, while trimming "1234" to
            // "123" pops the native stack instead. An empty query gives null.
            if (query.length() >= MAX_NUMBER_CACHE_LEN) {
                newRst = createNumberMatchFromCache();
            } else {
                int[] searchRst = ContactNative.wrap_delone_number(mNumberStackPtr, shouldApend);
                newRst = createNumberMatchFromIndex(searchRst);
            }
        }

        return newRst;
    }

    private ArrayList<ContactMatchData> createNumberMatchFromIndex(int[] matchedNumberIndex) {
        ArrayList<ContactMatchData> result = new ArrayList<ContactMatchData>();

        if (matchedNumberIndex == null || matchedNumberIndex.length <= 0) {
            return result;
        }

        for (int i : matchedNumberIndex) {
            result.add(ContactMatchData.createNumberMatchData(i, mContactInfos));
        }

        return result;
    }

    private ArrayList<ContactMatchData> createNumberMatchFromCache() {
        ArrayList<ContactMatchData> result = new ArrayList<ContactMatchData>();
        if (query.length() > MAX_NUMBER_CACHE_LEN) {
            for (ContactMatchData rmd : currentNumberMatch) {
                String sNumber = rmd.getContactInfo().getNumbers()
                        .get(rmd.getNumberMatchIndex());
                if (sNumber.contains(query)) {
                    result.add(rmd);
                }
            }
        } else {
            if (query.length() == MAX_NUMBER_CACHE_LEN) {
                result = currentNumberMatch;
            }
        }

        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i("DIAL", "finalize NumberSearchWorker");
        ContactNative.wrap_destroy_number_stack(mNumberStackPtr);
        mNumberDB = null;
        super.finalize();
    }
}
