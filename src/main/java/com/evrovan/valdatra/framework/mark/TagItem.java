package com.evrovan.valdatra.framework.mark;

import android.text.TextUtils;

/**
 * A mark tag. Type 2 is a user-added tag, every other type a default one. Two items are equal when
 * type and text are equal.
 */
public class TagItem {
	private final int mType;
	private final String mTag;

	public TagItem(int type, String tag) {
		mType = type;
		mTag = tag;
	}

	public int getType() {
		return mType;
	}

	public String getTag() {
		return mTag;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TagItem))
			return false;
		TagItem that = (TagItem) o;
		return mType == that.mType && TextUtils.equals(mTag, that.mTag);
	}

	@Override
	public int hashCode() {
		return 31 * mType + (mTag == null ? 0 : mTag.hashCode());
	}

	@Override
	public String toString() {
		return mTag;
	}
}
