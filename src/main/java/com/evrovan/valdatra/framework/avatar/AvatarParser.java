/*
 * Turns JSON replies from the avatar and content endpoints into ContentTable.ContentItem and
 * ProfileTable.ProfileItem objects, and pulls single fields such as status, data, uuid, error_code
 * and op_status out of a reply object. Each getter catches JSONException instead of throwing, so a
 * caller gets a fallback value: null for strings, an empty object or array for nested values, and
 * 0 for the error code. The hasStatus, hasOpStatus and isAvailablyData checks let a caller tell a
 * missing key apart from those fallbacks before reading.
 */
package com.evrovan.valdatra.framework.avatar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AvatarParser {

    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_BOUND = "bound";
    private static final String KEY_CONTENT_ID = "content_id";
    private static final String KEY_CONTENT_PIC = "content_pic";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_WEIBO_ID = "wbid";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_CONTENT_CTIME = "content_ctime";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_OP_STATUS = "op_status";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_VIP_LEVEL = "vip_level";

    /**
     * All five keys are required; if any is missing or has the wrong type, the exception is
     * swallowed and null is returned, so callers must check for null. The number comes from the
     * caller, not from the JSON.
     */
    public static ContentTable.ContentItem parseContentItem(String number, JSONObject status) {
        ContentTable.ContentItem item = null;
        try {
            String contentID = status.getString(KEY_CONTENT_ID);
            String content = status.getString(KEY_CONTENT);
            String contentUrl = status.getString(KEY_CONTENT_PIC);
            int contentType = status.getInt(KEY_TYPE);
            long contentTime = status.getLong(KEY_CONTENT_CTIME);
            item = new ContentTable.ContentItem(number, content, contentUrl, contentID, contentType, contentTime);
        } catch (JSONException e) {
        }
        return item;
    }

    /**
     * Returns null when any required key (number, nickname, wbid, avatar, location, bound) is
     * missing or has the wrong type; only vip_level is optional.
     */
    public static ProfileTable.ProfileItem parseProfileItem(JSONObject data, ProfileTable pt) {
        ProfileTable.ProfileItem item = null;
        try {
            String number = data.getString(KEY_NUMBER);
            String nickName = data.getString(KEY_NICKNAME);
            String weiboId = data.getString(KEY_WEIBO_ID);
            String avatar = data.getString(KEY_AVATAR);
            String location = data.getString(KEY_LOCATION);
            // vip_level defaults to 0 when the key is absent, but a present value that is not an
            // integer still aborts the whole parse.
            int vipLevel = 0;
            if (data.has(KEY_VIP_LEVEL)) {
                vipLevel = data.getInt(KEY_VIP_LEVEL);
            }
            int type = data.getInt(KEY_BOUND);

            //如果type不是绑定（3或1），则统一按0处理
            if (type != 3 && type != 1) {
                type = 0;
            }

            item = pt.newProfileItem(number, nickName, weiboId, avatar, type, location, vipLevel);
        } catch (JSONException e) {

        }
        return item;
    }

    public static String getStringStatus(JSONObject obj) {
        String result = null;
        try {
            result = obj.getString(KEY_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty JSONObject, not null, when status is missing or is not an object, so only
     * hasStatus can tell that case apart from an empty status.
     */
    public static JSONObject getJSONStatus(JSONObject obj) {
        JSONObject result = new JSONObject();
        try {
            result = obj.getJSONObject(KEY_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasStatus(JSONObject obj) {
        return obj != null && obj.has(KEY_STATUS);
    }

    /**
     * Falls back to an empty JSONArray, so a caller can iterate the result without a null check.
     */
    public static JSONArray getProfiles(JSONObject profiles) {
        JSONArray result = new JSONArray();
        try {
            result = profiles.getJSONArray(KEY_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject getJSONData(JSONObject content) {
        JSONObject result = new JSONObject();
        try {
            result = content.getJSONObject(KEY_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAvailablyData(JSONObject data) {
        return data != null && data.has(KEY_DATA);
    }

    public static String getUUID(JSONObject data) {
        String result = null;
        try {
            result = data.getString(KEY_UUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 0 is returned both when error_code really is 0 and when the key is missing or not numeric.
     */
    public static int getErrorCode(JSONObject json) {
        int error_code = 0;
        try {
            error_code = json.getInt(KEY_ERROR_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error_code;
    }

    public static boolean hasOpStatus(JSONObject json) {
        return json.has(KEY_OP_STATUS);
    }

    public static String getOpStatus(JSONObject json) {
        String result = null;
        try {
            result = json.getString(KEY_OP_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
