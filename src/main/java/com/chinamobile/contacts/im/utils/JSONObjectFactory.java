/*
 * Builds JSON-RPC 2.0 request bodies for login, log upload, session renewal, contact count, sync
 * opening, black/white list and version or config calls. Each body carries "jsonrpc", "id",
 * "method" and "params", and a mode constant picks the method string and the fields placed in
 * params. Callers use the shared instance from getInstance and pass either raw account data or an
 * Auth, from which session, channel and device id are read, with client_id fixed at 4.
 * createRequestJson joins createJSONHeader and createJSONParams, and createConfig and
 * createErroCodeCollect reuse that path. Several builders catch JSONException, print it and return
 * null or a partly filled object, so callers must check the result.
 */
package com.chinamobile.contacts.im.utils;

import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json生成工厂
 */
public class JSONObjectFactory {
    // 登陆
    public static final int MODE_LOGIN_SMS = 5;
    public static final int MODE_LOGIN_WEIBO = 6;
    public static final int MODE_LOGIN_FEIXIN = 7;
    public static final int MODE_LOGIN_SESSION = 8;
    public static final int MODE_LOGIN_GET_SMS = 9;

    // 在单点登录的情况下
    public static final int MODE_UNIFIED_LOGIN = 15;  // cmnet登录
    public static final int MODE_UNIFIED_SMS_GETTING = 16; // 得到短信的状态
    public static final int MODE_UNIFIED_SMS_LOGIN = 17;// 单点登录
    public static final int MODE_UNIFIED_REGIST = 18;   // 注册
    public static final int MODE_UNIFIED_ARTIFACT = 19; // 得到AtrIfact
    public static final int MODE_QUERY_CONTACT = 20; //查询联系人信息数量
    public static final int MODE_SESSION_RENEW = 21;
    public static final int MODE_UNIFIED_ISBUNDNG = 22; //邮箱是否绑定

    // 日志上报
    public static final int MODE_LOG_FEEDBACK = 2;
    public static final int MODE_LOG_OFFLINE = 3;
    public static final int MODE_LOG_BLACK_BOX = 4;
    public static final int MODE_LOG_SYNCCONTACT_DETAIL = 14;
    // 黑名单、白名单、消息过滤
    public static final int MODE_BLACKWHITE_MERGER = 10;
    public static final int MODE_BLACKWHITE_OUTPUT = 11;
    public static final int MODE_BLACKWHITE_DELETE = 12;
    public static final int MODE_BLACKWHITE_QUERYCOUNT = 13;
    public static final int MODE_BLACKWHITE_SYNC = 23;
    public static final int MODE_OPEN_SYNC = 24;

    /**
     * first Flag
     */
    private static final int FIRST = 1;

    /**
     * A private constructor leaves getInstance as the only way to get an instance.
     */
    private JSONObjectFactory() {
    }

    /**
     * The class has no per-instance fields besides this one, so each builder's output depends only
     * on its arguments and on HttpUtils.
     */
    private static JSONObjectFactory _instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static JSONObjectFactory getInstance() {
        if (_instance == null) {
            _instance = new JSONObjectFactory();
        }
        return _instance;
    }

