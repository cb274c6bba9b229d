/*
 * Wraps the platform TelephonyManager and AudioManager to register call-state listeners and to
 * hang up a call with the ringer muted. The hang-up itself is empty here and is left to subclasses
 * through doHangUp. hangUp surrounds it with mute and unmute, which share the ringer mode saved by
 * initAudioManager. When the telephony service is not a TelephonyManager, checkIfSuit and
 * isICCEnable return false and setListener does nothing.
 */
package com.evrovan.valdatra.framework.telephony.monitor;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class DefaultCallOperator implements ICallOperator{

    /**
     * Initialized before the constructor body runs, so the system service lookups there can use
     * it.
     */
    protected Context mContext = ValdatraSystem.getCurrent().getAppContext();
    protected TelephonyManager mTelephonyManager;
    
    private AudioManager mAudioManager;
    private int mRingMode;
    private boolean mBeSilent;

    @Override
    public boolean isICCEnable(int cardIndex) {
        if (mTelephonyManager != null) {
            return mTelephonyManager.hasIccCard();
        }
        return false;
    }

    public DefaultCallOperator() {
        Object service = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager = service instanceof TelephonyManager ? (TelephonyManager) service : null;
        initAudioManager();
    }

    /**
     * Saves the current ringer mode. Silent and vibrate both count as already silent, and in that
     * case mute and unmute leave the ringer untouched.
     */
    private void initAudioManager() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager != null) {
            mRingMode = mAudioManager.getRingerMode();
            mBeSilent = ((mRingMode == AudioManager.RINGER_MODE_SILENT) || (mRingMode == AudioManager.RINGER_MODE_VIBRATE));
        }
    }
    
    public TelephonyManager getTelephonyManager(){
        return mTelephonyManager;
    }

    private void mute() {
        // Rereads the ringer mode on each call, so unmute restores the mode in effect just before
        // this hang-up.
        initAudioManager();
        if (!mBeSilent && mAudioManager != null)
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    private void unmute() {
        if (!mBeSilent && mAudioManager != null)
            mAudioManager.setRingerMode(mRingMode);
    }

    // 需要子类定制
    protected void doHangUp() {
    }

    /**
     * mute must run before doHangUp and unmute after it, because unmute restores the mode that
     * mute saved.
     */
    public void hangUp() {
        mute();
        doHangUp();
        unmute();
    }

    @Override
    public void setListener(IValdatraPhoneStateListner valdatraPhoneStateListner) {
        if (mTelephonyManager != null && valdatraPhoneStateListner != null) {
            // Both listeners are registered for call-state changes only.
            mTelephonyManager.listen(valdatraPhoneStateListner.getInCallPhoneStateListener(),
                    PhoneStateListener.LISTEN_CALL_STATE);
            mTelephonyManager.listen(valdatraPhoneStateListner.getOutCallPhoneStateListener(),
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public boolean checkIfSuit() {
        return mTelephonyManager != null;
    }

}
