/*
 * Stores report messages that failed to send in a SQLite table with an id, an integer type and
 * text content. insertReportCache adds a row. getReportMessage reads up to 30 rows ordered by type
 * and merges them into one ReportCacheItem per type, for at most 5 types. After a successful send,
 * deleteCacheItems removes rows by the ids carried in those items.
 */
package com.evrovan.valdatra.framework.report;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class ReportMSGCacheTable extends BaseTable implements BaseColumns {
	private static final String CONTENT = "content";
	private static final String TYPE = "type";
	private static final String TABLE_NAME = "report";
	
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(" + _ID + " INTEGER PRIMARY KEY," + TYPE + " INTEGER," + CONTENT + " TEXT)";
	
	private static final int MAX_COUNT_PER_REPORT = 30;
	private static final int MAX_TYPE_PER_REPORT = 5;
	
	private static final class ReportCache{
		private String cacheContent;
		private int cacheType;
		private int id;
	}
	
	public ReportMSGCacheTable(DB db) {
		super(db);
		execQuery(CREATE_TABLE_SQL);
	}

	public void insertReportCache(int type , String content){
		// 转义单引号，避免内容破坏 SQL 语句
		String escapedContent = content == null ? null : content.replace("'", "''");
		String sql = "INSERT INTO " + TABLE_NAME + "(" + TYPE + "," + CONTENT + ") VALUES" +
				" (" + type + ",'" + escapedContent +"')";
		execQuery(sql);
	}
	
	public void deleteCacheItems(int[] ids){
		// Deletes one row per statement; a null or empty array, or a missing database, does
		// nothing.
		if (mSqliteDatabase != null &&  (ids != null && ids.length > 0 )) 
			for (int i = 0; i < ids.length;  i++) {
				int id = ids[i];
				String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + _ID + "=" + id;
				mSqliteDatabase.execSQL(sql);
			}
	}
	
	/**
	 * get report cache.
	 * 从数据库中一次性获取最多{@value MAX_COUNT_PER_REPORT}条上报数据，按上报类型（最多{@value MAX_TYPE_PER_REPORT}种）分别整合成一条数据
	 * @return 每种上报类型对应的一条整合数据
	 */
	public ReportCacheItem[] getReportMessage(){ 
		String sql = "SELECT * FROM " + TABLE_NAME 
				+ " ORDER BY " + TYPE
				+ " LIMIT 0," + MAX_COUNT_PER_REPORT;
		List<ReportCache> resultList = new ArrayList<ReportCache>(MAX_COUNT_PER_REPORT);
		resultListFromQuery(sql, resultList, CONVERTER);
		HashMap<String, ArrayList<ReportCache>> reportMap = new HashMap<String, ArrayList<ReportCache>>(MAX_TYPE_PER_REPORT);
		if(resultList != null && resultList.size() > 0){
			for (int i = 0 ; i < resultList.size(); i ++) {
				ReportCache cache = resultList.get(i);
				String key = cache.cacheType + "";
				boolean contains = reportMap.keySet().contains(key);
				if(contains){
					reportMap.get(key).add(cache);
				}else{
					// A sixth distinct type is left out of this batch. Its rows stay in the table
					// because their ids are never returned. For example, if rows of types 1 to 6
					// are read, the type 6 rows are skipped.
					if(reportMap.keySet().size() < MAX_TYPE_PER_REPORT){
						ArrayList<ReportCache> arr = new ArrayList<ReportCache>();
						arr.add(cache);
						reportMap.put(key, arr);
					}
				}
			}
		}
		return makeResultArray(reportMap, ReportCacheItem.SEPARATOR_PER_ITEM);
	}
	
	private ReportCacheItem[] makeResultArray(HashMap<String, ArrayList<ReportCache>> reportMap, String separatorPerItem){
		// Every list in the map was created holding one entry, so every slot of this array gets
		// filled.
		ReportCacheItem[] result = new ReportCacheItem[reportMap.size()];
		String formattedMsg = "%s" + separatorPerItem;
		Set<String> keySet;
		if((keySet = reportMap.keySet()) == null || keySet.size() <= 0){
			return result;
		}
		int index = -1;
		for(String key : keySet){
			ArrayList<ReportCache> cacheList;
			if((cacheList = reportMap.get(key)) != null && cacheList.size() > 0){
				index ++;
				ReportCacheItem item = new ReportCacheItem();
				StringBuilder sb = new StringBuilder();
				int[] ids = new int[cacheList.size()];
				for(int i = 0 ; i < cacheList.size(); i ++){
					ReportCache reportCache = cacheList.get(i);
					// For example, contents a and b become "a$#*b$#*": the separator follows every
					// message, including the last.
					sb.append(String.format(formattedMsg,reportCache.cacheContent));
					ids[i] = reportCache.id; 
				}
				item.content = sb.toString();
				item.type = key;
				item.ids = ids.clone();
				result[index] = item;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Maps each cursor row to a ReportCache for resultListFromQuery.
	 */
	private static final CursorConverter CONVERTER = new CursorConverter(){
		@Override
		public Object toObject(Cursor cursor) {
			ReportCache reportCache = new ReportCache();
			reportCache.cacheContent = cursor.getString(cursor
					.getColumnIndexOrThrow(CONTENT));
			reportCache.cacheType = cursor.getInt(cursor.getColumnIndexOrThrow(TYPE));
			reportCache.id = cursor.getInt(cursor.getColumnIndex(_ID));
			return reportCache;
		}		
	};
}
