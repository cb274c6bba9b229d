/*
 * Caches number lookup results in a SQLite table of number, flag, type and JSON text, with rows
 * found by matching the number string. Writes go through insertOrUpdate, which calls query first
 * and then picks insert or update. Both store one row under the normalized number, plus a second
 * row under the local number when that is non-empty and different. query tries the normalized form
 * and then the local form, and hands any matching row to a converter that rebuilds a CacheNumber
 * around the caller's PhoneNumber.
 */
package com.evrovan.valdatra.framework.telephony.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.CacheNumber;

/**
 * 用于存储查询过的号码信息。注意存储号码时要按照归一化的号码存储
 */
class CacheNumberTable extends BaseTable {

	/** 仍需联网查询的号码标记 */
	public static final int CACHE_NUMBER_FLAG_STILL_SEARCH_NET = 1;
	/** 无需再联网查询的号码标记 */
	public static final int CACHE_NUMBER_FLAG_NOT_SEARCH_NET = 2;
	
	/** 号码信息表名 */
	private static final String CACHE_NUMBER_TABLE = "t_cache_number";
	/** 号码信息表中号码字段 */
	private static final String CACHE_NUMBER = "number";
	/** 号码信息表中号码标记字段 */
	private static final String CACHE_NUMBER_FLAG = "flag";
	/** 号码详情类型字段 */
	private static final String CACHE_NUMBER_TYPE = "type";
	/** 号码详情的 json str 字段 */
	private static final String CACHE_NUMBER_JSON = "json_str";
	
	/** 创建号码信息表的语句 */
	private static final String CREATE_CACHE_NUMBER_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s ( %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
			CACHE_NUMBER_TABLE, CACHE_NUMBER, CACHE_NUMBER_FLAG, CACHE_NUMBER_TYPE, CACHE_NUMBER_JSON);

	/**
	 * 构造函数
	 * 
	 * @param xyDB
	 */
	public CacheNumberTable(DB xyDB) {
		super(xyDB);
		// The CREATE statement uses IF NOT EXISTS, so building this object over an existing
		// database keeps the table and its rows.
		createTable();
	}

	/**
	 * 如果表不存在，则创建表
	 */
	public void createTable() {
		execQuery(CREATE_CACHE_NUMBER_TABLE);
	}

	/**
	 * 插入一条记录的方法，代码中插入数据库记录需要调用此方法
	 * 
	 * @param item
	 */
	private void insert(CacheNumber item) {
		/* 插入号码 */
		String nn = item.getPhoneNumber().getNomalizedNumber();
		String ll = item.getPhoneNumber().getLocalNumber();
		String INSERT = String.format(
				"INSERT INTO %s (%s, %s, %s, %s) VALUES ( ?, ?, ?, ?)",
				CACHE_NUMBER_TABLE, CACHE_NUMBER, CACHE_NUMBER_FLAG, CACHE_NUMBER_TYPE, CACHE_NUMBER_JSON);
		execQuery(INSERT, new Object[] { nn, item.getFlag(), item.getType(), item.getJsonStr()});

		/* 如果本地号码和归一化的号码不同，则将本地号码也插入数据库 */
		if (!"".equals(ll) && !ll.equals(nn)) {
			execQuery(INSERT, new Object[] { ll, item.getFlag(), item.getType(), item.getJsonStr() });
		}
	}

	/**
	 * 更新一条记录的方法，代码中更新数据库记录需要调用此方法
	 * 
	 * @param item
	 */
	private void update(CacheNumber item) {
		String nn = item.getPhoneNumber().getNomalizedNumber();
		String ll = item.getPhoneNumber().getLocalNumber();
		String UPDATE = String.format(
				"UPDATE %s SET  %s=?, %s=?, %s=? where %s=?",
				CACHE_NUMBER_TABLE, CACHE_NUMBER_FLAG, CACHE_NUMBER_TYPE, CACHE_NUMBER_JSON, CACHE_NUMBER);
		execQuery(UPDATE, new Object[] { item.getFlag(),item.getType(),item.getJsonStr(), nn});
		if (!"".equals(ll) && !ll.equals(nn)) {
			execQuery(UPDATE, new Object[] { item.getFlag(),item.getType(),item.getJsonStr(), ll });
		}
	}

	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// query puts the number inside single quotes in the SQL text, so each quote is doubled to
		// keep the literal closed; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询本地已经缓存的某号码的信息
	 * 
	 * @param number
	 * @return
	 */
	public CacheNumber query(PhoneNumber number) {
		CacheNumber item = null;
		if (null != number) {
			/* 查询归一化号码 */
			String num = number.getNomalizedNumber();
			String QUERY = String.format("SELECT * FROM %s WHERE %s='%s'", CACHE_NUMBER_TABLE, CACHE_NUMBER, escapeSql(num));
			Object res = singleResultFromQuery(QUERY, new CacheNumberCursorConverter(number));
			
			String ll = number.getLocalNumber();
			
			/* 去除区号查询本地号码 */
			if (null == res && !TextUtils.isEmpty(num) && !TextUtils.isEmpty(ll) && !num.equals(ll)) {
				String QUERY_NO_QUHAO = String.format("SELECT * FROM %s WHERE %s='%s'", CACHE_NUMBER_TABLE, CACHE_NUMBER, escapeSql(ll));
				res = singleResultFromQuery(QUERY_NO_QUHAO, new CacheNumberCursorConverter(number));
			}
			item = (null != res) ? (CacheNumber) res : null;
		}
		return item;
	}

	/**
	 * 向数据库中插入或更新一条号码记录信息
	 * @param item
	 */
	public void insertOrUpdate(CacheNumber item) {
		try {
			// The lookup decides between insert and update; any exception from the lookup or the
			// writes is caught here and never reaches the caller.
			CacheNumber cacheItem = query(item.getPhoneNumber());
			if (null == cacheItem) {
				insert(item);
			} else {
				update(item);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 从数据库的缓存表中删除一个号码的记录信息
	 * @param number
	 */
	public void delete(String number) {
		String DEL = String.format("DELETE FROM %s WHERE %s=?", CACHE_NUMBER_TABLE, CACHE_NUMBER);
		// Removes only rows whose number equals the argument exactly, so a row stored under the
		// other form of the same number stays.
		this.mSqliteDatabase.execSQL(DEL, new Object[] { number });
	}

	/**
	 * 该类是实现一条记录游标到 CacheNumber 的转换
	 *
	 */
	private class CacheNumberCursorConverter implements CursorConverter {

		/**
		 * The number the lookup was made with; each converted row gets this object, not the value
		 * in the number column.
		 */
		private PhoneNumber mPhoneNumber;

		public CacheNumberCursorConverter(PhoneNumber phoneNumber) {
			mPhoneNumber = phoneNumber;
		}

		@Override
		public Object toObject(Cursor cursor) {
			Object item = null;
			// getColumnIndexOrThrow throws when a column is absent, so SELECT * must keep
			// returning flag, type and json_str.
			int flag = cursor.getInt(cursor.getColumnIndexOrThrow(CACHE_NUMBER_FLAG));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow(CACHE_NUMBER_TYPE));
			String jsonstr = cursor.getString(cursor.getColumnIndexOrThrow(CACHE_NUMBER_JSON));
			
			
			CacheNumber number = new CacheNumber(mPhoneNumber);
			number.setFlag(flag);
			number.setType(type);
			number.setJsonStr(jsonstr);
			item =  number;
			return item;
		}
	}
}
