/*
 * Pairs a list of results with the query that produced them; a null list becomes a new empty list
 * and a null query an empty string, so neither getter returns null.
 */
package com.evrovan.valdatra.framework.bigram;

import java.util.ArrayList;

public class ResultMatchObj {

    private final ArrayList<Object> mResults;

    private final String mQuery;

    public ResultMatchObj(ArrayList<Object> results, String query) {
        if (results != null)
            this.mResults = results;
        else
            this.mResults = new ArrayList<Object>(0);
        this.mQuery = query == null ? "" : query;

    }

    /**
     * @return the mResults
     */
    public ArrayList<Object> getResultMatchDatas() {
        return mResults;
    }

    /**
     * @return the mQuery
     */
    public String getQuery() {
        return mQuery;
    }
}
