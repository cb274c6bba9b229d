package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;

/**
 * Forwards every call to the IThreadingService registered in ValdatraSystem, looked up on each
 * call.
 */
public final class ThreadingService implements IThreadingService {
	private static final ThreadingService INST = new ThreadingService();

	public static IThreadingService getInst() {
		return INST;
	}

	private ThreadingService() {
	}

	private static IThreadingService svc() {
		return ValdatraSystem.getCurrent().getService(IThreadingService.class);
	}

	@Override
	public void runBackgroundTask(Runnable task) {
		svc().runBackgroundTask(task);
	}

	@Override
	public void cancelBackgroundTask(Runnable task, Object reserved) {
		svc().cancelBackgroundTask(task, reserved);
	}

	@Override
	public void runForegroundTask(Runnable task) {
		svc().runForegroundTask(task);
	}

	@Override
	public void runForegroundTask(Runnable task, long delayMillis) {
		svc().runForegroundTask(task, delayMillis);
	}

	@Override
	public void cancelForegroundTask(Runnable task) {
		svc().cancelForegroundTask(task);
	}
}
