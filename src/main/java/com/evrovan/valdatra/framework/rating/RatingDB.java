/*
 * Stores the user's own ratings of phone numbers in the numberrating table, which is created if
 * absent when the object is built. insertNewRatingItem writes rows with bound parameters. The two
 * getters read rows back by number, newest first, and ratingConverter turns each row into a
 * RatingItem. A number can hold several ratings; getMyRating returns only the newest.
 */
package com.evrovan.valdatra.framework.rating;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;

import java.util.ArrayList;

public class RatingDB extends BaseTable implements BaseColumns {

	private static final String RATING_TABLE = "numberrating";
	private static final String COLUMN_NUMBER = "number";
	private static final String COLUMN_BRANDID = "brandID";
	private static final String COLUMN_ASSESSMENT = "assessment";
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_RATING = "rating";

	/**
	 * Maps the current cursor row to a RatingItem. getColumnIndexOrThrow throws if a column is
	 * absent, which the SELECT * queries here avoid.
	 */
	private CursorConverter ratingConverter = new CursorConverter() {

		@Override
		public Object toObject(Cursor cursor) {
			String number = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_NUMBER));
			int brandID = cursor.getInt(cursor
					.getColumnIndexOrThrow(COLUMN_BRANDID));
			float rating = cursor.getFloat(cursor
					.getColumnIndexOrThrow(COLUMN_RATING));
			String assessment = cursor.getString(cursor
					.getColumnIndexOrThrow(COLUMN_ASSESSMENT));
			long date = cursor.getLong(cursor
					.getColumnIndexOrThrow(COLUMN_DATE));
			return new RatingItem(number, brandID, rating,
					assessment, date);
		}
	};

	public RatingDB(DB db) {
		super(db);
		createTable();
	}

	private void createTable() {
		// _ID is the only key and nothing is unique on number, so every rating of the same number
		// adds a new row.
		final String CREATE = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s FLOAT, %s TEXT, %s INTEGER)";
		final String CREATE_QUERY = String.format(CREATE, RATING_TABLE, _ID,
				COLUMN_NUMBER, COLUMN_BRANDID, COLUMN_RATING, COLUMN_ASSESSMENT, COLUMN_DATE);
		execQuery(CREATE_QUERY);
	}

	public void insertNewRatingItem(RatingItem item) {
		final String INSERT = "INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?)";
		final String INSERT_QUERY = String.format(INSERT, RATING_TABLE,
				COLUMN_NUMBER, COLUMN_BRANDID, COLUMN_RATING, COLUMN_ASSESSMENT, COLUMN_DATE);
		// Values are bound in the column order of the INSERT: number, brandID, rating, assessment,
		// date. _ID is left out, so the database assigns it.
		execQuery(INSERT_QUERY, new Object[]{item.getNumber(), item.getBrandID(), item.getRating(), item.getAssessment(), item.getDate()});
	}
	
	public ArrayList<RatingItem> getMyRatings(String incomingNumber) {
		// An empty or null number returns null, not an empty list.
		if (TextUtils.isEmpty(incomingNumber)) {
			return null;
		}
		
		ArrayList<RatingItem> result = null;
		// SQL column names ignore case, so DATE matches the date column and rows come newest
		// first.
		final String SELECT = "SELECT * FROM %s WHERE %s='%s' ORDER BY DATE DESC";
		// quotes are doubled so the number stays inside the SQL literal
		final String SELECT_QUERY = String.format(SELECT, RATING_TABLE, COLUMN_NUMBER, incomingNumber.replace("'", "''"));
		result = new ArrayList<RatingItem>();
		resultListFromQuery(SELECT_QUERY, result, ratingConverter);
		return result;
	}
	
	public RatingItem getMyRating(String incomingNumber) {
		if (TextUtils.isEmpty(incomingNumber)) {
			return null;
		}
		
		Object result = null;
		final String SELECT = "SELECT * FROM %s WHERE %s='%s' ORDER BY DATE DESC LIMIT 1";
		final String SELECT_QUERY = String.format(SELECT, RATING_TABLE, COLUMN_NUMBER, incomingNumber.replace("'", "''"));
		// LIMIT 1 with the descending date order picks the newest rating. No matching row gives
		// null.
		result = singleResultFromQuery(SELECT_QUERY, ratingConverter);
		if (result == null) {
			return null;
		}
		return (RatingItem)result;
	}
}
