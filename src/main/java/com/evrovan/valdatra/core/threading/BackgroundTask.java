package com.evrovan.valdatra.core.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Work run on a worker thread by IThreadingService. doWork runs there; onProgress and onCompletion
 * are delivered on the UI thread, or on the worker thread for a one-way task.
 */
public abstract class BackgroundTask<T> implements Runnable {
	private volatile boolean mCancelled;
	private volatile boolean mDone;
	private volatile boolean mOneway;

	protected abstract T doWork() throws Exception;

	/** Called once, after doWork ended, threw, or was skipped because the task was cancelled. */
	protected void onCompletion(T result, Throwable exception, boolean cancelled) {
	}

	protected void onProgress(T obj, int progress, int max) {
	}

	/** Reports progress from doWork; onProgress gets it. */
	protected void setProgress(final T obj, final int progress, final int max) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onProgress(obj, progress, max);
			}
		});
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public boolean isDone() {
		return mDone;
	}

	/** A one-way task's callbacks run on its worker thread. */
	public void setIsOnewayTask(boolean oneway) {
		mOneway = oneway;
	}

	void cancel() {
		mCancelled = true;
	}

	@Override
	public final void run() {
		T result = null;
		Throwable exception = null;
		if (!mCancelled) {
			try {
				result = doWork();
			} catch (Throwable t) {
				exception = t;
			}
		}
		mDone = true;
		final T r = result;
		final Throwable e = exception;
		deliver(new Runnable() {
			@Override
			public void run() {
				onCompletion(r, e, mCancelled);
			}
		});
	}

	private void deliver(Runnable callback) {
		if (mOneway) {
			callback.run();
		} else {
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}
}