    /**
     * 创建Json数据
     *
     * @param loginMode 登录方式
     * @param account   账号
     * @param code      凭据
     * @return json 登录方式对应的json
     */
    // loginMode 模式
    // account 默认是登陆的账号
    // code 默认是密码
    public JSONObject createLoginJSONObjectEx(int loginMode, String account, String code, String device_id,
                                              String channel, String version) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("jsonrpc", "2.0");
            JSONObject param = new JSONObject();
            param.put("device_id", device_id);
            param.put("from", channel);
            param.put("version", version);
            // device_id, from and version are already in params for every mode. Each case adds its
            // own fields and attaches params. A mode with no case here, such as
            // MODE_LOGIN_SESSION, leaves the body with only jsonrpc and id.
            switch (loginMode) {
                // 短信登陆
                case MODE_LOGIN_SMS:
                    obj.put("method", "auth/sms");
                    param.put("mobile", account);
                    param.put("code", code);
                    obj.put("params", param);
                    break;
                // 微博登陆
                case MODE_LOGIN_WEIBO:
                    obj.put("method", "auth/weibo");
                    param.put("mobile", account);
                    param.put("pass", code);
                    obj.put("params", param);
                    break;
                // 获取短信
                case MODE_LOGIN_GET_SMS:
                    obj.put("method", "sms/get");
                    param.put("mobile", account);
                    obj.put("params", param);
                    break;
                //  cmnet登陆
                case MODE_UNIFIED_LOGIN:
                    obj.put("method", "auth/login");
                    param.put("username", account);
                    // Both "auth/login" branches send the same field names; pwd_type 2 here and 1
                    // in the MODE_UNIFIED_SMS_LOGIN branch is what tells them apart.
                    param.put("pwd_type", 2);
                    param.put("client_id", 4);
                    param.put("password", code);
                    param.put("app_id", "");
                    obj.put("params", param);
                    break;
                // 获取短信接口
                case MODE_UNIFIED_SMS_GETTING:
                    obj.put("method", "sms/reg/get");   // 获取短信
                    param.put("mobile", account);
                    obj.put("params", param);
                    break;
                // cmnet单点登陆
                case MODE_UNIFIED_SMS_LOGIN:
                    obj.put("method", "auth/login");
                    param.put("username", account);
                    param.put("pwd_type", 1);
                    param.put("password", code);
                    param.put("client_id", 4);
                    param.put("app_id", "");
                    obj.put("params", param);
                    break;
                // 注册接口
                case MODE_UNIFIED_REGIST:
                    obj.put("method", "user/reg"); //  注册接口
                    param.put("mobile", account);
                    param.put("password", code);
                    param.put("client_id", 4);
                    obj.put("params", param);
                    break;
                // 得到Artifact
                case MODE_UNIFIED_ARTIFACT:
                    obj.put("method", "sso/artifact/get"); //  artident
                    // For the artifact and mobile-exist requests the code argument carries the
                    // session, and account is not sent.
                    param.put("session", code);
                    obj.put("params", param);
                    break;
                case MODE_UNIFIED_ISBUNDNG:
                    obj.put("method", "user/mobile/exist"); //  查询邮箱是否绑定
                    param.put("session", code);
                    param.put("client_id", 4);
                    obj.put("params", param);
                    break;
            }
            // The two int literals are joined left to right into the string
            // "1372696479-1385429411", so every body from this method has the same id, unlike the
            // other builders, which call HttpUtils.generateString(2).
            obj.put("id", 1372696479 + "-" + 1385429411);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建Json数据
     *
     * @param loginMode 登录方式
     * @param account   账号
     * @param code      凭据
     * @return json 登录方式对应的json
     */
    // loginMode 模式
    // account 默认是登陆的账号
    // code 默认是密码
    public JSONObject createLoginJSONObject(int loginMode, String account, String code, String device_id,
                                            String channel, String version) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("jsonrpc", "2.0");
            JSONObject param = new JSONObject();

            param.put("device_id", device_id);
            param.put("from", channel);
            param.put("version", version);
            // Unlike createLoginJSONObjectEx, this version handles session and the remaining login
            // modes, and its weibo branch sends only the mobile, with no password field.
            switch (loginMode) {
                case MODE_LOGIN_GET_SMS:  //  获取短信
                    obj.put("method", "sms/get");
                    param.put("device_id", device_id);
                    param.put("mobile", account);
                    obj.put("params", param);
                    break;
                case MODE_LOGIN_WEIBO: //  微博登陆
                    obj.put("method", "auth/weibo");
                    param.put("mobile", account);
                    obj.put("params", param);
                    break;
                case MODE_LOGIN_SMS: //  短信登陆
                    obj.put("method", "auth/sms"); //  用短信密码登陆
                    param.put("mobile", account);
                    param.put("code", code);
                    obj.put("params", param);
                    break;
                case MODE_LOGIN_SESSION:// session登陆
                    obj.put("method", "auth/session");
                    // For session login the account argument is sent as "session", and code is
                    // ignored.
                    param.put("session", account);
                    obj.put("params", param);
                    break;
                case MODE_LOGIN_FEIXIN: //  飞信登陆
                    obj.put("method", "auth/feixin");
                    param.put("mobile", account);
                    param.put("password", code);
                    obj.put("params", param);
                    break;
            }
            // The id is set after the switch, so a mode with no case still yields a body holding
            // jsonrpc, id and the unattached params fields are lost.
            obj.put("id", HttpUtils.generateString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is returned even after a JSONException, so it may lack method or params.
        return obj;
    }

