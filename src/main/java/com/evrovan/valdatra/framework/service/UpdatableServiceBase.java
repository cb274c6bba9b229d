/*
 * Base for services whose SvcInfo can be superseded by an updated one. The service acts as both
 * update listener and lock object for its own SvcUpdater. updateSvc runs only when checkUpgrade
 * passes.
 */
package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.framework.service.updatable.IUpdatableSvc;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

public abstract class UpdatableServiceBase extends UpgradableServiceBase
									implements OnSvcUpdateListener,IUpdatableSvc {

	protected SvcInfo getDefaultInfo() {
		return this.mDefaultSvcInfo;
	}

	protected SvcInfo getUpdatedInfo() {
		return mUpdater.getUpdatedInfo(this.mDefaultSvcInfo);
	}

	protected void deleteUpdatedInfo() {
		mUpdater.deleteUpdatedInfo(this.mDefaultSvcInfo);
	}

	private SvcInfo mDefaultSvcInfo;
	private SvcUpdater mUpdater;

	public UpdatableServiceBase(SvcInfo defaultSvcInfo) {
		this.mDefaultSvcInfo = defaultSvcInfo;
		// Passing this twice makes the service both the onUpdate callback and the monitor that
		// serializes updates.
		mUpdater = new SvcUpdater(this, this);
	}


	public void setUpdatedInfo(SvcInfo updatedInfo){
		mUpdater.setUpdatedInfo(updatedInfo);
	}
	
	public boolean canDoUpdate(INetworkStatus networkStatus) {
		return true;
	}

	public boolean updateSvc(SvcUpdateContext ctx) {
		if (!checkUpgrade())
			return false;

		return mUpdater.update(ctx);
	}

	public SvcInfo getCurrentInfo() {
		
		SvcInfo updatedInfo = getUpdatedInfo();
		
	    // The updated info wins only when its version number is strictly higher. For example, with
	    // default 3, an updated 3 gives the default and an updated 4 gives the updated info.
	    return ( 
	    		updatedInfo == null ? 
	    				mDefaultSvcInfo : 
	    				(updatedInfo.getVersionNumber() <= mDefaultSvcInfo.getVersionNumber() ? mDefaultSvcInfo : updatedInfo)				
	    		);
	}
}
