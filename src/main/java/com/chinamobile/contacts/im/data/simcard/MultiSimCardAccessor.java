/*
 * Keeps one process-wide call-log and contact accessor, created through init and returned by
 * getInstance. init loads the default subclass by its class name through reflection and passes it
 * the Context. Subclasses supply call-log loading, contact-id lookup and dual-mode reporting.
 * loadContactList fills numList with the digit-only numbers of every phone row in the contacts
 * data. The default subclass reads numList to leave those numbers out of its call-log results, so
 * it is called before loadCallLogs for that filtering to apply.
 */
package com.chinamobile.contacts.im.data.simcard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.chinamobile.contacts.im.bean.CallerInfoQuery;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.PhoneNumUtilsEx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultiSimCardAccessor {
	/**
	 * Set once by the first successful init and shared by the whole process; it stays null until
	 * then.
	 */
	private static MultiSimCardAccessor instance;
	/**
	 * 广播相关
	 */
	// 监听双卡切换
	public static final String ACTION_SIMCARD_CHANGED = "com.chinamobile.contacts.im.ACTION_SIM_CHANGED";
	// 监听通话
	public static final String ACTION_PHONE_STATE_EX = "com.chinamobile.contacts.im.ACTION_PHONE_STATE_EX";
	// 插卡动作
	public static final String SIMCARD_CHANGED_EXTRA = "sim_card_extra";
	public static final String SIMCARD_ALIAS_ONE = "sim_alias_one";
	public static final String SIMCARD_ALIAS_TWO = "sim_alias_two";
	public static final int STATE_ALL_SIM_READY = 23;
	public static final int STATE_ALL_SIM_NON_READY = 24;
	public static final int STATE_SINGLE_SIM1_READY = 21;
	public static final int STATE_SINGLE_SIM2_READY = 22;
	public static final int SIM_CARD_NONE = 0, SIM_CARD_ONE = 1,	SIM_CARD_TWO = 2;
	public final static int STATE_SIM_UNKNOWN = 25;
	public static final int SIM_CARD_SINGLE = 11, SIM_CARD_ALL = 10;

	public static final String MODEL_COOLPAD9190_T00 = "Coolpad 9190_T00";
	public static final String MODEL_AOLE_T309 = "AOLE T309";
	public static final String VEION_P3 = "VEION P3";
	public static final String MODEL_COOLPAD_8701 = "Coolpad 8701";
	public static final String MODEL_HUAWEI_G750_T01M = "HUAWEI G750-T01M";
	public static final String MODEL_LENOVO_A358t = "Lenovo A358t";
	public static final String MODEL_LENOVO_A338t = "Lenovo A338t";
	public static final String MODEL_xiaomi_note = "HM NOTE 1TD";
	public static final String MODEL_xiaomi_2014011 = "2014011";
	public static final String MODEL_K_Touch_H1c = "K-Touch H1c";
	public static final String MODEL_WP_G9 = "WP G9";
	private static final String MODEL_HTC_528T = "HTC T528t";
	public static final String MODEL_LG_D728 = "LG-D728";
	public static final String MODEL_LENOVOK920 = "Lenovo K920";
	public static final String MODEL_ZTE_Q301T = "ZTE Q301T";
	public static final String MODEL_TF_T698 = "TF-T698";
	public static final String MODEL_LG_D858 = "LG-D858";
	public static final String MODEL_SM_G9008W = "SM-G9008W";
	public static final String MODEL_BIRD_T9609 = "Bird T9609";
	public static final String MODEL_DOOV_D330 = "DOOV-D330";
	private static final String MODEL_HTC_802T = "HTC 802t";
	private static final String MODEL_HTC_803T = "HTC 803t";
	private static final String MODEL_HTC_T528T = "HTC T528t";
	private static final String MODEL_LENOVO_A278t = "Lenovo A278t";



	public static final int LOAD_MODE_ALL = -1;

	protected final String TAG = getClass().getSimpleName();
	/**
	 * Static, so every instance shares it; loadCallLogs clears and refills it with a weight per
	 * raw phone number string.
	 */
	protected static final HashMap<String, Integer> weightMap = new HashMap<String, Integer>();
	protected IntentFilter filter;
	protected String SIM_CARD_ONE_ACCOUNT_TYPE;
	protected String SIM_CARD_TWO_ACCOUNT_TYPE;
	protected Uri mAllthreadConversation;
	/**
	 * Filled from Build.MODEL by init.
	 */
	public static String model;
	protected Context ctx;
	/**
	 * Normalized numbers from the contacts phone rows; null until loadContactList first runs.
	 */
	protected Set<String> numList;

	protected MultiSimCardAccessor(Context ctx) {
		this.ctx = ctx;
	}

	protected void reloadSimCardFilter() {
	}

	public void unregisterReceiver() {
	}

	/**
	 * Only the first call builds the instance, and the Context given to later calls is ignored. A
	 * missing class, a missing Context constructor or a throwing constructor is wrapped in
	 * IllegalStateException, and instance then stays null.
	 */
	public static void init(Context ctx) {
		if (instance == null) {
			model = getModel();
			LogUtils.i("jjw", "model: " + model);
			String className = "com.chinamobile.contacts.im.data.simcard.MultiSimCardAccessorDefault";

			try {
				Class<? extends MultiSimCardAccessor> clazz = Class
						.forName(className).asSubclass(
								MultiSimCardAccessor.class);
				instance = clazz.getConstructor(Context.class)
						.newInstance(ctx);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Returns null until init has succeeded.
	 */
	public static MultiSimCardAccessor getInstance() {
		return instance;
	}

	public abstract boolean isDualModePhone();

	/**
	 * In the default subclass a negative loadNumber, such as LOAD_MODE_ALL, reads every row, and
	 * sim_slot is not used.
	 */
	public abstract List<?> loadCallLogs(int sim_slot, int loadNumber);

	public abstract long getPersonId(String number);

	public abstract void destroy();
	/**
	 * Orders by date with the newest first: for dates 100 and 200, compare(entry100, entry200)
	 * returns 1, so the entry dated 200 sorts ahead.
	 */
	protected Comparator<CallerInfoQuery> callLogComparator = new Comparator<CallerInfoQuery>() {
		@Override
		public int compare(CallerInfoQuery lhs, CallerInfoQuery rhs) {
			return lhs.getDate() < rhs.getDate() ? 1
					: (lhs.getDate() == rhs.getDate() ? 0 : -1);

		}

	};

	/**
	 * The existing set is reused but cleared, so numbers deleted from the contacts since the last
	 * call drop out. If the query throws, the error is printed and the set keeps only the numbers
	 * added before the failure. The cursor is closed in every case.
	 */
	public void loadContactList() {
		if(numList == null){
			numList = new HashSet<String>();
		}else{
			numList.clear();
		}
		Cursor c = null;
		int number_index = 0;
		// Selects only data rows whose MIME type is the phone-number item type.
		String sWhere = "mimetype="
				+ "'vnd.android.cursor.item/phone_v2'";

		try {
			ContentResolver resolver = ctx.getContentResolver();
			c = resolver.query(ContactsContract.Data.CONTENT_URI, null, sWhere, null, null);
			if (c != null) {
				number_index = c
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				while (c.moveToNext()) {
					String phoneNumber = c.getString(number_index);
					if (phoneNumber != null) {
						// A row is skipped when numberFilter returns null; a kept number is
						// reduced to its digits before it is stored, so its formatting does not
						// affect matching.
						phoneNumber = PhoneNumUtilsEx.numberFilter(phoneNumber);
						if (phoneNumber != null) {
							phoneNumber = PhoneNumUtilsEx.onlyKeepDigits(phoneNumber, true);
							if(numList != null && !numList.contains(phoneNumber)){
								numList.add(phoneNumber);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ApplicationUtils.closeCursor(c);
		}
	}
}
