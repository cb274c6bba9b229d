package com.evrovan.valdatra.framework.avatar;

/**
 * The user's own Weibo account and avatar settings.
 */
public interface IMineAvatarInfoCache {
	String getSavedWeiboUid();

	String getAccessTokenString();

	long getExpireIn();

	String getUserWeiboName();

	String getUserAvatarUrl();

	String getSelfNameTag();

	int getSelfAvatarType();

	void setSelfAvatarType(int type);

	int getSelfVipLevel();

	void setSelfAvatarSetted(boolean setted);

	void setUserAuthed(boolean authed);

	void setUserPhoneNumber(String number);
}
