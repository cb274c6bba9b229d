/*
 * Holds one topic parsed from the server's JSON, with its text, link, search word, picture and
 * flags. Most fields are fixed at construction, and only the action and the picture can change
 * later. The picture is set after construction because the parser always passes null and the
 * service attaches the decoded bitmap afterwards.
 */
package com.evrovan.valdatra.framework.topic;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class TopicItem {
	/**
	 * Display-type bit flags, tested with a bitwise AND, so they can be combined: a display type
	 * of 0x03 both shows the banner and suppresses the notification.
	 */
	public static final int TOPIC_DISPLAY_TYPE_SHOW_BANNER = 0x01;
	public static final int TOPIC_DISPLAY_TYPE_NO_NOTIFICATION	= 0x02;

	/**
	 * Values for mAction; any other value leads TopicService to build no notification intent.
	 */
	public static final int TOPIC_ACTION_SEARCH	= 0;	
	public static final int TOPIC_ACTION_JMP_URL = 1;
	public static final int TOPIC_ACTION_START_ACTIVITY = 2;
	
	private final String 	mTitle;
	private final String 	mDescription;
	private final String 	mUrl;
	private final String	mSearchWord;
	private final String	mPicUrl;
	private final int		mTopicID;
	private final boolean	mShowNotification;
		
	/**
	 * Zero means search, which stays in effect when the JSON has no usable action.
	 */
	private int				mAction = 0;
	private Bitmap 			mPicture;
	/**
	 * Replaced by the constructor argument in every case.
	 */
	private int				mDispType = 1;

	public TopicItem(String title, String desc, String url, String searchWord, Bitmap bm, int dispType, String picUrl, int topicID, boolean showNotify)
	{
		this.mTitle = title;
		this.mDescription = desc;
		this.mUrl = url;
		this.mSearchWord = searchWord;
		this.mPicture = bm;
		this.mDispType = dispType;
		this.mPicUrl = picUrl;
		this.mTopicID = topicID;
		this.mShowNotification = showNotify;
	}
	
	/**
	 * A topic counts as usable only once a bitmap is attached, so items fresh from the parser fail
	 * here until setPicture has been called.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mUrl) && mPicture != null;
	}
	
	
	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getSearchWord() {
		return mSearchWord;
	}

	public Bitmap getPicture() {
		return mPicture;
	}

	public void setPicture(Bitmap mPicture) {
		this.mPicture = mPicture;
	}

	public int getAction() {
		return mAction;
	}

	public void setAction(int mAction) {
		this.mAction = mAction;
	}

	public int getDisplayType() {
		return mDispType;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public int getID() {
		return mTopicID;
	}

	public boolean shouldShowNotify() {
		return mShowNotification;
	}
}
