package com.chinamobile.contacts.im.jni;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.app.phone.PhoneUtil;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

/**
 * Number location look-up. There is no native library here: findLoc reads the region data that
 * the framework's region service loads from the app's assets, through PhoneUtil.
 */
public class Jni {

    private static volatile boolean sReady;

    /**
     * Nothing native to load; the region data is read on the first look-up.
     */
    public static void loadLibrary() {
    }

    /**
     * Look-ups become possible once the framework system, which owns the region service, is up
     * (App starts it before calling this).
     */
    public static void init(Context context) {
        sReady = ValdatraSystem.getCurrent() != null;
    }

    /**
     * Location of the number, e.g. a province and city for a mobile number or the city of an area
     * code; "" when unknown or before init.
     */
    public static String findLoc(String number) {
        if (!sReady || TextUtils.isEmpty(number)) {
            return "";
        }
        String region = PhoneUtil.getRegionName(number);
        return region == null ? "" : region;
    }
}
