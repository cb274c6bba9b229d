/*
 * Pairs the currently installed SvcInfo with the new SvcInfo and the URI to update from; each
 * subclass decides what clearContext releases.
 */
package com.evrovan.valdatra.framework.service.updatable;

/**
 * 更新时所需信息的上下文
 */
public abstract class SvcUpdateContext {
	private String mUpdateURI;
	private SvcInfo mOld;
	private SvcInfo mNew;

	public SvcUpdateContext(final SvcInfo old, final SvcInfo newV,
			final String updateURI) {
		mOld = old;
		mNew = newV;
		mUpdateURI = updateURI;
	}

	public SvcInfo getOld() {
		return mOld;
	}

	public SvcInfo getNew() {
		return mNew;
	}

	public String getURI() {
		return mUpdateURI;
	}

	/**
	 * Subclasses release whatever state they keep for an update in progress.
	 */
	public abstract void clearContext();
}
