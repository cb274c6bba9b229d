package com.evrovan.valdatra.framework.number;

import android.graphics.Bitmap;

/**
 * Batch identification of the senders found in the SMS inbox.
 */
public interface INumberIndentity {
	/** The identification (JSON text) stored for the number, or null. */
	String getNumberInfo(String number);

	Bitmap loadIcon(String url);

	void doBatchFetchNumberAsync();

	/** True once after new icons were downloaded. */
	boolean compareAndSetNewPic();
}
