/*
 * Static helpers shared across the app: device and SIM identity queries, network and storage
 * checks, phone-number rules, text cleanup and re-decoding, unit conversion, hashing, avatar
 * cropping, and launcher shortcut management. A few results are worked out once and kept in static
 * fields (the OPHONE flag, the version name), while the channel is cached through OtherSP and
 * login and binding data come from LoginInfoSP. Shortcut creation first calls IfaddShortCut, which
 * picks a launcher provider URI from the SDK level, getMobileManufacturer and getMobileModel. It
 * only broadcasts an install when no matching row exists. Activities can be started by a
 * case-insensitive name through activityHashMap and getIntent, and registration and tokens are
 * delegated to AOEHelperUtils.
 */
package com.chinamobile.contacts.im.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.SettingNewLoginMainActivity;
import com.chinamobile.icloud.im.aoe.util.AOEHelperUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationUtils {

    /**
     * Tag values passed to addShortcut as tagId. SMS_SHORTCUT and DIAL_SHORTCUT each select their
     * own target activity, and every other tag falls through to the contact activity. The tag is
     * also set as the type of the launched intent.
     */
    public static final String DIAL_SHORTCUT = "dial_shortcut";

    public static final String SMS_SHORTCUT = "sms_shortcut";

    public static final String CONTACTS_SHORTCUT = "contact_shortcut";

    public static final String CAIYUN_SHORTCUT = "caiyun_shortcut";

    /**
     * Holds the system sound-effects setting last read by updateConfig, or 0 if the setting is
     * absent.
     */
    public static int SOUND;

    /**
     * Tri-state cache for isOphone: null means not yet computed, after which it keeps the first
     * answer for the life of the process.
     */
    private static Boolean isOPhone = null;

    public static boolean incoming = false;

    private static String versionName;
    private static final String ANDROID_CLIENT_ID = "4";
    private static int versionCode = -1;
    public static HashMap<String, Class> activityHashMap = new HashMap<String, Class>();
    private static final String TAG = "ApplicationUtils";
    static {
        if (activityHashMap == null) {
            activityHashMap = new HashMap<String, Class>();
        }

        // getIntent lower-cases the requested name before looking it up, so every key put here
        // must already be lower case, for example "settingnewloginmainactivity".
        activityHashMap.put("SettingNewLoginMainActivity".toLowerCase(), SettingNewLoginMainActivity.class);
    }


    public static boolean isOphone() {
        // The manufacturer check runs only on the first call. Later calls return the cached
        // Boolean even if the build values were different.
        if (isOPhone == null) {
            if (getMobileManufacturer().contains("OPHONE")) {
                isOPhone = true;
            } else {
                isOPhone = false;
            }
        }
        return isOPhone;
    }

    public static final String getMobileManufacturer() {
        String MANUFACTURER = android.os.Build.MANUFACTURER;
            // When the manufacturer reads "unknown" in any case, the model is returned as is and
            // not upper-cased, so callers' contains checks on upper-case words may miss on that
            // path.
            if (MANUFACTURER.toUpperCase().equals("UNKNOWN")) {
                return getMobileModel();
            }
        return MANUFACTURER.toUpperCase();
    }

    public static String getAOIToken(Context mContext){
       return  AOEHelperUtils.getAoiToken(mContext);
    }

    public static final String getMobileModel() {
        return android.os.Build.MODEL;
    }

    public static void closeCursor(Cursor cursor){
        // Accepts null and swallows any close failure, so it can be called unconditionally from
        // cleanup paths.
        try {
            if(cursor != null){
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getUUID(Context ctx) {
        return AOEHelperUtils.getAndSaveDevice_id(ctx);
    }


    public static String getChannel(Context context) {
        // A non-empty value from OtherSP wins. Otherwise the MOBILE_CHANNEL meta-data of the
        // application package is read and saved so later calls skip the package lookup.
        String channel = OtherSP.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo pinfo = context.getPackageManager().getApplicationInfo(
                        App.getApplication().getPackageName(),
                        PackageManager.GET_META_DATA);
                // If the meta-data block or the key is missing, this throws, the catch logs it,
                // and the method returns "". Nothing is saved in that case, so the lookup is
                // retried on the next call.
                channel = pinfo.metaData.get("MOBILE_CHANNEL").toString();
                OtherSP.saveChannel(context, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel = channel == null ? "" : channel;
        }
        return channel;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. For
        // example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which is 17 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse. For example, 31 px at density 2.0 gives 15.5 + 0.5 = 16.0,
        // which is 16 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    // 判断传入字符串是否乱码。。。。。
    public static boolean isGarbled(String txt) {
        // Starts as true, so text that contains a '?' skips the byte check entirely and is
        // reported as garbled.
        boolean result = true;
        int count_char = 0;
        char[] c = txt.toCharArray();
        for (char ch : c) {
            if (ch == '?') {
                count_char++;
            }
        }
        // 过滤“?”>0%的情况
        if (count_char <= c.length * 0) {
            int count = 0;
            int garbedNum = 0;
            try {
                // Encoding to ISO-8859-1 maps each char up to U+00FF to one byte and any char it
                // cannot map to '?' (63). Because the text had no '?', a 63 here means a char
                // beyond Latin-1, such as a CJK character, and the text is treated as properly
                // decoded.
                byte[] bytes = txt.getBytes("iso8859-1");
                for (byte b : bytes) {
                    // 如果是有ANSI待转字符“?”，不是乱码
                    if (b == 63) {
                        return false;
                    }
                    if (b >= 0) {
                        count++;
                    } else if (b < 0) {
                        garbedNum++;
                    }
                }
                // Garbled means at least one byte is negative, that is, a char in U+0080..U+00FF.
                // For example, "Ã©" gives bytes 0xC3 0xA9, so it is garbled, while "abc" is all
                // non-negative, so it is not.
                result = count != bytes.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
        return result;
    }

    public static int phoneWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static String getVersionName(Context context) {

        // The version name is looked up only while the cache is still null. A failed lookup leaves
        // it null, so the next call tries again.
        if (versionName==null){
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息

            try {
                PackageInfo packInfo = packageManager.getPackageInfo(context
                        .getPackageName(), 0);
                if (packInfo != null)
                    versionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return versionName;
    }

    public static Notification createNotification() {
        Notification notification = new Notification();
        // Auto-cancel makes the notification disappear once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    public static void cleanNotification(Context ctx) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under this fixed id. Ones posted under other ids
        // stay.
        manager.cancel(19191919);
    }

    public static String generateString(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        // length counts random ints, not characters. Each int adds up to 11 chars, including a
        // possible minus sign, so length 2 can give something like "-1234567890987654321".
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt());
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            result = false;
        } else {
            // Returns true as soon as any network reports CONNECTED. A null manager or null array
            // gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts. Read-only or shared media returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getMacAddress(Context context) {
        String macStr;
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // A null MAC becomes the literal "unknown" so callers always get a non-null string.
        if (info.getMacAddress() != null)
            macStr = info.getMacAddress();
        else {
            macStr = "unknown";
        }
        return macStr;
    }

    public static String getPhoneMark(Context context) {
        String phoneMark;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Prefers the telephony device id and falls back to the Wi-Fi MAC when the id is empty. A
        // null result from either source becomes "".
        if (TextUtils.isEmpty(tm.getDeviceId())) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            phoneMark = info.getMacAddress();
        } else {
            phoneMark = tm.getDeviceId();
        }
        return phoneMark == null ? "" : phoneMark;
    }

    public static final String getMobileBrand() {
        String MODEL = android.os.Build.BRAND;
        // Only an exactly empty brand is replaced. A null brand would be returned as null.
        if ("".equals(MODEL)) {
            MODEL = "unknown";
        }
        return MODEL;
    }

    public static String getClientId() {
        return ANDROID_CLIENT_ID;
    }

    public static int getSystemVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String encrypt(String encodeStr, String value) {
        MessageDigest md;
        try {
            // encodeStr is a MessageDigest algorithm name. An unsupported name logs the error and
            // yields "" instead of throwing.
            md = MessageDigest.getInstance(encodeStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // value is encoded with the platform default charset, so the same text can hash
        // differently under a different default charset.
        md.update(value.getBytes());
        byte[] md5Bytes = md.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255. Values under 16 get a leading
            // zero so every byte gives exactly two hex digits, for example byte -1 becomes "ff"
            // and byte 10 becomes "0a".
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

    public static String getStringOfGarbled(String txt, int time) {
        // Each pass re-reads the Latin-1 bytes as UTF-8 and recurses with time - 1. There are at
        // most time + 1 passes, a negative time returns the text unchanged, and an encoding
        // failure returns null.
        if (isGarbled(txt) && time >= 0) {
            try {
                String gar = new String(txt.getBytes("iso8859-1"), "utf-8");
                txt = getStringOfGarbled(gar, time - 1);
            } catch (UnsupportedEncodingException e) {
                txt = null;
            }
        }
        return txt;
    }

    /**
     * 判断是否是手机号
     *
     * @param input
     * @return
     */
    public static boolean isPhoneNumber(String input) {
        // The regex accepts exactly 11 digits starting with 13, 15 or 18. Separately, any input
        // starting with "147" passes regardless of its length, so "147" alone returns true. A null
        // input throws.
        String regex = "^1([358])\\d{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        boolean b = m.matches();
        return input.startsWith("147") || b;
    }

    public static String getUserName(Context context) {
        String userName = "";
        // Returns "" unless LoginInfoSP reports a logged-in user.
        if (LoginInfoSP.isLogin(context)) {
            userName = LoginInfoSP.getUserName(context);
        }
        return userName;
    }

    /**
     * 过滤掉除字母、数字、汉字及常用标点以外的字符
     *
     * @param str
     * @return
     */
    public static String filterString(CharSequence str) {
        // Underscores are stripped first because the \w class below counts '_' as a word char and
        // would otherwise keep it.
        String str1 = str.toString().replace("_", "");
        // Removes every run of chars that are not letters, digits, CJK ideographs in
        // U+4E00..U+9FA5, or the listed full-width and ASCII punctuation. For example, "a_b!c，"
        // becomes "abc，".
        String REGEX = "[^\\w\u4e00-\u9fa5，。；：、,.:;]+";
        String REPLACE = "";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(str1);
        return m.replaceAll(REPLACE);
    }

    private static boolean isXiaoMi() {
        String strBrand = android.os.Build.BRAND;
        // Compares the lower-cased Build.BRAND against a fixed brand word, so any casing of the
        // brand matches.
        return strBrand.toLowerCase().contains("xiaomi");
    }

    private static boolean isPotentialLocalEmergencyNumber(CharSequence phoneNumber) {
        // Matches only these five exact short numbers. Longer input or input with a prefix returns
        // false.
        return phoneNumber != null && (phoneNumber.equals("110") || phoneNumber.equals("112") || phoneNumber.equals("119") || phoneNumber.equals("120") || phoneNumber.equals("122"));
    }

    private static void dialNumberForXiaoMi(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Targets one fixed dialer activity by class name and passes the number as a tel: URI to
        // open it with that number.
        intent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static boolean isCMCCPhone(String number) {
        // Empty input is rejected. Longer input keeps its last 11 chars so a country prefix is
        // dropped, for example "+8613912345678" becomes "13912345678".
        if (TextUtils.isEmpty(number)) {
            return false;
        } else if (number.length() > 11) {
            number = number.substring(number.length() - 11);
        }
        // Accepts 11-digit numbers whose first three digits are 134-139, 147, 150-152, 157-159,
        // 182, 183, 187 or 188.
        String regex = "^1(3[4-9]|47|5[012789]|8[2378])\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        boolean result = m.matches();
        // This one fixed number is excluded even though it matches the pattern.
        if (number.equals("13800138000"))
            return false;
        else
            return result;
    }

    public static String getIMEIAndIMSI(Context context) {
        String phoneMark;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        phoneMark = "";
        // The result is always "deviceId|subscriberId" with either side possibly empty. For
        // example, a device with no SIM gives "<id>|", and the separator is never dropped.
        if (TextUtils.isEmpty(tm.getDeviceId())) {
        } else {
            phoneMark = tm.getDeviceId();
        }
        if (TextUtils.isEmpty(tm.getSubscriberId())) {
            phoneMark += "|";
        } else {
            phoneMark += "|" + tm.getSubscriberId();
        }
        return phoneMark;
    }

    public static String getDeviceIMEI(Context context) {
        String phoneMark;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneMark = "";
        // Returns "" rather than null when the telephony service has no device id.
        if (TextUtils.isEmpty(tm.getDeviceId())) {
        } else {
            phoneMark = tm.getDeviceId();
        }
        return phoneMark;
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo pinfo = null;
        try {
            // The flag argument is passed through as is. A missing package logs and returns null,
            // so callers must check for null.
            pinfo = App.getApplication().getPackageManager().getPackageInfo(App.getApplication().getPackageName(),
                    16384);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return pinfo;
    }

    public static String getSubscriberId(Context context){
        String imsi = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        
        // Empty or null subscriber ids become the literal "unknown".
        imsi =  TextUtils.isEmpty(imsi)?"unknown":imsi;
       return imsi;
    }
    public static boolean isChinaMobileNet(Context context) {
        boolean result = false;
        String mcc = "";
        String mnc = "";
        TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String iccopr = telmanager.getSimOperator();
        // The SIM operator string is MCC followed by MNC, and at least 5 chars are needed to split
        // it. For example, "46002" gives mcc "460" and mnc "02", which returns true, while "46001"
        // or a missing SIM returns false.
        if (iccopr != null && iccopr.length() > 4) {
            mcc = iccopr.substring(0, 3);
            mnc = iccopr.substring(3, 5);
        }
        if (mcc.equals("460") && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))) {
            result = true;
        }
        return result;
    }

    public static StateListDrawable newDrawableSelector(Context context, int idNormal, int idPressed, int idFocused, int idSelected) {

        StateListDrawable bg = new StateListDrawable();
        // Passing -1 for an id leaves that state's drawable null.
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
        Drawable selected = idSelected == -1 ? null : context.getResources().getDrawable(idSelected);
        // StateListDrawable uses the first entry whose states match, so pressed wins over focused
        // and focused over selected. The empty-state normal entry must be added last because it
        // matches every state.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused}, focused);
        bg.addState(new int[]{android.R.attr.state_selected}, selected);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    public static boolean IfaddShortCut(Context context,String str)
    {
        boolean isInstallShortcut=false;
        final ContentResolver cr =context.getContentResolver();
        LogUtils.e("IfaddShortCut", "getSystemVersion():" + getSystemVersion() + "--------------");
        LogUtils.e("IfaddShortCut", "getSystemVersion():" + getSystemVersion() + "-------------- getMobileModel="+getMobileModel());

        String url;
        // The launcher favorites authority is chosen by SDK level first. Below 8 and at exactly 14
        // there is one fixed authority, at 15 or 16 it depends on manufacturer or model, and every
        // other level uses a second manufacturer table.
        if (getSystemVersion() < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else if (getSystemVersion() == 14) {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }else if (getSystemVersion() == 15 || getSystemVersion() == 16) {
            if (getMobileManufacturer().contains("SAMSUNG")) {
                url = "content://com.sec.android.app.launcher.settings/favorites?notify=true";
                // Within the first manufacturer branch, this one exact model switches to a
                // different launcher authority.
                if ("GT-I9100".equals(ApplicationUtils.getMobileModel())) {
                    url = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
                }

            } else if (getMobileModel().contains("HTC")) {
                url = "content://com.htc.launcher.settings/favorites?notify=true";
            } else if (getMobileManufacturer().contains("ZTE")) {
                url = "content://com.android.launcher2.settings/favorites?notify=true";
            } else if (getMobileManufacturer().contains("HUAWEI")) {
                url = "content://com.huawei.launcher2.settings/favorites?notify=true";
            } else {
                url = "content://com.android.launcher.settings/favorites?notify=true";
            }
        } else {
            if (getMobileManufacturer().contains("SAMSUNG")) {
                url = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
            }else if (getMobileManufacturer().contains("HTC")) {
                url = "content://com.htc.launcher.settings/favorites?notify=true";
            }else if (getMobileManufacturer().contains("MOT") && getMobileModel().contains("MT870")) {
                url = "content://com.android.launcher.settings/favorites?notify=true";
            }else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
            }
        }
        LogUtils.e("应用名称",str);
        // Counts favorites whose title equals the trimmed label and whose icon belongs to this
        // app. A null cursor or zero rows means no shortcut is installed.
        Cursor c = cr.query(Uri.parse(url), new String[] { "title","iconResource" }, "title=? and iconPackage=?",
                new String[] { str.trim(),context.getPackageName() }, null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
            LogUtils.e("快捷方式","已创建");
        }else{
            LogUtils.e("快捷方式","未创建");
        }
        closeCursor(c);
        return isInstallShortcut;
    }




    public static boolean addShortcut(Context context ,String pkg,String name,int drawableId,String tagId) {
        // Does nothing and returns false when IfaddShortCut already finds a shortcut with this
        // name. Otherwise it sends the install broadcast and returns true.
        if (!IfaddShortCut(context,name)){
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        //获取app的名称Label
        String title = "unknown";
        String mainAct = null;
        int iconIdentifier = 0;
        PackageManager pkgMag = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Scans launcher activities for pkg. Only when pkg has a launcher activity are the given
        // name and icon used, otherwise the title stays "unknown" and the icon id stays 0.
        List<ResolveInfo> list = pkgMag.queryIntentActivities(queryIntent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(pkg)) {
                //获取app的名字
                title = name;
                //获取app的icon
                iconIdentifier = drawableId;
                //获取app的主界面的activity
                mainAct = "com.chinamobile.contacts.im.Main";
                break;
            }
        }

        // The duplicate extra asks the launcher not to add a second copy with the same name.
        shortcut.putExtra("android.intent.extra.shortcut.NAME", title);
        shortcut.putExtra("duplicate", false); // 设置是否重复
        // This component is replaced in every branch below, so the launched activity is decided
        // only by tagId. tagId must be non-null, since equals is called on it.
        ComponentName comp = mainAct == null ? null : new ComponentName(pkg, mainAct);
        Intent presentIntent = new Intent();

        if (tagId.equals(SMS_SHORTCUT)) {
            mainAct = "com.chinamobile.contacts.im.MmsActivity";
            comp = new ComponentName(pkg, mainAct);
            // setType puts the tag on the launched intent as its type, so the target activity can
            // tell which shortcut opened it.
            presentIntent.setAction(Intent.ACTION_MAIN).setComponent(comp).setType(tagId);
        } else if (tagId.equals(DIAL_SHORTCUT)) {
            mainAct = "com.chinamobile.contacts.im.DialActivity";
            comp = new ComponentName(pkg, mainAct);
            presentIntent.setAction(Intent.ACTION_MAIN).setComponent(comp).setType(tagId);
        } else {
            mainAct = "com.chinamobile.contacts.im.ContactActivity";
            comp = new ComponentName(pkg, mainAct);
            presentIntent.setAction(Intent.ACTION_MAIN).setComponent(comp).setType(tagId);
        }

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, presentIntent);

        Context creator = null;

        // The icon resource must be resolved in the package that owns it. If that package cannot
        // be found, or has no launcher activity, the shortcut is sent without an icon.
        if (context.getPackageName().equals(pkg)) {
            creator = context;
        } else {
            try {
                // Create a Context for the requested package
                creator = context.createPackageContext(pkg,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // With no creator context or a zero icon id, no icon extra is attached.
        if (creator != null && iconIdentifier != 0) {
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                    creator,
                    iconIdentifier);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        }
        PreferenceManager.getDefaultSharedPreferences(context);
        context.sendBroadcast(shortcut);
        return true;
        }
        return false;
    }

    public static void delShortcut(Context context) {

        // Sends three uninstall broadcasts, one per shortcut label. The shortcut intents differ:
        // the first adds task flags and the launcher category, while the other two set only the
        // action and component.
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        //获取app的名称Label
        shortcut.putExtra("android.intent.extra.shortcut.NAME", "彩云通讯录");

        String appClass = "com.chinamobile.contacts.im" + ".Main";
        ComponentName comp = new ComponentName("com.chinamobile.contacts.im", appClass);
        Intent presentIntent = new Intent();
        presentIntent.setAction(Intent.ACTION_MAIN).addFlags(
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK).setComponent(comp).addCategory(
                "android.intent.category.LAUNCHER");
        ;

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, presentIntent);

        context.sendBroadcast(shortcut);


        Intent shortcut1 = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        //获取app的名称Label
        shortcut1.putExtra("android.intent.extra.shortcut.NAME", "拨号");

        String appClass1 = "com.chinamobile.contacts.im" + ".Main";
        ComponentName comp1 = new ComponentName("com.chinamobile.contacts.im", appClass1);
        Intent presentIntent1 = new Intent();
        presentIntent1.setAction(Intent.ACTION_MAIN)
                .setComponent(comp1);
        ;

        shortcut1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, presentIntent1);
        context.sendBroadcast(shortcut1);


        Intent shortcut2 = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        //获取app的名称Label
        shortcut2.putExtra("android.intent.extra.shortcut.NAME", "信息");

        String appClass2 = "com.chinamobile.contacts.im" + ".Main";
        ComponentName comp2 = new ComponentName("com.chinamobile.contacts.im", appClass2);
        Intent presentIntent2 = new Intent();
        presentIntent2.setAction(Intent.ACTION_MAIN)
                .setComponent(comp2);
        ;

        shortcut2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, presentIntent2);
        context.sendBroadcast(shortcut2);


    }

    public static void startActivityForResult(Context ctx,
                                              String activity_name, Intent params, int requestCode) {
        // Unknown names produce a null intent, which is logged by getIntent, and nothing is
        // started.
        Intent i = getIntent(ctx, activity_name, params);
        if (i != null) {
            // Only an Activity can receive a result. Any other Context falls back to a plain
            // start, and requestCode is ignored.
            if (ctx instanceof Activity) {
                ((Activity) ctx).startActivityForResult(i, requestCode);
            } else {
                ctx.startActivity(i);
            }
        }

    }

    private static Intent getIntent(Context ctx, String activity_name, Intent params) {
        Intent i = null;
        // The lookup is case-insensitive because the name is lower-cased to match the lower-case
        // keys in activityHashMap.
        Class cls = activityHashMap.get(activity_name.toLowerCase());
        if (cls != null) {
            if (params != null) {
                // Copies the caller's extras and flags, and setClass then overrides any component
                // already set in params.
                i = new Intent(params);
            } else {
                i = new Intent();
            }
            i.setClass(ctx, cls);

        } else {
            LogUtils.e("Activity", "can't find activity named:" + activity_name);
        }
        return i;
    }

    public static void startActivity(Context ctx, String activity_name, Intent params) {
        Intent i = getIntent(ctx, activity_name, params);
        if (i != null) {
            ctx.startActivity(i);
        }
    }

    public static Bitmap getCroppedCloudBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Crops the centre square first. For example, 200x100 gives min 100 and differ 50, so
            // columns 50..149 are kept. A square input is used as is.
            int min = Math.min(width, height);
            int differ = Math.abs(width - height) / 2;

            if (width > height) {
                bitmap = Bitmap.createBitmap(bitmap, differ, 0, min, min);
            } else if (width < height) {
                bitmap = Bitmap.createBitmap(bitmap, 0, differ, min, min);
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cns = new Canvas(output);
            BitmapShader bitmapShader = new BitmapShader(
                    bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            ShapeDrawable shapeDrawable = new ShapeDrawable(
                    new OvalShape());
            shapeDrawable.getPaint().setShader(bitmapShader);
            // The oval is inset by one pixel on every side, so the corners and a one-pixel rim of
            // the ARGB output stay transparent.
            shapeDrawable.setBounds(1, 1, min - 1, min - 1);
            shapeDrawable.draw(cns);
            return output;
        }
        return null;
    }

    public static boolean isUserPhoneBunded(Context ctx) {
        String mobile = LoginInfoSP.getUserName(ctx);
        // A user name that looks like an 11-digit number starting with 1 counts as bound by
        // itself. Otherwise the stored binding flag decides.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobile.startsWith("1")) {
            return LoginInfoSP.isBunding(ctx);
        } else {
            return true;
        }
    }

    public static String getBundedPhoneNumber(Context ctx) {
        String mobile = "";
        boolean isBunding = LoginInfoSP.isBunding(ctx);
        if (isBunding) {
            mobile = LoginInfoSP.getMobile(ctx);
        }

        // If the bound mobile is missing or malformed, a well-formed user name is used in its
        // place. When neither is well-formed, the bound value is returned as is, or "" when
        // unbound.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !mobile.startsWith("1")) {
            String temp = LoginInfoSP.getUserName(ctx);
            if (!TextUtils.isEmpty(temp) && temp.length() == 11 && temp.startsWith("1")) {
                mobile = temp;
            }
        }

        return mobile;
    }

    public static void updateConfig(Context ctx) {
        boolean needUpdate = false;
        // Settings.System returns the default 0 when the sound-effects setting is absent.
        int sound = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        SOUND = sound;
        Resources res = ctx.getResources();
        if (null != res) {
            Configuration config = res.getConfiguration();
            if (null != config) {
                // The font-scale reset applies only when the SDK string parses to 14 or more.
                if (null != Build.VERSION.SDK && Integer.parseInt(Build.VERSION.SDK) >= 14) {
                    needUpdate = true;
                }
                if (needUpdate) {
                    Configuration defaulConfiguration = new Configuration();
                    defaulConfiguration.setToDefaults();
                    // A font scale equal to the default needs no update. Any other scale, such as
                    // 1.15, is reset to the default and marks the config for update.
                    if (Float.compare(config.fontScale, defaulConfiguration.fontScale) == 0) {
                        needUpdate = false;
                    } else {
                        config.fontScale = defaulConfiguration.fontScale;
                    }
                }

                // Orientation is always forced to portrait, which alone is enough to trigger an
                // update.
                if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    config.orientation = Configuration.ORIENTATION_PORTRAIT;
                    needUpdate = true;
                }
                if (needUpdate) {
                    // The Configuration object from getConfiguration is modified in place above,
                    // so it is pushed back only when something actually changed.
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
    }


    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();

        try {

            // Flag 0 requests basic package info only. Any failure leaves the empty list, so
            // callers never get null.
            apps = context.getPackageManager().getInstalledPackages(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    public static void doRegister(Context context){
        try {
            // Registration uses the cached version name and channel, and any exception is
            // swallowed so callers never see a failure.
            AOEHelperUtils.doRegister(context,getVersionName(context),getChannel(context));
        } catch (Exception e) {
        }
    }

    public static boolean query_is_register(Context context) {
        return AOEHelperUtils.is_reg_success(context);
    }

}
