/*
 * Looks up user-marked phone numbers in a local data set with two layers: an incremental layer
 * held by IncreamentLocalNumber, and the full data set managed by LocalNumberBase. Lookups ask the
 * incremental layer first, and fall back to the full data only when it has no entry. Updates whose
 * extra-info name contains "_inc" are merged into the incremental layer. Any other update goes
 * through the base update path, and a successful full update deletes the incremental file. The
 * folder paths are static, so the directory constructor also changes them for every instance built
 * after it.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

public class PersonalityLocalNumber extends LocalNumberBase implements ILocalNumber {

	/**
	 * These are shared static paths under the data root. The directory constructor overwrites
	 * them.
	 */
	private static String numberFolder = Path.appendedString(
			ValdatraSystem.getCurrent().getDataRootDirectory(), "localNumber");
	private static String numberUpdateFolder = Path.appendedString(
			ValdatraSystem.getCurrent().getDataRootDirectory(),
			"localNumberUpdate");

	private static final String NUMBERINFO = "kNumberInfo";

	private static final String PING_BACK_KEY = "up_Num_C";
	private static final String SUFFIX = "_inc";

	/**
	 * The default-root incremental store. The directory constructor replaces it with one rooted at
	 * its own directory.
	 */
	IncreamentLocalNumber increamentLocalNumber = new IncreamentLocalNumber();

	public PersonalityLocalNumber(SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
		updateKey = NUMBERINFO;
		this.infoFolder = numberFolder;
		this.infoUpdateFolder = numberUpdateFolder;
		this.mUpdatePingbackKey = PING_BACK_KEY;
	}

	public PersonalityLocalNumber(String directory,
			SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
		increamentLocalNumber = new IncreamentLocalNumber(directory);
		// This assigns the static fields, so a later default-constructed instance also uses these
		// paths.
		numberFolder = Path.appendedString(directory, "localNumber");
		numberUpdateFolder = Path.appendedString(directory,
				"localNumberUpdate");
		updateKey = NUMBERINFO;
		this.infoFolder = numberFolder;
		this.infoUpdateFolder = numberUpdateFolder;
		this.mUpdatePingbackKey = PING_BACK_KEY;
	}
	

	@Override
	public void onInitialize() {
		// The full local data is loaded before the incremental layer is initialized.
		initLocalInfo();
		increamentLocalNumber.init();
	}

	@Override
	public void onClearInitedState() {
		super.onClearInitedState();
		increamentLocalNumber.deInit();
	}

	@Override
	protected boolean onDataUpdateResult(boolean result) {
		// A fresh full data set makes the old deltas obsolete. Because lookups check the
		// incremental layer first, stale deltas would otherwise hide the new entries.
		if (result) {
			increamentLocalNumber.delIncreamentFile();
		}
		return result;
	}

	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {

		String name = ctx.getNew().getExtraInfo();
		boolean result = false;
		// For example, a name "num_inc_3" is merged as a delta. A null or empty name takes the
		// full-update path.
		if (isInc(name)) {
			byte[] mergedData = increamentLocalNumber.getMergedBytes(ctx
					.getURI());
			if (mergedData == null)
				return false;
			// The save and the uninit flag are set together under this object's lock, so the
			// merged data is picked up by the next initialization.
			synchronized (this) {
				result = increamentLocalNumber.saveMergedData(mergedData);
				if (result) {
					setUnInited();
				}
			}
			// The update counter is incremented only for a merge that was saved.
			if (result) {
				ValdatraSystem.getCurrent().getService(
						IPingbackService.class).increamentPingBackCount(mUpdatePingbackKey);
			}
		} else {
			result = super.onUpdate(ctx);
		}
		return result;
	}

	private boolean isInc(String fileName) {
		boolean isinc = false;

		if (!TextUtils.isEmpty(fileName) && fileName.contains(SUFFIX)) {
			isinc = true;
		}
		return isinc;
	}

	@Override
	public void onSvcUpgrade(int current, int previous) {
		// With no updated info recorded, the updated folder is removed.
		SvcInfo newDefaultInfo = getUpdatedInfo();
		if (newDefaultInfo == null)
			deleteUpdatedFolder();
	}

	@Override
	protected Pair<UserMarkedNumber, Integer> findFromLocalDataNonLocked(
			PhoneNumber number, String normalizedNumber) {

		// Bit 1 is set on every lookup through this class.
		int pingbackFlag = 0;
		pingbackFlag |= 1;
		UserMarkedNumber umn = null;
		IncreamentLocalNumber.InCreamentResultItem increamentResult = increamentLocalNumber
				.findFromLocal(number, normalizedNumber);
		// Any incremental hit ends the lookup, including a deletion marker. A deleted entry
		// therefore returns a null number with flags 1|4 = 5 and hides the base entry.
		if (increamentResult != null) {
			if (!increamentResult.isDel()) {
				umn = increamentResult.getUserMarkedNumber();
				if (umn != null) {
					// Incremental entries take the version of the currently loaded info as their
					// mtime.
					umn.setMtime(getCurrentInfo().getVersionNumber());
				}
			}

			pingbackFlag |= 4;
			return new Pair<UserMarkedNumber, Integer>(umn, pingbackFlag);
		}

		Pair<UserMarkedNumber, Integer> result = super
				.findFromLocalDataNonLocked(number, number.getNomalizedNumber());

		if (result != null) {
			umn = result.first;
			pingbackFlag |= result.second;
		}

		// Bit 2 marks a number found in the full data. For example, base flags 0 with a hit give
		// 1|2 = 3.
		if (umn != null) {
			pingbackFlag |= 2;
		}
		return new Pair<UserMarkedNumber, Integer>(umn, pingbackFlag);

	}

	@Override
	public Pair<UserMarkedNumber, Integer> findFromLocal(PhoneNumber number) {
		return findFromLocalDataLocked(number);
	}

}
