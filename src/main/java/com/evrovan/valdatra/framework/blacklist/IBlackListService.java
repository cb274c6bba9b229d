package com.evrovan.valdatra.framework.blacklist;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;

/**
 * Black list (numbers, regions, patterns) and the permitted (white) numbers. Type 1 is calls, 2 is
 * SMS, 3 both.
 */
public interface IBlackListService {
	boolean doHit(PhoneNumber number, int type);

	boolean doHit(PhoneNumber number);

	boolean doHit(String number);

	void addIntoBlackList(BlackInfoItem item);

	void delete(String number);

	void updateBlackItem(BlackInfoItem item);

	ArrayList<BlackInfoItem> getAllBlackItem();

	BlackInfoItem getBlackInfoItemByNumber(String number);

	int getNewItemCountAndClear();

	int getBlackItemCount();

	boolean isPermit(PhoneNumber number, int type);

	void setNumberPermitted(PhoneNumber number, String sName, String sphoneMark, int iPermit_type,
			String reMark);

	void deleteNumberPermit(PhoneNumber number, int type);
}
