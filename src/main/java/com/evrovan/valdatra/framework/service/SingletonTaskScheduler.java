package com.evrovan.valdatra.framework.service;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a task on a worker thread unless a run of it is still going on.
 */
public class SingletonTaskScheduler {
	private final Callable<Boolean> mTask;
	private final AtomicBoolean mRunning = new AtomicBoolean(false);

	public SingletonTaskScheduler(Callable<Boolean> task) {
		mTask = task;
	}

	public void runAsync() {
		if (!mRunning.compareAndSet(false, true)) {
			return;
		}
		ServiceBase.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					mTask.call();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRunning.set(false);
				}
			}
		});
	}
}
