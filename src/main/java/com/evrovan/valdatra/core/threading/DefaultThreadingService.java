package com.evrovan.valdatra.core.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of worker threads for background tasks and the main looper for foreground tasks.
 */
public class DefaultThreadingService implements IThreadingService {
	private static final int POOL_SIZE = 4;

	private final ThreadPoolExecutor mExecutor;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public DefaultThreadingService() {
		final AtomicInteger count = new AtomicInteger();
		mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "valdatra-bg-" + count.incrementAndGet());
						t.setDaemon(true);
						return t;
					}
				});
		mExecutor.allowCoreThreadTimeOut(true);
	}

	@Override
	public void runBackgroundTask(Runnable task) {
		mExecutor.execute(task);
	}

	/**
	 * A BackgroundTask stays queued and, when its turn comes, skips doWork and reports itself
	 * cancelled; any other runnable is taken off the queue.
	 */
	@Override
	public void cancelBackgroundTask(Runnable task, Object reserved) {
		if (task instanceof BackgroundTask) {
			((BackgroundTask<?>) task).cancel();
		} else if (task != null) {
			mExecutor.remove(task);
		}
	}

	@Override
	public void runForegroundTask(Runnable task) {
		mMainHandler.post(task);
	}

	@Override
	public void runForegroundTask(Runnable task, long delayMillis) {
		mMainHandler.postDelayed(task, delayMillis);
	}

	@Override
	public void cancelForegroundTask(Runnable task) {
		mMainHandler.removeCallbacks(task);
	}
}
