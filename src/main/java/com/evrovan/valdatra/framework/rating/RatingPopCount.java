/*
 * Records when the rating dialog was shown for each number, in the ratingdialogcount table. insert
 * adds a row with the current time and then deletes rows older than one day. isRatingDialogPoped
 * counts a number's rows newer than one day ago. As a result, a number reads as shown for 24 hours
 * after each insert.
 */
package com.evrovan.valdatra.framework.rating;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

public class RatingPopCount extends BaseTable implements BaseColumns {

	private static final String RATING_DIALOG_POPED_COUNT = "ratingdialogcount";
	private static final String COLUMN_NUMBER = "number";
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_EXTRA_INFO = "extra_info";
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. The l suffix keeps the product in long
	 * arithmetic.
	 */
	private static final long POP_MAX_INTV = 1000l * 60 * 60 * 24;

	public RatingPopCount(DB db) {
		super(db);
		createTable();
	}

	private void createTable() {
		String CREATE = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s TEXT)";
		String CREATE_QUERY = String.format(CREATE, RATING_DIALOG_POPED_COUNT, _ID, COLUMN_NUMBER, 
				COLUMN_DATE, COLUMN_EXTRA_INFO);
		execQuery(CREATE_QUERY);
	}
	
	public boolean isRatingDialogPoped(String number) {
		// 假定一天之内不能重复弹出相同的ratingdialog
		String SELECT = "SELECT COUNT(*) FROM %s WHERE %s='%s' AND %s > %s";
		// String.valueOf turns a null number into "null" instead of throwing. The cutoff is now
		// minus one day; with now = 100,000,000, rows dated after 13,600,000 count.
		String SELECT_QUERY = String.format(SELECT, RATING_DIALOG_POPED_COUNT, COLUMN_NUMBER,
				String.valueOf(number).replace("'", "''"), COLUMN_DATE, String.valueOf(System.currentTimeMillis() - POP_MAX_INTV));
		int count = getItemCount(SELECT_QUERY);
		return count > 0;
	}
	
	public void insert(String number) {
		if (!TextUtils.isEmpty(number)) {
			String INSERT = "INSERT INTO %s (%s, %s) VALUES (?, ?)";
			String INSERT_QUERY = String.format(INSERT, RATING_DIALOG_POPED_COUNT, COLUMN_NUMBER,
					COLUMN_DATE);
			// The time is bound as text, but SQLite's INTEGER affinity stores numeric text as an
			// integer, so the numeric date comparisons still work.
			execQuery(INSERT_QUERY, new Object[]{number, String.valueOf(System.currentTimeMillis())});
			// Pruning uses < cutoff while the check uses > cutoff, so a row dated exactly at the
			// cutoff is neither counted nor deleted.
			deleteUseless();
		}
	}
	
	private void deleteUseless() {
		String DELETE_USELESS = "DELETE FROM %s WHERE %s < %s";
		String DELETE_USELESS_QUERY = String.format(DELETE_USELESS, RATING_DIALOG_POPED_COUNT,
				COLUMN_DATE, String.valueOf(System.currentTimeMillis() - POP_MAX_INTV));
		execQuery(DELETE_USELESS_QUERY);
	}
}
