package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A number picked from a search result: its title, the text of its source and its rating. It is
 * cached so that the next call from it shows the same title.
 */
public class QueryNumber extends SearchNumber {
	private float rating;

	public QueryNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
}
