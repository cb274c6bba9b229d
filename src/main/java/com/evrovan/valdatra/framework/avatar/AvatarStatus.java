/*
 * Sends the phone-auth, keep-alive and expiry requests for the linked Weibo account through
 * HttpService, each to the host and API held in its own NetworkTaskInfo. All three build their URL
 * through getUrl, which packs the weibo uid, access token, expiry and phone into one encoded wb
 * parameter. sendAuth reports success as a boolean, notifyAlive discards the reply, and
 * notifyExpire copies two expiry values from the reply into ISettingService. Network and URI
 * errors are printed and swallowed rather than thrown.
 */
package com.evrovan.valdatra.framework.avatar;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

class AvatarStatus {

    /**
     * Setting keys under which notifyExpire stores the token and user expiry values.
     */
    public static final String AVATAR_EXPIRE_IN = "avatar_expire_in";
    public static final String ACCESS_TOKEN_EXPIRE_IN = "access_token_expire_in";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";

    private IMineAvatarInfoCache mMineAvatarInfoCache;
    private NetworkTaskInfo authInfo;
    private NetworkTaskInfo aliveInfo;
    private NetworkTaskInfo expireInfo;

    public AvatarStatus(IMineAvatarInfoCache mineAvataInfoCache, NetworkTaskInfo authInfo
            , NetworkTaskInfo aliveInfo, NetworkTaskInfo expireInfo) {

        this.mMineAvatarInfoCache = mineAvataInfoCache;
        this.authInfo = authInfo;
        this.aliveInfo = aliveInfo;
        this.expireInfo = expireInfo;
    }

    /**
     * Returns true only when the reply carries status 1; a network or URI failure, a null reply or
     * a missing status all give false. The weibo uid, access token and expiry come from the cache,
     * not from the caller.
     */
    public boolean sendAuth(String phoneNumber) {
        String weiboUid = mMineAvatarInfoCache.getSavedWeiboUid();
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        JSONObject result = null;
        try {
            result = hs.fetchJsonByGet(new URI(getUrl(authInfo, phoneNumber, weiboUid
                    , mMineAvatarInfoCache.getAccessTokenString(), mMineAvatarInfoCache.getExpireIn())));
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        boolean result_bool;

        if (result == null) {
            result_bool = false;
        } else {
            // Starts at 0, so a missing or non-integer status counts as failure.
            int status = 0;
            try {
                status = result.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result_bool = status == 1;
        }

        return result_bool;
    }

    public void notifyAlive(String wbid, String phone) {
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        try {
            // Passes an empty access token and an expiry of 0; the reply is discarded.
            hs.fetchJsonByGet(new URI(getUrl(aliveInfo, phone, wbid, "", 0)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void notifyExpire(String wbid, String phone) {
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        try {
            JSONObject result = hs.fetchJsonByGet(new URI(getUrl(expireInfo, phone, wbid, "", 0)));
            if (result == null) {
                return;
            }

            // Both values are read before either is stored, so a reply missing token or user
            // leaves both settings unchanged.
            long token = result.getLong(KEY_TOKEN);
            long user = result.getLong(KEY_USER);

            ISettingService iSettingService = ValdatraSystem.getCurrent().getService(ISettingService.class);

            iSettingService.setLong(ACCESS_TOKEN_EXPIRE_IN, token);
            iSettingService.setLong(AVATAR_EXPIRE_IN, user);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private String getUrl(NetworkTaskInfo info, String phoneNumber, String weiboUid
            , String access_token, long expores_in) {

        // For example, uid 123, empty token, expiry 0 and phone 555 give the plain string
        // wbid=123&access_token=&expires_in=0&phone=555, which is encoded and attached as the
        // single wb query parameter next to the host and API path.
        URIBuilder urlBuilder = new URIBuilder(info.getHostApi().getHost(), info.getHostApi().getAPI(), new Base64CryptoCoding());
        String value = new Base64CryptoCoding().encodeUTF8ToUTF8("wbid=" + weiboUid + "&access_token="
                + access_token + "&expires_in=" + expores_in + "&phone=" + phoneNumber);
        urlBuilder.addAdditionalParam("wb", value);
        return urlBuilder.toURI().toString();
    }

}
