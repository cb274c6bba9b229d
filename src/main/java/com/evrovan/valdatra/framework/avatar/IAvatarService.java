/*
 * Declares the avatar service: updating and authorising the user's own avatar, fetching and
 * caching profiles, avatar images and Weibo content for other numbers, and reporting progress
 * through the two nested listener interfaces.
 */
package com.evrovan.valdatra.framework.avatar;

import java.util.ArrayList;

public interface IAvatarService {

    void updateSelfAvatar();

    void authWeibo();

    void cancelBackgroundUpdate();

    boolean isAvatarBitmapExist(String number, int avatartype);

    boolean isAvatarBitmapExist(ProfileTable.ProfileItem item);

    void refreshAvatarCache(String number, int avatartype);

    void saveAvatarImage(String number, int avatarType, byte[] data);

    void uploadUserPhoto(String localPath, String weiboID);

    ProfileTable.ProfileItem getSelfProfileItem();

    ProfileTable.ProfileItem getProfileItemFromLocal(String number);

    void getProfiles(OnGetProfileInfo listener, ArrayList<String> numbers);

    void cancelGetProfile();

    ArrayList<ProfileTable.ProfileItem> getAllLocalProfiles();

    int getProfileCount();

    void clearAvatarCache();

    ProfileTable.ProfileItem createProfileItem(String number, String nickName, String weiboId, String avatar, int type, String location, int vipLevel);

    void setSelfAvatarTemp(int avatarType, byte[] data);

    void clearSelfAvatarTemp();

    void getWeiboInfo(String number, OnGetWeiBoInfo listener);

    void updateAvatarType(String inputNumber, int iconTypeNo);

    /**
     * Listener passed to getWeiboInfo; the four EVENT_TYPE_WEIBO_* codes, 0 to 3, are the event
     * types declared for onProgress.
     */
    static interface OnGetWeiBoInfo {
        static final int EVENT_TYPE_WEIBO_OLD_ITEM = 0;
        static final int EVENT_TYPE_WEIBO_UPDATE_AVATAR = 1;
        static final int EVENT_TYPE_WEIBO_UPDATE_CONTENT = 2;
        static final int EVENT_TYPE_WEIBO_UPDATE_IMAGE = 3;

        void onProgress(AvatarItem avatarItem, int eventType);
    }

    /**
     * Listener passed to getProfiles; onProgress receives an item with the total count, and the
     * ERROR_* codes 1 and 2 are the failure values declared with it.
     */
    static interface OnGetProfileInfo {
        static final int ERROR_BAD_NETWORK = 1;
        static final int ERROR_EXCEED_REFRESH_LIMIT = 2;


        void onProgress(ProfileTable.ProfileItem item, int event, int totalCount);

        void onComplete(int event);
    }


}
