package server;

import com.chinamobile.icloud.im.sync.model.ContactInfo;
import com.chinamobile.icloud.im.sync.platform.VCardParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contacts cloud's JSON-RPC (one request object, or a batch array answered by an array).
 * Sign-in is a plain stand-in: codes sent "by SMS" are printed on the server's output and kept
 * here for a test to deliver, a password is kept as the SHA-1 digest the client sends at login,
 * and each account gets one session. The contact store is real: each account's contacts are kept
 * as vCards and counted.
 */
public class CloudService {
    // error codes the client handles: -32224 not registered (offers registration), -32227 wrong
    // code (registration clears the code field), -32032 session invalid
    static final int ERR_NOT_REGISTERED = -32224;
    static final int ERR_WRONG_CODE = -32227;
    static final int ERR_SESSION = -32032;
    static final int ERR_WRONG_PASSWORD = -32225;
    static final int ERR_REGISTERED = -32226;
    static final int ERR_PARAMS = -32602;
    static final int ERR_METHOD = -32601;
    static final int ERR_REFUSED = -32000;

    /** Key of the registration password's DES coding, shared with the client's DES class. */
    private static final byte[] DES_KEY = "mcontact".getBytes();

    private static final class Account {
        String mobile;
        String userId;
        String passId;
        String passwordDigest; // SHA-1 of "fetion.com.cn:" + password, as auth/login sends it
        String session;
        boolean autoSync;
        final List<String> vcards = new ArrayList<String>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<JSONObject> offlineLogs = new ArrayList<JSONObject>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private volatile boolean refuseOffline;

    // ---- what tests can set and read ----

    /** The last code issued to this number (sms/get, sms/reg/get), null when none is pending. */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** The SMS the server would send with the pending code, in the form the client reads. */
    public synchronized String smsText(String mobile) {
        String code = codes.get(mobile);
        return code == null ? null : "您的验证码：" + code + "，请勿泄露给他人。";
    }

    /** Creates (or sets the password of) an account as registration would. */
    public synchronized void addAccount(String mobile, String password) {
        account(mobile, true).passwordDigest = sha1("fetion.com.cn:" + password);
    }

    /** The account's contacts as vCards (empty for an unknown account). */
    public synchronized List<String> contacts(String mobile) {
        Account a = accounts.get(mobile);
        return a == null ? new ArrayList<String>() : new ArrayList<String>(a.vcards);
    }

    /** The log/offline rows received (each the "log" object), oldest first. */
    public synchronized List<JSONObject> offlineLogs() {
        return new ArrayList<JSONObject>(offlineLogs);
    }

    /** When set, log/offline is refused (an error reply, so the client keeps its rows). */
    public void setRefuseOffline(boolean refuse) {
        refuseOffline = refuse;
    }

    // ---- protocol ----

    String handle(String body) {
        body = body.trim();
        try {
            if (body.startsWith("[")) {
                JSONArray batch = new JSONArray(body);
                JSONArray replies = new JSONArray();
                for (int i = 0; i < batch.length(); i++) {
                    replies.put(handle(batch.getJSONObject(i)));
                }
                return replies.toString();
            }
            return handle(new JSONObject(body)).toString();
        } catch (JSONException e) {
            return reply(null, null, error(-32700, "Parse error")).toString();
        }
    }

    private synchronized JSONObject handle(JSONObject req) throws JSONException {
        Object id = req.opt("id");
        String method = req.optString("method");
        JSONObject p = req.optJSONObject("params");
        if (p == null) {
            p = new JSONObject();
        }
        try {
            return reply(id, call(method, p), null);
        } catch (RpcError e) {
            return reply(id, null, error(e.code, e.getMessage()));
        }
    }

