package com.chinamobile.icloud.im.sync.model;

/**
 * One phone number of a contact: its value as stored and its type
 * (ContactsContract.CommonDataKinds.Phone.TYPE_*).
 */
public class PhoneKind {
    private String value;
    private int type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The number with every character but digits and '+' removed, e.g. "138-0013 8000" gives
     * "13800138000"; "" for no value.
     */
    public String getNumber() {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
