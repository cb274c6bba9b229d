package com.evrovan.valdatra.app.phone;

import android.content.Context;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.IValdatraSystem;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.blacklist.IBlackListService;
import com.evrovan.valdatra.framework.blocked.preset.IBlockPresetService;
import com.evrovan.valdatra.framework.mark.IMarkService;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.telephony.CallStateKeeper;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;
import com.evrovan.valdatra.framework.telephony.query.IOfficialNumberService;

/**
 * Base for call event handlers. Its fields are read from ValdatraSystem.getCurrent() at
 * construction, so the system must be set up before any subclass is created.
 */
public class CallEventFlowController {
    /**
     * Default priority, which setPriority can change.
     */
    private int mPriority = 5000;
    /**
     * resetEventDeliver restores this starting value of 1, and abortEvent sets 2.
     */
    private int mFlag = 1;
    protected CallStateKeeper mCallStateKeeper = CallStateKeeper.getInst();
    
    protected IValdatraSystem mSystem =  ValdatraSystem.getCurrent();
    protected Context mContext = mSystem.getAppContext();
    protected IContactService mContactService = mSystem.getService(IContactService.class);
    protected IPhoneNumberParser mPhoneNumberParser = mSystem.getService(IPhoneNumberParser.class);
    protected IOfficialNumberService mOfficialNumberService = mSystem.getService(IOfficialNumberService.class);
    protected ISettingService mSettingService = mSystem.getService(ISettingService.class);
    protected INumberQueryService mNumberQueryService = mSystem.getService(INumberQueryService.class);
    protected IThreadingService mThreadingService = mSystem.getService(IThreadingService.class);
    protected IPingbackService mPingbackService = mSystem.getService(IPingbackService.class);
    protected IMarkService mMarkService = mSystem.getService(IMarkService.class);
    protected IBlackListService mBlackListService =  mSystem.getService(IBlackListService.class);
    protected IBlockPresetService mBlockPresetService = mSystem.getService(IBlockPresetService.class);
    
    
    /**
     * Looks the service up again on every call instead of using the mPhoneNumberParser field.
     */
    protected IPhoneNumberParser getPhoneNumberParser(){
    	return mSystem.getService(IPhoneNumberParser.class);
    }
    
    /**
     * Hook for subclasses. It does nothing here.
     */
    protected void init(){
    }
    
    /**
     * Hook for subclasses. It does nothing here.
     */
    protected void doResetState() {
    }
    
    public void setPriority(int priority) {
        mPriority = priority;
    }

    protected void abortEvent() {
        mFlag = 2;
    }

    protected void resetEventDeliver() {
        mFlag = 1;
    }

    protected int getPriority() {
        return mPriority;
    }

    protected int getFlag() {
        return mFlag;
    }
}
