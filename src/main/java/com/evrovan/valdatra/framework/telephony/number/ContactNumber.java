package com.evrovan.valdatra.framework.telephony.number;

import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A number found in the contacts: shown by the contact's name.
 */
public class ContactNumber extends NumberBase {
	private String name;
	private Bitmap avatar;

	public ContactNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	@Override
	public String getNumberTitleInfo() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
