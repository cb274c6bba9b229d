/*
 * Holds the number-DB handle that number stacks are created from and releases it in finalize. The
 * handle held at that moment is the one released.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

public class NumberSearchDB {
	private int mNumberSearchDBPtr;

	public NumberSearchDB(int numberSearchDBPtr) {
		mNumberSearchDBPtr = numberSearchDBPtr;
	}

	public int getNumberSearchDBPtr() {
		return mNumberSearchDBPtr;
	}

	public void setNumberSearchDBPtr(int numberSearchDBPtr) {
		this.mNumberSearchDBPtr = numberSearchDBPtr;
	}

	@Override
	protected void finalize() throws Throwable {
		Log.i("DIAL", "finalize NumberSearchWorker");

		ContactNative.wrap_destory_number_db(this.mNumberSearchDBPtr);
		super.finalize();
	}

}
