package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A number known from the search data: a title and the text of its source (e.g. "来自搜索").
 */
public class SearchNumber extends NumberBase {
	private String title;
	private String source;

	public SearchNumber(PhoneNumber phoneNumber) {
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

	@Override
	public String getNumberTitleInfo() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
