/*
 * Implements IBlockedCallCache by passing each call to one BlockedCall table built on the given
 * database. It also adds helpers that build SQL condition strings for the methods that take a
 * where argument.
 */
package com.evrovan.valdatra.framework.blocked;

import android.database.DatabaseUtils;

import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;

public class BlockedCallCacheService implements IBlockedCallCache {

	private BlockedCall bcdb;
	
	public BlockedCallCacheService(DB db){
		bcdb = new BlockedCall(db);
	}
	
	@Override
	public int getItemCount(String sQuery) {
		return bcdb.getItemCount(sQuery);
	}

	@Override
	public int getItemCount() {
		return bcdb.getItemCount();
	}

	@Override
	public int getNewCount() {
		return bcdb.getNewCount();
	}

	@Override
	public int getNewCount(String  where) {
		return bcdb.getNewCount(where);
	}

	@Override
	public long getNewestblockTime() {
		return bcdb.getNewestblockTime();
	}

	@Override
	public void insertItem(String sNumber, String sName, long date,
			long ringtime, String mark, int newFlag) {
			bcdb.insertItem(sNumber, sName, date, ringtime, mark, newFlag);
	}

	@Override
	public void clearNewFlag() {
		bcdb.clearNewFlag();
	}

	@Override
	public void deleteItem(BlockedCallItem item) {
		bcdb.deleteItem(item);
	}

	@Override
	public ArrayList<BlockedCallItem> getAllItem(String where) {
		return bcdb.getAllItem(where);
	}

	@Override
	public String constractNumberSerch(String number) {
		// Matches by suffix: number 1234 yields phone_number LIKE '%1234', which matches any
		// stored number ending in 1234, with the pattern escaped and quoted.
		return String.format("%s LIKE %s", BlockedCall.BLOCKED_CALL_NUMBER, DatabaseUtils.sqlEscapeString("%" + number));
	}

	@Override
	public String constractRegionSearch(String region) {
		// String.valueOf turns a null region into the text null before escaping, so the clause
		// then compares against that text.
		return String.format("%s=%S", BlockedCall.BLOCKED_CALL_REGION_CODE, DatabaseUtils.sqlEscapeString(String.valueOf(region)));
	}

	@Override
	public void clearList(String where) {
		bcdb.clearList(where);
	}
}
