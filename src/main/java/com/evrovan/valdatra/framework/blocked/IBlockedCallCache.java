package com.evrovan.valdatra.framework.blocked;

import java.util.ArrayList;

/**
 * Store of blocked calls. The where and sQuery arguments are raw SQL conditions without the WHERE
 * keyword, such as those built by constractNumberSerch and constractRegionSearch.
 */
public interface IBlockedCallCache {
	int getItemCount(String sQuery);

	int getItemCount();

	int getNewCount();

	int getNewCount(String where);

	long getNewestblockTime();

	void insertItem(String sNumber, String sName, long date, long ringtime, String mark, int newFlag);

	void clearNewFlag();

	void deleteItem(BlockedCallItem item);

	ArrayList<BlockedCallItem> getAllItem(String where);

	String constractNumberSerch(String number);

	String constractRegionSearch(String region);

	void clearList(String where);
}
