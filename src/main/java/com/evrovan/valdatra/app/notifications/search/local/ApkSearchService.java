package com.evrovan.valdatra.app.notifications.search.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.evrovan.valdatra.app.misc.appinfo.AppInfoManager;
import com.evrovan.valdatra.app.util.OS;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.ContactNative;
import com.evrovan.valdatra.framework.service.ServiceBase;

import java.util.List;

/**
 * Searchable index of launchable apps' labels.
 */
public class ApkSearchService extends ServiceBase {
	/**
	 * Created when the class loads, and the constructor registers a receiver, so the app context
	 * must exist before the first getInst.
	 */
	private static final ApkSearchService INST = new ApkSearchService();
	private BigramSearchDB mApkSearchDB;
	private ApkChangeReceiver mApkChangeReceiver;
	private List<ResolveInfo> mApkInfos;

	public static ApkSearchService getInst() {
		return INST;
	}

	private ApkSearchService() {
		registerApkChangeReceiver();
	}

	@Override
	public void onInitialize() throws Exception {
		initApkDB();
	}

	@Override
	public void onClearInitedState() {
		// createNewApkSearchWorker checks this for null and returns no worker until the DB is
		// built again.
		mApkSearchDB = null;
	}

	/**
	 * Label i goes to slot i, so a native match id is the position in mApkInfos. Workers keep the
	 * list they were given, which stays paired with the DB they search.
	 */
	private void initApkDB() {
		mApkInfos = AppInfoManager.getAllLaunchable();
		String[] apkNames = new String[mApkInfos.size()];
		PackageManager pm = ValdatraSystem.getCurrent().getAppContext()
				.getPackageManager();
		int index = 0;
		for (ResolveInfo p : mApkInfos) {
			apkNames[index++] = p.loadLabel(pm).toString();
		}
		mApkSearchDB = new BigramSearchDB(
				ContactNative.createBigramDB(apkNames));
	}

	/**
	 * Returns null when initialisation fails or the DB has been cleared. Each worker gets its own
	 * native search stack over the shared DB.
	 */
	public ApkSearchWorker createNewApkSearchWorker() {
		ApkSearchWorker worker = null;
		synchronized (this) {
			if (checkInit()) {
				if (mApkSearchDB != null) {
					int contactSearchStactPtr = ContactNative
							.createContactStack(mApkSearchDB
									.getContactSearchDBPtr());
					worker = new ApkSearchWorker(contactSearchStactPtr,
							mApkSearchDB, mApkInfos);
				}
			}
		}
		return worker;
	}

	private void registerApkChangeReceiver() {
		if (mApkChangeReceiver == null) {
			try {
				mApkChangeReceiver = new ApkChangeReceiver();
				OS.registerApkChangeReceiver(ValdatraSystem.getCurrent()
						.getAppContext(), mApkChangeReceiver, 7);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void unregisterApkChangeReceiver() {
		try {
			if (mApkChangeReceiver != null) {
				ValdatraSystem.getCurrent().getAppContext()
						.unregisterReceiver(mApkChangeReceiver);
				mApkChangeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		unregisterApkChangeReceiver();
		super.finalize();
	}

	private class ApkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("watch_dog","ApkChangeReceiver:onReceive(): " + intent.getAction() + "--" + intent.getDataString());
			// Any package change drops the initialised state, off the receiver thread, so the next
			// initialisation reloads the app list.
			ThreadingService.getInst().runBackgroundTask(new Runnable() {
				@Override
				public void run() {
					setUnInited();
				}
			});
		}
	}
}
