package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactsSP {

    public static SharedPreferences getSP(Context context) {
        return CloudSharedPreferences.getSharedPreferences(context, "contacts_setting");
    }

    // 是否显示没有号码的联系人，默认显示
    private static final String DISPLAY_EMPTY_NUMBER_KEY = "display_empty_number";

    public static boolean isDisplayEmptyNumber(Context context) {
        return getSP(context).getBoolean(DISPLAY_EMPTY_NUMBER_KEY, true);
    }
}
