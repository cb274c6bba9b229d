package com.evrovan.valdatra.framework.telephony;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Read access to the phone's contacts (and adding one through the system UI).
 */
public interface IContactService {
	/** The contact name of the number, or null when it is not a contact. */
	String getName(PhoneNumber pn);

	int getContactCount();

	boolean isInContact(PhoneNumber pn);

	boolean isInContact(String rawNumber);

	void addContact(String number);

	Cursor getRecentContactCursor();

	Map<String, String> getAllContactsNumber2Name();

	Map<String, String> getAllContactsName2Number();

	Bitmap getContactAvatarByName(String name);

	ArrayList<ContactInfo> getAllContacts();
}
