/*
 * Adds an integer SIM type to the call record fields, stored and returned as given.
 */
package com.chinamobile.contacts.im.bean;

/**
 * Description: 双卡
 */

public class CallerInfoDual extends CallerInfoQuery {
    private int sim_type;

    public int getSimType() {
        return sim_type;
    }

    public void setSimType(int sim_type) {
        this.sim_type = sim_type;
    }
}
