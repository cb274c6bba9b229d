/*
 * Carries the outcome of a mark action: identified and marked counts, a rank and a success
 * message. Its setters are package-private, so only code in the mark package fills it. Callers
 * outside the package read it through the getters.
 */
package com.evrovan.valdatra.framework.mark;

public class MarkResult {
    private int identifiedAmount;
    private int markedAmount;
    private int rank;
    private String succeedInfo;

    /**
     * Results from the public constructor leave this false; only localActionResult sets it true.
     */
    private boolean isLocalAction = false;
    
    public MarkResult() {
    }

    public static MarkResult localActionResult() {
        // A local result keeps the defaults: counts and rank are 0 and succeedInfo is null, so
        // callers should check isLocalAction before reading them.
        MarkResult ret = new MarkResult();
        ret.isLocalAction = true;
        return ret;
    }
    
    public int getMarkedAmount() {
        return markedAmount;
    }

    void setMarkedAmount(int markedAmount) {
        this.markedAmount = markedAmount;
    }

    public int getIdentifiedAmount() {
        return identifiedAmount;
    }

    public String getSucceedInfo() {
        return succeedInfo;
    }
    
    void setSucceedInfo(String succeedInfo) {
        this.succeedInfo = succeedInfo;
    }

    void setIdentifiedAmount(int amount) {
        this.identifiedAmount = amount;
    }

    public int getRank() {
        return rank;
    }

    void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isLocalAction() {
        return isLocalAction;
    }
    

}
