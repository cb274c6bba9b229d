/*
 * Static helpers that read the Settings.Secure "sms_default_application" value to tell whether
 * this app, or any named package, is the default SMS app. They also find the first installed known
 * stock SMS app and build the intent that asks the user to change the default. unauthorized
 * combines a version check with the default-app lookup.
 */
package com.evrovan.valdatra.framework.message;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.evrovan.valdatra.app.misc.appinfo.AppInfoManager;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

/**
 * @description 判断默认设置系统短信状态
 */
public class SystemSmsStatusManager {
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";;

    private static final String ACTION_CHANGE_DEFAULT = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";
    private static final String EXTRA_PACKAGE_NAME = "package";

    /**
     * The order matters: getSystemDefaultSMSApkName returns the first installed entry.
     */
    public static final String[] SYSTEM_DEFAULT_SMS_APK_NAME_ARRAY = new String[]{
    	"com.google.android.talk",
    	"com.android.mms",
    	"com.htc.sense.mms"
    }; 
    /**
     * Resolved once when the class loads, so ValdatraSystem must be initialized before this class is
     * first used.
     */
    public static final String VALDATRA_APK_NAME =
            ValdatraSystem.getCurrent().getAppContext().getPackageName();

    public static boolean isValdatraSettedAsDefaultSms() {
        return isDefaultSmsApp(VALDATRA_APK_NAME);
    }

    public static String getSystemDefaultSMSApkName() {
        for (String apkName:SYSTEM_DEFAULT_SMS_APK_NAME_ARRAY) {
        	if (AppInfoManager.isTargetAppExists(apkName)) {
				return apkName;
			}
		}
        // Returns "" when none is installed; isDefaultSmsApp then gives false for that value.
        return "";
    }

    public static boolean isDefaultSmsApp(String appName) {
        // Null or empty names are always false. The setting is read fresh on each call, so a
        // change made by the user shows up at once.
        return !TextUtils.isEmpty(appName) && appName.equals(
        		Settings.Secure.getString(
                ValdatraSystem.getCurrent().getAppContext().getContentResolver(),
                SMS_DEFAULT_APPLICATION));
    }

    /**
     *KitKat以上Android版本，且本应用不是默认短信
     */
    public static boolean unauthorized() {
        // Below the version threshold this returns false regardless of the default app.
        return ValdatraSystem.getCurrent().getSysInfo().higherThanKirKat() && !isValdatraSettedAsDefaultSms();
    }

    /**
     * 设置默认短信
     */
    public static Intent createChangeSmsIntent(String appName) {
        // The intent is only built here; the caller must start it, and the package extra names the
        // app proposed as the new default.
        Intent changeSmsIntent = new Intent(ACTION_CHANGE_DEFAULT);
        changeSmsIntent.putExtra(EXTRA_PACKAGE_NAME, appName);
        return changeSmsIntent;
    }
}
