/*
 * Holds configuration key strings as public constants: server address keys and recommended-app URL
 * keys. It also has a lazily created singleton that carries no state. This class does not look up
 * any of these keys itself.
 */
package com.chinamobile.contacts.im.utils;

public class AppConfigureFilterByNetwork {
    private static final String TAG = "AppConfigureFilter";

    /**
     * 服务器地址
     */
    public static final String CONFIG_KEY_PIM_URL_MAIN = "pim.server.url.main";
    /**
     * The three pim.server.url keys name the main, config and store server addresses.
     */
    public static final String CONFIG_KEY_PIM_URL_CONFIG = "pim.server.url.config";
    public static final String CONFIG_KEY_PIM_URL_STORE = "pim.server.url.store";

    /**
     * Each APPKEY_ constant is a pim.recommend.url key with its own suffix.
     */
    public static final String APPKEY_MM = "pim.recommend.url.mm";
    public static final String APPKEY_WXCS = "pim.recommend.url.wxcs";
    public static final String APPKEY_LINGXI = "pim.recommend.url.lingxi";
    public static final String APPKEY_SJDH = "pim.recommend.url.sjdh";
    public static final String APPKEY_CAIYUN = "pim.recommend.url.caiyun";
    public static final String APPKEY_SJZF = "pim.recommend.url.sjzf";
    public static final String APPKEY_CM = "pim.recommend.url.cm";
    public static final String APPKEY_WBG3 = "pim.recommend.url.wbg3";
    public static final String APPKEY_SAFE = "pim.recommend.url.safe";
    public static final String APPKEY_CX = "pim.recommend.url.cx";

    private static AppConfigureFilterByNetwork instance;

    private AppConfigureFilterByNetwork() {
    }

    /**
     * Lazy creation is unsynchronized; the instance has no fields, so callers only share a
     * reference.
     */
    public static AppConfigureFilterByNetwork getInstance() {
        if (instance == null) {
            instance = new AppConfigureFilterByNetwork();
        }
        return instance;
    }
}
