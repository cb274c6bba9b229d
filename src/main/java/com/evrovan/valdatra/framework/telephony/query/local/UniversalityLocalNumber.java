/*
 * Serves the default local number data set, choosing between downloaded updated data and the
 * bundled default data by version number. Initialization loads the updated data only when its
 * version is strictly greater than the default's. Upgrade handling deletes updated data that is
 * missing or not newer. Each lookup goes through the base class's locked lookup and tags the
 * result with bit 8, adding 0x10 when a number is found.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

public class UniversalityLocalNumber extends LocalNumberBase implements ILocalNumber{
	
	/**
	 * These are shared static paths that the directory constructor overwrites for later instances.
	 */
	private static String defaultNumberFolder = 
			Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "deflocalNumber");
	private static String defaultNumberUpdateFolder = 
			Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "deflocalNumberUpdate");
	
	private static final String NUMBERINFODEF = "kNumberInfoDef";
	
	private static final String PING_BACK_KEY = "up_NumDef_C";
	
	public UniversalityLocalNumber(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
		updateKey = NUMBERINFODEF;
		this.infoFolder = defaultNumberFolder;
		this.infoUpdateFolder = defaultNumberUpdateFolder;
		this.mUpdatePingbackKey = PING_BACK_KEY;
	}
	
	public UniversalityLocalNumber(String directory,
			SvcInfo defaultSvcInfo){
		super(defaultSvcInfo);
		defaultNumberFolder = Path.appendedString(directory, "deflocalNumber");
		defaultNumberUpdateFolder = Path.appendedString(directory, "deflocalNumberUpdate");
		updateKey = NUMBERINFODEF;
		this.infoFolder = defaultNumberFolder;
		this.infoUpdateFolder = defaultNumberUpdateFolder;
		this.mUpdatePingbackKey = PING_BACK_KEY;
	}

	@Override
	public void onInitialize() {
		SvcInfo newDefaultInfo = getUpdatedInfo();
		// For example, updated version 12 over default 10 loads the updated data. Equal versions,
		// 10 and 10, fall back to the default.
		if (newDefaultInfo != null
				&& newDefaultInfo.getVersionNumber() > getDefaultInfo()
						.getVersionNumber())
			initLocalInfo();
		else {
			this.initDefaultInfo();
		}
	}
	
	@Override
	public void onSvcUpgrade(int current, int previous) {
		SvcInfo newDefaultInfo = getUpdatedInfo();
		// This mirrors the initialization rule: updates that are not newer are dropped. The
		// recorded updated info is deleted only when it exists.
		if (newDefaultInfo == null
				|| newDefaultInfo.getVersionNumber() <= getDefaultInfo()
						.getVersionNumber()) {
			deleteUpdatedFolder();
			if (newDefaultInfo != null) {
				deleteUpdatedInfo();
			}
		}
	}

	@Override
	public Pair<UserMarkedNumber, Integer> findFromLocal(PhoneNumber number) {
		int pingbackFlags = 0;
		UserMarkedNumber resultNumber = null;
		pingbackFlags |= 8;
		Pair<UserMarkedNumber, Integer> result = super
				.findFromLocalDataLocked(number);

		if (result != null) {
			resultNumber = result.first;
			// The base flags replace the initial value but keep bit 8. For example, base flags 2
			// give 10, and a found number then gives 10|0x10 = 26.
			pingbackFlags = 8 | result.second;
		}

		if (resultNumber != null) {
			pingbackFlags |= 0x10;
		}

		return new Pair<UserMarkedNumber, Integer>(resultNumber, pingbackFlags);

	}

}