    /**
     * 根据模式、参数创建不同的JSONObject对象
     *
     * @param mode 标志
     * @param obj  参数
     * @return 生产的JOSN对象
     */
    public JSONObject createJSONObject(int mode, JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", HttpUtils.generateString(2));
            json.put("jsonrpc", "2.0");
            // The caller's object becomes params as given; with a null obj, org.json's put removes
            // the key, so no params member is sent.
            json.put("params", obj);

            // id, jsonrpc and params are set before the switch, so an unlisted mode returns a body
            // with no method.
            switch (mode) {
                case MODE_LOG_FEEDBACK:// 意见反馈
                    json.put("method", "log/feedback");
                    break;
                case MODE_LOG_OFFLINE:// 无网
                    json.put("method", "log/offline");
                    break;
                case MODE_LOG_BLACK_BOX:// 黑盒
                    json.put("method", "log/blackbox");
                    break;
                case MODE_SESSION_RENEW: // session续期
                    json.put("method", "auth/session/renew");
                    break;
                case MODE_LOG_SYNCCONTACT_DETAIL: // 同步联系人详情
                    json.put("method", "log/sync/detail");
                    break;
                case MODE_QUERY_CONTACT: // 查询联系人数量
                    json.put("method", "contact/count");
                    break;
                case MODE_OPEN_SYNC://开通同步接口
                    json.put("method", "contact/sync/status");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Params hold session, from, version, client_id and device_id taken from auth. A null auth
     * throws NullPointerException, which the JSONException catch does not handle. If put fails,
     * obj stays null.
     */
    public JSONObject createJsonObjectRequest(int mode, Auth auth, String version) {
        JSONObject obj = null;
        JSONObject syncParam = new JSONObject();
        try {
            syncParam.put("session", auth.getSession());
            syncParam.put("from", auth.getChannelId());
            syncParam.put("version", version);
            syncParam.put("client_id", "4");
            syncParam.put("device_id", auth.getDeviceId());
            obj = createJSONObject(mode, syncParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Unlike createJsonObjectRequest, params carry no from or version. Extras are copied after the
     * base keys, so an entry such as {"client_id":"9"} replaces "4" with "9". JSONException
     * reaches the caller.
     */
    public JSONObject createLogJSONObject(int mode, Auth auth,
                                          HashMap<String, String> param_extra)
            throws JSONException {
        JSONObject param = new JSONObject();
        param.put("session", auth.getSession());
        param.put("client_id", "4");
        param.put("device_id", auth.getDeviceId());
        // A null or empty map skips the loop and sends only the three base keys.
        if (param_extra != null && param_extra.size() > 0) {
            Iterator<Map.Entry<String, String>> its = param_extra.entrySet()
                    .iterator();
            while (its.hasNext()) {
                Map.Entry<String, String> item = its.next();
                param.put(item.getKey(), item.getValue());
            }
        }
        return createJSONObject(mode, param);
    }

    public void createSyncContactDetail(int mode, Auth auth, int sync_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", HttpUtils.generateString(2));
            obj.put("jsonrpc", "2.0");
            JSONObject param = new JSONObject();
            param.put("session", auth.getSession());
            param.put("client_id", "4");
            param.put("device_id", auth.getDeviceId());
            param.put("sync_id", sync_id + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject createSyncBlackWhiteJSONObject(int mode, Auth auth,
                                                     Object bl, Object wh, String version) {
        JSONObject obj = null;
        try {
            obj = createJSONHeader();
            obj.put("id", HttpUtils.generateString(2));
            obj.put("jsonrpc", "2.0");
            JSONObject param = createJSONParams(auth, version);
            // Modes m, o and s set sync_mode and fall through to the sync method. Delete and count
            // return early with only the base params. Any other mode still reaches the sync
            // method, but without sync_mode.
            if (mode == MODE_BLACKWHITE_MERGER) {
                param.put("sync_mode", "m");
            } else if (mode == MODE_BLACKWHITE_OUTPUT) {
                param.put("sync_mode", "o");
            } else if (mode == MODE_BLACKWHITE_SYNC) {
                param.put("sync_mode", "s");
            } else if (mode == MODE_BLACKWHITE_DELETE) {
                obj.put("method", "contact/blackwhite/delete");
                obj.put("params", param);
                return obj;
            } else if (mode == MODE_BLACKWHITE_QUERYCOUNT) {
                obj.put("method", "contact/blackwhite/count");
                obj.put("params", param);
                return obj;
            }
            obj.put("method", "contact/blackwhite/sync");
            // A List becomes white_list only when non-empty, so an empty list sends neither key.
            // Any non-list value, including null, goes to white_object, and a null value is
            // dropped by put.
            if (wh instanceof List<?>) {
                List<String> white = (List<String>) wh;
                if (white != null && white.size() > 0) {
                    JSONArray white_array = new JSONArray();
                    for (int i = 0; i < white.size(); i++) {
                        white_array.put(white.get(i));
                    }
                    param.put("white_list", white_array);
                }
            } else {
                param.put("white_object", wh);
            }
            // The black list is handled the same way as the white list, under the keys black_list
            // and black_object.
            if (bl instanceof List<?>) {
                List<String> black = (List<String>) bl;
                if (black != null && black.size() > 0) {
                    JSONArray black_array = new JSONArray();
                    for (int i = 0; i < black.size(); i++) {
                        black_array.put(black.get(i));
                    }
                    param.put("black_list", black_array);
                }
            } else {
                param.put("black_object", bl);
            }
            obj.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * 添加jsonObject头部信息
     *
     * @return JSONObject头部
     * @throws JSONException json异常
     */
    public JSONObject createJSONHeader() throws JSONException {
        // Holds only jsonrpc and id; callers must add method and params.
        JSONObject head = new JSONObject();
        head.put("jsonrpc", "2.0");
        head.put("id", HttpUtils.generateString(2));
        return head;

    }

    /**
     * 创建JSONObject.params对象
     *
     * @param auth    认证
     * @param version 版本号
     * @param extra   JSONObject中对应的参数
     * @return JSONObject.params
     */
    public JSONObject createJSONParams(Auth auth, String version,
                                       Object... extra) {
        // Base keys are written first, so an extra pair with the same name, for example
        // "client_id", replaces the base value.
        JSONObject param = new JSONObject();
        try {
            param.put("session", auth.getSession());
            param.put("from", auth.getChannelId());
            param.put("version", version);
            param.put("client_id", "4");
            param.put("device_id", auth.getDeviceId());
            String key = null;
            if (extra != null) {
                // 偶数位为key，奇数位为value
                for (int i = 0; i < extra.length; i++) {
                    if (i % 2 == 0) {
                        key = extra[i].toString();
                    } else {
                        param.put(key.toString(), extra[i]);
                    }
                }
            }
        } catch (JSONException e) {
            // Returns null on failure, so createRequestJson then puts a null params and that key
            // is left out.
            e.printStackTrace();
            param = null;
        }
        return param;
    }

    /**
     * 版本检查接口
     *
     * @param params version,client_id,from,device_id
     */
    public JSONObject createVersionManager(String[] params) {
        // Unlike the other builders, the id here is a numeric millisecond timestamp, not a string.
        JSONObject object = new JSONObject();
        try {
            object.put("jsonrpc", "2.0");
            object.put("method", "update/check");
            object.put("id", System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject();
            // Params are filled only when exactly four values arrive, in the order version,
            // client_id, from, device_id; any other length sends an empty params object. A null
            // array throws, and the broad catch below logs the error and returns null.
            if (params.length == 4) {
                jsonObject.put("version", params[0]);
                jsonObject.put("client_id", params[1]);
                jsonObject.put("from", params[2]);
                jsonObject.put("device_id", params[3]);
            }
            object.put("params", jsonObject);
            LogUtils.d("url", object.toString());
        } catch (Exception e) {
            LogUtils.d("createVersion", e.getMessage());
            object = null;
        }

        return object;
    }

    /**
     * 获取配置信息
     *
     * @param auth   Auth
     * @param extras Object 中的参数
     */
    public JSONObject createConfig(Auth auth, String version,
                                   Object... extras) {
        // Uses the generic createRequestJson path with the method "configure/get"; extras are
        // alternating key/value pairs.
        return createRequestJson(auth, version, "configure/get", extras);
    }

    /**
     * JSONObject append item
     *
     * @param body  原JSONOBJECT
     * @param key   json中的key
     * @param param json中的value
     * @throws JSONException JSONException
     */
    public static void appendJsonItem(JSONObject body, String key, Object param)
            throws JSONException {
        // Overwrites any existing value under key; a null param removes the key instead.
        body.put(key, param);
    }

    /**
     * 错误码收集
     *
     * @param params
     * @return JSONObject
     */
    public JSONObject createErroCodeCollect(Auth auth, String version,
                                            Object... params) {
        // Same path as createConfig, with the method "log/errorcode".
        return createRequestJson(auth, version, "log/errorcode", params);
    }

    /**
     * Header first, then params built from auth plus the key/value extras, then method and params
     * are attached. On a JSONException the method returns null rather than a partial body.
     */
    public JSONObject createRequestJson(Auth auth, String version, String method, Object... params) {
        JSONObject object = null;
        try {
            object = createJSONHeader();
            JSONObject param = createJSONParams(auth, version, params);
            // 参数体
            appendJsonItem(object, "method", method);
            appendJsonItem(object, "params", param);

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }


}
