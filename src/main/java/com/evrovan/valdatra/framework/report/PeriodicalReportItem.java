/*
 * Base for report items that become due on a timed period. canReport defers to a
 * PeriodicalTaskTimeKeeper built from the period, the key and the non-wifi flag. Only a successful
 * post updates the time keeper, so after a failure the item stays due. Subclasses supply
 * getPostContent.
 */
package com.evrovan.valdatra.framework.report;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;
import com.evrovan.valdatra.framework.service.PeriodicalTaskTimeKeeper;

public abstract class PeriodicalReportItem implements IReportItem{
	private PeriodicalTaskTimeKeeper mTimeKeeper;
	private AbstractCoding abstractCoding;

	public PeriodicalReportItem(long period, String timeKeeperKey,
			boolean runInNonWifi) {
		mTimeKeeper = new PeriodicalTaskTimeKeeper(period, timeKeeperKey,
				runInNonWifi);
	}
	
	@Override
	public boolean canReport(INetworkStatus state) {
		return mTimeKeeper.isTimeDue(state);
	}

	@Override
	public void onPostResult(boolean postSucceed) {
		if(postSucceed){
			mTimeKeeper.updateTimeKeeper();
		}
	}

	public final AbstractCoding getAbstractCoding() {
		return abstractCoding;
	}

	public final void setAbstractCoding(AbstractCoding mAbstractCoding) {
		this.abstractCoding = mAbstractCoding;
	}
	
}
