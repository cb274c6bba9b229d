package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;

/**
 * A service that loads its data lazily: checkInit runs onInitialize once (the service itself is
 * the lock), setUnInited makes the next checkInit load again.
 */
public abstract class ServiceBase implements OnSvcInitializeListener {
	private final SvcInitializer mInitializer = new SvcInitializer(this, this);

	/** False when onInitialize threw. */
	protected boolean checkInit() {
		try {
			mInitializer.checkInit();
			return true;
		} catch (SvcInitializer.InitializationException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void setUnInited() {
		mInitializer.setUnInited();
	}

	/** Loads the data on a worker thread. */
	public void initAsync() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				checkInit();
			}
		};
		runInBackground(task);
	}

	static void runInBackground(Runnable task) {
		IThreadingService ts = ValdatraSystem.getCurrent() == null ? null
				: ValdatraSystem.getCurrent().getService(IThreadingService.class);
		if (ts != null) {
			ts.runBackgroundTask(task);
		} else {
			new Thread(task).start();
		}
	}
}
