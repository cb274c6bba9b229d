/*
 * Holds the handle of a name DB and releases it in finalize; stacks already created from it keep
 * their own reference to the DB.
 */
package com.evrovan.valdatra.framework.bigram;

public class BigramSearchDB {
    private int mBigramDBPtr = 0;

    public BigramSearchDB(int bigramDBPtr) {
        mBigramDBPtr = bigramDBPtr;
    }

    public int getContactSearchDBPtr() {
        return mBigramDBPtr;
    }

    @Override
    protected void finalize() throws Throwable {
        ContactNative.wrap_destory_contact_db(mBigramDBPtr);
        super.finalize();
    }
}
