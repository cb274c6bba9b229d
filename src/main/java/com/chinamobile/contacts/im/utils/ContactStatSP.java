package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactStatSP {

    public static SharedPreferences getSP(Context context) {
        return CloudSharedPreferences.getSharedPreferences(context, "contact_stat");
    }

    // 是否提示版本更新后备份通讯录
    private static final String VERSION_UPDATE_NOTICE_KEY = "version_update_notice";

    public static void saveVersionUpdateNotice(Context context, boolean notice) {
        CloudSharedPreferences.preferencesCommit(getSP(context).edit().putBoolean(VERSION_UPDATE_NOTICE_KEY, notice));
    }
}
