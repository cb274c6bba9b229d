package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A foreign number (type 3) or an international redirect (type 4), shown by its country and a
 * warning tip.
 */
public class InternationalNumber extends NumberBase {
	private String country;
	private boolean redirect;
	private String tip;

	public InternationalNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String getNumberTitleInfo() {
		return country;
	}

	@Override
	public String toString() {
		return country;
	}
}
