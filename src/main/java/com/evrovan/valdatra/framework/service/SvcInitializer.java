package com.evrovan.valdatra.framework.service;

/**
 * Runs a listener's onInitialize once, under the given lock, until setUnInited drops the state.
 * A failed initialisation clears what it left and is tried again by the next checkInit.
 */
public class SvcInitializer {

	public static class InitializationException extends Exception {
		private static final long serialVersionUID = 1L;

		public InitializationException(Throwable cause) {
			super(cause);
		}
	}

	private final OnSvcInitializeListener mListener;
	private final Object mLock;
	private boolean mInited;

	public SvcInitializer(OnSvcInitializeListener listener, Object lock) {
		mListener = listener;
		mLock = lock;
	}

	public void checkInit() throws InitializationException {
		synchronized (mLock) {
			if (mInited) {
				return;
			}
			try {
				mListener.onInitialize();
				mInited = true;
			} catch (Exception e) {
				mListener.onClearInitedState();
				throw new InitializationException(e);
			}
		}
	}

	/** Drops the initialised state; the listener clears its data and the next checkInit reloads. */
	public void setUnInited() {
		synchronized (mLock) {
			mInited = false;
			mListener.onClearInitedState();
		}
	}
}
