package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

/**
 * A service whose stored data may have to be dropped after the app is upgraded: the first
 * initialisation after a change of build number calls onSvcUpgrade(current, previous) once
 * (previous is 0 on a fresh install). The build each service last saw is kept in settings.
 */
public abstract class UpgradableServiceBase extends ServiceBase {
	private static final String KEY_SUFFIX = "_svc_build";

	private boolean mUpgradeChecked;

	public abstract void onSvcUpgrade(int currentBuild, int previousBuild);

	@Override
	public void onInitialize() {
		checkUpgrade();
	}

	/** Runs the upgrade step if it is due; true once it has been done. Locks the service. */
	protected boolean checkUpgrade() {
		synchronized (this) {
			if (mUpgradeChecked) {
				return true;
			}
			try {
				ISettingService settings = ValdatraSystem.getCurrent().getService(
						ISettingService.class);
				int current = ValdatraSystem.getCurrent().getSysInfo().getBuildNumber();
				String key = getClass().getName() + KEY_SUFFIX;
				int previous = settings.getInt(key, 0);
				if (previous != current) {
					try {
						onSvcUpgrade(current, previous);
					} catch (Exception e) {
						e.printStackTrace();
					}
					settings.setInt(key, current);
				}
				mUpgradeChecked = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	protected boolean checkInitAndUpgrade() {
		return checkInit() && checkUpgrade();
	}
}
