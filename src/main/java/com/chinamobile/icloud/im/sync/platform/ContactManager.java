package com.chinamobile.icloud.im.sync.platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.chinamobile.icloud.im.sync.model.Auth;

import java.util.HashMap;

/**
 * Entry of the sync library: holds the application context, the client version sent to the
 * cloud, and the reading of login replies into an Auth.
 */
public class ContactManager {
    public static final int ACTION_AUTO_SYNC = 3;
    public static final int ACTION_UPLOAD = 4;
    public static final int ACTION_DOWNLOAD = 5;
    public static final int ACTION_AUTO_SYNC_NOW = 21;
    public static final int ACTION_UPLOAD_MERGE = 23;
    public static final int ACTION_DOWNLOAD_MERGE = 24;

    private static ContactManager sInstance;
    private final Context mContext;

    private ContactManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new ContactManager(context);
        }
    }

    public static ContactManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ContactManager.init(Context) not called");
        }
        return sInstance;
    }

    /** The client's version name, "" if unknown. */
    public String getVersion() {
        try {
            String v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Fills auth from a JSON-RPC login reply (see VCardParser.getLoginMap): result_code 1 when
     * the reply has no error code, else 0 with error_code and error_message.
     */
    public void initAuth(Auth auth, String result, boolean isLogin) {
        HashMap<String, String> map = VCardParser.getLoginMap(result);
        if (map == null) {
            return;
        }
        String code = map.get("code");
        auth.setResult_code(code == null ? 1 : 0);
        if (code != null) {
            try {
                auth.setError_code(Integer.parseInt(code));
            } catch (NumberFormatException e) {
            }
        }
        try {
            auth.setUpgrade_status(Integer.parseInt(map.get("upgrade_status") == null ? "0" : map.get("upgrade_status")));
        } catch (NumberFormatException e) {
        }
        auth.setError_message(map.get("message"));
        auth.setSession_key(map.get("artifact"));
        auth.setUpgrade_title(map.get("title"));
        auth.setUpgrade_content(map.get("content"));
        auth.setUpgrade_url(map.get("upgrade_url"));
        if (isLogin) {
            auth.setSession(map.get("session"));
        }
        auth.setAutoSync("1".equals(map.get("auto_sync_status")));
        auth.setUser_id_139(map.get("user_id"));
        auth.setCcid(map.get("pass_id"));
        auth.setmContact_session(map.get("mcontact_session"));
        if (map.get("password") != null) {
            try {
                auth.setPasswordState(Integer.parseInt(map.get("password")));
            } catch (NumberFormatException e) {
            }
        }
        auth.setUsername(map.get("mobile"));
        auth.setContactUserId(map.get("contact_user_id"));
    }

    /** The name of a sync action, as shown to the user. */
    public static String getActionMap(int action) {
        switch (action) {
            case ACTION_AUTO_SYNC:
            case ACTION_AUTO_SYNC_NOW:
                return "智能同步";
            case ACTION_UPLOAD:
                return "上传通讯录(覆盖)";
            case ACTION_UPLOAD_MERGE:
                return "上传通讯录(合并)";
            case ACTION_DOWNLOAD:
                return "下载通讯录(覆盖)";
            case ACTION_DOWNLOAD_MERGE:
                return "下载通讯录(合并)";
            default:
                return "同步";
        }
    }
}
