package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A number picked from a search result: its title, the text of its source and its rating. It is
 * cached so that the next call from it shows the same title.
 */
public class QueryNumber extends NumberBase {
	private String title;
	private String source;
	private float rating;

	public QueryNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	/** The display text of the source; {@link #setSource(int)} is the local/cache/cloud origin. */
	public void setSource(String source) {
		this.source = source;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	@Override
	public String getNumberTitleInfo() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
