package com.evrovan.valdatra.core.threading;

/**
 * Runs work on worker threads (background) or on the UI thread (foreground).
 */
public interface IThreadingService {
	void runBackgroundTask(Runnable task);

	/** Drops the task if it has not started; a BackgroundTask is marked cancelled. */
	void cancelBackgroundTask(Runnable task, Object reserved);

	void runForegroundTask(Runnable task);

	void runForegroundTask(Runnable task, long delayMillis);

	void cancelForegroundTask(Runnable task);
}
