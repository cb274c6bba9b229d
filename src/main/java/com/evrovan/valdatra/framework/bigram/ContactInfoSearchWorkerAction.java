/*
 * Drives a name worker and a number worker side by side and merges their results into one
 * ResultMatchObj tagged with the query. initAction creates the workers from the service and must
 * succeed before the key actions do anything; until then they return null.
 */
package com.evrovan.valdatra.framework.bigram;

import android.text.TextUtils;

import java.util.ArrayList;

public class ContactInfoSearchWorkerAction implements ISearchWorkerAction {

    private IContactSearchService mContactSvc;
    private ContactSearchWorker mContactSearchWorker = null;
    private NumberSearchWorker mNumberSearchWorker = null;

    public ContactInfoSearchWorkerAction(IContactSearchService contactSvc) {
        mContactSvc = contactSvc;
    }

    @Override
    public ResultMatchObj delOneAction(boolean shouldReturn, String query) {
        // A null return lets the caller fall back to getEmptyResult.
        if (this.mContactSearchWorker == null || this.mNumberSearchWorker == null)
            return null;
        ArrayList<Object> result = new ArrayList<Object>();
        // Name matches come first in the merged list, then number matches.
        result.addAll(this.mContactSearchWorker.delOne(shouldReturn));
        result.addAll(this.mNumberSearchWorker.delOne(shouldReturn));
        return new ResultMatchObj(result, query);
    }


    @Override
    public ResultMatchObj progressAction(String progressStr, String query) {
        if (TextUtils.isEmpty(progressStr) || mContactSearchWorker == null || mNumberSearchWorker == null)
            return null;

        ArrayList<Object> result = new ArrayList<Object>();
        // Every key but the last is pushed without building a result, so only the final key's
        // matches are converted. For "abc", a and b are pushed silently and the result comes from
        // c.
        for (int i = 0; i < progressStr.length() - 1; ++i) {
            char c = progressStr.charAt(i);
            this.mContactSearchWorker.query(c, false);
            this.mNumberSearchWorker.query(c, false);
        }

        char c = progressStr.charAt(progressStr.length() - 1);
        result.addAll(this.mContactSearchWorker.query(c, true));
        result.addAll(this.mNumberSearchWorker.query(c, true));

        return new ResultMatchObj(result, query);
    }

    @Override
    public void clearStackAction() {
        if (this.mContactSearchWorker != null) this.mContactSearchWorker.clearStack();
        if (this.mNumberSearchWorker != null) this.mNumberSearchWorker.clearStack();
    }

    @Override
    public boolean initAction() {
        if (this.mContactSearchWorker == null) {
            this.mContactSearchWorker = mContactSvc.createNewContactSearchWorker();
        }
        if (this.mNumberSearchWorker == null) {
            this.mNumberSearchWorker = mContactSvc.createNewNumberSearchWorker();
        }
        // A worker already created is kept, so a retry only asks the service for the one still
        // missing.
        return this.mContactSearchWorker != null && this.mNumberSearchWorker != null;
    }

    @Override
    public ResultMatchObj getEmptyResult(String query) {
        return new ResultMatchObj(null, query);
    }
}
