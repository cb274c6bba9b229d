/*
 * Static network helpers: connectivity checks for WiFi, the active network, cmwap and the
 * preferred APN; raw HttpURLConnection GET, POST and byte downloads that open through
 * getURLConnection and drain the body with copy; and JSON-RPC 2.0 calls posted through
 * connServerForResult with Apache HttpClient. queryCloundContactsNum sends a batch of
 * session-renew, contact-count and open-sync requests and matches the replies by id. When the
 * session changes, it stores the new one through saveData into LoginInfoSP and SyncSP. Every field
 * is a static final constant, and each request opens and closes its own connection.
 */
package com.chinamobile.contacts.im.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.icloud.im.sync.model.Auth;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtilities {
    /**
     * connServerForResult returns these in place of a response body when the request fails, so
     * callers compare the result with them before parsing.
     */
    public static final String CLIENT_PROTOCOL_EXCEPTION = "client procotol exception";
    public static final String NETWORK_IO_EXCEPTION = "network io exception";
    private static final String BASE_URL = "http://203.0.113.35";
    private static final String LOGIN_URI = "http://203.0.113.35/auth.php?authType=%s&platfrom=mcontact&from=%s&username=%s&password=%s&version=%s&client_id=4";
    private static final String AUTH_URI = "http://203.0.113.35/auth.php";
    
    
    public static final String QUERYACTION = "queryContactCount";
    
    /**
     * Action codes for authenticate, which branches only on WEIBOLOGINACTION.
     */
    public static final int WEIBOLOGINACTION = 101;
    public static final int SMSLOGINACTION = 102;
    public static final int GETSMSACTION = 103;
    
    /**
     * Values that dealErrorCode can hand back to queryCloundContactsNum in place of a contact
     * count.
     */
    private static final int QUERYTIMEOUT = -1;
    private static final int QUERYTSESSIONERROR = -2;
    
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Both checks must pass, so any state other than WIFI_STATE_ENABLED, such as enabling,
        // yields false.
        return (wifiManager.isWifiEnabled()) && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    public static boolean isNetWorkEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Checks availability, not connection, so a network that is available but not yet
        // connected returns true; no active network returns false.
        return (networkInfo != null) && (networkInfo.isAvailable());
    }

    public static URLConnection getURLConnection(Context mContext, String URL) {
        URLConnection conn = null;
        try {
            URL myURL = new URL(URL);
            // openConnection does not contact the server; the caller connects later. A malformed
            // URL is logged and null is returned, which callers must handle.
            conn = myURL.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    public static void saveData(Context mContext, Auth auth) {
        LogUtils.e("syncManager","status="+auth.isAutoSync());
        // The broadcast carries the auto-sync switch, and it carries the user id and name only
        // when the login result code is 1.
        Intent intent = new Intent("sync_switch_state_for_third");
        intent.putExtra("switch_status", auth.isAutoSync());
        if (auth != null && auth.getResult_code() == 1) {
            LogUtils.e("syncManager","userInfo.getUserId()="+auth.getUserId()+" userInfo.getUsername()="+auth.getUsername());
            intent.putExtra("userid",auth.getUserId());
            intent.putExtra("username", auth.getUsername());
        }
        mContext.sendBroadcast(intent);
        // Sync status 0 is stored when auto sync is on and 3 when it is off.
        SyncSP.saveContactSyncStatus(mContext, auth.isAutoSync() ? 0 : 3);

        boolean isCheckNumber = LoginInfoSP.isCheckedBunding(mContext);

        // Current user, binding flag, mobile and item are read back from LoginInfoSP and written
        // again unchanged. Username, password, user_id_139 and session come from auth, and the
        // checked-binding flag read just above is kept.
        LoginInfoSP.saveAllData(mContext, LoginInfoSP.getUser(mContext), auth.getUsername(),
                auth.getPassword(), true, LoginInfoSP.isBunding(mContext),
                LoginInfoSP.getMobile(mContext), LoginInfoSP.getItem(mContext), auth.getUser_id_139(),auth.getSession(), isCheckNumber);
    }
    
    public static boolean convertStringToBoolean(String b) {
        // Only the exact string "1" maps to true; null, empty, "true" or "0" all give false.
        boolean bool = false;
        if (!TextUtils.isEmpty(b)) {
            if (b.equals("1")) {
                bool = true;
            }
        }
        return bool;
    }
    
    public static boolean isCmwap(Context mContext) {
        boolean isCmwap = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // WiFi is excluded first, so only a non-WiFi active network can be reported as cmwap.
        if (info != null && info.getType() != connectivityManager.TYPE_WIFI) {
            String typeName = info.getTypeName();
            String extraInfo = info.getExtraInfo();
            // A null type name or extra info becomes an empty string so the case-insensitive
            // contains checks cannot throw; a match in either one is enough.
            typeName = (typeName == null) ? "" : typeName;
            extraInfo = (extraInfo == null) ? "" : extraInfo;
            if (typeName.toLowerCase().contains("cmwap")) {
                isCmwap = true;
            }
            if (extraInfo.toLowerCase().contains("cmwap")) {
                isCmwap = true;
            }
        }
        return isCmwap;
    }

    private static final String PREFER_APN_URI = "content://telephony/carriers/preferapn";
    
    public static String getCurrentDataConn(Context context) {
        String apnName = "";
        ContentResolver resolver = context.getContentResolver();
        // Reads the apn column of the preferred APN row; if the query returns null or no row, the
        // empty string set above is returned.
        Cursor cur = resolver.query(Uri.parse(PREFER_APN_URI), new String[] { "apn" },
                null, null, null);
        if (cur != null && cur.moveToNext()) {
            try {
                apnName = cur.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
        }
        return apnName;
    }
    
    public static Entity authenticate(Context mContext,int action,String userName,String passwd) {
        if (!TextUtils.isEmpty(passwd)) {
            // The password bytes are first turned into hex text, and that text is Base64 encoded
            // with NO_WRAP so the result has no line breaks inside the URL.
            String base64passwd = Base64.encodeToString(HexDump.toHexString(
                    passwd.getBytes()).getBytes(), android.util.Base64.NO_WRAP);
            String url = null;
            if (action == WEIBOLOGINACTION) {
                // Fills LOGIN_URI's placeholders in order: auth type "1", the channel, user name,
                // encoded password and app version.
                url = String.format(LOGIN_URI, "1", ApplicationUtils.getChannel(mContext),userName, base64passwd,getVersion(mContext));
                String r = doGet(mContext, url);                
                if (r != null) {
                    getMap4Json(r);
                }
            }
        }
        return null;
    }
    
    public static HashMap<String, String> getMap4Json(String r) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        String key = null;
        Object value = null;
        try {
            JSONObject obj = new JSONObject(r);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                value = obj.get(key);
                if (!TextUtils.isEmpty(key)){
                    // Values under upgrade and user_item are parsed as nested objects and merged
                    // into the same flat map, so their keys sit beside top-level keys and can
                    // replace one with the same name. Example: {"a":1,"upgrade":{"b":"x"}} gives
                    // a=1 and b=x, all as strings.
                    if (key.equals("upgrade")||key.equals("user_item")) {
                        resultMap.putAll(getMap4Json(value.toString()));
                    } else {
                        resultMap.put(key, value.toString());
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the map holds whatever keys were read before it, which is none when
            // the input is not JSON at all.
            e.printStackTrace();
        }
        return resultMap;
    }
	

    public static String getVersion(Context mContext) {
        String version = "0.0.0";
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    public static String doPost(Context mContext, String... params) {
        String responee = null;
        HttpURLConnection conn = null;
        // params[0] is the URL and the optional params[1] is the request body; an empty URL
        // returns null before any connection is made.
        if (TextUtils.isEmpty(params[0])) {
            return null;
        }
        try {
            // If getURLConnection returns null, the next call throws, and the outer catch turns
            // that into a null result.
            conn = (HttpURLConnection) getURLConnection(mContext, params[0]);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "GB2312");
            conn.setRequestProperty("content-type", "text/html");
            // The connect limit and the read limit each use the 60-second HTTP_REQUEST_TIMEOUT_MS.
            conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.connect();
            InputStream in = null;
            OutputStream out = null;
            try {
                // The body is written only when a second parameter is given. Closing the writer
                // flushes its buffered characters to the connection before the response is read.
                if (params.length > 1) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn
                            .getOutputStream());
                    writer.write(params[1]);
                    writer.close();
                }
                 in = conn.getInputStream();
                 ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                 out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                 copy(in, out);
                 // The buffered stream holds up to IO_BUFFER_SIZE bytes, so it must be flushed
                 // before dataStream is read, or a short response would come back empty or cut
                 // off.
                 out.flush();
                 dataStream.toByteArray();
                 // Bytes are decoded with the platform default charset.
                 responee = new String(dataStream.toByteArray());
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

        } catch (Exception e) {
            // Any failure, including a bad URL or a network error, yields null, so callers treat
            // null as no response.
            e.printStackTrace();
            responee = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responee;
    }
    
    public static String doGet(Context mContext, String... params) {
        String responee = null;
        HttpURLConnection conn = null;
        // Same flow as doPost without a body: params[0] is the URL and any further parameters are
        // ignored.
        if (TextUtils.isEmpty(params[0])) {
            return null;
        }
        try {
            conn = (HttpURLConnection) getURLConnection(mContext, params[0]);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_REQUEST_TIMEOUT_MS);
            conn.connect();
            InputStream in = null;
            OutputStream out = null;
            try {

                 in = conn.getInputStream();
                 ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                 out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                 copy(in, out);
                 out.flush();
                 dataStream.toByteArray();
                 responee = new String(dataStream.toByteArray());
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responee = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responee;
    }
    
    /**
     * doPost and doGet use this as both the connect timeout and the read timeout, one minute each.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 60000;
    
    /**
     * Chunk size for copy and buffer size for the BufferedOutputStream that collects responses.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Returns the raw response bytes of a plain request to params[0], with no text decoding. It
     * returns null for an empty URL, a null connection or any error.
     */
    public static byte[] doInBackground(Context mContext, String... params) {
        byte[] responee = null;
        HttpURLConnection conn = null;
        if (TextUtils.isEmpty(params[0])) {
            return null;
        }       
        try {
            conn = (HttpURLConnection) getURLConnection(mContext, params[0]);
            if (conn == null) {
                return null;
            }
            conn.connect();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = conn.getInputStream();
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                copy(in, out);
                out.flush();
                dataStream.toByteArray();
                responee = dataStream.toByteArray();
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responee = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responee;
    }
    
    public static byte[] downloadAvatar(Context mContext, String url) {
        HttpURLConnection conn = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            conn = (HttpURLConnection) getURLConnection(mContext, url);
            conn.connect();
            if (conn != null) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The image is decoded and compressed again as JPEG at quality 95, so the returned
                // bytes are JPEG whatever format the server sent. A body that is not an image
                // gives a null bitmap; the next line then throws and null is returned.
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);                
                // The initial capacity is four bytes per pixel, e.g. 40,000 bytes for a 100 by 100
                // image, which JPEG output usually stays below.
                baos = new ByteArrayOutputStream(bitmap.getWidth()
                        * bitmap.getHeight() * 4);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                baos.flush();
                baos.close();
                bitmap.recycle();
                return baos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    
    /**
     * Reads chunks of up to IO_BUFFER_SIZE bytes and writes exactly the count read until end of
     * stream. Neither stream is flushed or closed here; that is left to the caller.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    public static String connServerForResult(Context mContext,
            String mServerURI, Object jsonObject) {
        // Starts empty, so a reply whose status is not 200 returns the empty string.
        String strResultValue = "";
        pLog("connServerForResult start");
        HttpClient httpClient = null;
        HttpPost httpPost = new HttpPost(mServerURI);
        try {
            // A new client is built for each call, and its connection manager is shut down in
            // finally, so no connections are reused between calls.
            httpClient = new DefaultHttpClient();
            // Connect and socket timeouts are 15 seconds each, shorter than the 60 seconds used by
            // doPost and doGet.
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 15000);
            // UTF-8 both ways: names and messages are Chinese (the defaults are ISO-8859-1)
            StringEntity s = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(s);
            // the request body carries the session, so only the URL is logged
            pLog("URL==" + mServerURI);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            pLog("http execute status==" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResultValue = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so its catch must come first to return
            // CLIENT_PROTOCOL_EXCEPTION rather than NETWORK_IO_EXCEPTION.
            pLog("protocol error");
            e.printStackTrace();
            strResultValue = CLIENT_PROTOCOL_EXCEPTION;
        } catch (IOException e) {
            pLog("IO error");
            e.printStackTrace();
            strResultValue = NETWORK_IO_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            strResultValue = NETWORK_IO_EXCEPTION;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return strResultValue;
    }
    
    public static void pLog(String string) {
        LogUtils.w("long", "Network Debug##" + string);
    }
    public static String parseJson(String strResult) {
        String sessionid = "";
        try {
            // A result object supplies the session; if an error object is also present, its
            // message replaces it, so the error wins. Example: {"result":{"session":"s1"}} gives
            // s1, and {"error":{"message":"m"}} gives m.
            JSONObject jsonObj = new JSONObject(strResult)
                    .optJSONObject("result");
            if (jsonObj != null) {
                sessionid = jsonObj.getString("session");
            }
            jsonObj = new JSONObject(strResult).optJSONObject("error");
            if (jsonObj != null) {
                sessionid = jsonObj.getString("message");
                pLog(sessionid);
            }
        } catch (JSONException e) {
            // Input that is not JSON, or a result or error object missing its session or message
            // key, gives null. JSON with neither object returns the empty initial value.
            e.printStackTrace();
            sessionid = null;
        }
        return sessionid;

    }
    
    public static int queryCloundContactsNum(Context context, Auth auth, Message msg) {
        String res = null;
        JSONArray rpc_obj = new JSONArray();
        // Stays -1 unless the contact-count reply sets it, so -1 is returned both for failures and
        // for a reply without that entry.
        int contact_count=-1;
        try {
        	JSONObject jsonContact = JSONObjectFactory.getInstance().createJsonObjectRequest(JSONObjectFactory.MODE_QUERY_CONTACT, auth, ApplicationUtils.getVersionName(context));
        	JSONObject jsonSession = JSONObjectFactory.getInstance().createJsonObjectRequest(JSONObjectFactory.MODE_SESSION_RENEW, auth, ApplicationUtils.getVersionName(context));
        	JSONObject jsonOpenSync = JSONObjectFactory.getInstance().createJsonObjectRequest(JSONObjectFactory.MODE_OPEN_SYNC, auth, ApplicationUtils.getVersionName(context));
            // The batch order is session renew, contact count, then open sync. Replies are matched
            // by the id each request carries, not by their position.
            rpc_obj.put(jsonSession);
        	rpc_obj.put(jsonContact);
            rpc_obj.put(jsonOpenSync);
            res = connServerForResult(context, GlobalAPIURLs.BASE_MCLOUD_URL, rpc_obj);
            // On failure connServerForResult returns the empty string or one of its error
            // constants. Neither parses as a JSON array, so the catch below sets -1.
            if (res != null){
            	JSONArray json_array = new JSONArray(res);
            	if(json_array != null && json_array.length() > 0){
            		for(int i = 0; i< json_array.length(); i++){
                        JSONObject jobj = json_array.getJSONObject(i);
    		            String request_id = jobj.getString("id");
    		            if (request_id != null && request_id.equals(jsonContact.get("id"))){
        		            if (jobj.has("result")) {
        		                JSONObject res_obj = jobj.getJSONObject("result");
        		                String count = res_obj.optString("count");
        		                // A missing or empty count becomes -1; otherwise the text is
        		                // parsed, e.g. "42" gives 42. A non-numeric count throws into the
        		                // catch and also gives -1.
        		                contact_count = Integer.valueOf(TextUtils.isEmpty(count) ? "-1" : count.toString());
        		            }else if (jobj.has("error")) {
		                    	JSONObject errObj = jobj.getJSONObject("error");
		                    	String code = errObj.optString("code");
		                    	// dealErrorCode maps the error code, so session errors give a
		                    	// negative constant instead of a count.
		                    	contact_count = dealErrorCode(code);
    		                }else {
    		                    contact_count = -1;
    		                }
    		            }else if (request_id != null && request_id.equals(jsonSession.get("id"))){
		                    if (jobj.has("result")) {
				                JSONObject result = jobj.getJSONObject("result");
		                        String session = result.optString("session");
		                        // A renewed session that differs from the stored one is written
		                        // into auth and persisted through saveData, which also sends the
		                        // sync-switch broadcast.
		                        if(!auth.getSession().equals(session)){
		                        	LogUtils.e("ContactManager", "need refresh session.");
		                        	auth.setSession(session);
		                        	NetworkUtilities.saveData(context, auth);
		                        }
		                    }else if(jobj.has("error")){
		                        JSONObject errorObj = jobj.getJSONObject("error");
		                        String errorCode = errorObj.optString("code");
		                        LogUtils.e("ContactManager", "session renew:"+errorCode);
		                    }
    		            }else if(request_id != null && request_id.equals(jsonOpenSync.get("id"))){
                            if (jobj.has("result")) {
                                JSONObject result = jobj.getJSONObject("result");
                                String status = result.optString("status");
                                // An open-sync status other than "1" notifies the caller's handler
                                // with what = 3; a null msg skips the notification.
                                if (!status.equals("1") && msg != null) {
                                    msg.what = 3;
                                    msg.sendToTarget();
                                }
                            }else {
                                    // Any reply without a result is read as an error. If it has no
                                    // error object either, getJSONObject throws and the whole call
                                    // returns -1.
                                    JSONObject errorObj = jobj.getJSONObject("error");
                                    String errorCode = errorObj.optString("code");
                                    LogUtils.e("OpenSync", "session renew:"+errorCode);
                            }
    		            }    		        
    			    }
            	}
            }else{
            	contact_count = -1;
            }
        }  catch (Exception e) {
        	contact_count = -1;
        }

        return contact_count;

    }
    
    // session errors map to QUERYTSESSIONERROR, other codes are returned as numbers
    private static int dealErrorCode(String code) {
        int contact_count = -1;
        if(code.equals("-32032") || code.equals("-32034")){
        	contact_count = QUERYTSESSIONERROR;
        }else if(code.equals("-32032")){
        	contact_count = QUERYTIMEOUT;
        }else{
        	// Other codes are parsed as integers. A non-numeric or empty code throws
        	// NumberFormatException, which queryCloundContactsNum catches and turns into -1.
        	contact_count = Integer.valueOf(code);
        }
        return contact_count;
    }
    
    public static String updateAutoSyncState(Context mContext, Auth auth,boolean status) {
        // Builds one JSON-RPC 2.0 request whose method turns automatic contact sync on when status
        // is true and off when it is false. The reply or failure text of connServerForResult is
        // returned as it is.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_param = new JSONObject();
        try {
            jsonObject_param.put("session", auth.getSession()).put("device_id",
                    ApplicationUtils.getUUID(mContext));
            jsonObject.put("id", LoginManager.getConnServerID()).put("jsonrpc",
                    "2.0").put("params", jsonObject_param).put("method",
                    status ? "contact/auto/sync/set" : "contact/auto/sync/unset");
            return connServerForResult(mContext, GlobalAPIURLs.BASE_MCLOUD_URL,jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request returns this marker text and the server is not
            // called.
            return "JSONException";
        }

    }
    
    /**
     * Asks the server for the current contact sync status, sending the same session and device id
     * parameters as updateAutoSyncState, and returns the raw reply text.
     */
    public static String dealAutoSyncState(Context mContext, Auth auth) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_param = new JSONObject();
        try {
            jsonObject_param.put("session", auth.getSession()).put("device_id",
                    ApplicationUtils.getUUID(mContext));
            jsonObject.put("id", LoginManager.getConnServerID()).put("jsonrpc",
                    "2.0").put("params", jsonObject_param).put("method",
                    "contact/sync/status");
            return connServerForResult(mContext, GlobalAPIURLs.BASE_MCLOUD_URL,
                    jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return "JSONException";
        }

    }
    
    
    /**
     * Requests a token with method sso/fetiontoken/get, sent to BASE_PIM_URL rather than
     * BASE_MCLOUD_URL. It adds domain, channel, version, client id and device id to the session
     * parameter.
     */
    public static String dealFeitonHallTask(Context mContext, Auth auth) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_param = new JSONObject();
        try {
        	jsonObject_param.put("session", auth.getSession())
    				.put("domain", "im.example")
    				.put("from", ApplicationUtils.getChannel(mContext))
    				.put("version", ApplicationUtils.getVersionName(mContext))
    				.put("client_id", ApplicationUtils.getClientId())
    				.put("device_id", ApplicationUtils.getUUID(mContext));
        	jsonObject.put("id", LoginManager.getConnServerID()).put("jsonrpc",
                    "2.0").put("params", jsonObject_param).put("method",
                    "sso/fetiontoken/get");
            return connServerForResult(mContext, GlobalAPIURLs.BASE_PIM_URL,
                    jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return "JSONException";
        }

    }
    
}
