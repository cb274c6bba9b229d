package com.chinamobile.icloud.im.aoe.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device identity of the client: a device id made once and kept, and the device registration
 * with its AOI token. A plain stand-in for the registration service, which can't be had here:
 * the registration is kept on the device.
 */
public class AOEHelperUtils {
    private static final String SP_NAME = "aoe_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_AOI_TOKEN = "aoi_token";
    private static final String KEY_REG_SUCCESS = "reg_success";
    private static final String KEY_REG_VERSION = "reg_version";
    private static final String KEY_REG_CHANNEL = "reg_channel";

    private static SharedPreferences getSP(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The device id sent as device_id with every request; made on first use and kept. */
    public static synchronized String getAndSaveDevice_id(Context ctx) {
        SharedPreferences sp = getSP(ctx);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /** The AOI token of the registered device, "" before registration. */
    public static String getAoiToken(Context ctx) {
        return getSP(ctx).getString(KEY_AOI_TOKEN, "");
    }

    /** Registers this device for the given client version and channel. */
    public static synchronized void doRegister(Context ctx, String version, String channel) {
        getAndSaveDevice_id(ctx);
        SharedPreferences sp = getSP(ctx);
        String token = sp.getString(KEY_AOI_TOKEN, "");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString(KEY_AOI_TOKEN, token).putString(KEY_REG_VERSION, version)
                .putString(KEY_REG_CHANNEL, channel).putBoolean(KEY_REG_SUCCESS, true).commit();
    }

    public static boolean is_reg_success(Context ctx) {
        return getSP(ctx).getBoolean(KEY_REG_SUCCESS, false);
    }
}
