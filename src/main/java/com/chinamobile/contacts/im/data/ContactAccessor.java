/*
 * Supplies contact helpers: a singleton whose concrete class is chosen at runtime, T9 digit
 * mapping for names, account-type lookup, login-state objects built from stored preferences,
 * logout, phone-number cleanup and a count of raw contacts. init() must choose the implementation
 * before getInstance() can return it, and getInstance() calls init() itself when needed. The
 * static helpers share one static context, which init() replaces on every call.
 */
package com.chinamobile.contacts.im.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.Entity;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.SyncSP;
import com.chinamobile.icloud.im.sync.model.Auth;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class ContactAccessor {

	private static ContactAccessor sInstance;

	/**
	 * Set from the app context when the class loads, and overwritten by each init() call even
	 * after the instance exists.
	 */
	protected static Context mContext = App.getAppContext();
	protected Uri contactUri;
	
	//联系人按照显示名进行排序
	public static final String CONTACT_DEFAULT_SORT = "display_name COLLATE LOCALIZED ASC";
	
	public static ContactAccessor getInstance() {
		if (sInstance == null) {
          init(App.getAppContext());
		}

		return sInstance;
	}

	public static void init(Context _context) {
		mContext = _context;
		if (sInstance == null) {
			// Build.VERSION.SDK is a string, so it is parsed. When ApplicationUtils.isOphone() is
			// true and the level is 7 or below, ContactAccessorSdkOPhone is chosen; every other
			// case gets ContactAccessorSdk5.
			int apiVersion = Integer.parseInt(Build.VERSION.SDK);
			String className;
			if (ApplicationUtils.isOphone()) {
				if (apiVersion <= 7) {
					className = "com.chinamobile.contacts.im.data.ContactAccessorSdkOPhone";
				} else {
					className = "com.chinamobile.contacts.im.data.ContactAccessorSdk5";
				}
			} else {
				className = "com.chinamobile.contacts.im.data.ContactAccessorSdk5";
			}

			try {
				// Any reflection failure, including a class that is not a ContactAccessor, is
				// rethrown as IllegalStateException.
				Class<? extends ContactAccessor> accessor = Class.forName(className).asSubclass(ContactAccessor.class);
				sInstance = accessor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public Hashtable<Integer,SimpleContact> loadContactList() {
		return null;
	}
	
	/**
	 * 获取手机中的帐户类型集合
	 */
	public static Set<String> getContactAccountTypes(Context cxt, boolean showMobileAccount) {
		Account[] accountAray = AccountManager.get(cxt).getAccounts();
		Set<String> typeSet = new HashSet<String>();
		for (int i = 0; i < accountAray.length; i++) {
			typeSet.add(accountAray[i].type);
		}
		// The set drops duplicate types. With showMobileAccount, the local type
		// ACCOUNT_MOBILE_CONTACT is added even when no account has it.
		if (showMobileAccount) typeSet.add(getDefaultAccount(cxt).type);
		
		return typeSet;
	}
	
	private static Account getDefaultAccount(Context context) {
		return new Account("手机",
				"ACCOUNT_MOBILE_CONTACT");
	}
	
	public static char[][] initT9Map() {
		// Each row starts with the character its key types, followed by the letters on that key,
		// so row 2 becomes {'2','a','b','c'}.
		final String[] T9TABLE = new String[] { /* 0 */"0", /* 1 */"1", /* 2 */"2abc",
				/* 3 */"3def", /* 4 */"4ghi", /* 5 */"5jkl", /* 6 */"6mno",
				/* 7 */"7pqrs", /* 8 */"8tuv", /* 9 */"9wxyz", /* * */"*",
				/* # */"#", /* + */"+", /* ' ' */" ", /* '_' */"_" };
		char[][] T9MAP = new char[T9TABLE.length][];

		int row_counter = 0;
		for (final String row : T9TABLE) {
			int column_counter = 0;
			T9MAP[row_counter] = new char[row.length()];
			for (final char curchar : row.toCharArray()) {
				T9MAP[row_counter][column_counter] = curchar;
				column_counter++;
			}
			row_counter++;
		}

		return T9MAP;
	}
	
    /**
     * 将英文字符串转化成数字串
     * 
     * @param englishInput
     *            英文字母串
     * @param sT9Map
     *            数字映射表
     * @return 数字串
     */
    public static String nameToNumber(String englishInput,char[][] sT9Map) {
        StringBuilder tvar = new StringBuilder();

        // Each character is lowercased and mapped to the first character of the first row that
        // contains it; unmatched characters become the first row's first character. With
        // initT9Map(), "Bob!" maps to 2, 6, 2 and then 0 for '!', giving "2620"; digits and spaces
        // map to themselves. A null input throws NullPointerException.
        for (int a = 0, len = englishInput.length(); a < len; a++) {
            boolean found = false;
            char inputchar = Character.toLowerCase(englishInput.charAt(a));

            for (final char[] row : sT9Map) {
                for (final char curchar : row) {
                    if (inputchar == curchar) {
                        found = true;
                        tvar.append(row[0]);
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                tvar.append(sT9Map[0][0]);
            }
        }

        return tvar.toString();
    }
    /**
	 * 获取auth
	 */
	public static Auth getAuth(Context context) {
		final Auth auth = new Auth();
		// Login fields and result code 1 are set only while logged in, but device and channel ids
		// are set in every case. Auto sync is on only when the stored sync status is 0.
		if (LoginInfoSP.isLogin(context)) {
			
			auth.setUserId(LoginInfoSP.getUserId(context));
			auth.setSession(LoginInfoSP.getSession(context));
			auth.setUsername(LoginInfoSP.getUserName(context));
			auth.setAutoSync(SyncSP.getContactSyncStatus(context) == 0);
			auth.setAoiToken(ApplicationUtils.getAOIToken(context));
			auth.setResult_code(1);
		}
		auth.setDeviceId(ApplicationUtils.getUUID(context));
		auth.setChannelId(ApplicationUtils.getChannel(context));
		return auth;
	}

	public static Entity getEntity(Context context) {
		final Entity entity = new Entity();
		if (LoginInfoSP.isLogin(context)) {
		
			entity.setNumber(LoginInfoSP.getUserName(context));
			entity.setResult(true);
			entity.setMobile(LoginInfoSP.getMobile(context));
			entity.setUserId(LoginInfoSP.getUserId(context));
			entity.setSession(LoginInfoSP.getSession(context));
			entity.setPasswd(LoginInfoSP.getPassword(context));
		}else{
			entity.setResult(false);
		}
		return entity;
	}
	
	/**
	 * 账户类型不在已有集合中时返回本机联系人账户类型
	 */
	
	public static String getMeansureAccount (Context context , String account , Set<String> existedSet){
		// Returns the account unchanged when the set contains it, otherwise the local mobile
		// account type; a null set throws NullPointerException.
		if (existedSet.contains(account)) return account;
		else{
			return "ACCOUNT_MOBILE_CONTACT";
		}
	}
	
	protected String numberFilter(String tvar) {
		// Null or empty input is returned as is; otherwise dashes, dots and spaces are removed, so
		// "12-34.5 6" becomes "123456".
		if (!TextUtils.isEmpty(tvar)) {
			tvar = tvar.replace("-", "");
			tvar = tvar.replace(".", "");
			tvar = tvar.replace(" ", "");
		}
		return tvar;
	}
	
	public static void loginOut() {
		// The auth is read before the login data is cleared below, so the broadcast can still
		// carry the user id and name.
		Auth auth = getAuth(mContext);
		Intent intent = new Intent("sync_switch_state_for_third");
		intent.putExtra("switch_status", false);
		if (auth != null && auth.getResult_code() == 1) {
			intent.putExtra("userid", auth.getUserId());
			intent.putExtra("username", auth.getUsername());
		}
		mContext.sendBroadcast(intent);
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		SyncSP.saveContactSyncStatus(mContext, 3);
		
		// Keeps LoginInfoSP.getUser() and passes empty strings or false for every other argument.
		LoginInfoSP.saveAllData(mContext, LoginInfoSP.getUser(mContext), "", "", false, false, "", "", "", "", false);
		
	}
	
	public static int getLocalContactsCount() {
		String[] selectionArgs = com.chinamobile.icloud.im.sync.data.ContactAccessor.getSimSelectionArgs();
		String selection = com.chinamobile.icloud.im.sync.data.ContactAccessor.getSelectionSIM(false, selectionArgs);
		int contactCount = 0;
		Cursor c = null;
		// Counts raw contacts that match the SIM selection built by the sync-side ContactAccessor;
		// a null cursor or any exception gives 0.
		try {
			c = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, selection, selectionArgs, null);
			if (null != c)
				contactCount = c.getCount();
			closeCursor(c);
		}
		catch (Exception e) {
			contactCount = 0;
		}
		
		return contactCount;
	}
	
	public static void closeCursor(Cursor cursor) {
		ApplicationUtils.closeCursor(cursor);
	}
}
