package com.chinamobile.contacts.im.utils;

import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;

/**
 * Addresses of the contacts cloud. Each host goes through NetworkTaskInfoManager.host, which
 * points them all at another server when one is set.
 */
public class GlobalAPIURLs {
    /** JSON-RPC endpoint: login, registration, counts, sync and the offline log. */
    public static final String BASE_MCLOUD_URL = "http://"
            + NetworkTaskInfoManager.host("mcloud.contacts.example") + "/mcloud/json";
    /** JSON-RPC endpoint of the PIM portal (sso/fetiontoken/get). */
    public static final String BASE_PIM_URL = "http://"
            + NetworkTaskInfoManager.host("pim.example") + "/pim/json";
    /** Login by GET: authType, from, username, password, version. */
    public static final String LOGIN_URL = "http://" + NetworkTaskInfoManager.host("203.0.113.35")
            + "/auth.php?authType=%s&platfrom=mcontact&from=%s&username=%s&password=%s&version=%s&client_id=4";
    /** Login code request by GET: from, version, mobile. */
    public static final String SMS_GET_URL = "http://" + NetworkTaskInfoManager.host("203.0.113.35")
            + "/sms.php?platfrom=mcontact&from=%s&version=%s&mobile=%s&client_id=4";
}
