/*
 * Lazily created singleton that, once init has run, joins phone-number parsing, an official-number
 * lookup taken from ValdatraSystem, a local number service made of a universal and a personal data
 * set, and a data update manager. Both data sets live under the app's files directory and are
 * registered with the update manager, so one update run covers both. Lookups turn service results
 * into HMTNumber values. The update methods share one HTTP service. Every field except instance is
 * set in init, so it must be called before any other method.
 */
package com.evrovan.hmt.sdk.localnumber;

import android.content.Context;
import android.util.Pair;

import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.network.DefaultHttpService;
import com.evrovan.valdatra.framework.service.updatable.IUpdatableSvc;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;
import com.evrovan.valdatra.framework.telephony.query.IOfficialNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.DefaultLocalNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.ILocalNumber;
import com.evrovan.valdatra.framework.telephony.query.local.PersonalityLocalNumber;
import com.evrovan.valdatra.framework.telephony.query.local.UniversalityLocalNumber;
import com.evrovan.valdatra.framework.update.DefaultDataUpdateManager;
import com.evrovan.valdatra.framework.update.UpdateHelper;

import java.util.ArrayList;

public class LocalNumberManager {
	private static LocalNumberManager instance = null;
	private Context mContext;
	private String mDataRootDirPath;
	private PhoneNumberParser mPhoneNumberParser;
	private IOfficialNumberService mOfficalNumberSvc;
	private DefaultLocalNumberService mlocalNumberSvc;
	private DefaultDataUpdateManager DUM;
	private NetworkTaskInfoManager NTIM;
	private HttpService mHttpSvc;

	public static LocalNumberManager getInstance() {
		if (instance == null) {
			instance = new LocalNumberManager();
		}
		return instance;
	}

	public Context getContext() {
		return mContext;
	}

	public void init(Context context) {
		mContext = context;
		mDataRootDirPath = context.getFilesDir().getPath();
		mOfficalNumberSvc = ValdatraSystem.getCurrent().getService(IOfficialNumberService.class);
		String defPath = mDataRootDirPath;
		// Both data sets share the files directory as their root and differ only in the
		// default-info key passed to UpdateHelper.
		ILocalNumber defInfo = new UniversalityLocalNumber(defPath, UpdateHelper.getDefaultInfo(context, "kNumberInfoDef"));
		ILocalNumber info = new PersonalityLocalNumber(defPath, UpdateHelper.getDefaultInfo(context, "kNumberInfo"));
		mlocalNumberSvc = new DefaultLocalNumberService(defInfo, info);
		mPhoneNumberParser = new PhoneNumberParser();
		mHttpSvc = new DefaultHttpService();
		NTIM = NetworkTaskInfoManager.getInst();
		DUM = new DefaultDataUpdateManager(NTIM.getInfo(NTIM.DataUpdate), NTIM.getInfo(NTIM.UpdateSuccess), defPath);
		// The casts require both parts returned by the local service to implement IUpdatableSvc;
		// otherwise init fails with ClassCastException.
		DUM.registeUpdatableService((IUpdatableSvc) mlocalNumberSvc.getUniversality());
		DUM.registeUpdatableService((IUpdatableSvc) mlocalNumberSvc.getPersonality());
	}

	public PhoneNumber parsePhoneNumber(String number) {
		return mPhoneNumberParser.parse(number, 1);
	}

	public HMTNumber findFromOfficial(PhoneNumber phoneNumber) {
		OfficialNumber number = mOfficalNumberSvc.query(phoneNumber);
		// Returns null when the official service has no entry. Otherwise it returns the normalized
		// number with the official title and a fixed label string.
		return number == null ? null : new HMTNumber(phoneNumber.getNomalizedNumber(), 1, number.getOffisialTitle(), "常用号码");
	}

	public HMTNumber findFromLocal(PhoneNumber num) {
		Pair<UserMarkedNumber, Integer> temp = mlocalNumberSvc.findFromLocal(num);
		// Only the UserMarkedNumber half of the pair is used; the Integer half is ignored.
		if (temp.first == null) {
			return null;
		}
		String number = num.getNomalizedNumber();
		HMTNumber hmtNum = null;
		UserMarkedNumber um = temp.first;
		// Counts above 5000 use a different HMTNumber constructor that drops the count. For
		// example, count 6000 gives (number, 1, tag, fixed label), while count 120 gives (number,
		// 1, 120, tag).
		if (um.getCount() > 5000) {
			hmtNum = new HMTNumber(number, 1, um.getTag(), "搜索");
		} else {
			hmtNum = new HMTNumber(number, 1, um.getCount(), um.getTag());
		}
		return hmtNum;
	}

	public boolean isNeedUpdate() {
		// Both update calls pass the same HTTP service created in init and return whatever the
		// update manager reports.
		return DUM.checkUpdate(mHttpSvc);
	}

	public boolean startUpdate() {
		return DUM.startUpdate(mHttpSvc);
	}

	public ArrayList<String> getPartLocalNumber() {
		return mlocalNumberSvc.getPartLocalNumber();
	}

	public String getLocalNumberVersion() {
		return DUM.getNumberVersion();
	}
}
