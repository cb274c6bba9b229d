package com.chinamobile.contacts.im.utils;

/**
 * Build-wide switches.
 */
public class GlobalConfig {
    /**
     * When true, the start-up skips ApplicationUtils.updateConfig.
     */
    public static boolean NOT_AGREEMENT = false;
}
