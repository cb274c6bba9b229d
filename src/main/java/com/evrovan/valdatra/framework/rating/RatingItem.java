/*
 * Read-only record of one rating the user gave a number: number, brandID, rating, assessment text
 * and date, as written to and read from RatingDB's table.
 */
package com.evrovan.valdatra.framework.rating;

public class RatingItem {
	private String number;
	private int brandID;
	private float rating;
	private String assessment;
	private long date;

	public RatingItem(String number, int brandID, float rating,
			String assessment, long date) {
		this.number = number;
		this.brandID = brandID;
		this.rating = rating;
		this.assessment = assessment;
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public int getBrandID() {
		return brandID;
	}

	public float getRating() {
		return rating;
	}

	public String getAssessment() {
		return assessment;
	}

	public long getDate() {
		return date;
	}
}
