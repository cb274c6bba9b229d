package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.core.network.INetworkStatus;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a task on a worker thread when the network is connected and its period has passed since
 * its last success; a task returning true counts as success. One run at a time.
 */
public class PeriodicalNetworkTaskScheduler {
	private final Callable<Boolean> mTask;
	private final PeriodicalTaskTimeKeeper mTimeKeeper;
	private final AtomicBoolean mRunning = new AtomicBoolean(false);

	public PeriodicalNetworkTaskScheduler(Callable<Boolean> task, long period, String timeKeeperKey) {
		mTask = task;
		mTimeKeeper = new PeriodicalTaskTimeKeeper(period, timeKeeperKey, true);
	}

	public void runAsync(INetworkStatus status) {
		if (!mTimeKeeper.isTimeDue(status) || !mRunning.compareAndSet(false, true)) {
			return;
		}
		ServiceBase.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					if (Boolean.TRUE.equals(mTask.call())) {
						mTimeKeeper.updateTimeKeeper();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRunning.set(false);
				}
			}
		});
	}
}
