/*
 * Adds a settable PinYin value to the BaseContact fields.
 */
package com.chinamobile.contacts.im.bean;

public class PinyinContact extends BaseContact {
    protected PinYin pinyin;

    public void setPinyin(PinYin pingyin) {
        this.pinyin = pingyin;
    }

    public PinYin getPinyin() {
        return pinyin;
    }

}
