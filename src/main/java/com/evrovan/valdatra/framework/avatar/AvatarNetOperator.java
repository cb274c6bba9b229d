/*
 * Front for avatar networking: status calls (auth, alive, expire) go to AvatarStatus, and profile,
 * weibo and photo calls go to AvatarInfo. Both are built from the NetworkTaskInfo endpoints given
 * to the constructor. The shared IMineAvatarInfoCache records auth results and the user's number,
 * and supplies the saved weibo id for profile queries. Only sendAuth is moved to a background
 * task; the other methods call straight through on the caller's thread.
 */
package com.evrovan.valdatra.framework.avatar;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import org.json.JSONObject;

public class AvatarNetOperator {

    interface OnAuthListener
    {
        void onFinish(boolean bNewValdatraUser);
    }

    private AvatarStatus mStatus;

    private IMineAvatarInfoCache mMineAvatarInfoCache;

    private AvatarInfo mInfo;
    
    public AvatarNetOperator(
            IMineAvatarInfoCache mineAvatarInfoCache,
            NetworkTaskInfo authInfo,
            NetworkTaskInfo aliveInfo,
            NetworkTaskInfo expireInfo,
            NetworkTaskInfo wbInfo,
            NetworkTaskInfo refreshProfileInfo,
            NetworkTaskInfo getProfilesInfo,
            NetworkTaskInfo uploadPhotoInfo) {
        mMineAvatarInfoCache = mineAvatarInfoCache;
        mStatus = new AvatarStatus(mineAvatarInfoCache, authInfo, aliveInfo, expireInfo);
        mInfo = new AvatarInfo(wbInfo, refreshProfileInfo, getProfilesInfo, uploadPhotoInfo);
    }

    public void sendAuth(final String phoneNumber) {
        IThreadingService threadService = ValdatraSystem
                .getCurrent().getService(IThreadingService.class);

        threadService.runBackgroundTask(new Runnable() {
            @Override
            public void run() {
                // This runs off the calling thread, so sendAuth returns before the result is known
                // and callers see it only through the cache.
                boolean result = mStatus.sendAuth(phoneNumber);

                // 缓存auth结果（成功或失败）
                mMineAvatarInfoCache.setUserAuthed(result);
                
                // This check comes after setUserAuthed, so it only keeps an empty number from
                // being saved; the authed flag already holds the value from mStatus.sendAuth.
                if (TextUtils.isEmpty(phoneNumber)) { // but without phoneNumber
                    result = false;
                }
                if (result) {
                    mMineAvatarInfoCache.setUserPhoneNumber(phoneNumber);
                }
            }
        });

    }

    public void notifyAlive(String wbid, String phone) {
        mStatus.notifyAlive(wbid, phone);
    }

    public void notifyExpire(String wbid, String phone) {
        mStatus.notifyExpire(wbid, phone);
    }

    public JSONObject queryWeiboInfo(String wbid,String number){
        return mInfo.queryWeiboInfo(wbid, number);
    }
    public JSONObject batchUploadNumber(String wbid,String numbers) {
        return mInfo.batchUploadNumbers(wbid, numbers);
    }
    public JSONObject queryProfiles(String uuid, String numbers) {
        // The weibo id comes from the cache; if it is null or empty, AvatarInfo returns null
        // without sending anything.
        String wbid = mMineAvatarInfoCache.getSavedWeiboUid();
        return mInfo.getProfiles(wbid, uuid, numbers);
    }
    public JSONObject uploadPic(String wbid,String number,byte[] data){
        return mInfo.uploadPic(wbid, number, data);
    }
}
