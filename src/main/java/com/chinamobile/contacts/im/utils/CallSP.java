/*
 * Saves and reads an x and y coordinate pair in the "other_info" preferences file through
 * CloudSharedPreferences, which caches the SharedPreferences instance. Writes go through
 * preferencesCommit, so on newer platforms they are applied asynchronously.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CallSP {
    public static SharedPreferences getSP(Context ctx) {
        return CloudSharedPreferences.getSharedPreferences(ctx,
                "other_info");
    }

    /**
     * Drops the cached instance so the next getSP fetches it from the Context again.
     */
    public static void clearSPCache() {
        CloudSharedPreferences.cleareSPCache("other_info");
    }

    public static void saveCoordinateX(Context ctx, int x) {
        CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putInt(
            "coordinate_x", x));
    }

    public static void saveCoordinateY(Context ctx, int y) {
        CloudSharedPreferences.preferencesCommit(getSP(ctx).edit().putInt(
            "coordinate_y", y));
    }

    /**
     * -1 means no coordinate has been saved.
     */
    public static int getCoordinateX(Context ctx) {
        return getSP(ctx).getInt("coordinate_x", -1);
    }

    public static int getCoordinateY(Context ctx) {
        return getSP(ctx).getInt("coordinate_y", -1);
    }
}