    private Object call(String method, JSONObject p) throws JSONException, RpcError {
        if ("sms/get".equals(method) || "sms/reg/get".equals(method)) {
            String mobile = required(p, "mobile");
            if ("sms/reg/get".equals(method) && accounts.containsKey(mobile)
                    && accounts.get(mobile).passwordDigest != null) {
                throw new RpcError(ERR_REGISTERED, "该手机号已注册，请直接登录");
            }
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            // the server stands in for the SMS gateway too: each SMS sent is shown on its output
            System.out.println("SMS to " + mobile + ": " + smsText(mobile));
            return new JSONObject().put("mobile", mobile);
        } else if ("user/reg".equals(method)) {
            String mobile = required(p, "mobile");
            takeCode(mobile, p.optString("code"));
            Account a = account(mobile, true);
            a.passwordDigest = sha1("fetion.com.cn:" + desDecrypt(required(p, "password")));
            return new JSONObject().put("mobile", mobile).put("pass_id", a.passId)
                    .put("user_id", a.userId);
        } else if ("auth/login".equals(method)) {
            return login(p);
        } else if ("log/offline".equals(method)) {
            if (refuseOffline) {
                throw new RpcError(ERR_REFUSED, "服务器暂不接收统计");
            }
            JSONObject log = p.optJSONObject("log");
            if (log == null) {
                throw new RpcError(ERR_PARAMS, "缺少log");
            }
            offlineLogs.add(log);
            return 1;
        }
        Account a = sessions.get(p.optString("session"));
        if (a == null) {
            throw new RpcError(ERR_SESSION, "会话已失效，请重新登录");
        }
        if ("auth/session/renew".equals(method)) {
            return new JSONObject().put("session", a.session);
        } else if ("contact/count".equals(method)) {
            return new JSONObject().put("count", a.vcards.size());
        } else if ("contact/sync/status".equals(method)) {
            return new JSONObject().put("status", a.autoSync ? "1" : "0");
        } else if ("contact/auto/sync/set".equals(method) || "contact/auto/sync/unset".equals(method)) {
            a.autoSync = method.endsWith("/set");
            return new JSONObject().put("status", a.autoSync ? "1" : "0");
        } else if ("contact/download".equals(method)) {
            return new JSONObject().put("vcards", new JSONArray(a.vcards)).put("count", a.vcards.size());
        } else if ("contact/upload".equals(method)) {
            JSONArray in = p.optJSONArray("vcards");
            String mode = p.optString("sync_mode");
            if (in == null || !("o".equals(mode) || "m".equals(mode))) {
                throw new RpcError(ERR_PARAMS, "参数错误");
            }
            if ("o".equals(mode)) {
                a.vcards.clear();
            }
            // merge adds only contacts the cloud lacks (same name and numbers, as the client's key)
            Set<String> keys = new HashSet<String>();
            for (String v : a.vcards) {
                keys.add(key(v));
            }
            for (int i = 0; i < in.length(); i++) {
                String v = in.getString(i);
                if (key(v) != null && ("o".equals(mode) || keys.add(key(v)))) {
                    a.vcards.add(v);
                }
            }
            return new JSONObject().put("count", a.vcards.size());
        }
        throw new RpcError(ERR_METHOD, "Method not found: " + method);
    }

    private JSONObject login(JSONObject p) throws JSONException, RpcError {
        String mobile = required(p, "username");
        String password = required(p, "password");
        Account a;
        if (p.optInt("pwd_type") == 1) {
            // login by SMS code: the code proves the number, so a new number gets an account
            takeCode(mobile, password);
            a = account(mobile, true);
        } else {
            a = accounts.get(mobile);
            if (a == null || a.passwordDigest == null) {
                throw new RpcError(ERR_NOT_REGISTERED, "该帐号尚未注册，是否立即注册？");
            }
            if (!a.passwordDigest.equalsIgnoreCase(password)) {
                throw new RpcError(ERR_WRONG_PASSWORD, "密码错误");
            }
        }
        if (a.session == null) {
            a.session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(a.session, a);
        }
        return new JSONObject().put("session", a.session).put("user_id", a.userId)
                .put("pass_id", a.passId).put("mobile", a.mobile)
                .put("contact_user_id", a.userId).put("auto_sync_status", a.autoSync ? "1" : "0");
    }

    private void takeCode(String mobile, String code) throws RpcError {
        String issued = codes.get(mobile);
        if (issued == null || !issued.equals(code)) {
            throw new RpcError(ERR_WRONG_CODE, "验证码错误");
        }
        codes.remove(mobile);
    }

    private Account account(String mobile, boolean create) {
        Account a = accounts.get(mobile);
        if (a == null && create) {
            a = new Account();
            a.mobile = mobile;
            a.userId = String.valueOf(nextUserId++);
            a.passId = "8" + a.userId;
            accounts.put(mobile, a);
        }
        return a;
    }

    /** The client's identity of a contact (ContactInfo.getKey), null for text with no vCard. */
    private static String key(String vcard) {
        ContactInfo c = VCardParser.parseVCard(vcard);
        return c == null ? null : c.getKey();
    }

    private static String required(JSONObject p, String name) throws RpcError {
        String v = p.optString(name);
        if (v.length() == 0) {
            throw new RpcError(ERR_PARAMS, "缺少参数" + name);
        }
        return v;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(Object id, Object result, JSONObject error) {
        try {
            JSONObject r = new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id);
            return error != null ? r.put("error", error) : r.put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes the client's DES.desENC + byte2hex of the registration password. */
    private static String desDecrypt(String hex) throws RpcError {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            throw new RpcError(ERR_PARAMS, "密码格式错误");
        }
    }

    /** Lower-case hex SHA-1, as the client's HttpUtils.Sha1. */
    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
