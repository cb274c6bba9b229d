package com.chinamobile.contacts.im.utils;

/**
 * The logged-in user as the settings screens show it; result tells whether someone is logged in.
 */
public class Entity {
    private String number;
    private boolean result;
    private String mobile;
    private String userId;
    private String session;
    private String passwd;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
