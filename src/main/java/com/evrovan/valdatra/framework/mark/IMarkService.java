package com.evrovan.valdatra.framework.mark;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's marks on phone numbers, their upload and the mark tag list.
 */
public interface IMarkService {
	void mark(String number, String tag, int goodOrBad, boolean isMissed, MarkListener lis);

	void unMark(String number, String tag, boolean isMissed, MarkListener lis);

	void markAudio(String number, boolean isMissed, byte[] audioData, MarkListener lis);

	void unMarkAudio(String number, boolean isMissed, MarkListener lis);

	void checkAchievement(MarkListener lis);

	ArrayList<MarkItem> getAllMarkItems();

	MarkItem getSingleItem(PhoneNumber number);

	int getMarkCount();

	byte[] getAudio(String normNum);

	boolean hasPoped(String number);

	void setAsPoped(String number);

	/** type 1: default tags, 2: user-added tags, any other value: all tags */
	List<TagItem> getTagList(int type);

	void addTag(TagItem target);

	void removeTag(TagItem target);

	void saveAllTags();

	boolean isPresetTag(String tag);
}
