/*
 * Wraps one name-search stack handle and turns each key pushed or popped into a list built by the
 * subclass from the raw match array. The handle is destroyed and the DB reference dropped in
 * finalize.
 */
package com.evrovan.valdatra.framework.bigram;

import java.util.ArrayList;

public abstract class AbstractBigramSearchWorker {
    protected final int mBigramStackPtr;
    protected BigramSearchDB mContactDB;

    public AbstractBigramSearchWorker(int contactStactPtr,
            BigramSearchDB contactSearchDB) {
        mBigramStackPtr = contactStactPtr;
        mContactDB = contactSearchDB;
    }

    /**
     * Pushes c onto the stack. When shouldReturn is false the bridge returns null, so
     * convertMatchedList must accept null.
     */
    public ArrayList<Object> query(char c, boolean shouldReturn) {
        Object[] matches = ContactNative.wrap_query_contact(mBigramStackPtr, c, shouldReturn);
        return this.convertMatchedList(matches);
    }

    BigramSearchDB getContactSearchDB() {
        return mContactDB;
    }

    public void clearStack() {
        ContactNative.wrap_clear_contact_stact(mBigramStackPtr);
    }

    public ArrayList<Object> delOne(boolean shouldReturn) {
        Object[] matches = ContactNative.wrap_delone_contact(mBigramStackPtr, shouldReturn);
        return this.convertMatchedList(matches);
    }

    protected abstract ArrayList<Object> convertMatchedList(Object[] matches);

    @Override
    protected void finalize() throws Throwable {
        ContactNative.wrap_destroy_contact_stack(mBigramStackPtr);
        mContactDB = null;
        super.finalize();
    }
}
